/*
 * Maps a local phone number to a server-side number in a single two-column SQLite table keyed by
 * the local number. open() must run first; it fills a static connection that all instances share.
 * createEntery writes a pair and getServerNumber looks one up.
 */
package com.app.wheresmyfriend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SavingServerNumber {
	public static final String Notify_localnumer = "localnumer";
	public static final String Notify_servernumer = "servernumber";
	
	public static final String DATABASE_NAME = "SavingServerNumber";
	public static final String DATABASE_TABLE2 = "SavingServerNumberfriendlocation";
	public static final int DATABASE_VERSION = 1;
	private final Context ourcontext;
	private SHHelper ourHelper;
	private static SQLiteDatabase ourdatabase;
	private static class SHHelper extends SQLiteOpenHelper{

		public SHHelper(Context context) {
			super(context, DATABASE_NAME,null,DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("CREATE TABLE "+DATABASE_TABLE2+
					" (" + Notify_localnumer+ " VARCHAR2(20) PRIMARY KEY , "+ Notify_servernumer+ " VARCHAR2(20)); ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("Drop table if exists "+DATABASE_TABLE2);
			onCreate(db);
		}
		
	}
	
    public SavingServerNumber (Context c){
		ourcontext=c;
	}
	public SavingServerNumber open() throws Exception
	{
		ourHelper = new SHHelper(ourcontext);
		ourdatabase=ourHelper.getWritableDatabase();
		return this;
	}
	public void close() throws Exception{
		ourHelper.close();
	}
	
	/**
	 * SQLiteDatabase.insert does not throw on a key conflict; it returns -1, which this method
	 * ignores. A local number that is already stored therefore keeps its first server number.
	 */
	public void createEntery(String localnumber, String servernumber) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put(Notify_localnumer, localnumber);
		cv.put(Notify_servernumer, servernumber);
		ourdatabase.insert(DATABASE_TABLE2, null, cv);
	}
	
	/**
	 * The primary key allows at most one matching row, so the loop reads at most one value. An
	 * unknown number returns the empty string.
	 */
	public String getServerNumber(String localnumer) {
		String[] colums= new String[]{Notify_localnumer,Notify_servernumer};
		Cursor c= ourdatabase.query(DATABASE_TABLE2, colums, Notify_localnumer+"=?", new String[]{String.valueOf(localnumer)}, null, null, null);
		
		String result = "";
		int namec=c.getColumnIndex(Notify_servernumer);
		c.moveToLast();
		while(c.isBeforeFirst()!=true)
		{
			result = c.getString(namec);
			c.moveToPrevious();
		}
		c.close();
		return result;
	}
	
	public void dropdb()
	{
		ourcontext.deleteDatabase(DATABASE_NAME);
	}
}
