package app.draredor;

class AdvanceRunnable implements Runnable {
	AdvanceRunnable(TimerHandler handler) {
		this.handler = handler;
	}

	/**
	 * When count is 0, it advances a page unless on the last one. Otherwise it clears count to
	 * replay. Setting nextState to 0 restarts PlaybackLoopRunnable at state 0.
	 */
	public void run() {
		if (handler.owner.count == 0) {
			if (handler.owner.pageIndex != AnimationArchive.instance.sprites.size() -1) {
				handler.owner.pageIndex++;
				handler.owner.nextState = 0;
			}
		} else {
			handler.owner.count = 0;
			handler.owner.nextState = 0;
		}
	}
	final TimerHandler handler;
}
