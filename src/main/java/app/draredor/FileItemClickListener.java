/*
 * Marks a tapped download row for removal. It reads the file name from the row's text view and
 * records it in actions so that later progress messages skip it. It then sends message 2 with the
 * name to the manager's handler.
 */
package app.draredor;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class FileItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadManager manager;

    FileItemClickListener(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("DownloadManager", "OnItemClickListener");
        TextView fileNameTextView = (TextView) view
                .findViewById(R.id.fileNameTextView);
        String name = (String) fileNameTextView.getText();
        manager.actions.put(name, "removeFile");

        Message msg = manager.handler.obtainMessage(2, 0, 0);
        msg.obj = name;

        manager.handler.sendMessage(msg);
    }
}
