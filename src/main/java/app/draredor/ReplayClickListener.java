package app.draredor;

import android.view.View;

class ReplayClickListener implements View.OnClickListener {
    final MatchGameActivity owner;
    ReplayClickListener(MatchGameActivity activity) {
        owner = activity;
    }
    /**
     * Reloads the items and redraws the match lines, the same as message 0.
     */
    public void onClick(View v) {
        owner.loadItems();
        owner.drawMatchLines();
    }
}
