/*
 * Handles the extract prompt's negative button by cancelling the dialog, so no extraction starts.
 */
package com.zalneren;

import android.content.DialogInterface;

class ExtractCancelListener implements DialogInterface.OnClickListener
{
	final ExtractDialogManager owner;
	ExtractCancelListener(ExtractDialogManager owner)
	{
		this.owner=owner;
	}
	public void onClick(DialogInterface dialog, int which)
   	{   				   				   		   		   		    	
   		dialog.cancel();   
   	}
}
