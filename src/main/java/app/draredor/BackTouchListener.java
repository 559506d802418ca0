/*
 * Gives p009's exit button a pressed background on touch down, and on release finishes the
 * activity with a slide transition.
 */
package app.draredor;

import android.view.MotionEvent;
import android.view.View;

class BackTouchListener implements View.OnTouchListener
{
    final p009 activity;
    
    BackTouchListener( p009 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch( View v, MotionEvent event )
    {
        // ACTION_MASK drops the pointer-index bits, so only the action code is compared.
        if((event.getAction() & MotionEvent.ACTION_MASK)==MotionEvent.ACTION_DOWN) 
            activity.exitButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k000_001));           
        else if((event.getAction() & MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP) 
        {
            activity.finish();        
            activity.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        }
        
        // Returning false leaves the touch unconsumed.
        return false;
    }
}
