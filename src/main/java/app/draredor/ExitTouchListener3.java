/*
 * Exit button for p010. It shows a pressed background on touch down. On release it releases the
 * shared player, detaches its listener, reopens the file selected in p000 and finishes with a
 * slide transition.
 */
package app.draredor;

import android.view.MotionEvent;
import android.view.View;

class ExitTouchListener3 implements View.OnTouchListener
{
    final p010 activity;
    
    ExitTouchListener3( p010 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if((event.getAction() & MotionEvent.ACTION_MASK)==MotionEvent.ACTION_DOWN) 
            activity.bt_exit.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k000_001));
        else if((event.getAction() & MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP) 
        {
            AnimationArchive.player.release();
            // The listener is detached before openFile, so the reopened file reports to no
            // listener.
            AnimationArchive.player.setListener(null);
            AnimationArchive.player.openFile(p000.selectedFile.getAbsolutePath());
            activity.finish();
            activity.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        }
        return false;
    }
}
