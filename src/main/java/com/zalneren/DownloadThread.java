/*
 * Downloads one file over HTTP on a background thread into a .tmp file under the download folder.
 * Percent progress goes into the owner's itemMap, and Handler messages are posted that refresh the
 * list or report outcomes. The cancel listener stops the thread by clearing running, which the
 * read loop checks before each read. On normal end the .tmp suffix is dropped, on cancel the file
 * is deleted, and on exit run() frees this thread's entries in threadSlots and downloadThreads.
 */
package com.zalneren;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

class DownloadThread extends Thread
{	
	final PackageDownloadDialog owner;
	String  url = null;
    String appName;
    /**
     * Value of the Content-Length header, or -1 when the server sends none.
     */
    int contentLength;
	int downloadedBytes;
	/**
	 * Cleared by DownloadCancelListener2; both the read loop and the final rename-or-delete choice
	 * read it.
	 */
	Boolean running; 
	/**
	 * Slot in the owner's threadSlots and downloadThreads arrays that run() releases on exit.
	 */
	int index;
	int priority;
    
	public DownloadThread(PackageDownloadDialog owner,String url, String appName, int index, int priority)
	{
		super();
		this.owner=owner;
		this.url =url;
		this.appName=appName;
		this.downloadedBytes = 0;
		this.running = true;
		this.index = index;
		this.priority = priority;
	}
		
	private void download() throws IOException
	{
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null; 
		File outputFile = null;
		HttpURLConnection httpConnection = null;
		byte[] buffer;
		String downloadPath = null,  tmpFilePath = null;
 
		 // Registering the app at 0 before connecting makes the adapter show its waiting state.
		 // Removing queued message 0 first keeps at most one refresh pending.
		 owner.itemMap.put(appName,0);   
		 owner.handler.removeMessages(0);
		 owner.handler.sendMessage(owner.handler.obtainMessage(0));
		
		        try{
		        	URL urlToDownload = new URL(PackageDownloadDialog.urlEncodeNonAscii(this.url));
					httpConnection = (HttpURLConnection)urlToDownload.openConnection();
					httpConnection.setConnectTimeout(30*1000);
					httpConnection.setReadTimeout(30*1000);
					if (httpConnection.getReadTimeout()==5)
					{
						owner.handler.sendMessage(owner.handler.obtainMessage(2));
						httpConnection.disconnect();
						return;
					}
				}	catch (MalformedURLException e) {
					owner.handler.sendMessage(owner.handler.obtainMessage(2));
					return;
				} catch (IOException e) {
					owner.handler.sendMessage(owner.handler.obtainMessage(2));
					return;
				}
		
		        try {
		            tmpFilePath = PackageDownloadDialog.sdCardPath + "/教学软件/DownloadFileService";	           
		            File dir = new File(tmpFilePath);
		            if (!dir.exists()) dir.mkdirs();    
		            // The temp name is owner.fileName plus .tmp, so a.ppt becomes a.ppt.tmp; it is
		            // taken from the owner, not from appName.
		            tmpFilePath ="/教学软件/DownloadFileService/"+owner.fileName+".tmp";	//设置临时文件保存路径		        
		            downloadPath = PackageDownloadDialog.sdCardPath + tmpFilePath; 
		            outputFile = new File(downloadPath);		           
					inputStream = httpConnection.getInputStream();
					fileOutputStream = new FileOutputStream(outputFile);											              
		            buffer = new byte[1024];
		            httpConnection.connect();
		            contentLength = httpConnection.getContentLength();
		            int idx = 0;
		            
		            // flg stays true only when inputStream is null. End of stream or a cleared
		            // running flag sets it false, which selects the finish branch below.
		            boolean flg = true;
	                while(flg) 
	                {
	                	if (running)
	                	{
	                		if(inputStream == null) 
	                		{
			            		flg = true;
			            		break;
			                }
			            	int numRead = inputStream.read(buffer);
			                if(numRead > 0) 
			                {
			                	 fileOutputStream.write(buffer, 0, numRead);
			                	 downloadedBytes +=numRead;
			        			 // Rounded percent: 512 of 2048 bytes gives 512/20.48+0.5 = 25.5,
			        			 // stored as 25. An unknown length (-1) stays at 0.
			        			 int rate = contentLength > 0 ? (int)((float)downloadedBytes/(float)(contentLength/100.0)+0.5) : 0;
					             owner.itemMap.put(appName,rate);
					             // The UI is refreshed on the first read and on every 100th after
					             // it, so once per 100 reads of up to 1024 bytes each, while
					             // itemMap is updated on every read.
					             if(idx%100 == 0)
					             {   
					            	 owner.handler.removeMessages(0);
						             owner.handler.sendMessage(owner.handler.obtainMessage(0));
					             }    
					             idx++;
					                
			                }
			                else 
			                {
			                	flg = false;
			                	break;
			                }           
		                }
		                else
		                {
		                	    flg = false;
		                	    break;
		                }
		                
		            }
	                
	                // Removing the entry before the final refresh hides this row's progress bar
	                // whatever the outcome.
	                owner.itemMap.remove(appName);  		        
			        if(!flg ) //normal exit
					{
			        	owner.handler.removeMessages(0);
			            owner.handler.sendMessage(owner.handler.obtainMessage(0));
			            
			        	// running still true means the stream ended on its own; false means the
			        	// cancel listener stopped the loop.
			        	if (running) 
			        	{
			        		// rename like XXX.ppt.tmp to XXX.ppt
			        		String newFileName = DisplayScale.replaceExtension(outputFile.getName(), "");	
			        		// Message 0xd is posted only when the rename succeeds; a failed rename
			        		// leaves the .tmp file in place and posts nothing.
			        		if (outputFile.renameTo(new File( outputFile.getParent(),newFileName	)))	  	
										owner.handler.sendMessage(owner.handler.obtainMessage(0xd));
			        	}
						else 
			        	  {
			        		 owner.handler.sendMessage(owner.handler.obtainMessage(0xe));//下载阶段被取消
			        		 if (outputFile.exists()) // if cancelled, delete the local file
			        		 {
			        			 outputFile.delete();
			        		 }
			        		 
			        	  }
					}		        	
					else  // no input stream
					{
						owner.handler.sendMessage(owner.handler.obtainMessage(3));
						owner.context.deleteFile(downloadPath);    // delete the temp file
					}
		            return;
		   
		}catch (ConnectTimeoutException e) {	        	
				owner.itemMap.remove(appName);
			    owner.handler.sendMessage(owner.handler.obtainMessage(9)); 
		}catch (SocketTimeoutException e) {	        	
				owner.itemMap.remove(appName);
			    owner.handler.sendMessage(owner.handler.obtainMessage(9));   
		}catch (FileNotFoundException e) {
				owner.itemMap.remove(appName);
			    owner.handler.sendMessage(owner.handler.obtainMessage(11));
		}catch(IOException e){
				owner.itemMap.remove(appName);
			    owner.handler.sendMessage(owner.handler.obtainMessage(9));
		}finally {
		        	if (fileOutputStream != null) {
		        		fileOutputStream.close();
		            };
		            if (inputStream != null) {
		            	inputStream.close();
		            };
		    	    if (httpConnection != null) {
		    	    	httpConnection.disconnect();
		    	    }   
		    }

	}
	
	/**
	 * Any exception leaving download() posts message 3. Then, on every path, the slot is freed so
	 * the cancel listener skips it, and the owner's list dialog is dismissed while
	 * owner.downloading is true.
	 */
	public void run() {
		try {
			download();
		}catch (SocketTimeoutException e) {			 
			 owner.itemMap.remove(appName);
			 owner.handler.sendMessage(owner.handler.obtainMessage(3));
		}catch(Exception e){
			 e.printStackTrace();
			 owner.itemMap.remove(appName);
			 owner.handler.sendMessage(owner.handler.obtainMessage(3));
		}
		owner.threadSlots[index] = -1;
		owner.downloadThreads[index] = null;
		
		 if(owner.downloading)
		 {
		 	owner.listDialog.dismiss();
		 }
	}
}
