/*
 * Cancels any task still waiting on the owner's UI handler, then queues state 8 for the owner's
 * loop, but only if nextState is not already holding another state.
 */
package app.draredor;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final p008 owner;
    BackClickListener(p008 activity) {
        owner = activity;
    }
    public void onClick(View v) {
        if (owner.pendingTask != null) {
            if (owner.pendingTask != null) {
                owner.uiHandler.removeCallbacks(owner.pendingTask);
            }
        }
        if (owner.nextState == -1) {
            owner.nextState = 8;
        }

    }
}
