/*
 * Handles the extract prompt's positive button by starting extraction through the owner with the
 * owner's current context.
 */
package com.zalneren;

import android.content.DialogInterface;

class ExtractConfirmListener implements DialogInterface.OnClickListener
{
	 final ExtractDialogManager owner;
	 ExtractConfirmListener(ExtractDialogManager owner)
	 {
		 this.owner=owner;
	 }
	 public void onClick(DialogInterface dialog, int which)
   	 {
   		owner.beginExtract(owner.context);  
   	 }
}
