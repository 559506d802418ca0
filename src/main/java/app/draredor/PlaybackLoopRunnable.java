package app.draredor;

class PlaybackLoopRunnable implements Runnable
{
	PlaybackLoopRunnable(p003 activity) {
		this.owner = activity;
	}

	/**
	 * Spins while active is 1. State 0 plays a page and moves to state 1. State 1 waits for
	 * pendingCount to reach 0: a nonzero replay restarts the page, otherwise message 1 is sent and the
	 * loop idles in state 2.
	 */
	public void run()
	{
		while(owner.active == 1) {
			switch(owner.pageState)
			{
			case 0:
				AnimationArchive.pendingCount = 1;
				owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(0));
				owner.pageState++;
				break;
			case 1:
				if(AnimationArchive.pendingCount == 0) {
					if(owner.replay != 0) {
						owner.replay = 0;
						owner.pageState = 0;
					} else {
						owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(1));
						owner.pageState++;
					}
				}
				break;
			case 6:
				// Page steps stay put at either end, so state 6 on page 0 remains in state 6.
				if(owner.pageIndex != 0) {
					owner.pageIndex--;
					owner.replay = 0;
					owner.pageState = 0;
				}
				break;
			case 7:
				if(owner.pageIndex != AnimationArchive.instance.sprites.size() - 1) {
					owner.pageIndex++;
					owner.replay = 0;
					owner.pageState = 0;
				}
				break;
			}
			// nextState -1 means no jump is queued. Any other value overrides pageState once, then
			// is cleared.
			if(owner.nextState != -1) {
				owner.pageState = owner.nextState;
				owner.nextState = -1;
			}
		}
	}
	final p003 owner;
}
