/*
 * Runs p003's timing messages. Message 0 updates the view and starts playback. Message 1 posts an
 * AdvanceRunnable on a new Handler 2160 ms later and stores it in updateTask, so the stop and skip
 * listeners can remove it.
 */
package app.draredor;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

class TimerHandler extends Handler {
	TimerHandler(p003 activity) {
		this.owner = activity;
	}

	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		case 0:
			try {
				owner.updateView();
				owner.startPlayback();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
		{
			owner.handler = new Handler();
			owner.handler.postDelayed(owner.updateTask = new AdvanceRunnable(this), 2160);
		}
			break;
		default:
		}
	}
	final p003 owner;
}
