/*
 * Lists downloads from DownloadFileService. onCreate builds the list and its listeners, then binds
 * the service with the external storage path as "sdpath". The connection object, the handler and
 * the callback all receive this activity. onDestroy undoes the binding in reverse order: first the
 * callback, then the binding itself.
 */
package app.draredor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;

import com.draredor.serivce.DownloadCallback;
import com.draredor.serivce.DownloadControlStub;
import com.draredor.serivce.DownloadFileService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download manager, opened from the download notification: one row per file the service reports,
 * with its progress or state.
 */
public class DownloadManager extends Activity {
	ListView listView;
	View exitButton;
	Handler handler = new DownloadHandler(this);
	DownloadControlStub downloadService;
	/**
	 * The single callback instance is kept in a final field, so the object later passed to
	 * unregister is the same one the service knows.
	 */
	final DownloadCallback downloadCallback = new ProgressForwarder(this);
	List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
	// Files the user cancelled, keyed by name: their late progress messages add no row.
	Map actions = new HashMap();
	private ServiceConnection serviceConnection = new DownloadServiceConnection(this);

	Drawable getFileIcon(String fileName) {
		return getResources().getDrawable(R.drawable.ic_launcher);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manager);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new DownloadListAdapter(this));
		listView.setOnItemClickListener(new FileItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		exitButton = findViewById(R.id.imageButton_exit);
		exitButton.setOnTouchListener(new DownloadTouchListener(this));

		Intent intent = new Intent(this, DownloadFileService.class);
		// The storage directory becomes a string by concatenation with "".
		intent.putExtra("sdpath", Environment.getExternalStorageDirectory() + "");
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// downloadService may still be null if no binder was stored, so unregister is skipped. The
		// callback is removed before unbinding so that the service no longer reports to a
		// destroyed activity.
		if (downloadService != null) {
			try {
				downloadService.unregister(downloadCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(serviceConnection);
		super.onDestroy();
	}
}
