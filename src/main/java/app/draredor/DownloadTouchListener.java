/*
 * Handles touches for the DownloadManager screen. Touch-down swaps the manager's exitButton
 * background, and touch-up finishes the manager activity.
 */
package app.draredor;

import android.view.MotionEvent;
import android.view.View;

class DownloadTouchListener
        implements android.view.View.OnTouchListener
{

    public boolean onTouch(View view, MotionEvent event)
    {
        // Returning false never consumes the touch.
        if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
        {
            downloadManager.exitButton.setBackgroundDrawable(downloadManager.getResources().getDrawable(R.drawable.k000_001));
        } else
        if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
        {
            downloadManager.finish();
            return false;
        }
        return false;
    }

    DownloadTouchListener(DownloadManager manager)
    {
        downloadManager = manager;
    }

    final DownloadManager downloadManager;
}
