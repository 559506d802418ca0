/*
 * Negative-button handler of the download prompt: it only cancels the prompt, so no list entry is
 * built and no download starts.
 */
package com.zalneren;

import android.content.DialogInterface;

/**
 * 数据包软件取消下载确认监听器 
 */
class DownloadCancelListener implements DialogInterface.OnClickListener {

	private final PackageDownloadDialog owner;

	DownloadCancelListener(PackageDownloadDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
