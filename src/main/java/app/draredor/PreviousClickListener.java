/*
 * A click acts only when readCount is not 0 and p001's state is 0 or 1. It then shows the pressed
 * previous image and sends message 1000.
 */
package app.draredor;

import android.view.View;

class PreviousClickListener implements android.view.View.OnClickListener {
	PreviousClickListener(p001 activity) {
		this.activity = activity;
	}

public void onClick(View view) {
		if ((AnimationArchive.readCount != 0)&&((activity.state == 0)||(activity.state == 1))) {
			activity.prevButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k100_004));
			activity.handler.sendMessage(activity.handler.obtainMessage(1000));
		}
	}

final p001 activity;
}
