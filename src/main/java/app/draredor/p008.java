/*
 * Shows one item of AnimationArchive.instance.sprites at a time, chosen by currentIndex.
 * showCurrentItem picks an answer field or an option list from the item's start value. It shows
 * either the item's animation, scaled by scaleImage into the scroll view holding imageView3, or
 * its path text. It shows the sound button only when the item has entries. onCreate must assign
 * answerInput, promptView, hintImage and soundButton and build the option views before
 * showCurrentItem runs, since that method uses all of them; a PlayLoop thread started last shares
 * the volatile fields with the UI thread.
 */
package app.draredor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class p008 extends Activity implements
MediaPlayer.OnCompletionListener {
	/**
	 * uiHandler is a plain Handler on the thread that constructs the activity; questionHandler is
	 * a ListenHandler bound to this activity.
	 */
	Handler uiHandler, questionHandler;
	Runnable pendingTask;
	Button pageUpButton, pageDownButton, exitButton, soundButton;
	EditText answerInput;
	TextView promptView;
	ImageView hintImage;
	Rect margins;
	// Volatile: PlayLoop spins on active, state, nextState and currentIndex.
	volatile int active, state, nextState, currentIndex, scrollOffset;
	/**
	 * Holds the pieces that splitOptions cut from the current item's label; at most the first four
	 * are shown.
	 */
	ArrayList optionTexts;
	TextView[] optionViews;

	public p008( ) {
		uiHandler = new Handler();
		margins = new Rect();

		active = 0;
		state = 0;
		nextState = -1;
		currentIndex = 0;
		scrollOffset = 0;

		optionViews = new TextView[4];
		optionTexts = new ArrayList();
		
		questionHandler = new ListenHandler(this);
	}

	/**
	 * Items with start 72 or 73 get the prompt and answer field, and items with start 71 get the
	 * option list. Any other start value only resets text size, hint image, attemptCount and the
	 * sound button.
	 */
	public void showCurrentItem( ) throws IOException{

		ScrollView v = (ScrollView) findViewById(R.id.scrollView2);
		TextView tv = (TextView) findViewById(R.id.textView2);

		// These resets run for every item before the start-value branches, so a hint or count left
		// from the previous item never carries over.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 33 / 480);
		hintImage.setVisibility(ImageView.INVISIBLE);
		
		AnimationArchive.instance.attemptCount = 0;
		
		if (AnimationArchive.instance.sprites.get(currentIndex).start == 72
				|| AnimationArchive.instance.sprites.get(currentIndex).start == 73){

			// For start 72 or 73 the content area spans x 64..576, y 96..304 in the 640 by 480
			// reference layout. That leaves y 304..344 for the prompt and 344..416 for the answer
			// field.
			ImageView v1 = (ImageView) findViewById(R.id.imageView3);
			ScrollView v2 = (ScrollView) findViewById(R.id.scrollView1);

			margins.left = p000.screenWidth * 64 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 96 / 480;
			margins.bottom = p000.screenHeight * 176 / 480;

			((ViewGroup.MarginLayoutParams)v2.getLayoutParams()).setMargins(
					margins.left, margins.top, margins.right, margins.bottom);	

			// An item with children shows its animation: getAnimation runs first, then scaleImage
			// reads frameBitmaps[0] and writes frameBitmaps[1], which imageView3 displays.
			// Otherwise the path text, passed through slashToNewline, goes into the text scroll
			// view and the image is cleared.
			if (AnimationArchive.instance.sprites.get(currentIndex).children.size() != 0){
				v2.setVisibility(ScrollView.VISIBLE);
				v.setVisibility(ScrollView.INVISIBLE);
				AnimationArchive.instance.getAnimation(currentIndex);
				scaleImage(); 
				v1.setImageBitmap(AnimationArchive.instance.frameBitmaps[1]);

				// An item in this branch is shown scrolled to the top.
				v2.scrollTo(0, 0);
			}
			else{
				v2.setVisibility(ScrollView.INVISIBLE);
				v.setVisibility(ScrollView.VISIBLE);
				tv.setText(AnimationArchive.slashToNewline(AnimationArchive.instance.sprites.get(currentIndex).path));
				v1.setImageBitmap(null);
				v.scrollTo(0, 0);
			}

			// The text scroll view gets the same box as the image scroll view, so whichever one is
			// visible occupies the same area.
			margins.left = p000.screenWidth * 64 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 96 / 480;
			margins.bottom = p000.screenHeight * 176 / 480;

			((ViewGroup.MarginLayoutParams)v.getLayoutParams()).setMargins(
					margins.left, margins.top, margins.right, margins.bottom);

			// Hides all four option views that an earlier option item may have left visible.
			for (int i=0; i<4; i++)
				optionViews[i].setVisibility(TextView.INVISIBLE);

			promptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 32 / 480);
			answerInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 32 / 480);
			promptView.setText("请输入答案:");
			promptView.setTextColor(Color.BLUE);
			promptView.setVisibility(TextView.VISIBLE);

			margins.left = p000.screenWidth * 80 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 304 / 480;
			margins.bottom = p000.screenHeight * 136 / 480;

			((ViewGroup.MarginLayoutParams)promptView.getLayoutParams()).setMargins(
					margins.left, margins.top, margins.right, margins.bottom);

			margins.left = p000.screenWidth * 80 / 640;
			margins.right = p000.screenWidth * 80 / 640;
			margins.top = p000.screenHeight * 344 / 480;
			margins.bottom = p000.screenHeight * 64 / 480;

			((ViewGroup.MarginLayoutParams)answerInput.getLayoutParams()).setMargins(
					margins.left, margins.top, margins.right, margins.bottom);

			answerInput.setEms(18);
			answerInput.setVisibility(EditText.VISIBLE);
			// setOnEditorActionListener holds one listener, so each item of this kind replaces the
			// previous AnswerEditorListener with a new one.
			answerInput.setOnEditorActionListener(new AnswerEditorListener(this));

			answerInput.setFocusableInTouchMode(true);
			answerInput.setFocusable(true);

		}
		else if (AnimationArchive.instance.sprites.get(currentIndex).start == 71){

			// For start 71 the content area ends at y 288, 16 units higher than for the
			// answer-field layout, which makes room for the option rows.
			ImageView v1 = (ImageView) findViewById(R.id.imageView3);
			ScrollView v2 = (ScrollView) findViewById(R.id.scrollView1);

			margins.left = p000.screenWidth * 64 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 96 / 480;
			margins.bottom = p000.screenHeight * 192 / 480;

			((ViewGroup.MarginLayoutParams)v2.getLayoutParams()).setMargins(
					margins.left, margins.top, margins.right, margins.bottom);

			if (AnimationArchive.instance.sprites.get(currentIndex).children.size() != 0){
				v2.setVisibility(ScrollView.VISIBLE);
				v.setVisibility(ScrollView.INVISIBLE);
				AnimationArchive.instance.getAnimation(currentIndex);
				scaleImage(); 
				v1.setImageBitmap(AnimationArchive.instance.frameBitmaps[1]);

				v2.scrollTo(0, 0);
			}
			else{
				v2.setVisibility(ScrollView.INVISIBLE);
				v.setVisibility(ScrollView.VISIBLE);
				tv.setText(AnimationArchive.slashToNewline(AnimationArchive.instance.sprites.get(currentIndex).path));
				v1.setImageBitmap(null);
				v.scrollTo(0, 0);
			}

			margins.left = p000.screenWidth * 64 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 96 / 480;
			margins.bottom = p000.screenHeight * 192 / 480;

			((ViewGroup.MarginLayoutParams)v.getLayoutParams()).setMargins(
					margins.left, margins.top, margins.right, margins.bottom);

			// The prompt and answer field that an answer-field item may have shown are hidden.
			promptView.setVisibility(TextView.INVISIBLE);
			answerInput.setVisibility(EditText.INVISIBLE);

			splitOptions(AnimationArchive.instance.sprites.get(currentIndex).label);

			// Option i spans y 280+32i to 320+32i, 40 units tall, so neighbouring rows overlap by
			// 8 and option 3 ends at 416. Views past the piece count are hidden, and pieces past
			// the fourth are never shown.
			for (int i=0; i<4; i++)
				if (i<optionTexts.size()){
					optionViews[i].setVisibility(TextView.VISIBLE);

					margins.left = p000.screenWidth * 80 / 640;
					margins.right = p000.screenWidth * 64 / 640;
					margins.top = p000.screenHeight * (280 + 32 * i) / 480;
					margins.bottom = p000.screenHeight * (160 - 32 * i) / 480;

					optionViews[i].setText((optionTexts).get(i).toString()) ;
					// Enabled here because createOptionViews leaves every option view disabled.
					optionViews[i].setEnabled(true);

					((ViewGroup.MarginLayoutParams)optionViews[i].getLayoutParams()).setMargins(
							margins.left, margins.top, margins.right, margins.bottom);
					// Margins were changed in place on the existing layout params, so a new layout
					// pass is requested for them to apply.
					optionViews[i].requestLayout();

					optionViews[i].setFocusable(true); 
				}
				else 
					optionViews[i].setVisibility(TextView.INVISIBLE);
		}

		// The sound button follows the entries list for any start value, including ones that match
		// neither branch.
		if (AnimationArchive.instance.sprites.get(currentIndex).entries.size()!=0)
			soundButton.setVisibility(Button.VISIBLE);
		else soundButton.setVisibility(Button.INVISIBLE);
	}


	// Splits the tab-separated options into optionTexts.
	public void splitOptions(String label)
	{
		// Cuts at every tab and always adds the final piece, so n tabs give n+1 entries. "A\tB"
		// gives [A, B], "A\t\tB" gives [A, "", B], a trailing tab adds an empty last entry, and an
		// empty label gives one empty entry.
		optionTexts.clear();
		int i;

		StringBuffer sb = new StringBuffer();

		for (i=0; i<label.length(); i++)
			if (label.charAt(i) == '\t'){
				optionTexts.add(sb.toString());
				sb.setLength(0);
			}
			else sb.append(label.charAt(i));
		optionTexts.add(sb.toString());
	}

	/**
	 * Redraws frameBitmaps[0] into a new frameBitmaps[1] whose width is 512/640 of the screen
	 * width, the width of the content scroll view, and whose height keeps the source's aspect
	 * ratio. Example: a 320 by 200 source on an 800-pixel-wide screen gives scale 640/320 = 2 and
	 * a 640 by 400 result. The int casts truncate the sizes, and frameBitmaps[0] must already hold
	 * a bitmap of non-zero width.
	 */
	public void scaleImage(){
		float scale =(float)(((double)p000.screenWidth*512/640)
				/AnimationArchive.instance.frameBitmaps[0].getWidth());

		AnimationArchive.instance.frameBitmaps[1] 
		                                       = Bitmap.createBitmap((int)(scale*AnimationArchive.instance.frameBitmaps[0].getWidth()), 
		                                    		   (int)(scale*AnimationArchive.instance.frameBitmaps[0].getHeight())
		                                    		   , 
		                                    		   Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(AnimationArchive.instance.frameBitmaps[1]);

		Rect r = new Rect();
		r.left = 0;
		r.right = AnimationArchive.instance.frameBitmaps[0].getWidth();
		r.top = 0;
		r.bottom = AnimationArchive.instance.frameBitmaps[0].getHeight();

		Rect r1 = new Rect();
		r1.left = 0;
		r1.right = AnimationArchive.instance.frameBitmaps[1].getWidth();
		r1.top = 0;
		r1.bottom = AnimationArchive.instance.frameBitmaps[1].getHeight();

		// Drawing the whole source rectangle into the whole destination rectangle stretches it to
		// the new size; the null paint draws with default settings.
		canvas.drawBitmap(AnimationArchive.instance.frameBitmaps[0], 
				r, r1, null);

	}


	/**
	 * frameIds receives a new list built from the current item's entries, so adding or removing
	 * elements in frameIds leaves the sprite's own list unchanged. playNext is called next. The
	 * answer field, looked up again by id and so the same view as answerInput, is then emptied and
	 * set back to black text.
	 */
	public void resetAnswerState() throws IOException{
		AnimationArchive.instance.frameIds = new ArrayList(AnimationArchive.instance.sprites.get(
				currentIndex).entries);

		AnimationArchive.instance.playNext();

		EditText et = (EditText) findViewById(R.id.editText1);
		et.setText("");
		et.setTextColor(Color.BLACK);
	}


	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Back finishes the activity with a slide transition, and the key is still passed on to
		// the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);	
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Builds four option views with placeholder margins (x 64..576, y 240..416) and adds them to
	 * the p008 RelativeLayout; showCurrentItem moves, fills and enables the ones an item needs.
	 * They start disabled, so their click listeners don't fire before then. It also places
	 * hintImage at x 448..576, y 288..416 and hides it, so hintImage must be assigned before this
	 * runs.
	 */
	public void createOptionViews(){
		for (int i=0; i<4; i++)
		{
			optionViews[i] = new TextView(this); 
			optionViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					p000.screenHeight * 32 / 480);
			optionViews[i].setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));	

			((RelativeLayout)findViewById(R.id.p008)).addView(optionViews[i]);

			margins.left = p000.screenWidth * 64 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 240 / 480;
			margins.bottom = p000.screenHeight * 64 / 480;

			optionViews[i].setGravity(Gravity.LEFT);
			optionViews[i].setEnabled(false);
			((ViewGroup.MarginLayoutParams)optionViews[i].getLayoutParams()).setMargins
			(margins.left, margins.top, margins.right, margins.bottom);

			optionViews[i].setTextColor( 
					getResources().getColorStateList(R.drawable.text));
			optionViews[i].setOnClickListener(
					new OptionClickListener(this));
		}

		margins.left = p000.screenWidth * 448 / 640;
		margins.right = p000.screenWidth * 64 / 640;
		margins.top = p000.screenHeight * 288 / 480;
		margins.bottom = p000.screenHeight * 64 / 480;

		((ViewGroup.MarginLayoutParams)hintImage.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);

		hintImage.setVisibility(ImageView.INVISIBLE);

	}

	/**
	 * Sets up a full-screen window that keeps the screen on, and the title. It then finds the
	 * answer, prompt, hint and sound views, builds the option views and shows the item at
	 * currentIndex, which starts at 0. The page buttons and exit button are placed after that, and
	 * PlayLoop starts last.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
				WindowManager.LayoutParams.FLAG_FULLSCREEN );  

		setContentView(R.layout.p008);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ImageView v = (ImageView) findViewById(R.id.imageView1);

		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight 
				* 33 / 480);
		tv.setText(AnimationArchive.instance.name);

		margins.left = p000.screenWidth * 64 / 640;
		margins.right = p000.screenWidth * 408 / 640;
		margins.top = p000.screenHeight * 24 / 480;
		margins.bottom = p000.screenHeight * 416 / 480;

		((ViewGroup.MarginLayoutParams)tv.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);

		answerInput = (EditText) findViewById(R.id.editText1);

		promptView = (TextView) findViewById(R.id.textView3);
		hintImage = (ImageView) findViewById(R.id.imageView2);
		soundButton = (Button) findViewById(R.id.imageButton_sound);

		margins.left = p000.screenWidth * 512 / 640;
		margins.right = p000.screenWidth * 64 / 640;
		margins.top = p000.screenHeight * 256 / 480;
		margins.bottom = p000.screenHeight * 160 / 480;

		((ViewGroup.MarginLayoutParams)soundButton.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);

		soundButton.setOnClickListener(new RefreshClickListener(this));

		createOptionViews();		

		// An IOException from showCurrentItem is only printed; the buttons and PlayLoop are still
		// set up afterwards.
		try {
			showCurrentItem();
		} catch (IOException e1) {
			e1.printStackTrace();
		}



		pageUpButton = (Button) findViewById(R.id.imageButton_page_up);

		margins.left = p000.screenWidth * 308 / 640;
		margins.right = p000.screenWidth * 234 / 640;
		margins.top = p000.screenHeight * 44 / 480;
		margins.bottom = p000.screenHeight * 388 / 480;

		((ViewGroup.MarginLayoutParams)pageUpButton.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);

		pageUpButton.setOnClickListener(new ForwardClickListener(this));

		pageDownButton = (Button) findViewById(R.id.imageButton_page_down);

		margins.left = p000.screenWidth * 434 / 640;
		margins.right = p000.screenWidth * 108 / 640;
		margins.top = p000.screenHeight * 44 / 480;
		margins.bottom = p000.screenHeight * 388 / 480;

		((ViewGroup.MarginLayoutParams)pageDownButton.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);

		pageDownButton.setOnClickListener(new BackClickListener(this));

		exitButton = (Button) findViewById(R.id.imageButton_exit);

		margins.left = p000.screenWidth * 576 / 640;
		margins.right = p000.screenWidth * (-2) / 640;
		// Negative right and top margins push the exit button slightly past the top-right corner;
		// on a 640 by 480 screen they come to -2 and -4 pixels.
		margins.top = p000.screenHeight * (-4) / 480;
		margins.bottom = p000.screenHeight * 420 / 480;

		((ViewGroup.MarginLayoutParams)exitButton.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);

		exitButton.setOnTouchListener(new ListenExitTouchListener(this));

		// active is set before the thread is created, so the value is already in place when
		// PlayLoop first runs.
		active = 1;

		new Thread(new PlayLoop(this)).start();
	}



	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Clears pendingCount once a media player reports that it has finished.
		AnimationArchive.pendingCount = 0;
	}

	@Override
	protected void onDestroy() {
		// active is cleared before the archive is released, so PlayLoop, which reads it, can see
		// that the screen is gone.
		active = 0;	
		AnimationArchive.instance.release();	

		ImageView item = (ImageView) findViewById(R.id.imageView1);		
		item.setBackgroundDrawable(null);			

		Log.d("mb", "p008退出");
		super.onDestroy();
	}
}
