package app.draredor;

import android.content.DialogInterface;

class DismissListener implements android.content.DialogInterface.OnDismissListener {
	DismissListener(p001 activity) {
		this.activity = activity;
	}

/**
 * Fires after any close of the dialog, cancel included, so tapState always returns to 0.
 */
public void onDismiss(DialogInterface dialog) {
		activity.tapState = 0;
	}

final p001 activity;
}
