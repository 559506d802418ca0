package app.draredor;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

class StopClickListener2
        implements android.view.View.OnClickListener
{

    /**
     * Every row whose stop button is the clicked view gets its file name marked "removeFile" in
     * actions. That name is then sent to the handler as message 2.
     */
    public void onClick(View view)
    {
        for(int i = 0; i < adapter.itemViews.size(); i++)
        {
            ImageButton stopButton = (ImageButton)((View)adapter.itemViews.get(i)).findViewById(R.id.stopImageButton);
            if(stopButton == view)
            {
                // The displayed file name is the key, so it must match the "fileName" that
                // DownloadListAdapter wrote.
                String fileName = (String)((TextView)((View)adapter.itemViews.get(i)).findViewById(R.id.fileNameTextView)).getText();
                adapter.downloadManager.actions.put(fileName, "removeFile");
                adapter.downloadManager.handler.sendMessage(adapter.downloadManager.handler.obtainMessage(2, 0, 0, fileName));
                Log.d("DownloadManager", "点击------->" + fileName);
            }
        }

    }

    StopClickListener2(DownloadListAdapter listAdapter)
    {
        adapter = listAdapter;
    }

    final DownloadListAdapter adapter;
}
