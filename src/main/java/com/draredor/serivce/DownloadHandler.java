/*
 * Turns messages from download threads into notification updates and client callbacks on the
 * thread that created the handler. obj carries the file name, what selects the step, and arg1 is
 * the slot for every step except the size message.
 */
package com.draredor.serivce;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.Map;

import app.draredor.R;

class DownloadHandler extends Handler{
	final DownloadFileService service;
	DownloadHandler (DownloadFileService service){
		super();
		this.service = service;
	}
	@Override
	public void handleMessage(Message msg){
		String fileName = msg.obj.toString();
		// For message 5, arg1 is the byte count, not a slot.
		int	slot = msg.arg1;
		switch (msg.what){
		case 5:	// 文件大小, arg1为字节数
			// For example, 5,242,880 bytes gives 5.00; the text goes to showToast, which drops it.
			Float f = (float) msg.arg1 / 1024 / 1024;
			DecimalFormat df = new DecimalFormat("####.00");
			service.showToast(service, String.format("[%s] 文件大小: %sM", fileName, df.format(f)));
			break;
		case 0:	// 下载进度
			Map params = (Map) service.slotParams.get(slot);
			int cur = (Integer) params.get("seek");
			int max = (Integer) params.get("max");
			// With max 250,000 and seek 125,000, step is 2,500 and percent is 50; a length under
			// 100 or unknown (-1) leaves step at 0 or below, so 0% is shown.
			int step = max / 100;
			int percent = step > 0 ? cur / step : 0;
			((Notification) service.notifications.get(slot)).contentView.setTextViewText(R.id.down_notify_file_name, fileName);
			((Notification) service.notifications.get(slot)).contentView.setTextViewText(R.id.down_notify_view_text1, String.valueOf(percent) + "%");
			((Notification) service.notifications.get(slot)).contentView.setProgressBar(R.id.down_notify_view_progress , 100, percent, false);
			service.nmng.notify(2131361793 + slot, (Notification) service.notifications.get(slot));
			service.notifyCallbacks(fileName, percent);
			break;
		case 4:	// 连接失败
			service.showToast(service, "连接超时");
			service.notifyCallbacks(fileName, 204);
			break;
		// Download finished: the bar becomes indeterminate while extraction runs, and clients get
		// 202.
		case 1:	// 下载完成
			((Notification) service.notifications.get(slot)).contentView.setTextViewText(R.id.down_notify_file_name, fileName);
			((Notification) service.notifications.get(slot)).contentView.setTextViewText(R.id.down_notify_view_text1, "正在解压文件...");
			((Notification) service.notifications.get(slot)).contentView.setProgressBar(R.id.down_notify_view_progress , 0, 0, true);
			service.nmng.notify(2131361793 + slot, (Notification) service.notifications.get(slot));
			service.notifyCallbacks(fileName, 202);
			break;
		// Also sent when a removed download has been cleaned up, so clients get 203 in both cases.
		case 2:	// 处理结束
			Log.d("DownLoadFileService", "MSG_EXIT_NOTIF = " + fileName);
			service.notifyCallbacks(fileName, 203);
			break;
		case 6:
			service.showToast(service, "正在解压  [" + fileName + "] ...");
			break;
		case 7:
			service.showToast(service, "解压失败  [" + fileName + "] !!!");
			break;
		case 8:
			service.showToast(service, "解压成功  [" + fileName + "] .");
			break;

		}
	}
}
