/*
 * Runs p002's list messages. Message 0 only redraws the list. Message 1 clears ready, redraws, and
 * queues message 2, which sets ready again and calls openItem.
 */
package app.draredor;

import android.os.Handler;
import android.os.Message;

class PageHandler extends Handler 
{
	PageHandler(p002 activity) {
		this.activity = activity;
	}
	
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 0:
			activity.listView.invalidateViews();
			break;
		case 1:
			p002.ready = false;
			activity.listView.invalidateViews();
			activity.handler.sendMessage(activity.handler.obtainMessage(2));
			break;
		case 2:
			p002.ready = true;
			activity.openItem();
			break;
		default:
		}

	}
	final p002 activity;
}
