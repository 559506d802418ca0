/*
 * Handles p002's exit button for a directory browser whose levels are kept on AnimationArchive's
 * static stack. A press shows the pressed image. A release either leaves the activity or steps up
 * one level, and after a step up the button goes back to its normal image. Returning false leaves
 * the event unconsumed.
 */
package app.draredor;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

class PageTouchListener implements android.view.View.OnTouchListener
{
	PageTouchListener(p002 activity) {
		this.activity = activity;
	}

	/**
	 * On up with an empty stack, the activity leaves to p000 when the header mode is 0 and to p001
	 * otherwise. Otherwise it goes up one directory level.
	 */
	public synchronized boolean onTouch(View view, MotionEvent event)
	{
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
			activity.exitButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k000_001));
		else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
			if (AnimationArchive.stackSize == 0) {			
				activity.finish();
				Intent intent = new Intent();
				if (AnimationArchive.instance.header.mode == 0) {
					intent.setClass(activity,
									p000.class);
				} else {
					intent.setClass(activity,
									p001.class);
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.fade_out, android.R.anim.slide_in_left);
			} else {
				// Frame ids are cleared before the pop, and the pop runs even when the clear
				// leaves nothing to drop.
				AnimationArchive.instance.frameIds.clear();
				try {
					AnimationArchive.instance.popState();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// savedIndices is indexed with stackSize as popState leaves it, so the row that is
				// reselected follows the restored depth.
				activity.selectedPosition = AnimationArchive.savedIndices[AnimationArchive.stackSize];
				try {
					// The string list is reread for the restored level before refreshItems redraws
					// it. An IOException here is only printed, and the refresh still runs.
					AnimationArchive.instance.readStringList();
				} catch (IOException e) {
					e.printStackTrace();
				}
				activity.refreshItems();
				activity.exitButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k000_000));
			}
		return false;
	}
	final p002 activity;
}
