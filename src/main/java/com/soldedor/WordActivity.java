/*
 * Shows one looked-up word full screen. The WordInfo passed as the "wordStructure" extra fills the
 * word, pronunciation, meaning and example views, and its voice value decides what the voice
 * button plays. The voice comes either from a byte range inside the shared enVoices.bin archive,
 * opened before the layout, or from a downloaded per-word mp3. Sizes and margins scale from a
 * 640x480 design by p000's screen size. Closing the screen hands the shared player back to
 * p000.selectedFile.
 */
package com.soldedor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;

import app.database.DictionaryDatabase;
import app.xml.Pair;
import app.draredor.AnimationArchive;
import app.draredor.p000;
import app.draredor.R;
import app.draredor.WordDialog;

public class WordActivity extends Activity {

	private TextView wordView;
	private TextView pronView;
	private TextView meanView;
	private TextView examplesView;
	
	private ImageButton voiceButton;
	ImageButton backButton;

	/**
	 * Set only once a voice source has been opened in AnimationArchive.player; without it the
	 * voice button stays hidden.
	 */
	private boolean voiceReady;
	private RandomAccessFile voiceFile;

	/**
	 * These are the two values VoiceClickListener hands to AnimationArchive.player.open, whose
	 * parameters are a position and a length.
	 */
	long voiceStart;
	long voiceEnd;
	/**
	 * Reused for two sets of margins in onCreate: first the content layout, then the back button.
	 */
	Rect margins = new Rect();
	/**
	 * While this is null, VoiceClickListener plays nothing.
	 */
	String currentWord;
	
	private String storageDir;
	
	// colors the text between the first '>' and the first '<' once the markers are removed
	private SpannableString changeColor(String src, int targetColor){
		src = src.replaceAll("<em", "");
		src = src.replaceAll("/em>", "");
		
		// Example: "<em>go</em> home" becomes ">go< home", so fromIndex is 0 and toIndex is 2.
		// After the markers go, "go home" has "go" colored.
		int fromIndex = 0;
		int toIndex = 0;
		
		int subIndex;
		
		for (subIndex=fromIndex; subIndex<src.length(); subIndex ++) {
			if (src.charAt(subIndex) == '>') {
				break;
			}
		}
		fromIndex = subIndex;

		for (subIndex=toIndex; subIndex<src.length(); subIndex ++) {
			if (src.charAt(subIndex) == '<') {
				break;
			}
		}
		toIndex = subIndex-1;
		
		src = src.replaceAll(">", "");
		src = src.replaceAll("<", "");
		
		SpannableString span = new SpannableString(src);
		
		// With neither marker, both loops run to the end, which makes fromIndex equal toIndex+1,
		// so no span is set.
		if(fromIndex != toIndex+1){
			span.setSpan(new ForegroundColorSpan(targetColor), fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return span;
	}
	
	/**
	 * Opens the archive both as a RandomAccessFile and in the shared player, which is released
	 * first so it drops its previous file. If the archive is missing, voiceReady stays false.
	 */
	private void openVoiceFile(){
		try {
			voiceFile = new RandomAccessFile(new File(DictionaryDatabase.dbPrefix+"enVoices.bin"), "r");
			
			AnimationArchive.player.release();
			AnimationArchive.player.openFile(DictionaryDatabase.dbPrefix+"enVoices.bin");
			
			voiceReady = true;
		} catch (FileNotFoundException e) {
			voiceFile = null;
			e.printStackTrace();
		} catch(IOException e){
			try {
				voiceFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			voiceReady = false;
			
			e.printStackTrace();
		}
	}
	/**
	 * Each pair becomes its first half colored through changeColor, its second half in gray, and
	 * then a blank line. A null or empty list just clears the view.
	 */
	private void showExamples(TextView tv, List examples){
		if(examples != null && examples.size() != 0){			
			tv.setText("");
			Pair p;
			Iterator i = examples.iterator();
			while(i.hasNext()){
				p = (Pair)i.next();
				tv.append(changeColor(p.getFirst(), Color.rgb(165, 94, 40)));
				tv.append("\n");
				tv.append(colorText(p.getSecond(), Color.GRAY));
				tv.append("\n");
				tv.append("\n");
			}
		}else{
			tv.setText("");
		}
	}
	
	private SpannableString colorText(String src, int targetColor){
		SpannableString span = new SpannableString(src);
		span.setSpan(new ForegroundColorSpan(targetColor), 0, src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Base for the downloaded mp3 fallback path used below.
		storageDir = Environment.getExternalStorageDirectory()+"/";
		
		openVoiceFile();
		
		setContentView(R.layout.word);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.linearLayout1);
		
		// Design values are for 640x480, so on a 1280-pixel-wide screen the left margin is
		// 24*1280/640 = 48 px, using integer math.
		margins.left = 24 * p000.screenWidth / 640;
		margins.right = 48 * p000.screenWidth / 640;
		margins.top = 64 * p000.screenHeight / 480;
		margins.bottom = 96 * p000.screenHeight / 480;
		
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)ll.getLayoutParams();
		marginLayoutParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		
		wordView = (TextView)findViewById(R.id.wordTextView);
		// Text sizes are raw pixels scaled by screen height, so 36 at 480 becomes 72 on a screen
		// 960 pixels high.
		wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36*p000.screenHeight/480);
		wordView.setTextColor(Color.BLUE);
		pronView = (TextView)findViewById(R.id.pronTextView);
		pronView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 31*p000.screenHeight/480);
		voiceButton = (ImageButton)findViewById(R.id.voiceButton);
		
		meanView = (TextView)findViewById(R.id.meanTextView);
		meanView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*p000.screenHeight/480);
		
		examplesView = (TextView)findViewById(R.id.examplesTextView);
		examplesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*p000.screenHeight/480);
		
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "font/Lucida.ttf");
		pronView.setTypeface(typeface);
		
		Intent wordIntent = getIntent();
		if (wordIntent != null) {
			WordInfo wordStructure = (WordInfo)wordIntent.getSerializableExtra("wordStructure");
			if (wordStructure != null) {
				currentWord = wordStructure.getWord();
				if (currentWord != null) {
					wordView.setText(currentWord);
				} else {
					wordView.setText("无此单词");
				}
				
				String trans = wordStructure.getMean();
				if (trans != null) {
					// Adds two spaces after every period in the meaning.
					trans = trans.replace(".", ".  ");
					meanView.setText(trans);
				} else {
					meanView.setText("");
				}
				
				if (wordStructure.getPron() != null) {
					pronView.setText("[" + wordStructure.getPron() + "]");
				} else {
					pronView.setText("");
				}
				
				if (wordStructure.getExamples() != null) {
					showExamples(examplesView, wordStructure.getExamples());
				} else {
					examplesView.setText("");
				}
				
				// Hidden when the word has no voice value or openVoiceFile opened no source.
				if (wordStructure.getVoice() == null || voiceReady != true) {
					voiceButton.setVisibility(View.GONE);
				} else {
					try {
						voiceButton.setVisibility(View.VISIBLE);
						
						// the voice value packs the start offset above the low 24 bits
						long voice = Long.parseLong(wordStructure.getVoice());
						// For example, voice = 0x0A000400 gives voiceStart 10 and voiceEnd 1024.
						voiceStart = voice>>24;
						voiceEnd = voice&0x00FFFFFF;
						
					} catch (NumberFormatException e) {
						// A voice value that is not a number (the word service's URL) falls back to
						// the file DownVoiceService saved, enVoices.bin/<word>.mp3 in external
						// storage. That file is played whole, from 0 to its length.
						File enFile = new File(storageDir+"enVoices.bin/"+currentWord+".mp3");
						if(enFile.exists()){
							try {
								// The archive handle is replaced, because the fallback file's
								// length now sets voiceEnd.
								if (voiceFile != null) {
									voiceFile.close();
								}
								voiceFile = new RandomAccessFile(enFile,"r");
								
								AnimationArchive.player.release();
								AnimationArchive.player.openFile(enFile.getAbsolutePath());
								
								voiceReady = true;
								voiceStart = 0;
								// The whole file is played, so the range runs from 0 to its length
								// in bytes.
								voiceEnd = voiceFile.length();
							} catch (IOException e1) {
								voiceReady = false;
								voiceButton.setVisibility(View.GONE);
								e1.printStackTrace();
							}
						} else {
							voiceReady = false;
							voiceButton.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		
		// Set even when the button is hidden; the listener itself skips playback when there is no
		// current word.
		voiceButton.setOnClickListener(new VoiceClickListener(this));
		
		backButton = (ImageButton)findViewById(R.id.imageButton_exit);
			
		// The second margin set places the back button near the top right of the 640x480 design,
		// slightly past the edge.
		margins.left = 576 * p000.screenWidth / 640;
		margins.right = -2 * p000.screenWidth / 640;
		margins.top = -4 * p000.screenHeight / 480;
		margins.bottom = 420 * p000.screenHeight / 480;
		
		marginLayoutParams = (ViewGroup.MarginLayoutParams)backButton.getLayoutParams();
		marginLayoutParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		
		// The touch listener only swaps images and returns false, so the click listener still gets
		// the click and closes the screen.
		backButton.setOnTouchListener(new BackTouchListener(this));
		backButton.setOnClickListener(new CloseClickListener(this));
	}
	
	/**
	 * Reopens the shared player on p000.selectedFile, which drops the voice source. It also sets
	 * WordDialog.clickable back to true so another look-up can start.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		WordDialog.clickable = true;
		
		AnimationArchive.player.release();
		AnimationArchive.player.openFile(p000.selectedFile.getAbsolutePath());
				
		try {
			if (voiceFile != null) {
				voiceFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
}
