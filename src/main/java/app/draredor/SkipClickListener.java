package app.draredor;

import android.view.View;

class SkipClickListener implements android.view.View.OnClickListener 
{
	SkipClickListener(p003 activity) {
		this.owner = activity;
	}

	public void onClick(android.view.View v)
	{
		// Cancels the pending advance, then requests state 7, which steps forward a page. A jump
		// already queued in nextState is kept.
		if ((owner.updateTask != null) && 
				(owner.updateTask != null))
				owner.handler.removeCallbacks(owner.updateTask);
		AnimationArchive.player.stopPlayback();
		if (owner.nextState ==-1)
			owner.nextState = 7;
	}
	final p003 owner;
}
