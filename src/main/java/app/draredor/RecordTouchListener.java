/*
 * Handles p004's exit button. A press shows the pressed image, and a release finishes p004 with a
 * fade-out transition and starts no other activity. Returning false leaves the event unconsumed.
 */
package app.draredor;

import android.view.MotionEvent;
import android.view.View;

class RecordTouchListener implements android.view.View.OnTouchListener {
	RecordTouchListener(p004 activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			activity.exitButton
					.setBackgroundDrawable(activity.getResources().getDrawable(
							R.drawable.k000_001));
		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			activity.finish();
			activity.overridePendingTransition(android.R.anim.fade_out, android.R.anim.slide_in_left);
		}
		return false;
	}

	final p004 activity;
}
