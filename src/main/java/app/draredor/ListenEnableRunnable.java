package app.draredor;

class ListenEnableRunnable implements Runnable {
    final ListenHandler owner;
    ListenEnableRunnable(ListenHandler handler) {
        owner = handler;
    }

    /**
     * Queues state 2 through nextState and clears the pending flag.
     */
    public void run() {
        owner.owner.nextState = 2;
        AnimationArchive.pendingCount = 0;
    }
}
