package app.draredor;

class AdvanceRunnable implements Runnable {
	AdvanceRunnable(TimerHandler handler) {
		this.handler = handler;
	}

	/**
	 * When replay is 0, it advances a page unless on the last one. Otherwise it clears replay and
	 * plays the page again. Setting nextState to 0 restarts PlaybackLoopRunnable at state 0.
	 */
	public void run() {
		if (handler.owner.replay == 0) {
			if (handler.owner.pageIndex != AnimationArchive.instance.sprites.size() -1) {
				handler.owner.pageIndex++;
				handler.owner.nextState = 0;
			}
		} else {
			handler.owner.replay = 0;
			handler.owner.nextState = 0;
		}
	}
	final TimerHandler handler;
}
