package com.soldedor;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import app.draredor.WordDialog;

/**
 * Shows a look-up message at the bottom of the screen and lets the word dialog look up again.
 * WordQueryManager posts it from the look-up thread to the UI thread.
 */
class MessageRunnable implements Runnable {
	final Context context;
	final String text;

	MessageRunnable(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	@Override
	public void run() {
		Toast toast = Toast.makeText(context, text, 500);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
		WordDialog.clickable = true;
	}
}
