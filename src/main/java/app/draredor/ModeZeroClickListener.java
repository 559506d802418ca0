/*
 * A click records returnState 0, selects box 0 and sends message 1003 to p001's handler.
 */
package app.draredor;

import android.view.View;

class ModeZeroClickListener implements android.view.View.OnClickListener{
	ModeZeroClickListener(p001 activity) {
		this.activity = activity;
	}

public void onClick(View view) {
		activity.returnState = 0;
		activity.selectBox(0);
		activity.handler.sendMessage(activity.handler.obtainMessage(1003));
	}

final p001 activity;
}
