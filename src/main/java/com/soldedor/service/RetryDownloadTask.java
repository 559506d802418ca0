/*
 * Downloads fileName.mp3 from url with FileDownloader, retrying once when the first attempt
 * returns -1 and logging again if the second attempt also fails.
 */
package com.soldedor.service;

import android.util.Log;

import app.download.FileDownloader;

class RetryDownloadTask implements Runnable{
	private String fileName = null;
	private String url = null;
	final DownVoiceService service;
	public RetryDownloadTask(DownVoiceService service,String fileName,String url){
		this.service = service;
		this.fileName = fileName;
		this.url = url;
	}
	@Override
	public void run(){
		FileDownloader fd = new FileDownloader();
		int result = fd.download(url, "enVoices.bin", fileName + ".mp3");
		if(result == -1){
			result = fd.download(url, "enVoices.bin", fileName + ".mp3");
			// This log is written after the retry has already returned.
			Log.d("dict", "文件下载失败!, 重新下载");
		}
		if(result == -1){
			Log.d("dict", "文件下载失败!");
		}
	}
}
