/*
 * Brackets a p012 sync with UI messages 4 and 3. It calls initData when p012.startState is above
 * 1, and connectAndQuery otherwise. Afterwards it resets startState to 0.
 */
package app.draredor;

import android.util.Log;

class SyncTask
        implements Runnable
{

    public void run()
    {
        syncActivity.uiHandler.sendMessage(syncActivity.uiHandler.obtainMessage(4));
        if(p012.startState > 1)
        {
            syncActivity.initData();
        } else
        {
            syncActivity.connectAndQuery();
        }
        syncActivity.uiHandler.sendMessage(syncActivity.uiHandler.obtainMessage(3));
        p012.startState = 0;
        Log.d("mb", "sql exit");
    }

    SyncTask(p012 activity)
    {
        syncActivity = activity;
    }

    final p012 syncActivity;
}
