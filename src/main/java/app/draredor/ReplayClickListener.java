/*
 * Same as PlayClickListener: a click reloads the owner's items and redraws the match lines.
 */
package app.draredor;

import android.view.View;

class ReplayClickListener implements View.OnClickListener {
    final p007 owner;
    ReplayClickListener(p007 activity) {
        owner = activity;
    }
    public void onClick(View v) {
        owner.loadItems();
        owner.drawMatchLines();
    }
}
