/*
 * Shows the current word's path and, on request, its label as a translation; a tap in the middle
 * area or the space key reveals it. Views are placed by margins on a 640 by 480 reference grid
 * scaled to the screen size. onCreate lays out the title and word, attaches the page and exit
 * buttons, then sets running to 1 and starts a PracticeLoopRunnable thread that shares the
 * volatile fields with this activity. loadWord copies the word's entries into the shared frameIds
 * queue and starts it. A word with no entries instead gets a ResetBusyRunnable after 2160 ms.
 */
package app.draredor;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class p005 extends Activity implements View.OnTouchListener {
	Rect layoutRect = new Rect();
	/**
	 * Becomes 1 in showTranslation, and only while pendingCount is 0.
	 */
	volatile int translationShown = 0;
	Button exitButton;
	Handler handler;
	Runnable pendingTask;
	// Volatile: PracticeLoopRunnable spins on these, translationShown and wordIndex.
	volatile int running = 0, counter = 0, nextState=-1;
	Button pageUpButton, pageDownButton;
	volatile int wordIndex = 0;
	
	/**
	 * The label text is set even while audio is pending; only the flag waits for pendingCount to
	 * reach 0.
	 */
	void showTranslation(){
		TextView translationText = (TextView) findViewById(R.id.textView3);
		translationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 33 / 480);
		layoutRect.left = p000.screenWidth * 64 / 640;
		layoutRect.right = p000.screenWidth * 64 / 640;
		layoutRect.top = p000.screenHeight * 256 / 480;
		layoutRect.bottom = p000.screenHeight * 64 / 480;
		ViewGroup.MarginLayoutParams viewParams = (ViewGroup.MarginLayoutParams) translationText
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		translationText.setText(AnimationArchive.instance.sprites.get(wordIndex).label);
		if (AnimationArchive.pendingCount == 0) {
			translationShown = 1;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Masking with ACTION_MASK drops the pointer-index bits, so a second finger's press is not
		// read as ACTION_DOWN.
		int actionCode = action & MotionEvent.ACTION_MASK;

		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			// The box is in reference units: x 64 to 576, y 104 to 416. Returning false below
			// leaves the event unconsumed.
			if (isInside(event.getX(), event.getY(), 64, 104, 576, 416)) {
				showTranslation();
			}
			break;
		}
		return false;
	}
	/**
	 * Scales a touch point back to the 640 by 480 grid before testing. The cast applies to x
	 * alone, so x = 200.7 on a 1280-wide screen gives 200*640/1280 = 100. Left and right edges
	 * count as inside; top and bottom edges do not.
	 */
	public boolean isInside(float x, float y, int left, int top, int right, int bottom) {
		Point pt = new Point(0,0); 
		pt.x = (int)x * 640 / p000.screenWidth;
		pt.y = (int)y * 480 / p000.screenHeight;
		if (pt.x >=left && pt.x<=right && pt.y>top && pt.y < bottom)
			return true;
		else 
			return false;
	}
	public void showWord() {
		TextView wordText = (TextView) findViewById(R.id.textView2);
		wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 33 / 480);
		layoutRect.left = p000.screenWidth * 64 / 640;
		layoutRect.right = p000.screenWidth * 64 / 640;
		layoutRect.top = p000.screenHeight * 92 / 480;
		layoutRect.bottom = p000.screenHeight * 236 / 480;
		ViewGroup.MarginLayoutParams viewParams = (ViewGroup.MarginLayoutParams) wordText
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		wordText.setText(AnimationArchive.instance.sprites.get(wordIndex).path);
		// The translation is cleared so a new word starts hidden.
		TextView translationText = (TextView) findViewById(R.id.textView3);
		translationText.setText("");
	}
	public void loadWord() throws IOException{
		// A copy, so playback consumes frameIds without emptying the sprite's entries.
		AnimationArchive.instance.frameIds = new ArrayList<Integer>(AnimationArchive.instance.sprites.get(wordIndex).entries);
		AnimationArchive.instance.playNext();
		if (AnimationArchive.instance.sprites.get(wordIndex).entries.size() == 0) {
			// With nothing to play, the delayed task follows after 2160 ms. new Handler() binds to
			// the calling thread's Looper, so this must run on a thread that has one, such as the
			// UI thread.
			new Handler().postDelayed(new ResetBusyRunnable(this), 2160);
		}
	}
	
	Handler uiHandler = new PlaybackHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.p005);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		ImageView bg = (ImageView) findViewById(R.id.imageView1);
		// The background image receives the touches that onTouch handles.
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
		
		showWord();
		pageUpButton = (Button) findViewById(R.id.imageButton_page_up);
		layoutRect.left = p000.screenWidth * 308 / 640;
		layoutRect.right = p000.screenWidth * 234 / 640;
		layoutRect.top = p000.screenHeight * 44 / 480;
		layoutRect.bottom = p000.screenHeight * 388 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) pageUpButton
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
					
		pageUpButton.setOnClickListener(new PrevClickListener(this));
		
		pageDownButton = (Button) findViewById(R.id.imageButton_page_down);
		layoutRect.left = p000.screenWidth * 434 / 640;
		layoutRect.right = p000.screenWidth * 108 / 640;
		layoutRect.top = p000.screenHeight * 44 / 480;
		layoutRect.bottom = p000.screenHeight * 388 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) pageDownButton
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		
		pageDownButton.setOnClickListener(new NextClickListener2(this));
		
		exitButton = (Button) findViewById(R.id.imageButton_exit);
		layoutRect.left = p000.screenWidth * 576 / 640;
		layoutRect.right = p000.screenWidth * -2 / 640;
		layoutRect.top = p000.screenHeight * -4 / 480;
		layoutRect.bottom = p000.screenHeight * 420 / 480;
		viewParams = (ViewGroup.MarginLayoutParams) exitButton
				.getLayoutParams();
		viewParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.right,
				layoutRect.bottom);
		
		exitButton.setOnTouchListener(new ExitTouchListener2(this));
		
		// Set before the thread starts so its first check sees 1; onDestroy sets it back to 0.
		running = 1;
		new Thread(new PracticeLoopRunnable(this)).start();
	}

	@Override
	protected void onDestroy() {
		running = 0;
		AnimationArchive.instance.release();
		ImageView img = (ImageView)findViewById(R.id.imageView1);
		img.setBackgroundDrawable(null);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		} else if (keyCode == KeyEvent.KEYCODE_SPACE){
			showTranslation();
		}
		return super.onKeyDown(keyCode, event);
	}

}
