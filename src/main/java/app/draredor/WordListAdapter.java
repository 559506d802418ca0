/*
 * Draws each row of p002's list. It scales the text to the screen width and colours the selected
 * row by p002's ready flag, and SimpleAdapter then binds the row's data.
 */
package app.draredor;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class WordListAdapter extends SimpleAdapter {
    public WordListAdapter(p002 activity, Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.activity = activity;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if( convertView==null )
        {
            LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
            // A row is inflated from list1 only when no view is recycled. The same view is then
            // passed to SimpleAdapter.getView, which reuses it.
            convertView = inflater.inflate(R.layout.list1, null);
        }

        TextView tv = (TextView)convertView.findViewById(R.id.listitem_name);

        // Text size is 28 px per 640 px of screen width, using integer division, so a 1080 px
        // screen gives 47 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenWidth * 28 / 640);

        // The selected row is white on blue once ready and black on light grey while not ready.
        // Every other row is reset to black on transparent, because a recycled view keeps the
        // colours it had before.
        if(activity.selectedPosition == position) {
            if (p002.ready) {
                tv.setBackgroundColor(Color.BLUE);
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackgroundColor(0xFFC0C0C0);
                tv.setTextColor(Color.BLACK);
            }
        } else {
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.TRANSPARENT);
        }
        
        return super.getView(position, convertView, parent);
    }

	final p002 activity;
}
