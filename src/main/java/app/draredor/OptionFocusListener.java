package app.draredor;

import android.view.View;

/**
 * When a cell gains focus, its index is recorded and playItem is called.
 */
class OptionFocusListener implements View.OnFocusChangeListener
{
    final p009 activity;
    
    OptionFocusListener( p009 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if(hasFocus)
        {
            for(int i=0;i<activity.cellCount;i++)
            {
                // No break here, so every cell is compared.
                if(activity.cellViews[i] == v)
                {
                    activity.index = i;
                    activity.playItem();
                }
            }
        }
    }
}
