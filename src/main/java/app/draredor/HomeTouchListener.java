/*
 * Exit button for p012. It shows a pressed background on touch down. On release it finishes the
 * activity, builds an intent for p000 with FLAG_ACTIVITY_CLEAR_TOP and applies a slide transition.
 */
package app.draredor;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

class HomeTouchListener implements View.OnTouchListener
{
    final p012 activity;
    
    HomeTouchListener( p012 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch( View v, MotionEvent event )
    {
        if((event.getAction() & MotionEvent.ACTION_MASK)==MotionEvent.ACTION_DOWN) 
            activity.exitButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k000_001));
        else if((event.getAction() & MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP) 
        {
            activity.finish();
            
            Intent intent = new Intent();
        	intent.setClass(activity, p000.class);  
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	// Called after finish(), so the slide animation applies to this activity's closing.
        	activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        
        // Returning false leaves the touch unconsumed.
        return false;
    }
}
