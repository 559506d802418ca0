package com.soldedor;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import app.database.DictionaryDatabase;
import app.download.net.NetworkChecker;
import app.download.StringMapper;
import app.xml.parse.WordParser;
import app.xml.XmlDocument;

import com.soldedor.service.DownVoiceService;
import com.soldedor.url.DictUrlBuilder;

import org.w3c.dom.Element;

/**
 * Looks words up in word_table first. Only on a miss does it fetch the word over the network and
 * store the result.
 */
public class WordQueryManager {
	
	Context context;
	ProgressDialog progressDialog;
	
	DictionaryDatabase wordDb;
	// Made on the UI thread, where the manager is built: the look-up thread shows its messages
	// through it.
	Handler handler = new Handler();

	public WordQueryManager(Context context) {
		this.context = context;
		wordDb = new DictionaryDatabase(context);
	}

	/**
	 * Inserts the entry only when word_table lacks it. A voice value containing ".mp3" also starts
	 * DownVoiceService with that value and the word, even when the word was already stored.
	 */
	private void storeWord(WordInfo wordStructure) {
		SQLiteDatabase db = wordDb.getDatabase();
		String mean = wordStructure.getMean();
		if(db!=null) {
			String wordString = wordStructure.getWord();
			String pronounce = wordStructure.getPron();
			String soundUrl = wordStructure.getVoice();
			ContentValues cv = new ContentValues();
			cv.put("word", wordString);
			cv.put("pron", pronounce);
			cv.put("voice", soundUrl);
			cv.put("mean", mean);
			cv.put("examples", ExampleCodec.serializeExamples(wordStructure.getExamples()));
			
			if(!wordDb.hasWord("word_table", wordString)) {
				db.insertOrThrow("word_table", null, cv);
			}
			if(soundUrl != null && soundUrl.contains(".mp3")) {
				Intent it = new Intent();
				it.putExtra("voiceUrl", soundUrl);
				it.putExtra("voiceName", wordString);
				it.setClass(context, DownVoiceService.class);
				context.startService(it);
			}
		}
	}

	/**
	 * The fetch uses the lower-cased word, but the stored entry keeps the word as passed. An empty
	 * word returns null without a request.
	 */
	private WordInfo fetchAndStore(String word) {
		WordInfo info = null;
		String lowerCaseWord = word.toLowerCase();
		if(lowerCaseWord.length()==0) {
			return null;
		}
		info = fetchWord(lowerCaseWord);
		if(info != null) {
			info.setWord(word);
			storeWord(info);
		}
		return info;
	}
	
	public void startQuery(String word) {
		word = word.trim().toLowerCase();
		progressDialog = ProgressDialog.show(context,
				"请稍等...", "单词正在查询中...", true);
		// The look-up runs on a thread of its own: Android allows no network access on the UI thread.
		new QueryThread(this, word).start();
	}
	
	/**
	 * Returns null for empty input, a failed fetch, or no network. The last two also show a toast
	 * on the UI thread and set WordDialog.clickable back to true.
	 */
	public WordInfo findWord(String word) {
		WordInfo info = null;
		if(word == null || word.length() == 0) {
			return null;
		}
		word = word.trim().toLowerCase();
		if(!wordDb.hasWord("word_table", word)) {
			if (NetworkChecker.isConnected(context)) {
				info = fetchAndStore(word);
				if (info == null) {
					handler.post(new MessageRunnable(context, "查询失败"));
				}
			} else {
				handler.post(new MessageRunnable(context, "无网络连接, 无法查询单词"));
			}
		} else {
			info = wordDb.findWord("word_table", word);
		}
		return info;
	}
	
	/**
	 * A document without a root element, or one without a meaning (an unknown word), is recorded
	 * through insertErrorWord and yields null.
	 */
	public WordInfo fetchWord(String word) {
		WordInfo wordInfo = null;
		StringMapper stringMapper = new DictUrlBuilder();
		XmlDocument document = new XmlDocument(stringMapper.convert(word));
		Element root = document.getRoot();
		if(root != null) {
			wordInfo = new WordParser(root).parse();
		}
		if(wordInfo == null) {
			ContentValues cv = new ContentValues();
			cv.put("word", word);
			wordDb.insertErrorWord(cv);
		}
		return wordInfo;
	}
}
