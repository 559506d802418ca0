package com.soldedor;

import android.view.MotionEvent;
import android.view.View;

import app.draredor.R;

/**
 * Swaps the back button background while it is pressed. Returning false lets the click listener
 * still get the event and close the screen.
 */
class BackTouchListener implements View.OnTouchListener {
	final WordActivity activity;

    BackTouchListener(WordActivity activity) {
    	this.activity = activity;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN){
			activity.backButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k000_001));
		} else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
				|| (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL){
			activity.backButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k000_000));
		}
		return false;
	}
}
