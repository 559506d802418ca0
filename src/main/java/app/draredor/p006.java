/*
 * Runs a fill-in-the-blank exercise on the current word. maskWord blanks out one randomly chosen
 * word of the path. setupLayout shows the rest of the path with the label, puts a dashed reference
 * field over the gap, and sizes an input field to the missing letters. answerLetters, maskedWord,
 * displayedWord and blankStart are written by maskWord and read right after by setupLayout, so for
 * a given wordIndex the two must run in that order. A tap in the middle area replays the word
 * through loadWord, and onCompletion clears pendingCount when audio ends. onCreate sets running to
 * 1 and starts a ChoiceLoopRunnable thread.
 */
package app.draredor;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

public class p006 extends Activity implements
		MediaPlayer.OnCompletionListener, View.OnTouchListener {
	Rect layoutRect = new Rect();
	Button pageUpButton, pageDownButton, exitButton;
	EditText answerInput;
	Handler handler;
	Runnable pendingTask;
	// Volatile: ChoiceLoopRunnable spins on running, counter, nextState and wordIndex.
	volatile int running = 0, counter = 0, nextState=-1;
	volatile int wordIndex = 0; 
	int attempts = 0;
	/**
	 * Rebuilt by maskWord: the blanked letters, the word with them turned into spaces, and one
	 * dash per blanked letter.
	 */
	StringBuffer answerLetters = new StringBuffer(255); 
	StringBuffer maskedWord=new StringBuffer(255);
	StringBuffer displayedWord=new StringBuffer(255);
	
	/**
	 * Index in maskedWord where the blank begins; setupLayout uses it to place the input field.
	 */
	int blankStart = 0;

	Handler uiHandler = new PracticeHandler(this);

	/**
	 * answerInput must already be set, as onCreate does, and wordIndex must be valid for sprites.
	 */
	public void setupLayout() {
		AnimationArchive.instance.release();
		
		TextView wordText = (TextView) findViewById(R.id.textView2);
		wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 32 / 480);
		layoutRect.left = p000.screenWidth * 64 / 640;
		layoutRect.right = p000.screenWidth * 64 / 640;
		layoutRect.top = p000.screenHeight * 96 / 480;
		layoutRect.bottom = p000.screenHeight * 240 / 480;
		ViewGroup.MarginLayoutParams viewParams = (ViewGroup.MarginLayoutParams) wordText
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		maskWord(AnimationArchive.instance.sprites.get(wordIndex).path);
		wordText.setText(maskedWord);
		
		TextView translationText = (TextView) findViewById(R.id.textView3);
		translationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 32 / 480);
		layoutRect.left = p000.screenWidth * 64 / 640;
		layoutRect.right = p000.screenWidth * 64 / 640;
		layoutRect.top = p000.screenHeight * 240 / 480;
		layoutRect.bottom = p000.screenHeight * 64 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) translationText
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		translationText.setText(AnimationArchive.instance.sprites.get(wordIndex).label);
		
		EditText referenceWord = (EditText) findViewById(R.id.editText2);
		
		answerInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 32 / 480);
		referenceWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 32 / 480);
		
		// The formulas treat each character as 16 reference units wide, with the line centred on x
		// = 320. For "the cat" with "cat" blanked, margin = 7*8 - 4*16 = -8 and margin2 = 56 - (64
		// + 4*16) = -72. That gives a left margin of 328 and a right margin of 248 units: a field
		// 64 units wide, starting where the blank starts and one character wider than the answer.
		int margin = maskedWord.length() * 8 - blankStart * 16;
		int margin2 = maskedWord.length() * 8 - (blankStart * 16 + (answerLetters.length()+1) * 16);
		layoutRect.left = (320 - margin) * p000.screenWidth / 640;
		layoutRect.right = (320 + margin2) * p000.screenWidth / 640;
		layoutRect.top = p000.screenHeight * 144 / 480;
		layoutRect.bottom = p000.screenHeight * 288 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) answerInput
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		
		// Left and right are kept from the input field so the dashes line up over the same gap;
		// only the vertical margins change.
		layoutRect.top = p000.screenHeight * 176 / 480;
		layoutRect.bottom = p000.screenHeight * 272 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) referenceWord
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		referenceWord.setText(displayedWord);
		referenceWord.setFocusableInTouchMode(false);
		referenceWord.setEnabled(false);
		referenceWord.setFocusable(false);
		
		answerInput.setText("");

		// Caps typing at the number of blanked letters.
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(answerLetters.length());
		answerInput.setFilters(new InputFilter[] {lengthFilter});
		answerInput.requestLayout();
		
		AnimationArchive.instance.wrongCount = 0;
		// Re-attached on every call; setting a new listener replaces the previous one.
		answerInput.setOnEditorActionListener(new PracticeEditorActionListener(this));
	}

	/**
	 * Chooses the blank in three steps: it trims trailing non-letters, records where words start,
	 * then blanks one recorded word at random.
	 */
	public void maskWord(String word) {
		// At most eight candidate word starts are kept, so words after the eighth are never
		// blanked.
		int len = 8;
		int indexes[] = new int[len], index = 0, i;

		answerLetters.setLength(0);
		maskedWord.setLength(0);
		displayedWord.setLength(0);
		
		// A fresh buffer replaces the one just cleared, so maskedWord always starts as a copy of
		// word.
		maskedWord = new StringBuffer(word);
		// Trims from the end until a letter is found, so "cat!?" becomes "cat". The loop stops at
		// index 1, so the first character is never trimmed.
		for (i=maskedWord.length()-1;i>0; i--){
			if (maskedWord.charAt(i) >= 'a' && maskedWord.charAt(i) <= 'z' || maskedWord.charAt(i) >= 'A' && maskedWord.charAt(i) <= 'Z')
				break;
			maskedWord.setLength(i);
		}
		boolean isNewWord = false;
		// A word starts at the first non-space after a space, or at the very beginning. It counts
		// only if that character is an ASCII letter, so a word opening with a quote is never
		// chosen.
		for (i = 0; i < maskedWord.length(); i++) {
			
			if (maskedWord.charAt(i) == ' ') {
				if (isNewWord)
					isNewWord=false;
			}
			else if (isNewWord == false) {
				isNewWord = true;
				if (maskedWord.charAt(i) >= 'a' && maskedWord.charAt(i) <= 'z'
						|| maskedWord.charAt(i) >= 'A'
						&& maskedWord.charAt(i) <= 'Z') {
					if (index < len) {
						indexes[index] = i;
						index++;
					}
				}
				
			}
		}
		double random = Math.random();
		// random * index lies in [0, index), so the truncated value is a filled slot. When no word
		// qualifies, index is 0 and the zero-filled array gives blankStart 0.
		blankStart = indexes[(int) (random * index)];
		int sub = maskedWord.length() - blankStart;
		// Stops at the next space or at the end of the text. For "the cat" with blankStart 4, this
		// yields answerLetters "cat", displayedWord "---" and maskedWord "the" followed by four
		// spaces.
		for (i = 0; i < sub; i++) {
			if (maskedWord.charAt(blankStart+i) == ' ') break;
			answerLetters.append(maskedWord.charAt(blankStart+i));
			displayedWord.append('-');
			maskedWord.setCharAt(blankStart+i, ' ');
		}
		
	}

	/**
	 * Maps the touch onto the 640 by 480 grid, truncating x and y before scaling. The x edges
	 * count as inside; the y edges do not.
	 */
	public boolean isInside(float x, float y, int left, int top, int right,
			int bottom) {
		Point pt = new Point(0, 0);
		pt.x = (int) x * 640 / p000.screenWidth;
		pt.y = (int) y * 480 / p000.screenHeight;
		if (pt.x >= left && pt.x <= right && pt.y > top && pt.y < bottom)
			return true;
		else
			return false;
	}

	/**
	 * Copies the entries so playback does not consume the sprite's list. For a word with no
	 * entries, the handler and task are kept in fields and the task runs after 2160 ms; new
	 * Handler() needs a Looper on the calling thread.
	 */
	public void loadWord() throws IOException {
		AnimationArchive.instance.frameIds = new ArrayList<Integer>(
				AnimationArchive.instance.sprites.get(wordIndex).entries);
		AnimationArchive.instance.playNext();
		if (AnimationArchive.instance.sprites.get(wordIndex).entries.size() == 0) {
			handler = new Handler();
			handler.postDelayed(pendingTask = new ResetPracticeBusyRunnable(this), 2160);
		}
	}

	/**
	 * Only clears the shared pendingCount; nothing more is queued from here.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		AnimationArchive.pendingCount = 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;

		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			// A tap inside the central box, in reference units, replays the current word; an
			// IOException is only logged.
			if (isInside(event.getX(), event.getY(), 64, 104, 576, 416)) {
				try {
					loadWord();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			break;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.p006);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ImageView bg = (ImageView) findViewById(R.id.imageView1);
		bg.setOnTouchListener(this);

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

		answerInput = (EditText) findViewById(R.id.editText1);
		
		pageUpButton = (Button) findViewById(R.id.imageButton_page_up);
		layoutRect.left = p000.screenWidth * 308 / 640;
		layoutRect.right = p000.screenWidth * 234 / 640;
		layoutRect.top = p000.screenHeight * 44 / 480;
		layoutRect.bottom = p000.screenHeight * 388 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) pageUpButton
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);

		pageUpButton.setOnClickListener(new PrevButtonClickListener(this));

		pageDownButton = (Button) findViewById(R.id.imageButton_page_down);
		layoutRect.left = p000.screenWidth * 434 / 640;
		layoutRect.right = p000.screenWidth * 108 / 640;
		layoutRect.top = p000.screenHeight * 44 / 480;
		layoutRect.bottom = p000.screenHeight * 388 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) pageDownButton
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);

		pageDownButton.setOnClickListener(new NextButtonClickListener(this));

		exitButton = (Button) findViewById(R.id.imageButton_exit);
		layoutRect.left = p000.screenWidth * 576 / 640;
		layoutRect.right = p000.screenWidth * -2 / 640;
		layoutRect.top = p000.screenHeight * -4 / 480;
		layoutRect.bottom = p000.screenHeight * 420 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) exitButton
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);

		exitButton.setOnTouchListener(new ExitButtonTouchListener(this));
		// Set before the thread starts so the loop sees 1 at once; onDestroy clears it first.
		running = 1;
		
		new Thread(new ChoiceLoopRunnable(this)).start();
	}

	@Override
	protected void onDestroy() {
		running = 0;
		AnimationArchive.instance.release();
		ImageView img = (ImageView) findViewById(R.id.imageView1);
		img.setBackgroundDrawable(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with a slide animation; the key still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		} 
		
		return super.onKeyDown(keyCode, event);
	}

}
