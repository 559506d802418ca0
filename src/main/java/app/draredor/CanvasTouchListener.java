/*
 * Maps each touch on p010's drawView into bitmap coordinates, stores the nearest cell in current
 * and redraws the strokes. When dirty is set and isEmpty() returns true, it clears dirty and plays
 * yesSounds[0].
 */
package app.draredor;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

class CanvasTouchListener implements View.OnTouchListener
{
    final p010 activity;
    
    CanvasTouchListener( p010 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The touch is made relative to the view's top-left corner, and the view's size is passed
        // so toBitmapPoint can scale it.
        Point p = activity.toBitmapPoint(
        activity.drawView.getWidth(),
        activity.drawView.getHeight(),
        event.getX()-activity.drawView.getLeft(),
        event.getY()-activity.drawView.getTop()
        );
        
        switch( event.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Down, move and up are handled alike, so current follows the finger through the
                // whole gesture.
                activity.current = activity.findNearestCell( p, 3, 5 );
                
                activity.renderStrokes();
                
                if( activity.dirty == true )
                {
                    if( activity.isEmpty() )
                    {
                        // dirty is cleared before the sound plays, so the sound plays once until
                        // dirty is set again.
                        activity.dirty = false;
                        AnimationArchive.instance.playSound( activity, AnimationArchive.instance.yesSounds[0], activity );
                    }
                }
                
                break;
                
            default:
                break;
        }
        
        // Returning true consumes the down event, so the later move and up events keep arriving.
        return true;
    }
}
