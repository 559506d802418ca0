/*
 * Drives the download of a missing data package. showDownloadPrompt asks the user; on confirmation
 * the one-entry list is built and UpdateHandler, fed through handler, shows the list dialog and
 * starts the download. Downloads occupy at most three slots tracked by threadSlots and
 * downloadThreads, and a thread is matched by its priority, which is the list row it downloads.
 * After message 13 the callback extracts the package named by fileName.
 */
package com.zalneren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.draredor.R;

/**
 * 数据包下载模块
 */
public class PackageDownloadDialog {

	static final String sdCardPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	/**
	 * Rows for the list adapter, maps with keys app_name, http_src, icon and app_type;
	 * addListEntry keeps exactly one.
	 */
	List items = new ArrayList();
	ProgressDialog progressDialog;

	/**
	 * Package file name from showDownloadPrompt; it needs a dot, since addListEntry cuts at the
	 * last one.
	 */
	String fileName;

	SimpleAdapter adapter;
	ListView listView;
	AlertDialog listDialog;

	Context context;
	Map itemMap = new HashMap();

	/**
	 * The Handler binds to the constructing thread's Looper, so this object must be built on a
	 * thread that has one, such as the UI thread.
	 */
	public Handler handler = new UpdateHandler(this);

	ExtractDialogManager callback;

	StoragePaths storage;

	public Boolean downloading;
	public Boolean searchActive;

	/**
	 * Per slot, -1 means free and 1 taken; parallel to downloadThreads, three entries each.
	 */
	int[] threadSlots;
	public DownloadThread[] downloadThreads;

	/**
	 * 构造函数
	 */
	public PackageDownloadDialog(Context context, ExtractDialogManager callback) {
		storage = new StoragePaths(context);
		this.callback = callback;
		this.context = context;
		items.clear();
		itemMap.clear();
		initSlots();

		// Scale factors are computed once, on the first construction, and that requires context to
		// be an Activity.
		if (DisplayScale.widthScale == 0) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) PackageDownloadDialog.this.context).getWindowManager()
					.getDefaultDisplay().getMetrics(displaymetrics);
			DisplayScale.computeScale(displaymetrics);
		}
	}

	/**
	 * Percent-encodes, as UTF-8, each char above 0xa0 and copies every other char as is: "a中"
	 * gives "a%E4%B8%AD", while a space stays a space.
	 */
	public static String urlEncodeNonAscii(String in) {

		StringBuffer tempBuf = new StringBuffer();

		for (int i = 0; i < in.length(); i++) {

			char c = in.charAt(i);

			if (c > 0xa0) {

				try {

					tempBuf.append(URLEncoder.encode(in.substring(i, i + 1),
							"UTF-8"));

				} catch (UnsupportedEncodingException e) {

					// UTF-8 is always supported in Java, so this only satisfies the checked
					// exception.
					e.printStackTrace();

				}

			} else {

				tempBuf.append(in.charAt(i));

			}

		}

		return tempBuf.toString();

	}

	/**
	 * 建立数据包列表Map
	 */
	final void addListEntry() {
		// Example: fileName "maps.zip" yields app_name "maps" and http_src "/apk/maps.zip".
		String filePath = "/apk/" + fileName;

		Drawable icon = context.getResources().getDrawable(
				R.drawable.ic_launcher);

		// Clearing first keeps the list at one row, so index 0 is this package.
		items.clear();
		HashMap map = new HashMap();
		map.put("app_name", fileName.substring(0, fileName.lastIndexOf(".")));
		map.put("http_src", filePath);
		map.put("icon", icon);
		map.put("app_type", "数据包");

		items.add(map);
	}

	/**
	 * 取得一个空的Slot并标记为占用，没有空Slot时返回-1
	 */
	private int allocateSlot() {
		for (int i = 0; i < 3; i++) {
			if (threadSlots[i] == -1) {
				// The slot is marked taken before any thread exists, so two calls never receive
				// the same slot.
				threadSlots[i] = 1;
				return i;
			}
		}
		return -1;
	}

	/**
	 * 建立数据包列表
	 */
	public void createListDialog() {
		// Built once and reused; the adapter is given the items list itself, so later changes
		// appear after invalidateViews.
		if (listView == null) {
			listView = new ListView(context);

			listView.setBackgroundColor(Color.WHITE);

			adapter = new DownloadListAdapter(this, context, items,
					R.layout.download_list, new String[] { "app_name" },
					new int[] { R.id.fileNameTextView });

			listView.setAdapter(adapter);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			listView.setItemsCanFocus(true);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(listView);
			builder.setOnCancelListener(new DownloadCancelListener2(this));
			listDialog = builder.create();
		}
	}

	/**
	 * 开始下载数据包
	 */
	void startDownload(int which) {
		// which is both the row index and the thread priority, so a row that already has a thread
		// only gets a toast.
		if (!isDownloading(which)) {
			String name = (String) ((Map) items.get(which)).get("app_name");
			// The row's http_src path is appended to a fixed base URL.
			startDownloadThread(String.format("http://www.packages.example%s",
					(String) ((Map) items.get(which)).get("http_src")), name,
					which);
		} else {
			Toast.makeText(context, " 准备下载中，请稍等。   ", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 显示下载提示窗口
	 */
	public void showDownloadPrompt(Context activity, String fileName) {
		// Replaces context and fileName; the later dialogs, toasts and addListEntry all read these
		// fields.
		this.context = activity;
		this.fileName = fileName;
		AlertDialog.Builder downloadDialog = new AlertDialog.Builder(context);
		downloadDialog.setIcon(android.R.drawable.ic_dialog_info);
		downloadDialog.setTitle("提示");
		downloadDialog.setMessage("未发现数据包，是否下载？");
		downloadDialog.setPositiveButton("确  定",
				new DownloadConfirmListener(this));
		downloadDialog.setNegativeButton("取  消",
				new DownloadCancelListener(this));
		downloadDialog.create();
		downloadDialog.show();
	}

	/**
	 * 显示数据查询进度框
	 */
	public void showProgress(String message) {
		// A new dialog each call, and only the latest is kept; it cannot be cancelled, so it stays
		// up until a handler message dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	void startDownloadThread(String url, String name, int priority) {
		int slot = allocateSlot();
		// With all three slots taken, message 1 makes UpdateHandler show a too-many-downloads
		// toast.
		if (slot == -1) {
			// 下载进程过多，提示用户
			handler.sendMessage(handler.obtainMessage(1));
		} else if (downloadThreads[slot] == null) {
			// The thread receives its slot and the row index as priority, which isDownloading
			// later matches.
			downloadThreads[slot] = new DownloadThread(this, url, name,
					slot, priority);
			downloadThreads[slot].start();
		}
	}

	/**
	 * 初始化多线程下载时用于明细下载的标志
	 */
	void initSlots() {
		// All slots free and no threads; the constructor runs this.
		threadSlots = new int[3];
		downloadThreads = new DownloadThread[3];
		for (int i = 0; i < 3; i++) {
			threadSlots[i] = -1;
			downloadThreads[i] = null;
		}
	}

	/**
	 * True while any slot holds a thread whose priority is this row index.
	 */
	public boolean isDownloading(int priority) {
		boolean find = false;
		for (int i = 0; i < 3; i++) {
			if (null != downloadThreads[i]) {
				if (downloadThreads[i].priority == priority) {
					find = true;
					break;
				}
			}
		}
		return find;
	}

}
