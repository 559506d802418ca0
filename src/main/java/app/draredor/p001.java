/*
 * An Activity that shows one page image from AnimationArchive at a time and lets the user pan and
 * zoom it through a shared Matrix. Taps on shapes in the page start playback, open a word dialog
 * or are checked as quiz answers. onCreate places every control on a 640×480 virtual grid scaled
 * to p000.screenWidth/screenHeight, loads the saved page and starts a StateLoopRunnable thread
 * that runs while running is true. Touches pass through onTouch into a GestureDetector and a
 * ScaleGestureDetector, whose callbacks branch on mode and state, edit the matrix, call
 * clampMatrix and post messages to PageMessageHandler. A page turn runs flipPage, which blocks
 * input, and later onSyncEnd, the SyncCallback registered with the PageWidget, which recycles the
 * outgoing bitmap and unblocks input.
 */
package app.draredor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The class is its own touch listener and its own gesture and scale listener, so onTouch feeds
 * events straight back into this object's onDown, onFling, onScroll, onScale and onSingleTapUp.
 */
public class p001 extends Activity implements MediaPlayer.OnCompletionListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, SyncCallback {

	/**
	 * Two slots indexed by currentIndex. During a flip, currentIndex points at the incoming page
	 * and currentIndex ^ 1 at the outgoing one, which onSyncEnd recycles.
	 */
	Bitmap []pageBitmaps;	
	Drawable []pageDrawables;	
	static PageWidget pageView;
	static TextView pageLabel;
	RelativeLayout topLayout, menuLayout;
	ImageButton prevButton, nextButton, menuButton;
	ToggleButton toggleButton1, toggleButton2;
	Button exitButton;
	EditText pageInput;
	// Volatile: StateLoopRunnable spins on state, mode, tapState and running.
	volatile int scaling, state, mode, currentIndex, lastState, pageWidth, pageHeight, lastPage, pendingPage, scrollDirection;
	/**
	 * tapState 0 accepts taps. It is 1 while a tap is handled, while a word dialog is open or
	 * after a correct answer, and 2 while a flip or the menu slide is in progress.
	 */
	volatile int tapState;	volatile boolean running;
	/**
	 * Copy of state taken just before each message 1003 is posted.
	 */
	int returnState;
	/**
	 * lastTime is stamped with the wall-clock time when startTimedTurn begins a replay.
	 */
	long startTime, lastTime;
	/**
	 * A page point lands on screen at page × density × scale. minScale is the fit-width scale from
	 * loadPage, and maxScale is 1.5 / density.
	 */
	float minScale, maxScale, scale, density;
	/**
	 * Written by hitTestPage in 1192×818 page coordinates and read by findPolygon right after.
	 */
	Point touchPoint;
	Matrix matrix;
	/**
	 * Scratch rectangle reused by every layout method; each method overwrites all four values
	 * before use.
	 */
	Rect pageRect, margins;
	ImageView cursor;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	Handler handler = new PageMessageHandler(this);

	/**
	 * Starts blocked. state -1, mode 1 and tapState 1 reject every gesture until onCreate sets all
	 * three to 0 as its last step before starting the state thread.
	 */
	public p001() {
		matrix = new Matrix();
		touchPoint = new Point(0, 0);
		pageBitmaps = new Bitmap[2];
		pageDrawables = new Drawable[2];
		pageRect = new Rect();
		margins = new Rect();
		currentIndex = 0;
		scaling = 0;
		state = -1;
		pendingPage = -1;
		lastState = -1;
		lastPage = -1;
		mode = 1;
		tapState = 1;
		running = false;
		returnState = 0;
	}

	/**
	 * Nothing is needed when the flip starts, because flipPage has already set the blocking
	 * values.
	 */
	@Override
	public void onSyncStart() {
	}

	/**
	 * The bitmap shown is always frame AnimationArchive.readCount; index only feeds the label. For
	 * example, index 3 with 10 entries shows "7/19". The view resets to slot 0 and loses any flip
	 * pairing.
	 */
	public synchronized void loadPage(int index) throws IOException {
		// Sets the idle values directly, so any flip or menu blocking that was in place is
		// overridden.
		state = 0;
		mode = 0;
		tapState = 0;
		AnimationArchive.instance.release();
		currentIndex = 0;
		pageBitmaps[currentIndex] = AnimationArchive.instance.loadFrameBitmap(AnimationArchive.readCount);
		pageWidth = pageBitmaps[currentIndex].getWidth();
		pageHeight = pageBitmaps[currentIndex].getHeight();
		// This is integer division, so density is a whole number. A 2384-wide bitmap gives 2, and
		// a 1500-wide one gives 1.
		density = pageWidth / 1192;
		pageDrawables[currentIndex] = new BitmapDrawable(getResources(), pageBitmaps[currentIndex]);
		pageView.setPages(pageDrawables[currentIndex], null);
		// pageWidth cancels, leaving screenWidth / bounds width / density, which fits the bounds
		// width to the screen. For example, screenWidth 1280 with bounds 96..1096 and density 1
		// gives 1280 / 1000 = 1.28.
		scale = (float)p000.screenWidth / pageWidth * pageWidth / (AnimationArchive.instance.bounds.right - AnimationArchive.instance.bounds.left) / density;
		minScale = scale;
		maxScale = 1.5f / density;
		matrix.setScale(scale, scale, 0.0f, 0.0f);
		// Shifts the page left so that bounds.left meets the screen's left edge; with the numbers
		// above the shift is -96 × 1.28 = -122.88 px.
		matrix.postTranslate(-AnimationArchive.instance.bounds.left * scale, -AnimationArchive.instance.bounds.top * scale);
		// Run before the matrix is handed to the view, so the first frame is already inside the
		// allowed margins.
		clampMatrix(true, true);
		pageView.setPageMatrix(matrix);

		try {
			AnimationArchive.instance.readShapes();
		} catch (IOException e) {
			e.printStackTrace();
		}

		pageInput.setText(String.format("%d/%d", index*2 + 1, AnimationArchive.instance.header.tableInfo.count*2 - 1));
	}

	/**
	 * Centres a 48×48-unit square at (x, y) on the 640×480 grid. For example, (224, 444) on a
	 * 1280×720 screen gives margins 400, 630, 784, 18, which is a 96×72 px box.
	 */
	public void positionPrevButton(int x, int y) {
		margins.left = p000.screenWidth*(x - 24) / 640;
		margins.right = p000.screenWidth*(640 - x - 24) / 640;
		margins.top = p000.screenHeight*(y - 24) / 480;
		margins.bottom = p000.screenHeight*(480 - y - 24) / 480;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)prevButton.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
	}
	
	//make sure the page is in view on the screen
	public void clampMatrix(boolean clampX, boolean clampY) {
		// Maps the untransformed bitmap through the matrix to find where the page currently sits
		// on screen.
		RectF pageRectF = new RectF(0, 0, pageWidth, pageHeight);
		matrix.mapRect(pageRectF);
		float deltaX = 0;
		float deltaY = 0;
		// These locals shadow the pageWidth/pageHeight fields and hold the on-screen size, not the
		// bitmap size.
		float pageHeight = pageRectF.height();
		float pageWidth = pageRectF.width();
		
		// Limits on how far the content bounds may pull away from each screen edge. The share is
		// 54/640 of screenWidth, or 40/480 of it at the bottom, less the page margin outside
		// bounds in the 1192×818 page. On a 1280 px screen, l = 108 - bounds.left × scale, so the
		// left edge of bounds may sit at most 108 px in from the left.
		int t = p000.screenWidth * 54 / 640 - (int)(AnimationArchive.instance.bounds.top * scale);
		int b = p000.screenWidth * 40 / 480 - (int)((818 - AnimationArchive.instance.bounds.bottom) * scale);
		int l = p000.screenWidth * 54 / 640 - (int)(AnimationArchive.instance.bounds.left * scale);
		int r = p000.screenWidth * 54 / 640 - (int)((1192 - AnimationArchive.instance.bounds.right) * scale);
		if (clampY) {
			// A page shorter than the screen is centred vertically, and t and b are ignored.
			if (pageHeight < p000.screenHeight) {
				deltaY = ((float)p000.screenHeight - pageHeight) / 2 - pageRectF.top;
			} else if (pageRectF.top > t) {
				deltaY = t - pageRectF.top;
			} else if (pageRectF.bottom < p000.screenHeight - b) {
				deltaY = p000.screenHeight - pageRectF.bottom - b;
			}
		}
		if (clampX) {
			// The left limit is tested first, so if both horizontal limits are broken, only the
			// left one is corrected.
			if (pageRectF.left > l) {
				deltaX = l - pageRectF.left;
			} else if (pageRectF.right < p000.screenWidth - r) {
				deltaX = p000.screenWidth - pageRectF.right - r;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Returns whether the screen point falls inside the 1192×818 page, and leaves the converted
	 * point in touchPoint even on a miss.
	 */
	public boolean hitTestPage(float x, float y) {
		RectF pageRectF = new RectF(0, 0, pageWidth, pageHeight);
		matrix.mapRect(pageRectF);
		
		//get touch point in page coords
		touchPoint.x = (int)((x - pageRectF.left) / scale / density);
		touchPoint.y = (int)((y - pageRectF.top) / scale / density);
		if (touchPoint.x >= 0 && touchPoint.x <= 1192 && touchPoint.y > 0 && touchPoint.y < 818) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs after flipPage and finishes the page turn. It updates the label, frees the outgoing
	 * bitmap, reloads the shapes for the new frame and restores the input values that flipPage
	 * saved or blocked.
	 */
	@Override
	public void onSyncEnd() {
		//update page number text
		if (pageInput.isFocused()) {
			// While the user is editing the page field, only the number is written, so the
			// "n/total" form does not get in the way of typing.
			pageInput.setText(String.format("%d", AnimationArchive.readCount*2 + 1));
		} else {
			pageInput.setText(String.format("%d/%d", AnimationArchive.readCount*2 + 1, AnimationArchive.instance.header.tableInfo.count*2 - 1));
		}
		
		//recycle bitmap
		if (pageBitmaps[currentIndex ^ 1] != null && !pageBitmaps[currentIndex ^ 1].isRecycled()) {
			pageBitmaps[currentIndex ^ 1].recycle();
			pageBitmaps[currentIndex ^ 1] = null;
		}
		
		//set buttons
		prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.left));
		nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.right));
		
		try {
			AnimationArchive.instance.readShapes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		AnimationArchive.instance.currentIndex = 0;
		tapState = 0;
		mode = 0;
		// lastState was saved by flipPage, but selectBox also writes it, so a box chosen during
		// the flip becomes the restored state.
		state = lastState;
	}

	/**
	 * index is not read; the frame comes from AnimationArchive.readCount. state -1, tapState 2 and mode 1
	 * block taps, pan, zoom and fling until onSyncEnd restores them. state is saved in lastState
	 * first so it can come back.
	 */
	public synchronized void flipPage(int index) throws IOException {
		lastState = state;
		state = -1;
		tapState = 2;
		mode = 1;
		
		// Plays through playFlipSound, whose completion listener clears
		// AnimationArchive.pendingCount.
		playFlipSound();
		// Loads into the other slot so the outgoing drawable stays valid for the flip animation.
		currentIndex ^= 1;
		pageBitmaps[currentIndex] = AnimationArchive.instance.loadFrameBitmap(AnimationArchive.readCount);
		pageDrawables[currentIndex] = new BitmapDrawable(getResources(), pageBitmaps[currentIndex]);
		// The outgoing drawable goes first and the incoming one second, matching the slot roles
		// that onSyncEnd relies on.
		pageView.setPages(pageDrawables[currentIndex ^ 1], pageDrawables[currentIndex]);
		pageView.setPageMatrix(matrix);
		pageView.postInvalidate();
		pageView.startFlip(0);
	}

	/**
	 * Places nextButton in the same 48-unit square as positionPrevButton.
	 */
	public void positionNextButton(int x, int y) {
		margins.left = p000.screenWidth*(x - 24) / 640;
		margins.right = p000.screenWidth*(640 - x - 24) / 640;
		margins.top = p000.screenHeight*(y - 24) / 480;
		margins.bottom = p000.screenHeight*(480 - y - 24) / 480;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)nextButton.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
	}

	/**
	 * Places the cursor beside the current shape, 32 grid units outside its horizontal extent and
	 * level with its avgY.
	 */
	public void positionCursor() {
		RectF pageRectF = new RectF(0, 0, pageWidth, pageHeight);
		matrix.mapRect(pageRectF);

		int x, y;
		// 596 is half of the 1192-wide page. A shape starting in the right half gets the cursor on
		// its left; otherwise the cursor goes on its right.
		if (AnimationArchive.instance.minX > 596) {
			// Converts page x to screen pixels, then to the 640 grid. For example, minX 700, scale
			// 1.28, density 1, page left -122.88 on a 1280 px screen gives 773.12 px, which is 386
			// units, less 32, so 354.
			x = (int)((AnimationArchive.instance.minX*scale*density + pageRectF.left)*640.0f / p000.screenWidth) - 32;
		} else {
			x = (int)((AnimationArchive.instance.maxX*scale*density + pageRectF.left)*640.0f / p000.screenWidth) + 32;
		}
		float center = AnimationArchive.instance.avgY*scale*density;
		y = (int)((pageRectF.top + center)*480.0f / p000.screenHeight);
		margins.left = p000.screenWidth*(x - 24) / 640;
		margins.right = p000.screenWidth*(640 - x - 24) / 640;
		margins.top = p000.screenHeight*(y - 24) / 480;
		margins.bottom = p000.screenHeight*(480 - y - 24) / 480;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)cursor.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		cursor.requestLayout();
		cursor.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the cursor and sets mode 3 and tapState 2, so gestures and taps stay blocked while the
	 * menu slides in. The page is kept in pendingPage for the animation listener.
	 */
	public void slideInMenu(int page) {
		hideCursor();
		mode = 3;
		tapState = 2;
		pendingPage = page;
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.move_in);
		animation.setAnimationListener(new AnimationEndListener2(this));
		menuLayout.startAnimation(animation);
	}

	/**
	 * Both controls are centred horizontally with half-width w2. r = 640 × w2 × 17 / 24000 is
	 * integer math; with (56, 36) it gives 25. The edit button then spans 112×50 units, since its
	 * height is 2r.
	 */
	public void layoutEditControls(int w2, int h2) {
		int r = 640*w2*17 / 24000;
		margins.left = p000.screenWidth*(320 - w2) / 640;
		margins.right = p000.screenWidth*(320 - w2) / 640;
		margins.top = p000.screenHeight*(480 - h2 - r) / 480;
		margins.bottom = p000.screenHeight*(h2 - r) / 480;
		Button imageButton_edit = (Button)findViewById(R.id.imageButton_edit);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)imageButton_edit.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		
		// The text field sits inside the button. With (56, 36) its margins 268, 429, 292, 19 leave
		// an 80×32-unit box.
		margins.left = p000.screenWidth*(320 - w2 + 4) / 640;
		margins.right = p000.screenWidth*(320 - w2 + 28) / 640;
		margins.top = p000.screenHeight*(490 - h2 - r) / 480;
		margins.bottom = p000.screenHeight*(h2 - r + 8) / 480;
		ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams)pageInput.getLayoutParams();
		params2.setMargins(margins.left, margins.top, margins.right, margins.bottom);
	}

	public void hideCursor() {
		cursor.setVisibility(View.INVISIBLE);
	}

	/**
	 * The eight buttons are looked up as R.id.imageButton5 plus 0 to 7 (imageButton5..12 have consecutive ids). Exactly one is checked,
	 * or none if index is outside 0 to 7. index is also kept in lastState.
	 */
	public void selectBox(int index) {
		lastState = index;
		for (int i = 0; i < 8; i++) {
			ToggleButton button = (ToggleButton)findViewById(R.id.imageButton5 + i);
			if (index == i) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
		}
	}

	/**
	 * Uses the same minX > 596 test as positionCursor, so the arrow image matches the side the
	 * cursor is placed on.
	 */
	public void updateCursorImage() {
		if (AnimationArchive.instance.minX > 596) {
			cursor.setBackgroundDrawable(getResources().getDrawable(R.drawable.k100_002));
		} else {
			cursor.setBackgroundDrawable(getResources().getDrawable(R.drawable.k100_001));
		}
		// Message 0 is also posted after every matrix change in this class.
		handler.sendMessage(handler.obtainMessage(0));
	}

	/**
	 * Reuses the cursor view to show a different image in a fixed 128×128-unit box at the
	 * bottom-right corner of the grid.
	 */
	public void showHelpHint() {
		cursor.setBackgroundDrawable(getResources().getDrawable(R.drawable.k004_000));
		margins.left = p000.screenWidth*512/640;
		margins.right = p000.screenWidth*0/640;
		margins.top = p000.screenHeight*352 / 480;
		margins.bottom = p000.screenHeight*0 / 480;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)cursor.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		cursor.requestLayout();
		cursor.setVisibility(View.VISIBLE);
	}

	/**
	 * Consumes the head of texts. Both computeBounds and loadIndexList read entry 0 before it is
	 * removed. An empty list throws IndexOutOfBoundsException, which the IOException catch does
	 * not handle.
	 */
	public void popAndPlay() {
		try {
			AnimationArchive.instance.computeBounds((Integer) AnimationArchive.instance.texts.get(0));
			updateCursorImage();
			
			//load next
			AnimationArchive.instance.loadIndexList((Integer) AnimationArchive.instance.texts.get(0), 0);
			AnimationArchive.instance.texts.remove(0);
			AnimationArchive.instance.playNext();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void goBack() {
		hideCursor();

		// From state 6, which startTimedTurn sets, mode 2 makes the next touch-down post message
		// 1003.
		if (state == 6) {
			mode = 2;
		}

		if (AnimationArchive.instance.pendingIds.size() != 0) {
			// Replays a copy of pendingIds, so the pending list itself stays intact for later
			// calls.
			AnimationArchive.instance.frameIds = new ArrayList<Integer>(AnimationArchive.instance.pendingIds);
			try {
				AnimationArchive.instance.playNext();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			returnState = state;
			handler.sendMessage(handler.obtainMessage(1003));
		}
	}

	/**
	 * Starts a replay of pendingIds in state 6 and mode 10. In that state, taps fall to the
	 * default case and no gesture handler reacts. With nothing pending, it posts message 1003
	 * instead, as goBack does.
	 */
	public void startTimedTurn() {
		hideCursor();
		// States 5 and above are not saved, so lastPage keeps the last ordinary state.
		if (state < 5) {
			lastPage = state;
		}
		
		if (AnimationArchive.instance.pendingIds.size() != 0) {
			lastTime = System.currentTimeMillis();
			AnimationArchive.pendingCount = 1;
			state = 6;
			mode = 10;
			AnimationArchive.instance.frameIds = new ArrayList<Integer>(AnimationArchive.instance.pendingIds);
			try {
				AnimationArchive.instance.playNext();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			returnState = state;
			handler.sendMessage(handler.obtainMessage(1003));
		}
	}

	/**
	 * Passing this as the listener means onCompletion runs when the sound ends.
	 */
	void playFlipSound() {
		AnimationArchive.instance.release();
		AnimationArchive.instance.playSound(this, R.raw.page, this);
	}

	/**
	 * Clears the flag that a correct answer and startTimedTurn set to 1. Sounds started with a
	 * null listener never reach here.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		AnimationArchive.pendingCount = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.p001);
		
		//keep from sleeping
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//load preferences
		SharedPreferences prefs = getSharedPreferences("p001", MODE_PRIVATE);
		// Restores the readCount that onDestroy saved under "box". A value past the last entry
		// falls back to 0. This needs AnimationArchive.instance and its header to exist before
		// this activity starts.
		AnimationArchive.readCount = prefs.getInt("box", 0);
		if (AnimationArchive.readCount > AnimationArchive.instance.header.tableInfo.count - 1) {
			AnimationArchive.readCount = 0;
		}
		
		cursor = (ImageView)findViewById(R.id.cursor);
		positionCursor();

		pageView = (PageWidget)findViewById(R.id.imageView1);
		// Registering this as listener is what routes touches to onTouch and sync events to
		// onSyncStart and onSyncEnd.
		pageView.setPageSize(p000.screenWidth, p000.screenHeight);
		pageView.setOnTouchListener(this);
		pageView.setListener(this);
		scaleDetector = new ScaleGestureDetector(this, this);
		gestureDetector = new GestureDetector(this);

		pageLabel = (TextView)findViewById(R.id.textView1);

		topLayout = (RelativeLayout)findViewById(R.id.relativeLayout1);
		menuLayout = (RelativeLayout)findViewById(R.id.relativeLayout2);
		menuLayout.setVisibility(View.GONE);

		// All layout margins are in 640×480 grid units scaled to the screen. The menu button takes
		// the 58×72-unit top-left corner.
		menuButton = (ImageButton)findViewById(R.id.imageButton1);
		margins.left = p000.screenWidth*0 / 640;
		margins.right = p000.screenWidth*582 / 640;
		margins.top = p000.screenHeight*0 / 480;
		margins.bottom = p000.screenHeight*408/ 480;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)menuButton.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		menuButton.setOnClickListener(new ResetClickListener(this));
		
		// 66×64 units in the top-right corner; the negative margins push it slightly past the
		// right and top edges.
		exitButton = (Button)findViewById(R.id.imageButton_exit);
		margins.left = p000.screenWidth*576 / 640;
		margins.right = p000.screenWidth*-2 / 640;
		margins.top = p000.screenHeight*-4 / 480;
		margins.bottom = p000.screenHeight*420/ 480;
		params = (ViewGroup.MarginLayoutParams)exitButton.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		exitButton.setOnTouchListener(new BackButtonTouchListener(this));
		
		pageInput = (EditText)findViewById(R.id.editText1);
		// Text height is 26/480 of the screen height in raw pixels.
		pageInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight*26/480);
		layoutEditControls(56, 36);
		pageInput.setOnFocusChangeListener(new PageNumberFocusListener(this));
		pageInput.setOnEditorActionListener(new PageNumberEditorListener(this));
		
		// pageView and pageInput must already be assigned here, because loadPage draws into the
		// first and writes the label into the second.
		try {
			loadPage(AnimationArchive.readCount);
		} catch (IOException e) {
			e.printStackTrace();
		}

		prevButton = (ImageButton)findViewById(R.id.imageButton3);
		positionPrevButton(224, 444);
		prevButton.setOnClickListener(new PreviousClickListener(this));
		
		nextButton = (ImageButton)findViewById(R.id.imageButton4);
		positionNextButton(416, 444);
		nextButton.setOnClickListener(new NextClickListener(this));

		ImageView imageView = (ImageView)findViewById(R.id.imageView2);
		margins.left = p000.screenWidth*0 / 640;
		margins.right = p000.screenWidth*512 / 640;
		margins.top = p000.screenHeight*0 / 480;
		margins.bottom = p000.screenHeight*0 / 480;
		params = (ViewGroup.MarginLayoutParams)imageView.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);

		toggleButton1 = (ToggleButton)findViewById(R.id.imageButton5);
		// selectBox looks up all eight toggle buttons by id, which works because setContentView
		// has already inflated them.
		selectBox(0);
		toggleButton1.setOnFocusChangeListener(new ModeZeroFocusListener(this));
		toggleButton1.setOnClickListener(new ModeZeroClickListener(this));
		// The eight toggles form a left column, each 122×59 units, with tops every 52 units
		// starting at 35.
		margins.left = p000.screenWidth*-12 / 640;
		margins.right = p000.screenWidth*530 / 640;
		margins.top = p000.screenHeight*35 / 480;
		margins.bottom = p000.screenHeight*386 / 480;
		params = (ViewGroup.MarginLayoutParams)toggleButton1.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		
		toggleButton2 = (ToggleButton)findViewById(R.id.imageButton6);
		toggleButton2.setOnFocusChangeListener(new FocusChangeListener(this));
		toggleButton2.setOnClickListener(new ModeOneClickListener(this));
		margins.left = p000.screenWidth*-12 / 640;
		margins.right = p000.screenWidth*530 / 640;
		margins.top = p000.screenHeight*87 / 480;
		margins.bottom = p000.screenHeight*334 / 480;
		params = (ViewGroup.MarginLayoutParams)toggleButton2.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);

		ToggleButton toggleButton3 = (ToggleButton)findViewById(R.id.imageButton7);
		toggleButton3.setOnFocusChangeListener(new ModeOneFocusListener(this));
		toggleButton3.setOnClickListener(new ModeTwoClickListener(this));
		margins.left = p000.screenWidth*-12 / 640;
		margins.right = p000.screenWidth*530 / 640;
		margins.top = p000.screenHeight*139 / 480;
		margins.bottom = p000.screenHeight*282 / 480;
		params = (ViewGroup.MarginLayoutParams)toggleButton3.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		
		ToggleButton toggleButton4 = (ToggleButton)findViewById(R.id.imageButton8);
		toggleButton4.setOnFocusChangeListener(new ModeTwoFocusListener(this));
		toggleButton4.setOnClickListener(new ModeThreeClickListener(this));
		margins.left = p000.screenWidth*-12 / 640;
		margins.right = p000.screenWidth*530 / 640;
		margins.top = p000.screenHeight*191 / 480;
		margins.bottom = p000.screenHeight*230 / 480;
		params = (ViewGroup.MarginLayoutParams)toggleButton4.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		
		ToggleButton toggleButton5 = (ToggleButton)findViewById(R.id.imageButton9);
		toggleButton5.setOnFocusChangeListener(new ModeThreeFocusListener(this));
		toggleButton5.setOnClickListener(new ModeFourClickListener(this));
		margins.left = p000.screenWidth*-12 / 640;
		margins.right = p000.screenWidth*530 / 640;
		margins.top = p000.screenHeight*243 / 480;
		margins.bottom = p000.screenHeight*178 / 480;
		params = (ViewGroup.MarginLayoutParams)toggleButton5.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		
		ToggleButton toggleButton6 = (ToggleButton)findViewById(R.id.imageButton10);
		toggleButton6.setOnFocusChangeListener(new ModeFiveFocusListener(this));
		toggleButton6.setOnClickListener(new ModeFiveClickListener(this));
		margins.left = p000.screenWidth*-12 / 640;
		margins.right = p000.screenWidth*530 / 640;
		margins.top = p000.screenHeight*295 / 480;
		margins.bottom = p000.screenHeight*126 / 480;
		params = (ViewGroup.MarginLayoutParams)toggleButton6.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		
		ToggleButton toggleButton7 = (ToggleButton)findViewById(R.id.imageButton11);
		toggleButton7.setOnFocusChangeListener(new ModeSixFocusListener(this));
		toggleButton7.setOnClickListener(new ModeSixClickListener(this));
		margins.left = p000.screenWidth*-12 / 640;
		margins.right = p000.screenWidth*530 / 640;
		margins.top = p000.screenHeight*347 / 480;
		margins.bottom = p000.screenHeight*74 / 480;
		params = (ViewGroup.MarginLayoutParams)toggleButton7.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		
		ToggleButton toggleButton8 = (ToggleButton)findViewById(R.id.imageButton12);
		toggleButton8.setOnFocusChangeListener(new ModeSevenFocusListener(this));
		toggleButton8.setOnClickListener(new ModeSevenClickListener(this));
		margins.left = p000.screenWidth*-12 / 640;
		margins.right = p000.screenWidth*530 / 640;
		margins.top = p000.screenHeight*399 / 480;
		margins.bottom = p000.screenHeight*22 / 480;
		params = (ViewGroup.MarginLayoutParams)toggleButton8.getLayoutParams();
		params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		
		// These values and running are set only after every view exists, because the state thread
		// started next reads them.
		state = 0;
		mode = 0;
		tapState = 0;
		running = true;
		
		(new Thread( new StateLoopRunnable(this))).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the zoom-in and zoom-out cases in onOptionsItemSelected.
		menu.add(0, 0, 1, "放大").setIcon(R.drawable.k100_007);
		menu.add(0, 1, 2, "缩小").setIcon(R.drawable.k100_008);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Stops the StateLoopRunnable loop.
		running = false;
		p000.ready = true;
		
		AnimationArchive.instance.release();
		
		//save preferences
		SharedPreferences prefs = getSharedPreferences("p001", MODE_PRIVATE);
		// The saved readCount is read back as "box" by onCreate.
		prefs.edit().putInt("box", AnimationArchive.readCount).commit();
		
		//recycle bitmap
		for (int i = 0; i < 2; i++) {
			if (pageBitmaps[i] != null && !pageBitmaps[i].isRecycled()) {
				pageBitmaps[i].recycle();
				pageBitmaps[i] = null;
			}
		}
		
		if (AnimationArchive.instance.auxiliaryHandle != null) {
			AnimationArchive.instance.auxiliaryHandle.close();
		}

		Log.d("mb", "p001退出");
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// In mode 2 any touch-down posts message 1003. Returning false here does not stop the
		// detector from tracking the gesture, because onTouch ignores its result.
		if (mode == 2) {
			returnState = state;
			handler.sendMessage(handler.obtainMessage(1003));
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		switch (mode) {
		case 0:
			RectF pageRectF = new RectF(0, 0, pageWidth, pageHeight);
			matrix.mapRect(pageRectF);
			// A turn needs more than 200 px of horizontal travel and more than 300 px/s horizontal
			// velocity.
			float d = e2.getX() - e1.getX();
			if (Math.abs(d) > 200 && Math.abs(velocityX) > 300) {
				// A left swipe turns forward only if onTouch saw the page already at its right
				// edge (scrollDirection 2); otherwise the swipe just pans. A right swipe works the
				// same way with scrollDirection 1. Turns are allowed only in states 0 and 1 and
				// within the page range.
				if (d < 0 && scrollDirection == 2) {
					if ((AnimationArchive.readCount < AnimationArchive.instance.header.tableInfo.count - 1) && (state == 0 || state == 1)) {
						// Shows the pressed image until onSyncEnd restores the plain one.
						nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.k100_005));
						handler.sendMessage(handler.obtainMessage(1001));
					}
				} else if (d > 0 && scrollDirection == 1) {
					if (AnimationArchive.readCount != 0 && (state == 0 || state == 1)) {
						prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.k100_004));
						handler.sendMessage(handler.obtainMessage(1000));
					}
				}
			}
			break;
		case 2:
			slideInMenu(0);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Ends this activity and brings p000 back, clearing any activities above it.
			finish();
			Intent intent = new Intent();
			intent.setClass(this, p000.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		RectF rect;
		float newScale;
		switch (item.getItemId()) {
		case 0: //拡大
			rect = new RectF(0, 0, pageWidth, pageHeight);
			matrix.mapRect(rect);
			// Zoom in by 1.2×, clamped to the min and max scale. If clamping leaves the scale
			// unchanged, nothing moves.
			newScale = (float)(scale * 1.2);
			if (newScale < minScale) {
				newScale = minScale;
			}
			if (newScale > maxScale) {
				newScale = maxScale;
			}
			if (scale != newScale) {
				matrix.setScale(newScale, newScale, 0.0f, 0.0f);
				// Rebuilds the matrix and scales the page's top-left offset by the same ratio, so
				// zoom is about the screen origin. For example, 1.28 to 1.536 clamps to 1.5, and
				// the left offset goes from -122.88 to -144.
				matrix.postTranslate(rect.left * newScale / scale, rect.top * newScale / scale);
				scale = newScale;
				
				clampMatrix(true, true);
				handler.sendMessage(handler.obtainMessage(0));
			}
			break;
			
		case 1: //縮小
			rect = new RectF(0, 0, pageWidth, pageHeight);
			matrix.mapRect(rect);
			newScale = (float)(scale * 0.8);
			if (newScale < minScale) {
				newScale = minScale;
			}
			if (newScale > maxScale) {
				newScale = maxScale;
			}
			if (scale != newScale) {
				matrix.setScale(newScale, newScale, 0.0f, 0.0f);
				matrix.postTranslate(rect.left * newScale / scale, rect.top * newScale / scale);
				scale = newScale;
				
				clampMatrix(true, true);
				handler.sendMessage(handler.obtainMessage(0));
			}
			break;
		}
		
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		switch (mode) {
		case 0:
			float newScale = scale * detector.getScaleFactor();
			// A step that would leave the allowed range is dropped whole, not clamped.
			if (!(newScale < minScale) && !(newScale > maxScale)) {
				scale = newScale;
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX() / scale, detector.getFocusY() / scale);
				clampMatrix(true, true);
				handler.sendMessage(handler.obtainMessage(0));
			}
			break;
		case 2:
			slideInMenu(0);
			break;
		default:
			break;
		}
		// Returning true even for a dropped step makes the detector measure the next factor from
		// this event, so the skipped movement is lost.
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Turns off onScroll panning until ACTION_UP clears this in onTouch.
		scaling = 1;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		switch (mode) {
		case 0:
			if (scaling == 0) {
				// The scroll distances are old position minus new position, so they are negated to
				// move the page with the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				clampMatrix(true, true);
				handler.sendMessage(handler.obtainMessage(0));
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public synchronized boolean onSingleTapUp(MotionEvent event) {
		if (mode != 2) {
			switch (state) {
			case 0:
				if (tapState == 0) {
					// tapState 1 rejects further taps while this one is handled; it returns to 0
					// at the end.
					tapState = 1;
					if (hitTestPage(event.getX(), event.getY())) {
						AnimationArchive.instance.chosenIndex = AnimationArchive.findPolygon(touchPoint, AnimationArchive.instance.pList);
						if (AnimationArchive.instance.chosenIndex != -1) {
							try {
								// Repeated taps on the same shape alternate loadCount between 0
								// and 1, and a new shape restarts at 0. Tapping shape 3 twice
								// loads list 0, then list 1; tapping shape 5 next loads list 0.
								if (AnimationArchive.instance.chosenIndex != AnimationArchive.instance.lastSelected) {
									AnimationArchive.loadCount = 0;
								}
								AnimationArchive.instance.release();
								AnimationArchive.instance.loadIndexList(AnimationArchive.instance.chosenIndex, AnimationArchive.loadCount);
								AnimationArchive.loadCount = AnimationArchive.loadCount ^ 1;
								AnimationArchive.instance.playNext();
								AnimationArchive.instance.lastSelected = AnimationArchive.instance.chosenIndex;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					tapState = 0;
				}
				break;
			
			case 1:
				if (tapState == 0) {
					tapState = 1;
					if (hitTestPage(event.getX(), event.getY())) {
						AnimationArchive.instance.chosenIndex = AnimationArchive.findPolygon(touchPoint, AnimationArchive.instance.pList);
						if (AnimationArchive.instance.chosenIndex != -1) {
							AnimationArchive.instance.release();
							try {
								AnimationArchive.instance.loadTextsAndFrames(AnimationArchive.instance.chosenIndex);
							} catch (IOException e) {
								e.printStackTrace();
							}

							if (AnimationArchive.instance.texts.size() != 0) {
								//show the word dialog; tap handling stays blocked until it is dismissed
								WordDialog dialog = new WordDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialog.setOnDismissListener(new DismissListener(this));
								dialog.show();
								break;
							} else {
								try {
									AnimationArchive.instance.playNext();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					tapState = 0;
				}
				break;

			case 4:
				// Only a hit on the shape at AnimationArchive.instance.currentIndex counts as correct. A
				// correct answer sets tapState to 1, which stops further answers, and pendingCount
				// to 1 until onCompletion clears it.
				if (tapState == 0) {
					// check answer
					if (hitTestPage(event.getX(), event.getY())) {
						int index = AnimationArchive.findPolygon(touchPoint, AnimationArchive.instance.areaList);
						// The answer is looked up in areaList, which is a different list from the
						// pList used in states 0 and 1.
						if (index == AnimationArchive.instance.currentIndex) {
							AnimationArchive.pendingCount = 1;
							AnimationArchive.instance.release();

							if (AnimationArchive.instance.wrongCount == 0) {
								AnimationArchive.instance.playSound(this, AnimationArchive.instance.yesSounds[0], this);
							} else {
								AnimationArchive.instance.playSound(this, AnimationArchive.instance.yesSounds[1], this);
							}

							tapState = 1;
						} else {
							AnimationArchive.instance.release();
							AnimationArchive.instance.playSound(this, AnimationArchive.instance.noSounds[AnimationArchive.instance.wrongCount], null);
							
							// wrongCount goes no higher than 1, so the first wrong answer plays
							// noSounds[0] and every later one plays noSounds[1].
							if (AnimationArchive.instance.wrongCount < 1) {
								AnimationArchive.instance.wrongCount++;
							}
						}
					}
				}
				break;

			default:
				break;
			}
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// On touch-down, records whether the page is already against an edge. scrollDirection is 1
		// when the left edge of bounds sits more than 60 px right of the screen's left edge, and 2
		// when the right edge of bounds is more than 60 px in from the screen's right edge.
		// onFling uses this to decide between turning and panning.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RectF pageRectF = new RectF(0, 0, pageWidth, pageHeight);
			matrix.mapRect(pageRectF);
			if (pageRectF.left > 60 - (int)(AnimationArchive.instance.bounds.left *scale)) {
				scrollDirection = 1;
			} else  if (pageRectF.right < p000.screenWidth - 60 + (1192 - AnimationArchive.instance.bounds.right) * scale) {
				scrollDirection = 2;
			} else {
				scrollDirection = 0;
			}
			break;
		case MotionEvent.ACTION_UP:
			scaling = 0;
			break;
		}

		// Every event goes to both detectors. Only the scale detector's result is returned.
		gestureDetector.onTouchEvent(event);
		return scaleDetector.onTouchEvent(event);
	}
}
