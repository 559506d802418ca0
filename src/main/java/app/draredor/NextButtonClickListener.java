/*
 * Cancels any task still waiting on the owner's handler, then queues state 7 (one word forward)
 * unless nextState already holds another state.
 */
package app.draredor;

import android.view.View;

class NextButtonClickListener implements View.OnClickListener {
    final p006 owner;
    NextButtonClickListener(p006 activity) {
        owner = activity;
    }
    public void onClick(View v) {
        if (owner.pendingTask != null) {
            if (owner.pendingTask != null) {
                owner.handler.removeCallbacks(owner.pendingTask);
            }
        }
        if (owner.nextState == -1) {
            owner.nextState = 7;
        }
    }
}
