/*
 * A click calls release on the archive first and then sends message 1002 to p001's handler.
 */
package app.draredor;

import android.view.View;

class ResetClickListener implements android.view.View.OnClickListener{
	ResetClickListener(p001 activity) {
		this.activity = activity;
	}

public void onClick(View view) {
		AnimationArchive.instance.release();
		activity.handler.sendMessage(activity.handler.obtainMessage(1002));
	}

final p001 activity;
}
