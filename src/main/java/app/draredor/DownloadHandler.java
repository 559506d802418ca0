/*
 * Keeps the download list in step with its ListView on the handler's thread. Message 0 only
 * refreshes the adapter. Message 1 records the progress value in arg1 for the file name in obj.
 * Message 2 passes the name to the download service as pending and drops its row from fileList.
 * Every change is followed by notifyDataSetChanged so the view shows it.
 */
package app.draredor;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

class DownloadHandler extends Handler {
    final DownloadManager manager;

    DownloadHandler(DownloadManager manager) {
        this.manager = manager;
    }

    /**
     * Scratch flag for the search in message 1, reset before each search.
     */
    boolean found = false;
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ((BaseAdapter) manager.listView.getAdapter()).notifyDataSetChanged();
                Log.d("DownloadManager", "invalidate");
                break;
            case 1:
                String fileName = (String) msg.obj;
                int seek = msg.arg1;
                // A name that has an entry in actions, as a row marked for removal does, gets no
                // progress update, so a late progress message does not add the row back.
                if (!manager.actions.containsKey(fileName)) {
                    found = false;
                    for (int i = 0; i < manager.fileList.size(); i++) {
                        Map<String, Object> item = manager.fileList.get(i);
                        if (item.get("fileName").equals(fileName)) {
                            item.put("seek", seek);
                            found = true;
                            break;
                        }
                    }
                    // A name not yet in fileList, such as a file's first progress report, is added
                    // as a new row.
                    if (!found) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("fileName", fileName);
                        item.put("seek", seek);
                        manager.fileList.add(item);
                    }
                }
                ((BaseAdapter) manager.listView.getAdapter()).notifyDataSetChanged();
                break;
            case 2:
                String name = (String) msg.obj;
                try {
                    manager.downloadService.addPending(name);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < manager.fileList.size(); i++) {
                    Map<String, Object> item = manager.fileList.get(i);
                    if (item.get("fileName").equals(name)) {
                        manager.fileList.remove(i);
                        break;
                    }
                }
                ((BaseAdapter) manager.listView.getAdapter()).notifyDataSetChanged();
                break;
        }
    }
}
