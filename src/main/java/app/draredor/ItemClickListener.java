/*
 * Finds which of p009's cellViews was clicked. If the dictionary file exists, it records the
 * index, sets p010.character from that sprite's path and opens p010; otherwise it asks p000 to
 * load the dictionary.
 */
package app.draredor;

import android.content.Intent;
import android.view.View;

class ItemClickListener implements View.OnClickListener
{
    final p009 activity;
    
    ItemClickListener( p009 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick( View v )
    {
        // A linear search by identity over cellCount views; a view that is not in the array does
        // nothing.
        for( int i = 0; i < activity.cellCount; i++ )
        {
            if(activity.cellViews[i] == v)
            {
                if(p000.xinhuaDictFile.exists())
                {
                    activity.index = i;
                    // Takes the first character of the path, so "abc.png" gives "a". An empty path
                    // throws here.
                    p010.character = AnimationArchive.instance.sprites.get(activity.index).path.substring(0, 1); 
                    
                    Intent intent = new Intent();
                    intent.setClass(activity, p010.class);  
                    // CLEAR_TOP means that if p010 is already in the task, the activities above it
                    // are removed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
                    activity.startActivity(intent);    
                    activity.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                }
                else
                    p000.loadXinhuaDict(activity);               
                
                // Stops at the first match.
                break;
            }
        }
    }
}
