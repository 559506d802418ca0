/*
 * Each click calls p010.playQueue, the same call PixelScanner makes once a glyph is fully drawn.
 */
package app.draredor;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener
{
    final p010 activity;
    
    RefreshClickListener2( p010 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.playQueue();
    }
}
