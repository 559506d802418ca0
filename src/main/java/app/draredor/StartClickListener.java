/*
 * Starts a SyncTask thread for p012. The static startState goes from 0 to 1, so later clicks do
 * nothing while it stays 1.
 */
package app.draredor;

import android.view.View;

class StartClickListener implements View.OnClickListener
{
    final p012 activity;
    
    StartClickListener( p012 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        if( p012.startState == 0 )
        {
    		p012.startState = 1;
            activity.loaderThread = new Thread( new SyncTask( activity ) );
    		activity.loaderThread.start();
        }
    }
}
