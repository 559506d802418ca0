package app.draredor;

class ResetPracticeBusyRunnable implements Runnable {
    final MissingLetterActivity owner;
    ResetPracticeBusyRunnable(MissingLetterActivity activity) {
        owner = activity;
    }
    /**
     * Clears the pending flag, letting the waiting loop move to its next state.
     */
    public void run() {
        AnimationArchive.pendingCount = 0;
    }
}
