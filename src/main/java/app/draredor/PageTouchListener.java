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
	 * On up with an empty stack, the activity leaves to p000 when bookType is 0 and to p001
	 * otherwise. Otherwise it goes up one directory level.
	 */
	public synchronized boolean onTouch(View paramView, MotionEvent paramMotionEvent)
	{
		Object localObject;
		if ((0xFF & paramMotionEvent.getAction()) == 0)
			activity.exitButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k000_001));
		else if ((0xFF & paramMotionEvent.getAction()) == 1)
			if (AnimationArchive.stackSize == 0) {			
				activity.finish();
				localObject = new Intent();
				if (AnimationArchive.instance.header.mode == 0) {
					((Intent)localObject).setClass(activity,
									p000.class);
				} else {
					((Intent)localObject).setClass(activity,
									p001.class);
				}

				((Intent)localObject).setFlags(67108864);
				activity.startActivity((Intent)localObject);
				activity.overridePendingTransition(17432577, 17432578);
			} else {
				// Frames are cleared before popping. The saved index is read after popState, so it
				// uses the stack size popState leaves.
				AnimationArchive.instance.frameIds.clear();
				try {
					AnimationArchive.instance.popState();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				activity.selectedPosition = AnimationArchive.savedIndices[AnimationArchive.stackSize];
				try {
					AnimationArchive.instance.readStringList();
				} catch (IOException e) {
					e.printStackTrace();
				}
				activity.refreshItems();
				// The activity stays open here, so the button is set back from its pressed
				// drawable.
				activity.exitButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k000_000));
			}
		return false;
	}
	final p002 activity;
}
