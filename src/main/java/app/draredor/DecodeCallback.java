/*
 * When the player reports a finished part, calls p010.playOffset. The part number is ignored, and
 * an IOException is only printed.
 */
package app.draredor;

import java.io.IOException;

class DecodeCallback implements com.teltanix.libmad.PlaybackListener
{
    final p010 activity;
    
    DecodeCallback( p010 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onFinished(int part )
    {
        try
        {
            activity.playOffset();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
    }
}
