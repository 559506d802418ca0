/*
 * Positive-button handler of the download prompt: it shows a spinner, builds the list entry and
 * posts message 10 so the list appears and entry 0 downloads.
 */
package com.zalneren;

import android.content.DialogInterface;

/**
 * 数据包下载确认监听器
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {

	private final PackageDownloadDialog owner;

	DownloadConfirmListener(PackageDownloadDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.searchActive = false;
		owner.showProgress("  正在查询下载资源      ");
		// Must precede message 10, whose handling downloads items.get(0).
		owner.addListEntry();
		// 显示下载列表并开始下载
		owner.handler.sendMessage(owner.handler
				.obtainMessage(10));

	}

}
