/*
 * Records incoming requests in their own SQLite database, where the phone number is the primary
 * key. Each row holds a padded name, the number and a time stamp. open() must run first and sets a
 * static connection that all instances share. insertRequest adds a row, getDataString lists name
 * and number pairs, and deletefav removes one request by both values.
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

public class SavingRequest {
	public static final String Notify_sno = "Sno";

	public static final String Notify_name = "name";
	public static final String Notify_number = "number";
	public static final String Notify_time = "time";
	
	public static final String DATABASE_NAME = "My_FriendRequest";
	public static final String DATABASE_TABLE2 = "Request";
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

			// Sno has no declared type and insertRequest never writes it, so it stays null.
			// Because number is the primary key, each number can hold only one request.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE2+
					" (" + Notify_sno+ " , "+ Notify_name+ " VARCHAR2(20), "+ Notify_number+ " VARCHAR2(20) PRIMARY KEY, "
					+Notify_time+" VARCHAR2(20)"+");");
		}
			
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("Drop table if exists "+DATABASE_TABLE2);
			onCreate(db);
		}
		
	}
	
	
	
    public SavingRequest (Context c){
		ourcontext=c;
	}
	public SavingRequest open() throws Exception
	{
		ourHelper = new SHHelper(ourcontext);
		ourdatabase=ourHelper.getWritableDatabase();
		return this;
	}
	public void close() throws Exception{
		ourHelper.close();
	}
	
	public void insertRequest(String name,String number) throws Exception {
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a(MMM dd)");
	    dateFormat.setTimeZone(TimeZone.getDefault());

	    String dateget = dateFormat.format(new Date());
		
		// the name is stored with a space on each side
		ourdatabase.execSQL("INSERT INTO "+DATABASE_TABLE2+"("+Notify_name+","+Notify_number+","+Notify_time+") VALUES(?,?,?);",
				new Object[]{" " + name + " ", String.valueOf(number), dateget});
	}
	
	/**
	 * Returns name then number for each row, last row first; the names keep their padding spaces.
	 */
	public ArrayList<String> getDataString() {
		String[] colums= new String[]{Notify_sno,Notify_name,Notify_number,Notify_time};
		Cursor c= ourdatabase.query(DATABASE_TABLE2, colums, null, null, null, null, null);
		ArrayList<String> noties = new ArrayList<String>();
		int namec=c.getColumnIndex(Notify_name);
		int numberc=c.getColumnIndex(Notify_number);
		c.moveToLast();
		while(c.isBeforeFirst()!=true)
		{
			noties.add(c.getString(namec));
			noties.add(c.getString(numberc));
			c.moveToPrevious();
		}
		c.close();
		return noties;
	}
	
	/**
	 * The name must be passed exactly as stored, with its surrounding spaces, for example as
	 * returned by getDataString. A name without the padding deletes nothing.
	 */
	public void deletefav(String addnum,String addname)
	{
		ourdatabase.delete(DATABASE_TABLE2, Notify_name+"=?"+" and "+Notify_number+"=?", new String[]{String.valueOf(addname), String.valueOf(addnum)});
	}
	
	public void dropdb()
	{
		ourcontext.deleteDatabase(DATABASE_NAME);
	}


}
