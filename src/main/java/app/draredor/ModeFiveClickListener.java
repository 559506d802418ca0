/*
 * A click selects box 5 on p001 and then calls goBack, in that order.
 */
package app.draredor;

import android.view.View;

class ModeFiveClickListener implements android.view.View.OnClickListener{
	ModeFiveClickListener(p001 activity) {
		this.activity = activity;
	}

public void onClick(View view) {
		activity.selectBox(5);
		activity.goBack();
	}

final p001 activity;
}
