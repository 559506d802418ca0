/*
 * Replays the dialog's ids: copies AnimationArchive's pendingIds into a new frameIds list and
 * calls playNext, as WordDialog.onCreate does. An IOException is only printed.
 */
package app.draredor;

import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

class RetryClickListener implements View.OnClickListener
{
    final WordDialog dialog;
    
    RetryClickListener( WordDialog dialog )
    {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        try
        {
            AnimationArchive.instance.frameIds = new ArrayList<Integer>( AnimationArchive.instance.pendingIds );
            AnimationArchive.instance.playNext();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
    }
}
