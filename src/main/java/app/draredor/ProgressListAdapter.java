/*
 * Extends SimpleAdapter for p012's list. Each row is looked up through syncActivity.listView, and
 * its "src" value is turned into a file name. If itemStates holds a status for that name, the row
 * shows a tall progress bar; otherwise the bar is hidden and the row is highlighted when it is the
 * selected position. The prepared view is then handed to SimpleAdapter, which binds the from/to
 * data onto it.
 */
package app.draredor;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ProgressListAdapter extends SimpleAdapter {

    /**
     * Supplies the list view, the per-file states, the selected position and the screen size used
     * by every row.
     */
    final p012 syncActivity;

    public ProgressListAdapter(p012 syncActivity, Context context, List<? extends Map<String, ?>> data,
                               int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.syncActivity = syncActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        try {
            if (convertView == null) {
                // The list3 layout is inflated only when nothing is recycled. Recycled views keep
                // their earlier state, which is why both branches below reset visibility and
                // colors.
                view = LayoutInflater.from(syncActivity.getApplicationContext()).inflate(R.layout.list3, null);
            }

            TextView nameTextView = (TextView) view.findViewById(R.id.listitem_name);
            // Text size scales with screen height: a height of 800 gives 800 * 31 / 480 = 51 px.
            nameTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, syncActivity.getWindowManager().getDefaultDisplay().getHeight() * 31 / 480);

            ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);

            // The row map is read back through the list view rather than from this adapter's data.
            final Map<?, ?> map = (Map<?, ?>) syncActivity.listView.getItemAtPosition(position);
            final String fileName = syncActivity.getFileName((String) map.get("src"));

            if (syncActivity.itemStates.containsKey(fileName)) {
                // The bar spans the full width and scales with height: 800 * 42 / 480 = 70 px.
                bar.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        syncActivity.getWindowManager().getDefaultDisplay().getHeight() * 42 / 480));
                bar.setVisibility(View.VISIBLE);
                int status = (Integer) syncActivity.itemStates.get(fileName);
                // Status 202 is drawn as a full bar.
                if (status == 202) {
                    bar.setMax(100);
                    bar.setProgress(100);
                } else {
                    bar.setIndeterminate(false);
                    bar.setMax(100);
                    // Any other status is used directly as a percent of 100.
                    bar.setProgress((Integer) syncActivity.itemStates.get(fileName));
                }

                nameTextView.setTextColor(Color.BLACK);
                nameTextView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                bar.setVisibility(View.INVISIBLE);

                // The selection highlight applies only to rows without a progress state.
                if (syncActivity.selectedPosition == position) {
                    nameTextView.setTextColor(Color.WHITE);
                    nameTextView.setBackgroundColor(Color.BLUE);
                } else {
                    nameTextView.setTextColor(Color.BLACK);
                    nameTextView.setBackgroundColor(Color.TRANSPARENT);
                }
                bar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Any failure is only logged, and the row is still returned through super.getView.
            Log.e("listAdapter", "getView() fail....");
            e.printStackTrace();
        }

        // Because view is non-null here, SimpleAdapter reuses it and binds the row's values into
        // it.
        return super.getView(position, view, parent);
    }

}
