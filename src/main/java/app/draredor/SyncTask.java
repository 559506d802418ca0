package app.draredor;

import android.util.Log;

class SyncTask
        implements Runnable
{

    /**
     * Messages 4 and 3 go to uiHandler before and after the work. startState is reset to 0 after
     * either branch runs.
     */
    public void run()
    {
        syncActivity.uiHandler.sendMessage(syncActivity.uiHandler.obtainMessage(4));
        // A startState above 1 selects initData; otherwise the task connects and queries.
        if(TextbookActivity.startState > 1)
        {
            syncActivity.initData();
        } else
        {
            syncActivity.connectAndQuery();
        }
        syncActivity.uiHandler.sendMessage(syncActivity.uiHandler.obtainMessage(3));
        TextbookActivity.startState = 0;
        Log.d("mb", "sql exit");
    }

    SyncTask(TextbookActivity activity)
    {
        super();
        syncActivity = activity;
    }

    final TextbookActivity syncActivity;
}
