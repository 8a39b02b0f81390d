/*
 * Stores location reminders in their own SQLite database, keyed by an auto-increment id. Each row
 * holds a status, a recipient name and number, a message, an address and a target point. open()
 * must be called first and fills a static connection that all instances share. checkreminder takes
 * the current position, finds pending reminders close by, starts a sendNotification on a new
 * thread for each one and rewrites its row with status "1". getDataString tests nearness for a
 * name with a wider radius, and getAllString and deletereminder serve listing and removal by id.
 */
package com.app.wheresmyfriend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.ArrayList;

public class SavingReminder {
	public static final String Notify_id = "id";
	public static final String Notify_status = "status";

	public static final String Notify_name = "name";
	public static final String Notify_number = "number";
	public static final String Notify_message = "message";
	public static final String Notify_address = "address";
	public static final String Notify_lati = "latitude";
	public static final String Notify_longi = "longitude";
	
	public static final String DATABASE_NAME = "My_FriendReminder";
	public static final String DATABASE_TABLE2 = "friendreminder";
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
					" (" + Notify_id+ " INTEGER PRIMARY KEY AUTOINCREMENT , "+ Notify_status+ " VARCHAR2(20) , "+ Notify_name+ " VARCHAR2(20) , "+ Notify_number+ " VARCHAR2(20) , "+ Notify_message+ " VARCHAR2(20) , "+ Notify_address+ " VARCHAR2(20), "+Notify_lati+ " REAL, "+Notify_longi+" REAL);");
		}			
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("Drop table if exists "+DATABASE_TABLE2);
			onCreate(db);
		}
		
	}
	
	
    public SavingReminder (Context c){
		ourcontext=c;
	}
	public SavingReminder open() throws Exception
	{
		ourHelper = new SHHelper(ourcontext);
		ourdatabase=ourHelper.getWritableDatabase();
		return this;
	}
	public void close() throws Exception{
		ourHelper.close();
	}
	
	/**
	 * Inserts one reminder row. The id comes from AUTOINCREMENT and the status is stored exactly
	 * as given; checkreminder acts only on "0".
	 */
	public void insertLocation(String status,String toname,String tonumber,String message,String address,Double lat,Double longi) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put(Notify_status, status);
		cv.put(Notify_name, toname);
		cv.put(Notify_number, tonumber);
		cv.put(Notify_message, message);
		cv.put(Notify_address, address);
		cv.put(Notify_lati,lat);
		cv.put(Notify_longi,longi);
		ourdatabase.insert(DATABASE_TABLE2, null, cv);
		
	}
	
	/**
	 * True when any row with this name lies under 250 m from (lati, longi), scanning from the last
	 * row. Status is not checked, so fired reminders count too. A point 0.002 degrees of latitude
	 * away, about 222 m, returns true.
	 */
	public boolean getDataString(String name,Double lati,Double longi) {
		String[] colums= new String[]{Notify_id,Notify_status,Notify_name,Notify_number,Notify_message,Notify_address,Notify_lati,Notify_longi};
		Cursor c= ourdatabase.query(DATABASE_TABLE2, colums, null, null, null, null, null);
		int cname=c.getColumnIndex(Notify_name);
		int la=c.getColumnIndex(Notify_lati);
		int lo=c.getColumnIndex(Notify_longi);
		c.moveToLast();
		while(c.isBeforeFirst()!=true)
		{
			if(c.getString(cname).equals(name))
			{
				Location loc1 = new Location("");
				loc1.setLatitude(lati);
				loc1.setLongitude(longi);
				
				Location loc2 = new Location("");
				loc2.setLatitude(c.getDouble(la));
				loc2.setLongitude(c.getDouble(lo));
				
				if(loc1.distanceTo(loc2)<250)
				{
					c.close();
					return true;
				}
			}
			c.moveToPrevious();
		}
		c.close();
		return false;
	}
	
	/**
	 * Flattens each reminder into eight strings: id, status, name, number, message, address,
	 * latitude, longitude, last row first. Reminder i starts at index i*8, and the id at that
	 * index is the value deletereminder expects.
	 */
	public ArrayList<String> getAllString() {
		String[] colums= new String[]{Notify_id,Notify_status,Notify_name,Notify_number,Notify_message,Notify_address,Notify_lati,Notify_longi};
		Cursor c= ourdatabase.query(DATABASE_TABLE2, colums, null, null, null, null, null);
		ArrayList<String> noties = new ArrayList<String>();
		int cid=c.getColumnIndex(Notify_id);
		int cstatus=c.getColumnIndex(Notify_status);
		int cname=c.getColumnIndex(Notify_name);
		int cnumber=c.getColumnIndex(Notify_number);
		int cmessage=c.getColumnIndex(Notify_message);
		int caddress=c.getColumnIndex(Notify_address);
		int la=c.getColumnIndex(Notify_lati);
		int lo=c.getColumnIndex(Notify_longi);
		c.moveToLast();
		while(c.isBeforeFirst()!=true)
		{
			noties.add(c.getString(cid));
			noties.add(c.getString(cstatus));
			noties.add(c.getString(cname));
			noties.add(c.getString(cnumber));
			noties.add(c.getString(cmessage));
			noties.add(c.getString(caddress));
			noties.add(String.valueOf(c.getDouble(la)));
			noties.add(String.valueOf(c.getDouble(lo)));
			c.moveToPrevious();
		}
		c.close();
		return noties;
	}
	
	public void deletereminder(String item_id)
	{
		ourdatabase.delete(DATABASE_TABLE2, Notify_id+"=?", new String[]{String.valueOf(item_id)});
	}
	/**
	 * Uses a 20 m radius, tighter than the 250 m in getDataString, and acts only on status "0"
	 * rows. Each reminder therefore fires once and then stays stored as fired.
	 */
	public void checkreminder(final double latitude,final double longitude,final String myphonenumber)
	{
		String[] colums= new String[]{Notify_id,Notify_status,Notify_name,Notify_number,Notify_message,Notify_address,Notify_lati,Notify_longi};
		final Cursor c= ourdatabase.query(DATABASE_TABLE2, colums, null, null, null, null, null);
		int cid=c.getColumnIndex(Notify_id);
		int cstatus=c.getColumnIndex(Notify_status);
		int cname=c.getColumnIndex(Notify_name);
		int cnumber=c.getColumnIndex(Notify_number);
		int cmessage=c.getColumnIndex(Notify_message);
		int caddress=c.getColumnIndex(Notify_address);
		int la=c.getColumnIndex(Notify_lati);
		int lo=c.getColumnIndex(Notify_longi);
		c.moveToLast();
		while(c.isBeforeFirst()!=true)
		{
			// status "0" marks a reminder that has not fired yet
			if(c.getString(cstatus).equals("0"))
			{
				Location loc1 = new Location("");
				loc1.setLatitude(latitude);
				loc1.setLongitude(longitude);
				
				Location loc2 = new Location("");
				loc2.setLatitude(c.getDouble(la));
				loc2.setLongitude(c.getDouble(lo));
				
				if(loc1.distanceTo(loc2)<20)
				{
					// The values are copied into final locals so the anonymous thread can capture
					// them. The send runs off the calling thread with the fixed argument "5" and a
					// null last argument.
					final String tonumber = c.getString(cnumber);
					final String message = c.getString(cmessage);
					Thread t2 = new Thread() {
						@Override
						public void run() {
							new sendNotification(tonumber ,message,myphonenumber,"5",null);
						}
					};t2.start();
					
					// The row is deleted by id and then inserted again. The fired copy therefore
					// gets a new, higher id, and an id taken from an earlier getAllString list no
					// longer matches it.
					deletereminder(c.getString(cid));
					
					// keep the reminder, now marked as fired
					try {
						insertLocation("1",c.getString(cname),c.getString(cnumber) ,c.getString(cmessage),c.getString(caddress),c.getDouble(la),c.getDouble(lo));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			c.moveToPrevious();
		}
		c.close();
	}
	
	
	public void dropdb()
	{
		ourcontext.deleteDatabase(DATABASE_NAME);
	}

}
