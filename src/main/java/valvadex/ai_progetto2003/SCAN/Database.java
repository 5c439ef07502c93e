/*
 * Wraps a SQLite file holding one table of saved scans. Callers must call open before insert or
 * fetchProducts, because db is only set there, and close afterwards, which closes the helper's
 * connection.
 */
package valvadex.ai_progetto2003.SCAN;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Saved scans: one table with the scan text and its "d/m/yyyy h:m:s" date and time.
 */
public class Database {

	private static final String DB_NAME = "scans.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "scans";

	private DbHelper helper;
	private SQLiteDatabase db;

	public Database(Context context) {
		// Building the helper does not touch the file; it is created or opened on the first
		// getWritableDatabase call in open.
		helper = new DbHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void insert(String text, String details) {
		ContentValues values = new ContentValues();
		values.put("text", text);
		values.put("details", details);
		db.insert(TABLE, null, values);
	}

	/**
	 * All saved scans, the newest first.
	 */
	public Cursor fetchProducts() {
		// Sorting by the autoincrement _id descending returns rows in reverse insertion order, so
		// the latest insert comes first.
		return db.query(TABLE, new String[] {"_id", "text", "details"}, null, null, null, null, "_id DESC");
	}

	public void close() {
		helper.close();
	}

	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, details TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
