/*
 * Connects p012 to the download service. On connect it wraps the binder as the control interface,
 * registers p012's downloadCallback so status updates arrive, and logs. On disconnect it only
 * logs.
 */
package app.draredor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class ServiceConn implements ServiceConnection 
{
    final p012 activity;
    
    ServiceConn( p012 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onServiceConnected( ComponentName name, IBinder service ) 
    {
        activity.downloadService = com.draredor.serivce.DownloadControlStub.asInterface( service );
        
        try
        {
        	// register is a remote call; a RemoteException is printed and leaves the callback
        	// unregistered.
        	activity.downloadService.register( activity.downloadCallback );
            activity.logMessage( "p012", "registerCallback" );
        }
        catch( RemoteException e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected( ComponentName name )
    {
    	activity.logMessage( "p012", "onServiceDisconnected" );
    }
}
