/*
 * A press shows p003's pressed exit image. A release finishes p003 with a fade-out transition and
 * starts no other activity. Returning false leaves the event unconsumed.
 */
package app.draredor;

import android.view.MotionEvent;
import android.view.View;

class ExitTouchListener implements android.view.View.OnTouchListener
{
	ExitTouchListener(p003 activity) {
		this.owner = activity;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
			owner.exitButton.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.k000_001));
		else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
		{
			owner.finish();
			owner.overridePendingTransition(android.R.anim.fade_out, android.R.anim.slide_in_left);
		}
		return false;
	}
	final p003 owner;
}
