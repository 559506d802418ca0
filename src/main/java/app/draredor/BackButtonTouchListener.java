package app.draredor;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

class BackButtonTouchListener implements android.view.View.OnTouchListener
{
	BackButtonTouchListener(p001 activity) {
		this.activity = activity;
	}

	/**
	 * Down shows the pressed drawable. Up finishes this activity and starts p000. Returning false
	 * lets the view keep handling the event.
	 */
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
	{
		Object localObject;
		if ((0xFF & paramMotionEvent.getAction()) == 0)
			this.activity.exitButton.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.k000_001));
		else if ((0xFF & paramMotionEvent.getAction()) == 1) {
				activity.finish();
				localObject = new Intent();
				((Intent)localObject).setClass(activity,
								p000.class);
				((Intent)localObject).setFlags(67108864);
				activity.startActivity((Intent)localObject);
				activity.overridePendingTransition(17432577, 17432578);

		}
		return false;
	}

final p001 activity;
}
