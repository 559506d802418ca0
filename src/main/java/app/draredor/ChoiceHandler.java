/*
 * Runs on the handler's thread for the owner's loop. Message 0 reloads the items and redraws the
 * match lines, and all other codes are ignored.
 */
package app.draredor;

import android.os.Handler;
import android.os.Message;

class ChoiceHandler extends Handler {
    final p007 owner;
    ChoiceHandler(p007 activity) {
        owner = activity;
    }
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                owner.loadItems();
                owner.drawMatchLines();
                break;
        }
    }
}
