/*
 * Opens the "note_pad.db" SQLite file at schema version 2 and creates its notes table. Any version
 * upgrade drops the table and recreates it, discarding all stored notes.
 */
package app.draredor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class NotePadDbHelper extends SQLiteOpenHelper{
    NotePadDbHelper(Context context){
        super(context,"note_pad.db",null,2);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY,title TEXT,note TEXT,created INTEGER,modified INTEGER);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("DROP TABLE IF EXISTS notes");
        onCreate(db);
    }
}
