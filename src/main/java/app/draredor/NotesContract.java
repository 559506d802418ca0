package app.draredor;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds the notes content URI and inherits the _ID and _COUNT column names from BaseColumns.
 */
public final class NotesContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.mb.wx.provider.NotePad/notes");
}
