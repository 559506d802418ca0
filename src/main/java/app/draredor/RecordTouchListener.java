package app.draredor;

import android.view.MotionEvent;
import android.view.View;

class RecordTouchListener implements android.view.View.OnTouchListener {
	RecordTouchListener(p004 activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		// Down shows the pressed drawable. Up finishes the activity. Returning false leaves the
		// event for further handling.
		if ((0xFF & paramMotionEvent.getAction()) == 0) {
			activity.exitButton
					.setBackgroundDrawable(activity.getResources().getDrawable(
							R.drawable.k000_001));
		} else if ((0xFF & paramMotionEvent.getAction()) == 1) {
			activity.finish();
			activity.overridePendingTransition(17432577, 17432578);
		}
		return false;
	}

	final p004 activity;
}
