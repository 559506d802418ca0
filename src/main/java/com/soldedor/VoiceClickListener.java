/*
 * Plays the current word's pronunciation when the voice button is clicked, using the values
 * WordActivity stored in voiceStart and voiceEnd.
 */
package com.soldedor;

import android.view.View;

import app.draredor.AnimationArchive;

class VoiceClickListener implements View.OnClickListener {
	final WordActivity activity;

    VoiceClickListener(WordActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		if (activity.currentWord != null) {
			try {
				// The offsets are narrowed to int, and player errors are only printed.
				AnimationArchive.player.open((int)activity.voiceStart, (int)activity.voiceEnd);
				AnimationArchive.player.play();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
}
