/*
 * A click records returnState 3, selects box 3, reads text ids into the archive and then sends
 * message 1003. An IOException is only printed, and the message is still sent.
 */
package app.draredor;

import android.view.View;

import java.io.IOException;

class ModeThreeClickListener implements android.view.View.OnClickListener{
	ModeThreeClickListener(p001 activity) {
		this.activity = activity;
	}

public void onClick(View view) {
		activity.returnState = 3;
		activity.selectBox(3);
		try {
			AnimationArchive.instance.readTextIds();
		} catch (IOException e) {
			e.printStackTrace();
		}
		activity.handler.sendMessage(activity.handler.obtainMessage(1003));
	}

final p001 activity;
}
