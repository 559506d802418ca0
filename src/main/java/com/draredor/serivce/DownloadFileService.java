/*
 * Runs up to three downloads at once, each in a numbered slot whose state, file name, progress
 * map, notification and thread are kept in parallel arrays and lists built in onCreate.
 * onStartCommand takes a URL, ignores it if its file name already holds a slot, claims a free
 * slot, posts a notification and starts a DownloadThread there. A request that arrives while all
 * three slots are busy is dropped. Threads report through the handler, which redraws notifications
 * and calls notifyCallbacks to reach registered clients. Clients mark names in pendingUrls through
 * the binder, and threads poll isPending with their file name to abandon a download.
 */
package com.draredor.serivce;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.draredor.DownloadManager;
import app.draredor.R;

public class DownloadFileService extends Service {
	/**
	 * Holds the file name, not the URL, that occupies each slot, or null when the slot is free;
	 * isDownloading compares against it.
	 */
	String[] slotUrls;
	ArrayList notifications;  //对应创建固定大小为3的list，通知

	DownloadThread[]		threads;
	ArrayList slotParams;
	/**
	 * A value of -1 marks a free slot and 1 a claimed one; DownloadThread.run sets it back to -1
	 * when its work ends.
	 */
	int[] slotStates;			    //数组,大小为3
	NotificationManager		nmng;
	/**
	 * Claims the lowest free slot by marking it 1 and returns its index, or returns -1 when all
	 * three are taken.
	 */
	private int acquireSlot(){
		for (int i = 0; i < 3; i++){
			if (slotStates[i] == -1){
				slotStates[i] = 1;
				return i;
			}
		}
		return -1;
	}
	private	Notification showNotification(int slot, String filename) {
		// 创建下载通知：设置图标、提示文本、文件名，并通知刷新，
		//		点击通知时打开DownloadManager。
		Notification notif = new Notification();
		notif.icon = android.R.drawable.stat_sys_download;
		notif.tickerText = "开始下载文件...";
		notif.contentView = new RemoteViews(getPackageName(), R.layout.down_notify_view);
		notif.contentView.setTextViewText(R.id.down_notify_file_name, filename);
		notif.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, DownloadManager.class) , 0);
		// The id is a fixed base plus the slot, so each slot has its own notification;
		// DownloadHandler updates it and DownloadThread cancels it using the same sum.
		nmng.notify(2131361793 + slot, notif);
		return	notif;
	}

	/**
	 * Every toast request from the handler ends here and is dropped.
	 */
	void showToast(Context cxt, String msg) {
		// 不做任何处理
	}
	/**
	 * status is either a percent from progress messages or one of the codes 201 (slot started),
	 * 202 (download finished), 203 (processing ended) or 204 (connection failed).
	 */
	void notifyCallbacks(String filename, int status) {
		int cnt = callbacks.beginBroadcast();
		for (int i = 0; i < cnt; ++i){
			try {
				// 此处判断想要删除的URL是否存在于pendingUrls中, 若存在，则不发送消息
				 if(!pendingUrls.containsKey(filename))
				 ((DownloadCallback) callbacks.getBroadcastItem(i)).onStatus(filename, status);
			} catch (RemoteException e){
				e.printStackTrace();
			}
		}
		// finishBroadcast must pair with beginBroadcast; the catch keeps one failing client from
		// stopping the loop before this call.
		callbacks.finishBroadcast();
	}
	/**
	 * Download threads call this after freeing their slot to decide whether the service can stop.
	 */
	final boolean isIdle(){
		for (int i = 0; i < 3; i++){
			if (slotStates[i] == 1){
				return	false;
			}
		}
		return	true;
	}
	private boolean	 isDownloading(String filename){
		for (int i = 0; i < 3; i++){
			if (slotUrls[i] != null && slotUrls[i].equals(filename)){
				Log.d("DownLoadFileService", "Find");
				return	true;
			}
		}
		return	false;
	}
	public String getFileName(String url){
		String fileName = null;
		int filePos = url.lastIndexOf("/");
		int fileLen = url.length();
		if (filePos != -1){
			fileName = url.substring(filePos + 1, fileLen);
		}
		return	fileName;
	}

	String		sdPath;
	Handler handler = new DownloadHandler(this);
	/**
	 * Copies every file under sourcePath into newPath in 16 KB chunks, creating target folders and
	 * recursing into subfolders; any failure is logged and rethrown.
	 */
	public void copyDirectory(String sourcePath, String newPath) throws IOException {
		try {
			File folder = new File(newPath);
			if (!folder.exists()) { // 文件不存在时
			folder.mkdirs(); // 创建文件夹
			}

			File sourceDir = new File(sourcePath);
			String[] names = sourceDir.list();
			File file = null;
			for (int i = 0; i < names.length; i++) {
				// Accepts a source path with or without a trailing separator.
				if (sourcePath.endsWith(File.separator)) {
				file = new File(sourcePath + names[i]);
				} else {
				file = new File(sourcePath + File.separator + names[i]);
				}

				if (file.isFile()) {
					FileInputStream input = new FileInputStream(file);
					FileOutputStream output = null;
					try {
						output = new FileOutputStream(newPath
								+ "/" + file.getName());
						byte[] b = new byte[1024 * 16];
						int len;
						while ((len = input.read(b)) != -1) {
							output.write(b, 0, len);
						}
						output.flush();
					} finally {
						if (output != null) {
							output.close();
						}
						input.close();
					}
				}

				if (file.isDirectory()) { // 如果是子文件夹
					copyDirectory(sourcePath + "/" + names[i], newPath + "/" + names[i]);
				}
			}
		}
		catch (Exception e) {
			System.out.println("复制整个文件夹内容操作出错");
			e.printStackTrace();
			throw e;	// 调用者据此报告失败
		}
	}
	/**
	 * Only characters above 0xA0 are encoded, one at a time as UTF-8, so slashes, colons and the
	 * rest of the URL keep their structure; a CJK character becomes three %XX groups.
	 */
	public String encodeUrl(String input) {
		StringBuffer sb = new StringBuffer();
		for (int j = 0; j < input.length(); j ++){
			if (input.charAt(j) > 0xa0){
				try {
					String utf8 = java.net.URLEncoder.encode(input.substring(j, j + 1), "UTF-8");
					sb.append(utf8);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else	sb.append(input.charAt(j));
		}
		return sb.toString();
	}

	// 用于判断是否有下载线程处于“定住”状态
	private boolean busy = false;
	/**
	 * Returns true when url is exactly a key of pendingUrls. Download threads call this every 100
	 * reads, and busy with wait/notifyAll lets one caller scan at a time.
	 */
	public synchronized boolean isPending(String url) {
		// 相当于整个函数上锁，不允许有两个线程同时进入,根据wait()与notifyAll()
		// 配合实现“定住”效果
		if (busy) {
			try {
				wait();
				Log.d("DownLoadFileService", "wait()");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		busy = true;
		boolean find = false;

		// 下面为判断函数遍历pendingUrls
		Set entries = pendingUrls.entrySet();
		for (Iterator it = entries.iterator(); it.hasNext();) {
			String key = (String) ((Map.Entry) it.next()).getKey();
			if (key.equals(url)) {
				Log.d("DownLoadFileService", "isFind");
				find = true;
				break;
			}
		}
		busy = false;
		notifyAll(); // 唤醒所有定住的线程
		return find;
	}

	/**
	 * Keys are names marked for removal; DownloadThread removes a key once it has deleted that
	 * file.
	 */
	Map pendingUrls = new HashMap();
	final RemoteCallbackList callbacks = new RemoteCallbackList();

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("DownLoadFileService", "onBind");
		// DownloadThread builds every folder path from sdPath, and sdPath is only set here, when a
		// client binds.
		sdPath = (String) intent.getCharSequenceExtra("sdpath");
		return binder;
	}

	@Override
	public void onCreate() {
		slotParams = new ArrayList();	// 容器，用于存放文件下载的属性(size, current)
		notifications = new ArrayList(); //用于存放Notification
		slotStates = new int[3];
		threads = new DownloadThread[3];
		nmng = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		slotUrls = new String[3];
		// Each slot starts free with an empty params map, which DownloadThread fills with max and
		// seek.
		for (int i = 0; i < 3; i++){
			slotStates[i] = -1;
			Map params = new HashMap();
			slotParams.add(params);
			notifications.add(null);
			slotUrls[i] = null;
			threads[i] = null;
		}
		Log.d("DownLoadFileService", "onCreate");
	}

	// 销毁服务时调用
	@Override
	public void onDestroy() {
		// kill drops every registered client; removeMessages(2) discards queued end-of-processing
		// messages.
		callbacks.kill();
		handler.removeMessages(2);
		Log.d("DownLoadFileService", "onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {	// 进程被杀后系统重启服务，原来的下载已不存在
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		String url = (String) intent.getCharSequenceExtra("urlFile");
		String fileName = getFileName(url);
		// Duplicates are detected by file name, so two URLs that share a last segment count as one
		// download.
		if (!isDownloading(fileName)){
			int slot = acquireSlot();
			if (slot != -1){
				Notification n = showNotification(slot, fileName);
				// The notification is stored before the thread starts, so the first progress
				// message finds it in the list.
				notifications.set(slot, n);
				notifyCallbacks(fileName, 201);
					// The name is recorded before start so that a repeated request is rejected
					// while this download runs.
					slotUrls[slot] = fileName;
					threads[slot] = new DownloadThread(this,(Map)slotParams.get(slot), url, slot);
					threads[slot].start();
			}
		}
		Log.d("DownLoadFileService", "onStartCommand");
		return START_STICKY;
	}

	// 定义Binder绑定
	private final DownloadControlStub	binder = new DownloadBinder(this);
}
