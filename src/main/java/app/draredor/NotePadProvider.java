/*
 * Serves the notes table as a ContentProvider. Each call gets a database from NotePadDbHelper and
 * passes the caller's selection, arguments and values straight to SQLite. After each write it
 * notifies observers of the URI, and the cursor returned by query is registered on that URI, so it
 * sees those changes.
 */
package app.draredor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Notes rows (title, note, created, modified) of note_pad.db under authority
 * com.mb.wx.provider.NotePad. The rows are written by an outside tool through insert/update;
 * p000 reads them and shares the last query's cursor through the static field.
 */
public class NotePadProvider extends ContentProvider {
	static Cursor cursor;
	private NotePadDbHelper helper;

	@Override
	public boolean onCreate() {
		helper = new NotePadDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No grouping or having. A null projection therefore returns every column.
		Cursor c = helper.getReadableDatabase().query("notes", projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.com.mb.wx.note";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Works on a copy, so the timestamp defaults are never added to the caller's values.
		ContentValues row = new ContentValues(values);
		// One clock reading is used for both fields. A caller that gives only a title gets created
		// equal to modified; a caller that gives its own created keeps it.
		long now = System.currentTimeMillis();
		if (!row.containsKey("created")) row.put("created", now);
		if (!row.containsKey("modified")) row.put("modified", now);
		long id = helper.getWritableDatabase().insert("notes", null, row);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete("notes", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update("notes", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
