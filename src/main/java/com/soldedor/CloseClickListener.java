/*
 * Closes the word screen when the back button is clicked, playing a slide-in-left, slide-out-right
 * transition.
 */
package com.soldedor;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final WordActivity activity;

    CloseClickListener(WordActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
