/*
 * Stores the clicked position as p010's labelIndex, redraws the list and shows the heading that
 * belongs to that position.
 */
package app.draredor;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemClickListener 
{
    final p010 activity;
    
    ItemSelectListener( p010 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {           
        activity.labelIndex = position;
        activity.adapter.notifyDataSetChanged();
        // headings is offset by one, so position 0 shows headings[1], and the last position needs
        // headings to hold one more entry than the list.
        activity.detailView.setText(activity.headings[activity.labelIndex+1]);
    }   
}
