package app.draredor;

import android.view.View;

class RecordStartClickListener implements android.view.View.OnClickListener 
{
	RecordStartClickListener(p004 activity) {
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// Sets 66 only when nextState is -1; a value already pending is never overwritten.
		if (activity.nextState == -1)
			activity.nextState = 66;
	}
	final p004 activity;
}
