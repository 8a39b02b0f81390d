/*
 * Logs received notifications in their own SQLite database. Each row holds a sender name, a
 * message and the local time it was stored, keyed by an auto-increment serial number. open() must
 * run first and sets a static connection that all instances share. insertNoti writes through a
 * parameterised SQL statement, and getDataString reads every row back as one flat list.
 */
package com.app.wheresmyfriend;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class SavingNoti {
	public static final String Notify_sno = "Sno";
	public static final String Notify_msg = "msg";
	public static final String Notify_name = "name";
	public static final String Notify_time = "time";
	
	public static final String DATABASE_NAME = "My_FriendNoti";
	public static final String DATABASE_TABLE2 = "notify";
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

			// Sno is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite fills it on insert and never
			// reuses a number freed by a deleted row.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE2+
					" (" + Notify_sno+ " INTEGER PRIMARY KEY AUTOINCREMENT , "+ Notify_name+ " VARCHAR2(20), "
					+ Notify_msg +" VARCHAR2(50), "+Notify_time+" VARCHAR2(20)"+");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("Drop table if exists "+DATABASE_TABLE2);
			onCreate(db);
		}
		
	}
    public SavingNoti (Context c){
		ourcontext=c;
	}
	public SavingNoti open() throws Exception
	{
		ourHelper = new SHHelper(ourcontext);
		ourdatabase=ourHelper.getWritableDatabase();
		return this;
	}
	public void close() throws Exception{
		ourHelper.close();
	}
	
	/**
	 * a null msg is stored as the text "null", and a null name as " null "
	 */
	public void insertNoti(String name,String msg) throws Exception {
		// The stamp is a 12-hour time with an AM/PM marker, followed by the abbreviated month and
		// the day in brackets, in the device's default time zone. No year is kept.
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a(MMM dd)");
	    dateFormat.setTimeZone(TimeZone.getDefault());

	    String dateget = dateFormat.format(new Date());
		
		// the name is stored with a space on each side
		ourdatabase.execSQL("INSERT INTO "+DATABASE_TABLE2+"("+Notify_name+","+Notify_msg+","+Notify_time+") VALUES(?,?,?);",
				new Object[]{" " + name + " ", String.valueOf(msg), dateget});
	}
	
	/**
	 * Returns name, message and time for each row as three consecutive entries, last row first, so
	 * notification i starts at index i*3. Names keep the padding spaces added on insert.
	 */
	public ArrayList<String> getDataString() {
		String[] colums= new String[]{Notify_sno,Notify_name,Notify_msg,Notify_time};
		Cursor c= ourdatabase.query(DATABASE_TABLE2, colums, null, null, null, null, null);
		ArrayList<String> noties = new ArrayList<String>();
		int namec=c.getColumnIndex(Notify_name);
		int msgc=c.getColumnIndex(Notify_msg);
		int timec=c.getColumnIndex(Notify_time);
		c.moveToLast();
		while(c.isBeforeFirst()!=true)
		{
			noties.add(c.getString(namec));
			noties.add(c.getString(msgc));
			noties.add(c.getString(timec));
			c.moveToPrevious();
		}
		c.close();
		return noties;
	}
	
	public void dropdb()
	{
		ourcontext.deleteDatabase(DATABASE_NAME);
	}
}
