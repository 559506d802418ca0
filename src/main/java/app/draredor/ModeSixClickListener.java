/*
 * A click selects box 6 and then calls startTimedTurn on p001.
 */
package app.draredor;

import android.view.View;

class ModeSixClickListener implements android.view.View.OnClickListener{
	ModeSixClickListener(p001 activity) {
		this.activity = activity;
	}

public void onClick(View view) {
		activity.selectBox(6);
		activity.startTimedTurn();
	}

final p001 activity;
}
