package app.draredor;

import android.view.View;

class StopClickListener implements android.view.View.OnClickListener {
	StopClickListener(p003 activity) {
		this.owner = activity;
	}

	public void onClick(View v)
	{
		// Cancelling the pending advance stops it from overwriting nextState. Jumping to state 6
		// steps back a page, but only if no jump is queued.
		if ((owner.updateTask != null) && 
			(owner.updateTask != null))
			owner.handler.removeCallbacks(owner.updateTask);
		AnimationArchive.player.stopPlayback();
		if (owner.nextState ==-1)
			owner.nextState = 6;
	}
	final p003 owner;
}
