/*
 * Runs extractZip on a background thread and reports the result to the manager's handler: 2 on
 * success, 3 when the zip file is missing, 4 on any other exception.
 */
package com.zalneren;

import java.io.FileNotFoundException;

class ExtractThread extends Thread
{
	final ExtractDialogManager owner;
	String zipPath;
	String destDir;
	public ExtractThread(ExtractDialogManager owner, String zipPath, String destDir)
	{
		super();
		this.owner=owner;
		this.zipPath=zipPath;
		this.destDir=destDir;		
	}
	public void run() 
    {
		  try 
		  {
   		      owner.extractZip(zipPath, destDir);
   		      owner.handler.sendMessage(owner.handler.obtainMessage(2)); 		      
   		  } catch (FileNotFoundException fe) 
   		  {
   			  System.err.print("解压文件不存在！");
   			  owner.handler.sendMessage(owner.handler.obtainMessage(3));  			 			
   		  } catch (Exception e) 
   		  {
   			  System.err.print("解压出错！");
   			  owner.handler.sendMessage(owner.handler.obtainMessage(4));     			  
   		  }   			  
    }
}
