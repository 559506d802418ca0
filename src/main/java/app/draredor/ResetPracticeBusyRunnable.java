/*
 * Resets the shared pendingCount to 0, which lets a loop blocked on it move on.
 */
package app.draredor;

class ResetPracticeBusyRunnable implements Runnable {
    final p006 owner;
    ResetPracticeBusyRunnable(p006 activity) {
        owner = activity;
    }
    public void run() {
        AnimationArchive.pendingCount = 0;
    }
}
