/*
 * Logs each long press in DownloadManager's list and returns true, which marks the long click
 * consumed so no item click follows it.
 */
package app.draredor;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final DownloadManager manager;
    
    ItemLongClickListener( DownloadManager manager )
    {
        this.manager = manager;
    }
    
    @Override
    public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
    {
    	Log.d( "DownloadManager", "onItemLongClick" );
        return true;
    }

}
