/*
 * Clears the shared pendingCount so that a loop waiting on it can take its next step.
 */
package app.draredor;

class ResetBusyRunnable implements Runnable {
    final p005 owner;
    ResetBusyRunnable(p005 activity) {
        owner = activity;
    }
    public void run() {
        AnimationArchive.pendingCount = 0;
    }
}
