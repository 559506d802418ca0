/*
 * Cancels any delayed task still pending on the owner's handler, then queues state 6 to step back
 * one word, but only if nextState is free (-1).
 */
package app.draredor;

import android.view.View;

// previous button
class PrevClickListener implements View.OnClickListener {
    final p005 owner;
    PrevClickListener(p005 activity) {
        owner = activity;
    }
    public void onClick(View v) {
        if (owner.pendingTask != null) {
            if (owner.pendingTask != null) {
                owner.handler.removeCallbacks(owner.pendingTask);
            }
        }
        if (owner.nextState == -1) {
            owner.nextState = 6;
        }
    }
}
