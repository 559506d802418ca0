/*
 * Runs the English look-up end to end under Robolectric. setUp writes enDict.db holding one word
 * and enVoices.bin into the folder named by DictionaryDatabase.dbPrefix, plus a site folder served
 * by HttpStandIn as a proxy. lookUp shows a WordDialog over a plain activity, clicks look-up and
 * polls the main looper until a WordActivity intent appears or the dialog is clickable again; open
 * then builds that screen. AnimationArchive.player is static, so setUp swaps in a recording Player
 * and tearDown restores the original.
 */
package com.soldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.database.DictionaryDatabase;
import app.draredor.AnimationArchive;
import app.draredor.R;
import app.draredor.WordDialog;
import app.draredor.p000;
import com.soldedor.service.DownVoiceService;
import com.teltanix.libmad.AudioPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HttpStandIn;

/** W1-W3: the English look-up from the word dialog, the word screen and the voice download. */
@RunWith(RobolectricTestRunner.class)
public class WordLookupTest {
	/** The shared player, noting each file range that starts playing. */
	static class Player extends AudioPlayer {
		/**
		 * file is the path last given to openFile. played is set only when play starts, as
		 * path@pos+len of the last opened range, so a clip that fails to start leaves it
		 * unchanged.
		 */
		String file, played;
		int pos, len;

		@Override public int openFile(String path) { file = path; return super.openFile(path); }
		@Override public synchronized int open(int pos, int len) { this.pos = pos; this.len = len; return super.open(pos, len); }
		@Override public boolean play() {
			boolean started = super.play();
			if (started) played = file + "@" + pos + "+" + len;
			return started;
		}
	}

	/**
	 * Kept so tearDown can put the original player back into the static field.
	 */
	final AudioPlayer shared = AnimationArchive.player;
	Player player = new Player();
	File ext, dict, site;
	HttpStandIn standIn;
	Activity reader;
	byte[] clip;

	@Before
	public void setUp() throws Exception {
		ext = Environment.getExternalStorageDirectory();
		dict = new File(ext, "教学软件/辞典大全/英语字典");
		dict.mkdirs();
		DictionaryDatabase.dbPrefix = dict + "/";
		clip = Files.readAllBytes(Paths.get("src/main/res/raw/a.mp3"));
		byte[] other = Files.readAllBytes(Paths.get("src/main/res/raw/b.mp3"));
		// enVoices.bin is b.mp3 followed by a.mp3, so a.mp3 starts at byte other.length.
		byte[] voices = new byte[other.length + clip.length];
		System.arraycopy(other, 0, voices, 0, other.length);
		System.arraycopy(clip, 0, voices, other.length, clip.length);
		Files.write(new File(dict, "enVoices.bin").toPath(), voices);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dict, "enDict.db"), null);
		db.execSQL("CREATE TABLE word_table(word TEXT PRIMARY KEY,pron TEXT,voice TEXT,mean TEXT,examples TEXT)");
		db.execSQL("CREATE TABLE ERROR_WORD(_id integer PRIMARY KEY,word TEXT)");
		// The voice value packs other.length into the bits above the low 24 and clip.length into
		// the low 24, stored as a decimal string. Each example joins its English and Chinese
		// halves with five underscores.
		db.execSQL("INSERT INTO word_table VALUES(?,?,?,?,?)", new Object[] {"apple", "ˈæpl",
				String.valueOf((long) other.length << 24 | clip.length), "n.苹果",
				"I ate an <em>apple</em>._____我吃了一个苹果。"});
		db.setVersion(2);
		db.close();

		site = new File(ext, "site");
		new File(site, "voice").mkdirs();
		Files.write(new File(site, "voice/banana.mp3").toPath(), clip);
		Files.write(new File(site, "words.txt").toPath(),
				"banana\tbəˈnɑːnə\tn.\t香蕉\tI like <em>bananas</em>.\t我喜欢香蕉。\n".getBytes("UTF-8"));
		// Words missing from enDict.db are looked up over the network; the banana test expects
		// answers matching words.txt and voice/banana.mp3 in this folder.
		standIn = new HttpStandIn(0, site).asProxy();

		p000.screenWidth = 640;
		p000.screenHeight = 480;
		// lookUp also polls clickable to see a look-up end without opening a screen.
		WordDialog.clickable = true;
		// The dialog replays the reader's last hotspot sounds: none here, whatever other tests left.
		java.lang.reflect.Field instance = AnimationArchive.class.getDeclaredField("instance"),
				ids = AnimationArchive.class.getDeclaredField("pendingIds");
		instance.setAccessible(true);
		ids.setAccessible(true);
		((java.util.List<?>) ids.get(instance.get(null))).clear();
		AnimationArchive.player = player;
		// A bare activity plays the reader: the dialog is built on it, and its shadow records the
		// activities and services the tests read back.
		reader = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		standIn.stop();
		AnimationArchive.player = shared;
	}

	/** Shows the word dialog as the reader does, puts word in its header, clicks look-up and waits
	 *  for the look-up thread: the WordActivity intent it starts, or null after a message. */
	Intent lookUp(String word) throws InterruptedException {
		WordDialog dialog = new WordDialog(reader, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.show();
		((TextView) dialog.findViewById(R.id.dialogWordView)).setText(word);
		dialog.findViewById(R.id.imageButton2).performClick();
		// The look-up runs off the UI thread, so its progress dialog is still up when the click returns.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// Polls for up to 30 seconds. Each round idles the main looper to run what the look-up
		// thread posted, then stops at a started activity or at clickable being true again.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(reader).getNextStartedActivity();
			if (next != null) {
				shadowOf(Looper.getMainLooper()).idle();
				assertFalse(progress.isShowing());
			}
			if (next != null || WordDialog.clickable)
				return next;
			Thread.sleep(20);
		}
		fail("the look-up did not end");
		return null;
	}

	WordActivity open(Intent intent) {
		assertEquals(WordActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WordActivity.class, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void wordInTheDictionaryOpensTheWordScreenWhichPlaysItsClip() throws Exception {
		// The trailing space and capital letter are dropped: the screen shows apple, the word
		// stored in enDict.db.
		WordActivity screen = open(lookUp("Apple "));
		assertEquals("apple", text(screen, R.id.wordTextView));
		assertEquals("[ˈæpl]", text(screen, R.id.pronTextView));
		assertEquals("font/Lucida.ttf", shadowOf(((TextView) screen.findViewById(R.id.pronTextView)).getTypeface())
				.getFontDescription().getFamilyName());
		// The stored meaning n.苹果 is shown with two spaces after the part of speech.
		assertEquals("n.  苹果", text(screen, R.id.meanTextView));
		Spanned examples = (Spanned) ((TextView) screen.findViewById(R.id.examplesTextView)).getText();
		// The underscores split the example into an English line and a Chinese line, the em tags
		// are removed, and a blank line follows the pair.
		assertEquals("I ate an apple.\n我吃了一个苹果。\n\n", examples.toString());
		ForegroundColorSpan[] spans = examples.getSpans(0, examples.length(), ForegroundColorSpan.class);
		assertEquals(2, spans.length);
		assertEquals("apple", examples.subSequence(examples.getSpanStart(spans[0]), examples.getSpanEnd(spans[0])).toString());
		// The em word gets rgb(165, 94, 40) and the translation gray, giving two spans for the one
		// example.
		assertEquals(Color.rgb(165, 94, 40), spans[0].getForegroundColor());
		assertEquals("我吃了一个苹果。", examples.subSequence(examples.getSpanStart(spans[1]), examples.getSpanEnd(spans[1])).toString());
		assertEquals(Color.GRAY, spans[1].getForegroundColor());

		View voice = screen.findViewById(R.id.voiceButton);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		// The voice plays from the shared enVoices.bin in the dictionary folder, not from a file
		// of its own; played shows the start and length that were opened.
		assertEquals(dict + "/enVoices.bin@" + clip.length + "+" + clip.length, player.played);

		screen.findViewById(R.id.imageButton_exit).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wordNotInTheDictionaryIsFetchedStoredAndItsVoiceDownloadedWhereTheScreenPlaysIt() throws Exception {
		Intent shown = lookUp("banana");
		Cursor row = new DictionaryDatabase(reader).getDatabase().rawQuery(
				"SELECT pron, voice, mean, examples FROM word_table WHERE word = ?", new String[] {"banana"});
		assertTrue(row.moveToFirst());
		assertEquals("bəˈnɑːnə", row.getString(0));
		// The stored voice is a URL on the public dict-co.iciba.com host, while meaning and
		// examples are stored in the same joined forms as apple's row.
		assertEquals("http://dict-co.iciba.com/voice/banana.mp3", row.getString(1));
		assertEquals("n.香蕉", row.getString(2));
		assertEquals("I like <em>bananas</em>._____我喜欢香蕉。", row.getString(3));

		Intent download = shadowOf(reader).getNextStartedService();
		assertEquals(DownVoiceService.class.getName(), download.getComponent().getClassName());
		// The service is created and started by hand with the intent the look-up sent. It writes
		// banana.mp3 into a folder named enVoices.bin at the external-storage root, and the loop
		// waits up to 30 seconds for all clip.length bytes.
		Robolectric.buildService(DownVoiceService.class, download).create().startCommand(0, 1);
		File saved = new File(ext, "enVoices.bin/banana.mp3");
		for (long end = System.currentTimeMillis() + 30000; saved.length() < clip.length && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		assertEquals(clip.length, saved.length());

		WordActivity screen = open(shown);
		assertEquals("banana", text(screen, R.id.wordTextView));
		assertEquals("[bəˈnɑːnə]", text(screen, R.id.pronTextView));
		assertEquals("n.  香蕉", text(screen, R.id.meanTextView));
		View voice = screen.findViewById(R.id.voiceButton);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		// A downloaded voice plays from its own file, from byte 0 over its whole length.
		assertEquals(saved.getAbsolutePath() + "@0+" + clip.length, player.played);
	}

	@Test
	public void unknownWordAndNoNetworkShowTheirMessagesAndFreeTheDialog() throws Exception {
		// qwzx, absent from enDict.db and from words.txt, opens no screen, shows a failure toast,
		// adds one ERROR_WORD row and starts no download.
		assertNull(lookUp("qwzx"));
		assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
		Cursor error = new DictionaryDatabase(reader).getDatabase().rawQuery("SELECT word FROM ERROR_WORD", null);
		assertTrue(error.moveToFirst());
		assertEquals("qwzx", error.getString(0));
		assertEquals(1, error.getCount());
		assertNull(shadowOf(reader).getNextStartedService());

		ConnectivityManager cm = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the look-up stops at its toast; the count staying 1 shows that
		// cherry was not added to ERROR_WORD.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(lookUp("cherry"));
		assertEquals("无网络连接, 无法查询单词", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new DictionaryDatabase(reader).getDatabase().rawQuery("SELECT word FROM ERROR_WORD", null).getCount());
	}
}
