/*
 * Drives unpacking of a downloaded zip package on external storage. hasDownloaded records the file
 * name, confirmExtract asks the user, and beginExtract shows a spinner, builds the single list
 * item and posts message 1. ExtractHandler then shows the list dialog and starts an ExtractThread,
 * which calls extractZip; that method writes percent progress into progressMap and posts refresh
 * messages for the adapter. fileName must be set through hasDownloaded before beginExtract, and a
 * DataCallback through setExtractListener before extraction finishes.
 */
package com.zalneren;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import app.draredor.R;

public class ExtractDialogManager 
{  
	/**
	 * Holds the one row map built by buildItem; the list adapter and launchExtractThread both read
	 * index 0.
	 */
	List items=new ArrayList();
	/**
	 * Percent complete, keyed by fileName without its extension.
	 */
	Map progressMap = new HashMap(); 
	AlertDialog dialog;
	ProgressDialog progressDialog;
	SimpleAdapter adapter;
	ListView listView;
	Context context;
	Drawable icon;
	String fileName;
	DataCallback listener;	
	
	private static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();	
	/**
	 * Handler() binds to the Looper of the constructing thread, so the manager must be built on a
	 * thread that has one, where messages are then handled.
	 */
	public Handler handler=new ExtractHandler(this);	
	public ExtractDialogManager(Context context)
	{
		this.context=context;
		icon = this.context.getResources().getDrawable(R.drawable.ic_launcher);
	}
		
	/**
	 * The source joins the download folder and fileName. The destination is the storage root with
	 * a trailing slash, which resolveEntry needs because it appends entry names by string
	 * concatenation.
	 */
	private void buildItem()
	{
		String packageSrc = externalDir+"/教学软件/DownloadFileService/" + fileName;
		String packageDes = externalDir+"/";
		items.clear();
        Map item = new HashMap();
        // The display name drops the last extension, so data.zip gives data. A fileName with no
        // dot makes substring(0, -1) throw.
        item.put("app_name", fileName.substring(0, fileName.lastIndexOf("."))); 
        item.put("app_type", "数据包");
        item.put("app_src", packageSrc);
        item.put("app_des", packageDes);
        items.add(item);                            	     
	}
	
	public Boolean hasDownloaded(String fileName)
	{
		// Besides checking existence, this stores fileName, which buildItem and extractZip later
		// rely on.
		this.fileName = fileName; 
		File appFile = new File(externalDir+"/教学软件/DownloadFileService/" + this.fileName);
		if(appFile.exists())
			  return true;
		else
			  return false;
	}
		
	public void buildExtractDialog()
	{
		// The list dialog is built once and reused, since listView stays non-null. The adapter
		// reads items live, so rebuilding items updates it.
		if (listView==null)
		{
			listView = new ListView(context);
			listView.setBackgroundColor(Color.WHITE);
			adapter = new ExtractListAdapter(this, context, items,R.layout.extract_list,new String[]{"app_name"},new int[]{R.id.fileNameTextView});        			       			 
			listView.setAdapter(adapter);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			listView.setItemsCanFocus(true);			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);   
			builder.setView(listView);
			builder.setCancelable(false);
			dialog=builder.create();					       						                  	                   	                               	                   	       	  
			dialog.setTitle("解压缩");
		}
	}
	
	public void confirmExtract(Context context)
	{  		
		 this.context=context;  
		 AlertDialog.Builder extractBuilder=new AlertDialog.Builder(this.context);
		 extractBuilder.setIcon(android.R.drawable.ic_dialog_info);
		 extractBuilder.setTitle("提示");
		 extractBuilder.setMessage("发现数据压缩包，是否解压？");
		 extractBuilder.setPositiveButton("确  定", new ExtractConfirmListener(this));
		 extractBuilder.setNegativeButton("取  消", new ExtractCancelListener(this));
		 extractBuilder.create();
		 extractBuilder.show();    	  
	}  
	
	public void setExtractListener(DataCallback listener)
	{
		this.listener=listener;
	}
	
	@SuppressWarnings("unchecked")
    public void extractZip(String inputZip, String destinDirectory) throws IOException
    {		
        // The first loop counts the entries; doneEntries advances by one per finished entry.
        int doneEntries =0;
        int entryCount = 0;
        int rate;
        
        // Entry names are decoded as GBK.
        ZipFile zipfile = new ZipFile(inputZip,"GBK");
        try {
	        for (Enumeration entries = zipfile.getEntries(); entries.hasMoreElements();)
	        {
	        	entries.nextElement();        
	        	entryCount ++;
	        }
        
	        /*解压*/
	        for(Enumeration entries = zipfile.getEntries();entries.hasMoreElements();)
	        {
	            ZipEntry entry = (ZipEntry)entries.nextElement();
				if(entry.isDirectory()) 
				{
					File target = resolveEntry(destinDirectory, entry.getName());
	                if(!target.exists())
	                {
	                	target.mkdirs();
	                }
	                doneEntries ++;
	                // A directory counts as a whole entry: with 4 entries, the first one done
	                // gives 1/(4/100.0) = 25.
	                rate = (int)((float)doneEntries/(float)(entryCount/100.0));
	                progressMap.put(fileName.substring(0, fileName.lastIndexOf(".")),rate);
	                handler.removeMessages(0);
	                handler.sendMessage(handler.obtainMessage(0));
	                continue;
	            }
            
	        	// resolveEntry throws IOException for a name that resolves outside the
	        	// destination, such as ../x, which aborts the whole extraction.
	        	File target = resolveEntry(destinDirectory, entry.getName());
	        	BufferedInputStream in = new BufferedInputStream(zipfile.getInputStream(entry));
			
	            File parent = target.getParentFile();
				if (parent!=null&&!parent.exists()) 
			    {
			        parent.mkdirs();
			    }
			
	            // Bytes are written straight to out; closing dest in finally also closes out.
	            FileOutputStream out = new FileOutputStream(target);
	            BufferedOutputStream dest = new BufferedOutputStream(out, 1024);               
	            try {
		            byte[] bytBuf = new byte[1024];
                				                
		            int read = 0;
		            int currentByte=0;
		            float total = entry.getSize();            
		            while((read = in.read(bytBuf, 0, 1024)) != -1)
		            {
						out.write(bytBuf, 0, read);
						currentByte+=read;
						// Partial progress adds the finished fraction of the current entry. With 1
						// of 4 entries done and 512 of 1024 bytes of the next written, 1.5/0.04 =
						// 37.5, stored as 37.
						rate = (int)((doneEntries+currentByte/total)/(float)(entryCount/100.0));
					    progressMap.put(fileName.substring(0, fileName.lastIndexOf(".")),rate);
		                handler.removeMessages(0);
		                handler.sendMessage(handler.obtainMessage(0));
		            }
									
		            dest.flush();
	            } finally {
	            	dest.close();
	            	in.close();
	            }
	            doneEntries ++;
	        }
                
        } finally {
        	zipfile.close();
        }
    }
	
	private static File resolveEntry(String destinDirectory, String entryName) throws IOException
	{
		// Both paths are canonicalised, so .. segments and symbolic links are resolved before the
		// prefix test. Appending a separator to the base stops a sibling such as /data2 from
		// matching /data.
		String basePath = new File(destinDirectory).getCanonicalPath();
		File target = new File(destinDirectory + entryName);
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
		{
			throw new IOException("Entry is outside of the target directory: " + entryName);
		}
		return target;
	}
	
	/**
	 * Reads the paths stored by buildItem, so it must run after beginExtract has filled items.
	 */
	void launchExtractThread()
	{
		String packageSrc = (String) ((Map)items.get(0)).get("app_src");
		String packageDes = (String) ((Map)items.get(0)).get("app_des");		
		ExtractThread extractThread = new ExtractThread(this, packageSrc, packageDes);
		extractThread.start();
	}
	
	/**
	 * The spinner stays up until the handler processes message 1, which dismisses it and shows the
	 * list dialog.
	 */
	public void beginExtract(Context context)
	{
		this.context=context;
		showProgressDialog("  正在解压缩      ");		
		buildItem();
		handler.sendMessage(handler.obtainMessage(1));
	}
	
	public void showProgressDialog(String msg)
	{
		progressDialog=new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
