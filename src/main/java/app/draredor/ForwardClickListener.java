package app.draredor;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final p008 owner;
    ForwardClickListener(p008 activity) {
        owner = activity;
    }
    /**
     * Cancels the pending task, then queues state 7 through nextState only if nothing is
     * queued (-1).
     */
    public void onClick(View v) {
        if (owner.pendingTask != null) {
            if (owner.pendingTask != null) {
                owner.uiHandler.removeCallbacks(owner.pendingTask);
            }
        }
        if (owner.nextState == -1) {
            owner.nextState = 7;
        }
    }
}
