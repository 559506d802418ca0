/*
 * A click acts only when readCount is below the table count minus one and p001's state is 0 or 1.
 * With a count of 5, readCount 3 passes and 4 does not. It then shows the pressed next image and
 * sends message 1001.
 */
package app.draredor;

import android.view.View;

class NextClickListener implements android.view.View.OnClickListener {
	NextClickListener(p001 activity) {
		this.activity = activity;
	}

public void onClick(View view) {
		if ((AnimationArchive.readCount < (AnimationArchive.instance.header.tableInfo.count - 1)) &&((activity.state == 0)||(activity.state == 1))) {
			activity.nextButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k100_005));
			activity.handler.sendMessage(activity.handler.obtainMessage(1001));
		}
	}

final p001 activity;
}
