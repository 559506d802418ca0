/*
 * On every touch of the dialog's content view, copies the word the view reports as selected into
 * wordView.
 */
package app.draredor;

import android.view.MotionEvent;
import android.view.View;

class ContentTouchListener implements View.OnTouchListener
{
    final WordDialog dialog;
    
    ContentTouchListener( WordDialog dialog )
    {
        this.dialog = dialog;
    }
    
    @Override
    public boolean onTouch( View v, MotionEvent event )
    {
        String word = dialog.contentView.getSelectedWord();
        
        dialog.wordView.setText( word );
        
        // Returning false lets the content view handle the touch as well.
        return false;
    }
}
