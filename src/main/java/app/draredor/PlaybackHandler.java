package app.draredor;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

class PlaybackHandler extends Handler {
    final p005 owner;
    PlaybackHandler(p005 activity) {
        owner = activity;
    }
    /**
     * Message 0 shows and loads the current word. Message 1 schedules the auto-advance after 1080
     * ms and keeps it in pendingTask so the buttons can cancel it.
     */
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                try {
                    owner.showWord();
                    owner.loadWord();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                owner.handler = new Handler();
                owner.pendingTask = new PlaybackAdvanceRunnable(this);
                owner.handler.postDelayed(owner.pendingTask, 1000 + 80);
                break;
        }
    }
}
