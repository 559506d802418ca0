/*
 * Links DownloadManager to the bound download service. On connect, it stores the service
 * interface, registers the manager's callback and asks for a status report; disconnect is only
 * logged.
 */
package app.draredor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

class DownloadServiceConnection implements ServiceConnection {
  final DownloadManager manager;

  DownloadServiceConnection(DownloadManager manager) {
    this.manager = manager;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    this.manager.downloadService = com.draredor.serivce.DownloadControlStub.asInterface(binder);

    try {
      // The callback is registered before sendStatus is called. A RemoteException from either call
      // is only printed, and downloadService stays set.
      this.manager.downloadService.register(this.manager.downloadCallback);
      this.manager.downloadService.sendStatus();
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    Log.d("DownloadManager", "onServiceConnected");
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    Log.d("DownloadManager", "onServiceDisconnected");
  }
}
