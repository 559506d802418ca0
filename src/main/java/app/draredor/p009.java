/*
 * Builds a fullscreen grid of focusable text cells, one per sprite in
 * AnimationArchive.instance.sprites up to 72, each showing the sprite's path and carrying focus
 * and click listeners that receive this activity. onCreate inflates the layout, calls
 * populateGrid, then places the exit button at the top right. playItem copies the entries of the
 * sprite at the index field into the archive's frameIds and calls playNext, so index must name a
 * valid sprite first. onDestroy releases the archive, and the back key finishes with a slide
 * transition.
 */
package app.draredor;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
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

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists up to 72 sprite paths from AnimationArchive as focusable cells. playItem loads the frames
 * of the sprite at index and plays them.
 */
public class p009 extends Activity {

	Rect margins = new Rect();
	Button exitButton;

	int state = 0;
	int cLeft = 0;
	int index = 0;

	int auxState = 0;
	int cellCount = 0;
	TextView[] cellViews = new TextView[72];
	int auxIndex = 0;

	public void populateGrid() {

		// cellViews has 72 slots, so the count is capped there; sprites past the 72nd get no cell.
		if (AnimationArchive.instance.sprites.size() > 72) {
			cellCount = 72;
		} else {
			cellCount = AnimationArchive.instance.sprites.size();
		}

		for (int i = 0; i < cellCount; i++) {

			cellViews[i] = new TextView(this);

			// Text is 32px on a 480-high reference and scales with screen height, e.g. a 720-high
			// screen gives 48px.
			cellViews[i].setTextSize(
					TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 32 / 480);

			cellViews[i].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));

			((RelativeLayout) findViewById(R.id.p009)).addView(cellViews[i]);

			// 11 cells per row on a 640x480 reference layout
			margins.left = p000.screenWidth * (44 + i % 11 * 48) / 640;
			// Worked example, i=13 (column 2, row 1) on 640x480: left 140, right 468, top 88,
			// bottom 344, leaving a 32x48 box for the cell.
			margins.right = p000.screenWidth * (564 - i % 11 * 48) / 640;
			margins.top = p000.screenHeight * (24 + i / 11 * 64) / 480;
			margins.bottom = p000.screenHeight * (408 - i / 11 * 64) / 480;

			cellViews[i].setText(AnimationArchive.instance.sprites.get(i).path);
			cellViews[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

			((ViewGroup.MarginLayoutParams) cellViews[i].getLayoutParams())
					.setMargins(margins.left, margins.top, margins.right,
							margins.bottom);

			cellViews[i].setTextColor(getResources().getColorStateList(R.drawable.text));

			// Focusable in touch mode lets a tap give the cell focus just as key navigation does.
			cellViews[i].setFocusable(true);
			cellViews[i].setFocusableInTouchMode(true);

			cellViews[i].setOnFocusChangeListener(
					new OptionFocusListener(this));
			cellViews[i].setOnClickListener(
					new ItemClickListener(this));

		}

	}

	public void playItem() {
		// The entries are copied into a new list, so later changes to frameIds leave the sprite's
		// own list as it is.
		AnimationArchive.instance.frameIds = new ArrayList<Integer>(
				AnimationArchive.instance.sprites.get(index).entries);

		try {
			AnimationArchive.instance.playNext();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.p009);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ImageView iv = (ImageView) findViewById(R.id.imageView1);

		populateGrid();

		exitButton = (Button) findViewById(R.id.imageButton_exit);

		// Negative right and top margins push the exit button slightly past the screen's top right
		// corner.
		margins.left = p000.screenWidth * 576 / 640;
		margins.right = p000.screenWidth * -2 / 640;
		margins.top = p000.screenHeight * -4 / 480;
		margins.bottom = p000.screenHeight * 420 / 480;

		((ViewGroup.MarginLayoutParams) exitButton.getLayoutParams())
				.setMargins(margins.left, margins.top, margins.right,
						margins.bottom);

		exitButton.setOnTouchListener(
				new BackTouchListener(this));

	}

	@Override
	protected void onDestroy() {

		state = 0;

		AnimationArchive.instance.release();

		ImageView iv = (ImageView) findViewById(R.id.imageView1);
		iv.setBackgroundDrawable(null);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The key event still goes on to super.onKeyDown after finish.
			finish();

			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}

		return super.onKeyDown(keyCode, event);
	}
}
