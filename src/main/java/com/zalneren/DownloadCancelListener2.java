/*
 * Cancelling the download dialog clears the running flag of each live thread in the owner's first
 * three download slots, ending their read loops.
 */
package com.zalneren;

import android.content.DialogInterface;

class DownloadCancelListener2 implements DialogInterface.OnCancelListener
{
	final PackageDownloadDialog owner;
	DownloadCancelListener2(PackageDownloadDialog owner)
	{
		this.owner=owner;
	}
	public void onCancel(DialogInterface dialog)
	{
		for (int i=0; i<3; i++) {
			if (owner.downloadThreads[i]!=null) {
			     owner.downloadThreads[i].running= false;
			}
		}
	}
}
