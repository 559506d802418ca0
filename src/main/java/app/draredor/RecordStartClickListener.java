package app.draredor;

import android.view.View;

class RecordStartClickListener implements android.view.View.OnClickListener 
{
	RecordStartClickListener(p004 activity) {
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// Sets 66 only when currentIndex is -1; a value already pending is never overwritten.
		if (activity.currentIndex == -1)
			activity.currentIndex = 66;
	}
	final p004 activity;
}
