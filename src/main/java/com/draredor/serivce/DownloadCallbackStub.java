package com.draredor.serivce;

import android.os.Binder;
import android.os.IBinder;

/**
 * Client-side base of a DownloadCallback; the service runs in the app's process, so the binder is
 * the callback itself.
 */
public abstract class DownloadCallbackStub extends Binder implements DownloadCallback {

	public IBinder asBinder() {
		return this;
	}
}
