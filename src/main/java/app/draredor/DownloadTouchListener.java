package app.draredor;

import android.view.MotionEvent;
import android.view.View;

class DownloadTouchListener
        implements android.view.View.OnTouchListener
{

    public boolean onTouch(View view, MotionEvent event)
    {
        // Masking with 0xff gives the action code, where 0 is ACTION_DOWN and 1 is ACTION_UP.
        // Returning false never consumes the touch.
        if((event.getAction() & 0xff) == 0)
        {
            downloadManager.exitButton.setBackgroundDrawable(downloadManager.getResources().getDrawable(R.drawable.k000_001));
        } else
        if((event.getAction() & 0xff) == 1)
        {
            downloadManager.finish();
            return false;
        }
        return false;
    }

    DownloadTouchListener(DownloadManager manager)
    {
        super();
        downloadManager = manager;
    }

    final DownloadManager downloadManager;
}
