/*
 * Stores dictionary entries in an SQLite database, one row per word with pronunciation, voice,
 * meaning and examples, plus a table of error words. Lookups put the quoted word into a WHERE
 * clause and read the first matching row. Both tables are created in onCreate and again by hasWord
 * and insertErrorWord, so those calls work even if a table is missing.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldedor.WordInfo;

public class DictionaryDatabase extends SQLiteOpenHelper
{
	private SQLiteDatabase db;	
	/**
	 * Read once, in the constructor, as the prefix of the database file name, so changing it
	 * affects only instances built afterwards.
	 */
	public static String dbPrefix = null;
	public DictionaryDatabase(Context context)
	{
		// Schema version 2; onUpgrade does nothing, so raising this number leaves existing tables
		// unchanged.
		super(context,  dbPrefix + "enDict.db", null, 2);

	}

	public SQLiteDatabase getDatabase()
	{
		return this.getWritableDatabase();

	}
	
	public void insertErrorWord(ContentValues cv)
	{
		db=this.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS ERROR_WORD(_id integer PRIMARY KEY,word TEXT);";
		db.execSQL(sql);
		
		 db.insert("ERROR_WORD", null, cv);
	}
	
	public boolean hasWord(String tbname, String word)
	{
		db=this.getReadableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS word_table(word TEXT PRIMARY KEY,pron TEXT,voice TEXT,mean TEXT,examples TEXT);";
		db.execSQL(sql);
		
		 sql = "CREATE TABLE IF NOT EXISTS ERROR_WORD(_id integer PRIMARY KEY,word TEXT);";
		db.execSQL(sql);
		// Doubles single quotes so the quoted literal still matches the stored text; for example
		// it's becomes it''s.
		word = word.replace("'", "''");
		Cursor cursor = db.query(tbname, null, "word='"+word+"'", null, null, null, null);
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}
	
	public WordInfo findWord(String tbname, String word)
	{
		
		db=this.getReadableDatabase();
		word = word.replace("'", "''");
		Cursor cursor = db.query(tbname, null, "word='"+word+"'", null, null, null, null);
		try {
			if(cursor.moveToFirst())
			{
				// Columns are read by position, so the table must list word, pron, voice, mean and
				// examples in that order, as word_table does.
				String word1 = cursor.getString(0);
				String pron = cursor.getString(1);
				String voice = cursor.getString(2);
				String mean = cursor.getString(3);
				String examples = cursor.getString(4);
				return new WordInfo(word1, pron,voice, mean, examples);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		String sql = "CREATE TABLE IF NOT EXISTS word_table(word TEXT PRIMARY KEY,pron TEXT,voice TEXT,mean TEXT,examples TEXT);";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS ERROR_WORD(_id integer PRIMARY KEY,word TEXT);";
		db.execSQL(sql);
	}

	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}
	public void close()
	{
		// Closes only the handle saved by the most recent method that opened the database; it
		// stays null until one of them has run.
		if(db!=null)
			db.close();
	}
	
}
