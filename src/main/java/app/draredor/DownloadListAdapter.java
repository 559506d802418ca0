/*
 * Builds one row per entry in DownloadManager.fileList, inflating a fresh download_manager_list
 * layout for each call. Each row shows a type icon and the file name, and turns the entry's "seek"
 * value into a progress bar, a percent text or a fixed status text. Vertical margins are scaled
 * from the screen density. Every row's stop button shares one StopClickListener2, which finds its
 * row by scanning itemViews, so itemViews must hold the views of the current pass.
 */
package app.draredor;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from downloadManager.fileList maps with "fileName" and "seek". Views are kept in
 * itemViews so StopClickListener2 can map a button back to its row.
 */
class DownloadListAdapter extends BaseAdapter {
    List itemList;
    List downloadItems;
    StopClickListener2 stopClickListener;
    List itemViews;
    final DownloadManager downloadManager;

    public int getCount()
    {
        // The row count follows fileList directly, so it changes as soon as entries are added to
        // or removed from that list.
        return downloadManager.fileList.size();
    }

    public Object getItem(int position)
    {
        // Returns the position itself, boxed as an Integer, not the fileList map.
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        // The passed-in recycled view is ignored and a new row is inflated every time, so each
        // view added to itemViews is a distinct object.
        view = LayoutInflater.from(downloadManager.getApplicationContext()).inflate(R.layout.download_manager_list, null);
        DisplayMetrics metrics = new DisplayMetrics();
        downloadManager.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The name is read with toString, so a missing "fileName" value throws here.
        String fileName = downloadManager.fileList.get(position).get("fileName").toString();
        ImageView iconView = (ImageView)view.findViewById(R.id.fileTypeIconImageView);
        iconView.setImageDrawable(downloadManager.getFileIcon(fileName));
        TextView nameView = (TextView)view.findViewById(R.id.fileNameTextView);
        nameView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20F);
        nameView.setText(fileName);
        TextView progressView = (TextView)view.findViewById(R.id.progressTextView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)progressView.getLayoutParams();
        // With density 1.5 this is (int)3.5 + (int)10 - 2 = 11 px. With density 1.0 it is 2 + 0 -
        // 2 = 0.
        layoutParams.topMargin = (int)(2.0F * metrics.density + 0.5F) + (int)(20F * (metrics.density - 1.0F)) - 2;
        TextView toastView = (TextView)view.findViewById(R.id.downloadToastTextView);
        layoutParams = (RelativeLayout.LayoutParams)toastView.getLayoutParams();
        layoutParams.topMargin = (int)(2.0F * metrics.density + 0.5F) + (int)(20F * (metrics.density - 1.0F)) - 2;
        ImageButton stopButton = (ImageButton)view.findViewById(R.id.stopImageButton);
        stopButton.setOnClickListener(stopClickListener);
        // Not focusable, so the button does not take focus away from the list row and row clicks
        // still reach the list.
        stopButton.setFocusable(false);
        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.downloadFileProgressBar);
        layoutParams = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
        // Same formula as the text margins but without the -2, so density 1.5 gives 13 px.
        layoutParams.topMargin = (int)(2.0F * metrics.density + 0.5F) + (int)(20F * (metrics.density - 1.0F));
        // A "seek" of 203, 202 or 204 selects a fixed state; 201 (started) shows as 0%. Any other
        // value is shown as a percent out of 100.
        int seek = (Integer)downloadManager.fileList.get(position).get("seek");
        // 201 becomes 0 and falls through to the final branch, which shows an empty bar and "0%".
        if(seek == 201) seek = 0;
        if(seek == 203)
        {
            progressBar.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            // Only state 203 removes the stop button from the layout entirely.
            stopButton.setVisibility(View.GONE);
            toastView.setText("\u4E0B\u8F7D\u5B8C\u6210");
        } else
        if(seek == 202)
        {
            // State 202 shows a running indeterminate bar with a fixed text instead of a percent.
            progressBar.setIndeterminate(true);
            progressView.setText("\u6B63\u5728\u89E3\u538B....");
            toastView.setVisibility(View.GONE);
        } else
        if(seek == 204)
        {
            progressBar.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            // Unlike 203, state 204 leaves the stop button visible.
            toastView.setText("\u4E0B\u8F7D\u5931\u8D25");
        } else
        {
            // For example, seek 45 sets the bar to 45 of 100 and shows "45%".
            progressBar.setMax(100);
            progressBar.setProgress(seek);
            progressView.setText(seek + "%");
            toastView.setVisibility(View.GONE);
        }
        if(position == 0)
        {
            // Row 0 starts a fresh pass, so views from the previous pass are dropped before the
            // new ones are added.
            itemViews.clear();
        }
        itemViews.add(view);
        return view;
    }

    public DownloadListAdapter(DownloadManager manager)
    {
        itemList = new ArrayList();
        downloadItems = new ArrayList();
        // A single listener serves every row and tells rows apart through itemViews.
        stopClickListener = new StopClickListener2(this);
        itemViews = new ArrayList();
        downloadManager = manager;
    }
}
