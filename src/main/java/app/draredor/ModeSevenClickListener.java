/*
 * A click selects box 7. Only when the archive header lists directories does it continue: it
 * empties the directory stack, finishes p001 and opens p002 with FLAG_ACTIVITY_CLEAR_TOP and a
 * slide transition.
 */
package app.draredor;

import android.content.Intent;
import android.view.View;

class ModeSevenClickListener implements android.view.View.OnClickListener{
	ModeSevenClickListener(p001 activity) {
		this.activity = activity;
	}

public void onClick(android.view.View view) {
		activity.selectBox(7);
		if(AnimationArchive.instance.header.directoryCount != 0) {
			AnimationArchive.stackSize = 0;
			// The static table offset is set to 336 past the header's directoryOffset, and the
			// entry count is set to its directoryCount, before p002 starts.
			AnimationArchive.tableOffset = AnimationArchive.instance.header.directoryOffset + 336;
			AnimationArchive.entryCount = AnimationArchive.instance.header.directoryCount;
			activity.finish();
			android.content.Intent intent = new android.content.Intent();
			intent.setClass(activity, p002.class);
			intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

final p001 activity;
}
