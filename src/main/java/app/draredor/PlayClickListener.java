/*
 * A click reloads the owner's items and redraws its match lines, the same work as handler message
 * 0.
 */
package app.draredor;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final p007 owner;
    PlayClickListener(p007 activity) {
        owner = activity;
    }
    public void onClick(View v) {
        owner.loadItems();
        owner.drawMatchLines();
    }
}
