package app.draredor;

import android.view.MotionEvent;
import android.view.View;

class ExitTouchListener implements android.view.View.OnTouchListener
{
	ExitTouchListener(p003 activity) {
		this.owner = activity;
	}

	/**
	 * Down shows the pressed drawable. Up finishes the activity without starting another one, so
	 * the previous activity on the stack returns.
	 */
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
	{
		if ((0xFF & paramMotionEvent.getAction()) == 0)
			owner.exitButton.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.k000_001));
		else if ((0xFF & paramMotionEvent.getAction()) == 1)
		{
			owner.finish();
			owner.overridePendingTransition(17432577, 17432578);
		}
		return false;
	}
	final p003 owner;
}
