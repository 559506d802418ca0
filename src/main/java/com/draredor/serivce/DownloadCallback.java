package com.draredor.serivce;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told by DownloadFileService how a file's download goes: a percent, or 201 started, 202 extracting,
 * 203 done, 204 failed.
 */
public interface DownloadCallback extends IInterface {

	void onStatus(String fileName, int status) throws RemoteException;
}
