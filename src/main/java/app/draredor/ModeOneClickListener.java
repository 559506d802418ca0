/*
 * A click records returnState 1, selects box 1 and sends message 1003 to p001's handler.
 */
package app.draredor;

import android.view.View;

class ModeOneClickListener implements android.view.View.OnClickListener{
	ModeOneClickListener(p001 activity) {
		this.activity = activity;
	}

public void onClick(View view) {
		activity.returnState = 1;
		activity.selectBox(1);
		activity.handler.sendMessage(activity.handler.obtainMessage(1003));
	}

final p001 activity;
}
