/*
 * Handles touches on p001's exit button. A press swaps the button to its pressed image, and a
 * release finishes p001 and starts p000 with FLAG_ACTIVITY_CLEAR_TOP and a fade-out transition.
 */
package app.draredor;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

class BackButtonTouchListener implements android.view.View.OnTouchListener
{
	BackButtonTouchListener(p001 activity) {
		this.activity = activity;
	}

	public boolean onTouch(View view, MotionEvent event)
	{
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
			this.activity.exitButton.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.k000_001));
		else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				activity.finish();
				Intent intent = new Intent();
				intent.setClass(activity,
								p000.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.fade_out, android.R.anim.slide_in_left);

		}
		// Returning false leaves the event unconsumed, so the view's other handling still sees it.
		return false;
	}

final p001 activity;
}
