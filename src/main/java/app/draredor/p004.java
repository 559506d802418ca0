/*
 * Shows one word from a list, chosen by wordIndex: an animation in a picture frame, the word's
 * path text in a read-only field, and its label. It can also spell a string aloud one letter sound
 * at a time. Every view is placed by margins given on a 640 by 480 reference grid and scaled to
 * p000.screenWidth and p000.screenHeight. onCreate finds the views, attaches listeners, fills them
 * through setupLayout, then sets running to 1 and starts a PlaybackLoopRunnable2 thread; onDestroy
 * sets running back to 0. enqueueLetters fills the shared AnimationArchive.instance.frameIds
 * queue, and playNextSound takes sounds from it, with onCompletion calling it again after each
 * sound.
 */
package app.draredor;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class p004 extends Activity implements MediaPlayer.OnCompletionListener {
	EditText answerField;
	ImageView hintImage;
	long wordStartTime, wordEndTime;
	/**
	 * Scratch margins reused for every view: left, top, right and bottom are distances from the
	 * parent's edges, not corner coordinates. Each block overwrites them before calling
	 * setMargins, so a value holds only until the next block.
	 */
	Rect layoutRect = new Rect();
	// Volatile: PlaybackLoopRunnable2 spins on running, counter, nextState and wordIndex.
	volatile int running = 0, counter = 0, nextState=-1;
	volatile int wordIndex = 0;
	Button pageUpButton, pageDownButton, exitButton;
	
	/**
	 * Indexed 0 to 25 by a letter's offset from 'a', as enqueueLetters computes it, so the order
	 * must follow the alphabet; an index outside that range throws ArrayIndexOutOfBoundsException
	 * in playNextSound.
	 */
	Integer[] soundIds = { R.raw.a, R.raw.b, R.raw.c, R.raw.d, R.raw.e, R.raw.f, R.raw.g,
			R.raw.h, R.raw.i, R.raw.j, R.raw.k, R.raw.l, R.raw.m, R.raw.n, R.raw.o, R.raw.p,
			R.raw.q, R.raw.r, R.raw.s, R.raw.t, R.raw.u, R.raw.v, R.raw.w, R.raw.x, R.raw.y, R.raw.z };
	
	Handler handler = new SpeechHandler(this);
	
	/**
	 * Rebuilds the screen for the current wordIndex. It dereferences hintImage and answerField, so
	 * it must run after onCreate has looked them up, and wordIndex must be a valid index into
	 * sprites.
	 */
	public void setupLayout() throws IOException {
		
		hintImage.setVisibility(View.INVISIBLE);
		AnimationArchive.instance.release();
		// The picture below is given AnimationArchive.instance.animation, so this load for
		// wordIndex has to come first.
		AnimationArchive.instance.getAnimation(wordIndex);

		ImageView picture = (ImageView) findViewById(R.id.imageView2);
		// Multiplying before dividing keeps integer precision: on a 1280 by 720 screen left is
		// 1280*64/640 = 128 and top is 720*97/480 = 145, with the .5 dropped.
		layoutRect.left = p000.screenWidth * 64 / 640;
		layoutRect.right = p000.screenWidth * 320 / 640;
		layoutRect.top = p000.screenHeight * 97 / 480;
		layoutRect.bottom = p000.screenHeight * 64 / 480;
		ViewGroup.MarginLayoutParams viewParams = (ViewGroup.MarginLayoutParams) picture
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		// set picture;
		picture.setBackgroundDrawable(AnimationArchive.instance.animation);

		
		// The size is raw pixels, so the text scales with screen height. For example, on a 720-high
		// screen the size is 33*720/480 = 49 px, because the .5 is dropped.
		answerField.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 33 / 480);
		layoutRect.left = p000.screenWidth * 320 / 640;
		layoutRect.right = p000.screenWidth * 64 / 640;
		layoutRect.top = p000.screenHeight * 112 / 480;
		layoutRect.bottom = p000.screenHeight * 304 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) answerField
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		answerField.setTextColor(Color.BLUE);
		// Caps the field at the path's own length, so it holds exactly the word set below.
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(AnimationArchive.instance.sprites.get(wordIndex).path.length());
		answerField.setFilters(new InputFilter[] {lengthFilter});
		answerField.requestLayout();
		answerField.setText(AnimationArchive.instance.sprites.get(wordIndex).path);
		answerField.setMinEms(10);
		
		// Together these three calls make the field display-only, so the word cannot be edited or
		// focused by touch.
		answerField.setFocusableInTouchMode(false);
		answerField.setEnabled(false);
		answerField.setFocusable(false);
		AnimationArchive.instance.wrongCount = 0;
		
		TextView wordText = (TextView) findViewById(R.id.textView2);
		wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 33 / 480);
		layoutRect.left = p000.screenWidth * 320 / 640;
		layoutRect.right = p000.screenWidth * 64 / 640;
		layoutRect.top = p000.screenHeight * 176 / 480;
		layoutRect.bottom = p000.screenHeight * 64 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) wordText
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		wordText.setText(AnimationArchive.instance.sprites.get(wordIndex).label);
	}

	/**
	 * Maps each ASCII letter, in either case, to its 0 to 25 sound index and drops every other
	 * character, so "Ab-c" queues 0, 1, 2. It then starts playback with the first queued sound.
	 */
	void enqueueLetters(String letters) {
		AnimationArchive.instance.release();
		int len = letters.length();
		for (int i = 0; i < len; i++) {
			if (letters.charAt(i) >= 'a' && letters.charAt(i) <= 'z')
				AnimationArchive.instance.frameIds.add(letters.charAt(i) - 'a');
			else if (letters.charAt(i) >= 'A' && letters.charAt(i) <= 'Z')
				AnimationArchive.instance.frameIds.add(letters.charAt(i) - 'A');
		}
		playNextSound();
	}

	/**
	 * Copies the word's entries into a fresh list, so consuming frameIds during playback leaves
	 * the sprite's own list untouched.
	 */
	public void playWord() throws IOException {

		AnimationArchive.instance.release();
		AnimationArchive.instance.frameIds = new ArrayList<Integer>(
				AnimationArchive.instance.sprites.get(wordIndex).entries);
		AnimationArchive.instance.playNext();
		AnimationArchive.instance.animation.start();
	}

	/**
	 * Plays the head of the queue and then removes it, releasing the previous MediaPlayer first.
	 * With an empty queue it only sets the shared pendingCount to 0.
	 */
	void playNextSound() {

		if (AnimationArchive.instance.frameIds.size() != 0) {
			
			if (AnimationArchive.instance.soundPlayer != null)
				AnimationArchive.instance.soundPlayer.release();
			AnimationArchive.instance.playSound(this, soundIds[AnimationArchive.instance.frameIds.get(0)], this);
			AnimationArchive.instance.frameIds.remove(0);
		} else {
			AnimationArchive.pendingCount = 0;
		}
	}

	void setListeners() {
		answerField.setOnEditorActionListener(new WordEditorActionListener(this));
		answerField.setOnTouchListener(new HintClearTouchListener(this));
	}


	/**
	 * Calling playNextSound here chains the queued letter sounds one after another.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		playNextSound();
	}


	/**
	 * Order matters: answerField and hintImage are looked up before setListeners and setupLayout,
	 * which both use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; Android throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.p004);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ImageView bg = (ImageView) findViewById(R.id.imageView1);
		
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 33 / 480);
		title.setText(AnimationArchive.instance.name);		
		layoutRect.left = p000.screenWidth * 64 / 640;
		layoutRect.right = p000.screenWidth * 408 / 640;
		layoutRect.top = p000.screenHeight * 24 / 480;
		layoutRect.bottom = p000.screenHeight * 416 / 480;
		ViewGroup.MarginLayoutParams viewParams = (ViewGroup.MarginLayoutParams) title
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		
		answerField = (EditText) findViewById(R.id.editText1);
		
		hintImage = (ImageView) findViewById(R.id.imageView3);
		layoutRect.left = p000.screenWidth * 448 / 640;
		layoutRect.right = p000.screenWidth * 64 / 640;
		layoutRect.top = p000.screenHeight * 288 / 480;
		layoutRect.bottom = p000.screenHeight * 64 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) hintImage
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		hintImage.setVisibility(View.INVISIBLE);
		setListeners();
		
		try {
			setupLayout();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		pageUpButton = (Button) findViewById(R.id.imageButton_page_up);
		layoutRect.left = p000.screenWidth * 308 / 640;
		layoutRect.right = p000.screenWidth * 234 / 640;
		layoutRect.top = p000.screenHeight * 44 / 480;
		layoutRect.bottom = p000.screenHeight * 388 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) pageUpButton
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
					
		pageUpButton.setOnClickListener(new RecordStartClickListener(this));
		
		pageDownButton = (Button) findViewById(R.id.imageButton_page_down);
		layoutRect.left = p000.screenWidth * 434 / 640;
		layoutRect.right = p000.screenWidth * 108 / 640;
		layoutRect.top = p000.screenHeight * 44 / 480;
		layoutRect.bottom = p000.screenHeight * 388 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) pageDownButton
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		
		pageDownButton.setOnClickListener(new RecordStopClickListener(this));
		
		exitButton = (Button) findViewById(R.id.imageButton_exit);
		layoutRect.left = p000.screenWidth * 576 / 640;
		// Negative margins push the exit button slightly past the right and top edges; on a
		// 1280-wide screen right is 1280*-2/640 = -4.
		layoutRect.right = p000.screenWidth * -2 / 640;
		layoutRect.top = p000.screenHeight * -4 / 480;
		layoutRect.bottom = p000.screenHeight * 420 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) exitButton
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		
		exitButton.setOnTouchListener(new RecordTouchListener(this));
		// Set before the thread starts, so the loop sees 1 from its first check.
		running = 1;
		
		new Thread(new PlaybackLoopRunnable2(this)).start();
	}

	@Override
	protected void onDestroy() {
		// Cleared before the rest of teardown so the loop thread can stop.
		running = 0;
		AnimationArchive.instance.release();
		
		ImageView bg = (ImageView) findViewById(R.id.imageView1);
		bg.setBackgroundDrawable(null);
		
		if (AnimationArchive.instance.player != null){
			AnimationArchive.instance.player.stopPlayback();
		}
		super.onDestroy();
	}
	/**
	 * Back finishes with a slide animation, but the key still goes to super, whose result is
	 * returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}

		return super.onKeyDown(keyCode, event);
	}

}
