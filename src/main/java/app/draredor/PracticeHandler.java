/*
 * On the handler's thread, message 0 sets up the owner's layout and then loads the current word.
 * An IOException from loading is printed, and the layout stays as it was set up.
 */
package app.draredor;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

class PracticeHandler extends Handler {
    final p006 owner;
    PracticeHandler(p006 activity) {
        owner = activity;
    }
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                owner.setupLayout();
                try {
                    owner.loadWord();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
