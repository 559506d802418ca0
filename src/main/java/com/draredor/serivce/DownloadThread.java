/*
 * Downloads one URL into a temporary folder under sdPath, reporting each stage to the service's
 * handler. Afterwards it either moves the file into the target folder or, for names containing
 * .rar, extracts the archive in the temporary folder and copies the contents across. If the
 * transfer breaks after data has arrived, the loop in download resumes it with a Range request, up
 * to three times. Every 100 reads it asks the service whether the file is pending removal; if so
 * it stops and deletes both copies. run then frees the slot and stops the service once no slot is
 * claimed.
 */
package com.draredor.serivce;

import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

class DownloadThread extends Thread{
	final DownloadFileService service;
	private String			fileName;
	private Map				params;
	private String			url;
	private int				slot;
	/**
	 * The values are -1 before the first response, 0 while downloading, 1 while extracting and 2
	 * when done; they match handler message codes, so sendStatus can replay the current stage.
	 */
	public int				status;
	private int				downloadedBytes;
	public DownloadThread(DownloadFileService service, Map params, String url, int slot){
		super();
		this.service = service;
		this.params = params;
		this.url = url;
		this.slot = slot;
		status = -1;
		downloadedBytes = 0;
		fileName = service.getFileName(url);
	}
	private void deleteFile(String filePath){
		File file = new File(filePath);
		if(file.exists()){
			file.delete();
		}
	}
	/**
	 * Each archive entry is written under destPath after its name is switched to the platform
	 * separator and canonicalised; an entry that resolves outside dest, for example ../x, is
	 * skipped.
	 */
	private void extractRar(String archivePath, String destPath) throws Exception {
		File dest = new File(destPath).getCanonicalFile();
		Archive archive = new Archive(new File(archivePath));
		try {
			FileHeader fh;
			while ((fh = archive.nextFileHeader()) != null) {
				String name = fh.isUnicode() ? fh.getFileNameW() : fh.getFileNameString();
				name = name.trim().replace('\\', File.separatorChar).replace('/', File.separatorChar);
				File out = new File(dest, name).getCanonicalFile();
				// Adding the separator keeps a sibling folder such as dest plus "-old" from
				// passing the prefix test.
				if (!out.getPath().startsWith(dest.getPath() + File.separator)) {
					Log.d("DownLoadFileService", "跳过无效路径: " + name);
					continue;
				}
				if (fh.isDirectory()) {
					out.mkdirs();
					continue;
				}
				File parent = out.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				OutputStream os = new FileOutputStream(out);
				try {
					archive.extractFile(fh, os);
				} finally {
					os.close();
				}
			}
		} finally {
			archive.close();
		}
	}
	private void download() {
		 long timestart = System.currentTimeMillis();

		 boolean needDel = false;
		File fileDir = new File(service.sdPath + "/教学软件/同步学习/点读教材/");
		if (!fileDir.exists()){
			fileDir.mkdirs();
		}
		File fileTmp = new File(service.sdPath + "/教学软件/同步学习/tmp/");
		if (!fileTmp.exists()) {
			fileTmp.mkdirs();
		}

		String fileFullName = service.sdPath + "/教学软件/同步学习/点读教材/" + fileName;
		String tempFileFullName = service.sdPath + "/教学软件/同步学习/tmp/" + fileName;
		// Any earlier copies are removed so every download starts from byte 0.
		deleteFile(fileFullName);
		deleteFile(tempFileFullName);
		 long firstDownPos = 0;
		int contentLength = 0;
		RandomAccessFile tempFile;
		try {
			tempFile = new RandomAccessFile(tempFileFullName, "rwd");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		 int retries = 0;
		 while (true) {
		 HttpURLConnection httpConnection = null;
		 try {
		// On a retry the real temp file length, not the counter, sets where to seek and resume, so
		// bytes written before the failure are kept.
		if (firstDownPos != 0){
			firstDownPos = tempFile.length();
			tempFile.seek(firstDownPos);
		}
		httpConnection = (HttpURLConnection) new URL(service.encodeUrl(url)).openConnection();
		httpConnection.setDoInput(true);
		httpConnection.setDoOutput(false); //true表示需要向服务器输出信息。默认是false，因为大部分应用是从服务器获取信息的。
		httpConnection.setConnectTimeout(10000);
		httpConnection.setReadTimeout(30000);
		httpConnection.setRequestMethod("GET");
		httpConnection.setRequestProperty("connection", "Keep-Alive");
		if (firstDownPos != 0){
			// For example, resuming at 40,000 of 100,000 bytes sends bytes=40000-100000.
			String str = "bytes=" + firstDownPos + "-" + contentLength;
			httpConnection.setRequestProperty("Range", str);
		}
		InputStream input = httpConnection.getInputStream();
		byte[] content = new byte[1024 * 16];
		httpConnection.connect();
		int responseCode = httpConnection.getResponseCode();
		if (responseCode < 400) {
			// Length and progress base are recorded only on the first response, because a resumed
			// response reports just the remaining bytes.
			if (firstDownPos == 0) {
				contentLength = httpConnection.getContentLength();
				params.put("max", contentLength);
				params.put("seek", downloadedBytes);
				status = 0;
			}
			service.handler.sendMessage(service.handler.obtainMessage(5, contentLength, 0, fileName));
			int uicount = 0;
			while (input != null) {
				int l = input.read(content);
				if (l <= 0)	break;
				firstDownPos += l;
				tempFile.write(content, 0, l);

				// 每100次读取判断一次当前文件是否需要删除，否则更新下载进度
				if (uicount % 100 == 0) {
					if (service.isPending(fileName)){
						service.handler.removeMessages(0);
						needDel = true;
						break;
					}
					else {
						downloadedBytes = (int) firstDownPos;
						params.put("seek", downloadedBytes);
						// This drops every queued progress message, for any slot, before queueing
						// the new one.
						service.handler.removeMessages(0);
						service.handler.sendMessage(service.handler.obtainMessage(0, slot, 0, fileName));
					}
				}
				uicount++;
			}
			// A stream that ends early is turned into an exception so the catch resumes it; an
			// unknown length of -1 never triggers this.
			if (!needDel && firstDownPos < contentLength) {
				throw new IOException("连接提前关闭");	// 文件未下完，按断网续接
			}
		} else {
			service.handler.sendMessage(service.handler.obtainMessage(4, slot, 0, fileName));
		}
		httpConnection.disconnect();
		tempFile.close();
		input.close();
		 } catch (Exception e) {
			 if (httpConnection != null) {
				 httpConnection.disconnect();	// 同时关闭输入流
			 }
			 // Resumes only after some bytes have arrived. A failure before the first byte, or a
			 // fourth failure, closes the file and reports message 4.
			 if (firstDownPos != 0 && retries++ < 3){
				 Log.d("DownLoadFileService","下载失败");
				 e.printStackTrace();
				 Log.d("断点 ", "续接Service downLoadFile");	//如果遇到断网的话，稍等后做续接，最多3次
				 try {
					 Thread.sleep(2000);
				 } catch (InterruptedException ex) {
				 }
				 continue;
			 }
			 try {
				 tempFile.close();
			 } catch (Exception ex) {
			 }
			 service.handler.sendMessage(service.handler.obtainMessage(4, slot, 0, fileName));
			 break;
		}

		if (!needDel){
			service.handler.removeMessages(0);
			service.handler.sendMessage(service.handler.obtainMessage(1, slot, 0, fileName));

			if (fileName.contains(".rar")) {
				service.handler.sendMessage(service.handler.obtainMessage(6, slot, 0, fileName));
				status = 1;
				try {
					// The archive is extracted beside itself, and then the whole temporary folder,
					// archive included, is copied to the target.
					extractRar(service.sdPath + "/教学软件/同步学习/tmp/" + fileName, service.sdPath + "/教学软件/同步学习/tmp/");
					service.copyDirectory(service.sdPath + "/教学软件/同步学习/tmp/", service.sdPath + "/教学软件/同步学习/点读教材/");
					service.handler.sendMessage(service.handler.obtainMessage(8, slot, 0, fileName));
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("DownLoadFileService", "解压缩失败...");
					service.handler.sendMessage(service.handler.obtainMessage(7, slot, 0, fileName));
				}
				// This removes the archive's own copy from the target folder.
				deleteFile(service.sdPath + "/教学软件/同步学习/点读教材/" + fileName);
				deleteFile(service.sdPath + "/教学软件/同步学习/tmp/");
			} else {
				new File(tempFileFullName).renameTo(new File(fileFullName));
			}
			service.nmng.cancel(2131361793 + slot);
			service.handler.sendMessage(service.handler.obtainMessage(2, slot, 0, fileName));
			status = 2;
			Log.d("DownLoadFileService", "文件处理完成");
			break;
		}

		// 下载中文件被标记为待删除，删除已下载的文件
		service.handler.removeMessages(0);
		deleteFile(fileFullName);
		deleteFile(tempFileFullName);
		// 清除相应的通知
		service.nmng.cancel(2131361793 + slot);
		service.handler.sendMessage(service.handler.obtainMessage(2, slot, 0, fileName));
		service.pendingUrls.remove(fileName);
		Log.d("DownLoadFileService", "需要删除的文件, 已被删除");
		break;
		 }
	}

	public void sendStatus(){
		if (status != -1){
			service.handler.sendMessage(service.handler.obtainMessage(status, slot, 0, fileName));
		}
	}
	@Override
	public void run() {
		download();
		service.slotStates[slot] = -1;
		service.threads[slot] = null;
		service.slotUrls[slot] = null;
		if (service.isIdle()) service.stopSelf();
	}
}
