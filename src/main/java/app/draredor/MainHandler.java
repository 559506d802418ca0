/*
 * Updates the list on the UI thread according to the message number.
 */
package app.draredor;

import android.os.Handler;
import android.os.Message;

/**
 * 主Handler，用于更新界面数据显示
 */
class MainHandler extends Handler {	
	private final p000 activity;

	MainHandler(p000 activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				activity.listView.invalidateViews();
				break;
			case 1:
				// Clears p000.ready and redraws the list, then posts message 2 so that
				// openSelected runs on a later pass of the message loop, after the redraw.
				p000.ready = false;
				activity.listView.invalidateViews();
                activity.handler.sendMessage(activity.handler.obtainMessage(2));
				break;
			case 2:
				activity.openSelected();
				break;
			default:
				break;
		}
	}
}
