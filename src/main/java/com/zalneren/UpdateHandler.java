/*
 * Turns numbered messages posted to PackageDownloadDialog.handler into UI work on that handler's
 * thread. Messages 6 and 10 build the list dialog on first use, close the spinner and show the
 * list, and 10 also starts downloading entry 0. Messages 2, 7, 8 and 11 close the spinner and the
 * list and show an error toast; 0, 3 and 9 redraw the rows. Message 13 hands the finished package
 * to the owner's callback for extraction, and codes outside the switch are ignored.
 */
package com.zalneren;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * 消息处理类，对各种消息进行分类处理。
 */
class UpdateHandler extends Handler {

	private final PackageDownloadDialog owner;

	UpdateHandler(PackageDownloadDialog owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 0: {
			// listView is null until createListDialog runs, so there is nothing to redraw before
			// then.
			if (null != owner.listView)
				owner.listView.invalidateViews();
			return;
		}
		case 1: {
			Toast.makeText(owner.context, "  下载进程过多，请先完成当前下载任务。    ",
					Toast.LENGTH_SHORT).show();
			return;
		}

		case 6: {
			owner.createListDialog();
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			owner.listDialog.setTitle("软件列表");
			owner.listDialog.setIcon(android.R.drawable.ic_menu_search);
			owner.listDialog.show();
			WindowManager.LayoutParams layoutParams = owner.listDialog
					.getWindow().getAttributes();
			// Width follows the display scale: a heightScale of 1.5 gives 1200 pixels.
			layoutParams.width = (int) (800 * DisplayScale.heightScale);
			owner.listDialog.getWindow().setAttributes(layoutParams);
			// This case shows the list without starting a download, so downloading is left false.
			owner.downloading = false;
			return;
		}
		case 8: {
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			// The list may never have been built, so cancel is skipped when it is null.
			if (owner.listDialog != null) {
				owner.listDialog.cancel();
			}
			Toast.makeText(owner.context, "  网络出现异常，请检查网络连接情况！  ",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Cases 2 and 7 are handled identically.
		case 2: {
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			if (owner.listDialog != null) {
				owner.listDialog.cancel();
			}
			Toast.makeText(owner.context, "  服务器出现异常，请稍后再试！  ",
					Toast.LENGTH_SHORT).show();
			return;
		}
		case 7: {
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			if (owner.listDialog != null) {
				owner.listDialog.cancel();
			}
			Toast.makeText(owner.context, "  服务器出现异常，请稍后再试！  ",
					Toast.LENGTH_SHORT).show();
			return;
		}

		case 12: {
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			Toast.makeText(owner.context, " 当前程序为最新版本 ，没有更新程序 。 ",
					Toast.LENGTH_SHORT).show();
			return;
		}

		case 10: {
			owner.createListDialog();

			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}

			owner.listDialog.setTitle("下载");
			owner.listDialog.setIcon(android.R.drawable.stat_sys_download);
			owner.listDialog.show();
			WindowManager.LayoutParams layoutParams = owner.listDialog
					.getWindow().getAttributes();
			layoutParams.width = (int) (800 * DisplayScale.heightScale);
			owner.listDialog.getWindow().setAttributes(layoutParams);
			// Relies on addListEntry having filled items, which DownloadConfirmListener does
			// before posting 10.
			owner.startDownload(0);
			owner.downloading = true;
			return;
		}
		case 11: {
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			if (owner.listDialog != null) {
				owner.listDialog.cancel();
			}
			Toast.makeText(owner.context, " 服务器没有此应用程序数据包。   ",
					Toast.LENGTH_SHORT).show();
			return;
		}

		case 3: {
			if (null != owner.listView)
				owner.listView.invalidateViews();
			Toast.makeText(owner.context, "  下载出错，请重新下载！  ", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		case 13: {
			Toast.makeText(owner.context, "下载完成,准备解压 。 ", Toast.LENGTH_SHORT)
					.show();
			// Extraction starts only if the callback finds the package under the owner's fileName;
			// otherwise a not-found toast follows.
			if (owner.callback.hasDownloaded(owner.fileName)) {
				owner.callback.beginExtract(owner.context);
			} else {
				Toast.makeText(owner.context, "未找到压缩包。  ", Toast.LENGTH_SHORT)
						.show();
			}
			return;
		}
		case 14: {
			Toast.makeText(owner.context, "您已取消下载进程。 ", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Same as case 3 apart from the toast text.
		case 9: {
			if (null != owner.listView)
				owner.listView.invalidateViews();
			Toast.makeText(owner.context, "  下载出现阻塞，请重新下载！  ",
					Toast.LENGTH_SHORT).show();
			return;
		}

		}
	}
}
