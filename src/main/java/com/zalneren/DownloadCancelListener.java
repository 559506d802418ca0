package com.zalneren;

import android.content.DialogInterface;

/**
 * 数据包软件取消下载确认监听器 
 */
class DownloadCancelListener implements DialogInterface.OnClickListener {

	private final PackageDownloadDialog owner;

	DownloadCancelListener(PackageDownloadDialog packageDownload) {
		this.owner = packageDownload;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		dialog.cancel();
	}

}
