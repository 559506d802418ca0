package app.draredor;

import android.view.View;

// previous button
class PrevClickListener implements View.OnClickListener {
    final p005 owner;
    PrevClickListener(p005 activity) {
        owner = activity;
    }
    /**
     * Cancels the pending auto-advance, then queues state 6 (previous word) only if no other state
     * is already queued.
     */
    public void onClick(View v) {
        if (owner.hideRunnable != null) {
            if (owner.hideRunnable != null) {
                owner.handler.removeCallbacks(owner.hideRunnable);
            }
        }
        if (owner.nextState == -1) {
            owner.nextState = 6;
        }
    }
}
