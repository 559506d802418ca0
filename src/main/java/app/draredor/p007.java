/*
 * Runs a word-matching screen. loadItems fills the rows of AnimationArchive.instance.frameGrid and
 * the text views that createTextViews built. drawMatchLines paints one line per chosen pair onto a
 * copy of a drawable shown between the two columns. checkMatched compares the chosen pairs with
 * the correct ones and disables all shown rows once they agree. onCreate must call createTextViews
 * before loadItems, since loadItems writes into those views, and loadItems before drawMatchLines,
 * which reads row 2; a ChoiceWaitLoopRunnable thread started last shares the volatile fields with
 * the UI thread.
 */
package app.draredor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Matching exercise with up to eight words on the left and their meanings shuffled on the right.
 * The rows of AnimationArchive.instance.frameGrid hold the pairing. Row 0 is the sprite per left row
 * and row 1 the shuffle. Row 2 is the right row the user chose per left row, or -1 for none. Row 3
 * is the correct right row per left row.
 */
public class p007 extends Activity implements
		MediaPlayer.OnCompletionListener  {
	Handler handler;
	Button pageUpButton, pageDownButton, exitButton;
	/**
	 * Scratch rectangle reused for every setMargins call; its four ints are copied out each time,
	 * so later writes don't move views already placed.
	 */
	Rect margins;
	// Volatile: ChoiceWaitLoopRunnable spins on active and solved.
	volatile int active, solved, spareCounter, spareIndex, itemCount;
	/**
	 * One view per row is created for all eight rows even when fewer items load; loadItems hides
	 * and disables the extra ones.
	 */
	TextView[] leftViews;
	TextView[] rightViews;
	/**
	 * Index of the highlighted left row; loadItems resets it to 0.
	 */
	int selectedIndex, spareFlag;

	public p007() {
		margins = new Rect();

		active = 0;
		solved = 0;
		spareCounter = 0;
		spareIndex = 0;
		itemCount = 0;

		leftViews = new TextView[8];
		rightViews = new TextView[8];

		selectedIndex = 0;
		spareFlag = 0;
		
		handler = new ChoiceHandler(this);
	}

	/**
	 * Rebuilds the line picture from scratch on each call: a fresh copy of R.drawable.p007
	 * replaces frameBitmaps[0], so lines from earlier choices disappear. The bitmap is treated as
	 * a 64 by 320 unit grid of eight rows, each 40 units tall, with row i centred at 40i+20.
	 * Example: left row 1 paired with right row 3 draws from (0, 60·het) to (64·wid, 140·het).
	 */
	public void drawMatchLines(){

		ImageView v = (ImageView) findViewById(R.id.imageView2);

		// Detaches the old bitmap from the view before its slot in frameBitmaps is replaced.
		v.setImageBitmap(null);

		if((AnimationArchive.instance.frameBitmaps[0]!= null) 
				&& (!AnimationArchive.instance.frameBitmaps[0].isRecycled())){

			if(AnimationArchive.instance.frameBitmaps[0].isRecycled() == false){
			}

			AnimationArchive.instance.frameBitmaps[0] = null;		    	  
		}		    
		// The copy is made mutable because a Canvas cannot draw onto the immutable bitmap that
		// decodeResource returns.
		AnimationArchive.instance.frameBitmaps[0]  
		                                       = BitmapFactory.decodeResource(getResources(), 
		                                    		   	R.drawable.p007).copy(Bitmap.Config.ARGB_8888, true);

		Canvas canvas = new Canvas(AnimationArchive.instance.frameBitmaps[0]);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float wid, het;

		// Pixels per grid unit across; het is pixels per grid unit down, so all drawing
		// coordinates below are given in grid units.
		wid = (float)(AnimationArchive.instance.frameBitmaps
				[0].getWidth() / 64.0);
		het = (float)(AnimationArchive.instance.frameBitmaps
				[0].getHeight() / 320.0);

		paint.setStrokeWidth(1 * het);
		paint.setColor(Color.BLACK);

		for (int i=0; i<itemCount; i++){
			// A -1 in row 2 means this left row has no choice yet, so it gets no line.
			if (AnimationArchive.instance.frameGrid[2][i] != -1){
				canvas.drawLine(0,(i*40+20)*het,
						64*wid, (AnimationArchive.instance.frameGrid[2][i] * 40 + 20)*het, paint);
			}
		}

		v.setImageBitmap(AnimationArchive.instance.frameBitmaps[0] );
		v.postInvalidate();	
	}

	/**
	 * Walks the rows from the top and stops at the first left row whose chosen right row (row 2)
	 * differs from the correct one (row 3); only a run all the way to itemCount counts as solved.
	 * With itemCount 0 the loop ends at once and the exercise counts as solved.
	 */
	public void checkMatched(){
		int i;
		for (i=0; i<itemCount && AnimationArchive.instance.frameGrid[3][i] 
				== AnimationArchive.instance.frameGrid[2][i]; i++);
		if (i == itemCount){
			// pendingCount stays 1 until onCompletion sets it back to 0; this activity is passed
			// to playSound and is itself the completion listener.
			AnimationArchive.pendingCount = 1;
			AnimationArchive.instance.release();
			AnimationArchive.instance.playSound(this, 
					R.raw.yes0, this);
			// Disables each shown row so no further click can change row 2 after success.
			for (int j=0; j<itemCount; j++){
				leftViews[j].setEnabled(false);
				rightViews[j].setEnabled(false);
			}
			// Set only after the views are disabled; ChoiceWaitLoopRunnable reads this flag.
			solved = 1;
		}
	}

	/**
	 * Builds sixteen text views, one left and one right per row, and adds them to the p007
	 * RelativeLayout. Positions come from a 640 by 480 reference layout scaled to the screen size.
	 */
	public void createTextViews(){
		for (int i=0; i<8; i++){

			leftViews[i] = new TextView(this); 
			// The size is in pixels, so a 480-pixel-high screen gives 31 px text.
			leftViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight 
					* 31 / 480);
			leftViews[i].setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));	

			((RelativeLayout)findViewById(R.id.p007)).addView(leftViews[i]);

			// Left views span x 64..288 and right views x 352..576, leaving a 64-unit gap that the
			// line image fills.
			margins.left = p000.screenWidth * 64 / 640;
			margins.right = p000.screenWidth * 352 / 640;
			margins.top = p000.screenHeight * (40 * i + 24 + 68) / 480;
			// Top and bottom margins always add up to 436 reference units, so row i spans y 92+40i
			// to 136+40i. Each row is 44 units tall, neighbouring rows overlap by 4, and row 7
			// ends at 416.
			margins.bottom = p000.screenHeight * (40 * (7-i)+ 24 + 40) / 480;

			leftViews[i].setGravity(Gravity.RIGHT  | Gravity.CENTER_VERTICAL );
			((ViewGroup.MarginLayoutParams)leftViews[i].getLayoutParams()).setMargins
			(margins.left, margins.top, margins.right, margins.bottom);

			// Left views can take focus in touch mode, which loadItems needs when it calls
			// requestFocusFromTouch on the first row; right views are only made focusable.
			leftViews[i].setFocusable(true); 
			leftViews[i].setFocusableInTouchMode(true);
			leftViews[i].setTextColor( getResources().getColorStateList(R.drawable.text));
			leftViews[i].setOnFocusChangeListener(
					new ChoiceFocusListener(this));
			leftViews[i].setOnClickListener(
					new ChoiceClickListener(this));


			rightViews[i] = new TextView(this); 
			rightViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight 
					* 31 / 480);
			rightViews[i].setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));	

			((RelativeLayout)findViewById(R.id.p007)).addView(rightViews[i]);

			margins.left = p000.screenWidth * 352 / 640;
			margins.right= p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * (40 * i + 24 + 68) / 480;
			margins.bottom = p000.screenHeight * (40 * (7-i)+ 24 + 40) / 480;

			rightViews[i].setGravity(Gravity.LEFT  | Gravity.CENTER_VERTICAL );
			((ViewGroup.MarginLayoutParams)rightViews[i].getLayoutParams()).setMargins
			(margins.left, margins.top, margins.right, margins.bottom);


			rightViews[i].setFocusable(true); 
			rightViews[i].setTextColor( getResources().getColorStateList(R.drawable.text));
			rightViews[i].setOnFocusChangeListener(
					new MatrixFocusListener(this));
			rightViews[i].setOnClickListener(
					new MatrixClickListener(this));

		}
	}

	/**
	 * Chooses up to eight sprites, shuffles their meanings and clears every choice. Row 3 is built
	 * as the inverse of row 1: if row 1 is [2, 0, 1], then row3[2]=0, row3[0]=1 and row3[1]=2,
	 * giving [1, 2, 0], the right row that holds each left row's meaning.
	 */
	public void loadItems() {
		AnimationArchive.instance.totalItems = 
				AnimationArchive.instance.sprites.size();
		// itemCount is the sprite count capped at 8, the number of rows the views support; with no
		// sprites every row is hidden.
		if(AnimationArchive.instance.sprites.size() < 8)
			itemCount = AnimationArchive.instance.sprites.size();
		else
			itemCount = 8;

		AnimationArchive.instance.remaining = 0;
		AnimationArchive.instance.totalItems  = 
				AnimationArchive.instance.sprites.size();
		for (int i=0; i<itemCount; i++)
			AnimationArchive.instance.frameGrid[0][i] = 
			AnimationArchive.instance.nextRandom();// Pick up to 8 words.

		AnimationArchive.instance.remaining = 0;
		// The second set of draws runs with totalItems equal to itemCount rather than the sprite
		// count, and with remaining cleared again.
		AnimationArchive.instance.totalItems   = itemCount;

		for (int i=0; i<itemCount; i++)
			AnimationArchive.instance.frameGrid[1][i] = 
			AnimationArchive.instance.nextRandom();

		// Row 1 values are used as indices into row 3, so each must lie in 0..7; only when they
		// form a permutation of 0..itemCount-1 does row 3 get an entry for every shown row.
		for (int i=0; i<itemCount; i++)
			AnimationArchive.instance.frameGrid[3][AnimationArchive.instance.frameGrid[1][i]] = i;

		selectedIndex = 0;

		for (int i=0; i<8; i++) //Show the words and meanings randomly.
		{
			// Row 2 is cleared for all eight rows, hidden ones included, so drawMatchLines and
			// checkMatched start with no choices.
			AnimationArchive.instance.frameGrid[2][i] = -1;
			if (i < itemCount){
				leftViews[i].setEnabled(true);
				rightViews[i].setEnabled(true);

				leftViews[i].setVisibility(TextView.VISIBLE);
				rightViews[i].setVisibility(TextView.VISIBLE);

				leftViews[i].setText(AnimationArchive.instance.sprites.get(
						AnimationArchive.instance.frameGrid[0][i]).path);

				// selectedIndex was just set to 0, so only the first row turns blue and takes
				// focus.
				if(selectedIndex==i) 
				{
					leftViews[i].setTextColor(Color.BLUE);
					// Choose the first word.
					leftViews[i].requestFocusFromTouch();
				}
				else
					leftViews[i].setTextColor(getResources().getColorStateList(R.drawable.text));


				// Right row i shows the label of the sprite whose word sits in left row row1[i].
				rightViews[i].setText(AnimationArchive.instance.sprites.get(
						AnimationArchive.instance.frameGrid[0][
						                                  AnimationArchive.instance.frameGrid[1][i]]).label);
			}
			else{
				leftViews[i].setEnabled(false);
				rightViews[i].setEnabled(false);

				leftViews[i].setVisibility(TextView.INVISIBLE);
				rightViews[i].setVisibility(TextView.INVISIBLE);
			}
		}		
	}

	/**
	 * Sets up a full-screen window that keeps the screen on, then places the title, the line image
	 * and three buttons in the same 640 by 480 reference units. The line image gets the box x
	 * 288..352, y 96..416, exactly the 64 by 320 grid that drawMatchLines draws on.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
				WindowManager.LayoutParams.FLAG_FULLSCREEN );  

		setContentView(R.layout.p007);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ImageView v = (ImageView) findViewById(R.id.imageView1);
		ImageView v1 = (ImageView) findViewById(R.id.imageView2);

		margins.left = p000.screenWidth * 288 / 640;
		margins.right = p000.screenWidth * 288 / 640;
		margins.top = p000.screenHeight * 96 / 480;
		margins.bottom = p000.screenHeight * 64 / 480;

		((ViewGroup.MarginLayoutParams)v1.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);		
		
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight 
				* 33 / 480);
		tv.setText(AnimationArchive.instance.name );

		margins.left = p000.screenWidth * 64 / 640;
		margins.right = p000.screenWidth * 408 / 640;
		margins.top = p000.screenHeight * 24 / 480;
		margins.bottom = p000.screenHeight * 416 / 480;

		((ViewGroup.MarginLayoutParams)tv.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);


		// Order matters: loadItems fills the views that createTextViews made, and drawMatchLines
		// reads the row 2 that loadItems cleared.
		createTextViews();
		loadItems();
		drawMatchLines();


		pageUpButton = (Button) findViewById(R.id.imageButton_page_up);

		margins.left = p000.screenWidth * 308 / 640;
		margins.right = p000.screenWidth * 234 / 640;
		margins.top = p000.screenHeight * 44 / 480;
		margins.bottom = p000.screenHeight * 390 / 480;

		((ViewGroup.MarginLayoutParams)pageUpButton.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);

		pageUpButton.setOnClickListener(new PlayClickListener(this));
	
		pageDownButton = (Button) findViewById(R.id.imageButton_page_down);

		margins.left = p000.screenWidth * 434 / 640;
		margins.right = p000.screenWidth * 108 / 640;
		margins.top = p000.screenHeight * 44 / 480;
		margins.bottom = p000.screenHeight * 390 / 480;

		((ViewGroup.MarginLayoutParams)pageDownButton.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);

		pageDownButton.setOnClickListener(new ReplayClickListener(this));
	
		exitButton = (Button) findViewById(R.id.imageButton_exit);

		margins.left = p000.screenWidth * 576 / 640;
		// Negative right and top margins push the exit button slightly past the top-right corner;
		// on a 640 by 480 screen they come to -2 and -4 pixels.
		margins.right = p000.screenWidth * (-2) / 640;
		margins.top = p000.screenHeight * (-4) / 480;
		margins.bottom = p000.screenHeight * 420 / 480;

		((ViewGroup.MarginLayoutParams)exitButton.getLayoutParams()).setMargins(
				margins.left, margins.top, margins.right, margins.bottom);

		exitButton.setOnTouchListener(new ChoiceTouchListener(this));
		// Both flags are set before the thread starts, so it begins with an active, unsolved
		// screen.
		solved = 0;
		active = 1;
		new Thread(new ChoiceWaitLoopRunnable(this)).start();
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);	
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears the pendingCount that checkMatched set to 1 when the success sound started.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		AnimationArchive.pendingCount = 0;
	}

	@Override
	protected void onDestroy() {
		// active is cleared before the archive is released, so ChoiceWaitLoopRunnable, which reads
		// it, can see that the screen is gone.
		active = 0;	
		AnimationArchive.instance.release();	

		ImageView item = (ImageView) findViewById(R.id.imageView1);		
		item.setBackgroundDrawable(null);			
		super.onDestroy();
	}


}
