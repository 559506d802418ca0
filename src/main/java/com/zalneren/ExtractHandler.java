/*
 * Turns messages from beginExtract and ExtractThread into UI changes on the manager's Handler
 * thread. Message 0 redraws the list, and 1 shows the list dialog and starts extraction. Messages
 * 2, 3 and 4 close both dialogs and show a toast for success, a missing package or an error.
 */
package com.zalneren;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

class ExtractHandler extends Handler
{
	final ExtractDialogManager owner;
	ExtractHandler(ExtractDialogManager owner)
	{
		super();
		this.owner=owner;
	}
	public void handleMessage(Message msg) 
	{
	    super.handleMessage(msg);
	    switch(msg.what)
	    {
	    	case 0:		    			    		
	    		if (owner.listView != null) owner.listView.invalidateViews(); 
		    	break;
	    	case 1:	    		
	    		 owner.buildExtractDialog();
	    		 //关闭进度条
 		         if (owner.progressDialog!=null)
 		        	owner.progressDialog.dismiss();
	    		 //开启解压列表
	    		 owner.dialog.setIcon(android.R.drawable.stat_notify_sync);
	    		 owner.dialog.show();
	    		 // The window attributes are read after show(), given a width of 800 scaled by
	    		 // DisplayScale.heightScale, and written back to take effect.
	    		 WindowManager.LayoutParams p = owner.dialog.getWindow().getAttributes();  //获取对话框当前的参数值  
	    		 p.width = (int) (800*DisplayScale.heightScale);
	    		 owner.dialog.getWindow().setAttributes(p);                       //设置生效
	    		 owner.launchExtractThread();
	    		 break;
	    	case 2:
	    		if (owner.progressDialog!=null)
	    		   owner.progressDialog.dismiss();
	    		if (owner.dialog!=null)
	    	       owner.dialog.dismiss();		    		
	    		    	       
	    		Toast.makeText(owner.context, " 数据包解压完成 ", Toast.LENGTH_SHORT).show();
	    		// The listener must have been set through setExtractListener; a null one throws
	    		// here.
	    		owner.listener.locate();
	    		return;
	    	case 3:
	    		if (owner.progressDialog!=null)
	    		       owner.progressDialog.dismiss();	     		    
	    	    if (owner.dialog!=null)
	    	       owner.dialog.dismiss();
	    	    Toast.makeText(owner.context, "  数据包不存在!  ", Toast.LENGTH_SHORT).show();
	    	    break;  	    		
	    	case 4:
	    		if (owner.progressDialog!=null)
	    		       owner.progressDialog.dismiss();	     		    
	    	    if (owner.dialog!=null)
	    	       owner.dialog.dismiss();
	    	    Toast.makeText(owner.context, "  数据包解压出错!  ", Toast.LENGTH_SHORT).show();
	    	    break;  	    		
	    }
	}
}
