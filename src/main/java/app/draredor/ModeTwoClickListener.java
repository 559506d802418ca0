/*
 * A click records returnState 2, selects box 2, reads integers into the archive and then sends
 * message 1003. An IOException is only printed, and the message is still sent.
 */
package app.draredor;

import android.view.View;

import java.io.IOException;

class ModeTwoClickListener implements android.view.View.OnClickListener{
	ModeTwoClickListener(p001 activity) {
		this.activity = activity;
	}

public void onClick(View view) {
		activity.returnState = 2;
		activity.selectBox(2);
		try {
			AnimationArchive.instance.readIntegers();
		} catch (IOException e) {
			e.printStackTrace();
		}
		activity.handler.sendMessage(activity.handler.obtainMessage(1003));
	}

final p001 activity;
}
