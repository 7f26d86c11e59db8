/*
 * Keeps a short history of distinct strings in one SQLite table whose auto-increment id records
 * insertion order. addString inserts a string, ignoring repeats, then trims the oldest row once
 * more than five remain. getAllStrings lists the entries newest first, and getString and
 * deleteString look up or remove single rows. Raising the database version drops the table and
 * rebuilds it empty.
 */
package edu.gallavan.ceris.soil_explorer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper
{

	// Database Version
	private static final int DATABASE_VERSION = 1;
	// Database Name
	private static final String DATABASE_NAME = "ExternalConfigStringDb";
	// ResourceConfig table name
	private static final String TABLE_CONFIG = "configString";

	// ResourceConfig Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_STRINGNAME = "stringName";

	private static final String[] COLUMNS =
	{ KEY_ID, KEY_STRINGNAME };

	public SQLiteHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

		String CREATE_CONFIG_TABLE = "CREATE TABLE " + TABLE_CONFIG + " ( " + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_STRINGNAME + " TEXT UNIQUE);";

		db.execSQL(CREATE_CONFIG_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any stored strings are discarded on upgrade, not migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIG);

		this.onCreate(db);
	}

	public void addString(String str)
	{

		SQLiteDatabase db = this.getWritableDatabase();

		// Because stringName is UNIQUE, re-adding an existing string changes nothing and keeps its
		// old id, so it does not move to the newest position.
		String INSERT_CONFIG_STRING = "INSERT OR IGNORE INTO " + TABLE_CONFIG + "(" + KEY_STRINGNAME + ") VALUES(?);";

		db.execSQL(INSERT_CONFIG_STRING, new Object[]
		{ str });
		
		// keep only the most recent entries by dropping the oldest one
		List<String> allStrings = getAllStrings();
		// Only the single lowest id is removed, which is enough because each call adds at most one
		// row; for example, a sixth distinct string gives six rows, and the first one inserted is
		// deleted, leaving five.
		if(allStrings!=null && allStrings.size()>5){
			db.execSQL("delete from  " + TABLE_CONFIG + " where " + KEY_ID + "=(SELECT " + KEY_ID + " FROM "
					+ TABLE_CONFIG + " ORDER BY " + KEY_ID + " LIMIT 1);");
		}

		db.close();
	}

	public String getString(int id)
	{

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_CONFIG, // a. table
				COLUMNS, // b. column names
				" id = ?", // c. selections
				new String[]
				{ String.valueOf(id) }, // d. selections args
				null, // e. group by
				null, // f. having
				null, // g. order by
				null); // h. limit

		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		// Index 1 is stringName given the COLUMNS order; the id must match a row for the cursor to
		// be positioned on data.
		String str = cursor.getString(1);
		cursor.close();
		return str;
	}

	public List<String> getAllStrings()
	{

		List<String> allString = new LinkedList<String>();

		// Sorting by id descending puts the most recently inserted string first; column 1 is
		// stringName in the table's column order.
		String query = "SELECT  * FROM " + TABLE_CONFIG +" Order by id desc";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst())
		{
			do
			{
				String s = cursor.getString(1);
				allString.add(s);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return allString;
	}

	public void deleteString(String stringName){
		
		SQLiteDatabase db =this.getWritableDatabase();

		// Removes the row whose text matches exactly; a string not in the table deletes nothing.
		db.delete(TABLE_CONFIG, 
				KEY_STRINGNAME + " = ?", // selection
				new String[]
				{stringName });
		
		db.close();
	}
}
