/*
 * Shows a pressed background on the WordDialog's exit button at touch down and dismisses the
 * dialog on release. WordDialog.dismiss also calls AnimationArchive.instance.release and clears
 * imageView1's background.
 */
package app.draredor;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener
{
    final WordDialog dialog;
    
    DismissTouchListener( WordDialog dialog )
    {
        this.dialog = dialog;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if( ( event.getAction() & MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_DOWN )
            dialog.exitButton.setBackgroundDrawable( dialog.context.getResources().getDrawable( R.drawable.k000_001 ) );
        else if( ( event.getAction() & MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_UP )
            dialog.dismiss();
        
        // Returning false leaves the touch unconsumed.
        return false;
    }
    
}
