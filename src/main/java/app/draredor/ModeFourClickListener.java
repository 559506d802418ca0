/*
 * A click records returnState 4, selects box 4, reads polygons into the archive and then sends
 * message 1003. A read failure is only printed, and the message is still sent.
 */
package app.draredor;

import android.view.View;

import java.io.IOException;

class ModeFourClickListener implements android.view.View.OnClickListener{
	ModeFourClickListener(p001 activity) {
		this.activity = activity;
	}

public void onClick(View view) {
		activity.returnState = 4;
		activity.selectBox(4);
		try {
			AnimationArchive.instance.readPolygons();
		} catch (IOException e) {
			e.printStackTrace();
		}
		activity.handler.sendMessage(activity.handler.obtainMessage(1003));
	}

final p001 activity;
}
