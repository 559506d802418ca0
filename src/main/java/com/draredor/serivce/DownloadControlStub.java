package com.draredor.serivce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What clients may ask of DownloadFileService once bound.
 */
public abstract class DownloadControlStub extends Binder implements IInterface {

	/**
	 * The service runs in the app's process, so the bound binder is the control itself.
	 */
	public static DownloadControlStub asInterface(IBinder binder) {
		return (DownloadControlStub) binder;
	}

	public IBinder asBinder() {
		return this;
	}

	public abstract void register(DownloadCallback cb) throws RemoteException;

	public abstract void unregister(DownloadCallback cb) throws RemoteException;

	public abstract void addPending(String url) throws RemoteException;

	public abstract void sendStatus() throws RemoteException;
}
