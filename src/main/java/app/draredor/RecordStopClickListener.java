package app.draredor;

import android.view.View;

class RecordStopClickListener implements android.view.View.OnClickListener
{
	RecordStopClickListener(p004 activity) {
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// Sets 77 only when nextState is -1; a value already pending is never overwritten.
		if (activity.nextState == -1)
			activity.nextState = 77;
	}
	final p004 activity;
}
