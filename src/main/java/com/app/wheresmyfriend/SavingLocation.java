/*
 * Stores saved places for each friend as a name, a title and a latitude and longitude, in a
 * separate SQLite database. open() must be called first. The connection field is static, so every
 * instance uses whichever connection was opened last. Lookups fetch every row and filter in Java
 * while walking from the last row to the first. getDataString matches a position against a
 * friend's places by distance, getTitleString lists titles, and getlocation fetches the
 * coordinates for a name and title.
 */
package com.app.wheresmyfriend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.ArrayList;

public class SavingLocation {
	public static final String Notify_lati = "latitude";
	public static final String Notify_longi = "longitude";

	public static final String Notify_name = "name";
	public static final String Notify_title = "title";
	
	public static final String DATABASE_NAME = "My_FriendLocation";
	public static final String DATABASE_TABLE2 = "friendlocation";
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
					" (" + Notify_name+ " VARCHAR2(20) , "
					+ Notify_title+" VARCHAR2(20), "+Notify_lati+ " REAL, "+Notify_longi+" REAL);");
		}			
		 
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("Drop table if exists "+DATABASE_TABLE2);
			onCreate(db);
		}
		
	}
    public SavingLocation (Context c){
		ourcontext=c;
	}
	public SavingLocation open() throws Exception
	{
		ourHelper = new SHHelper(ourcontext);
		ourdatabase=ourHelper.getWritableDatabase();
		return this;
	}
	public void close() throws Exception{
		ourHelper.close();
	}
	
	/**
	 * Latitude and longitude go into REAL columns. Nothing here stops two rows from sharing the
	 * same name and title.
	 */
	public void insertLocation(String name,String title,Double lat,Double longi) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put(Notify_name, name);
		cv.put(Notify_title, title);
		cv.put(Notify_lati,lat);
		cv.put(Notify_longi,longi);
		ourdatabase.insert(DATABASE_TABLE2, null, cv);
		
	}
	
	/**
	 * Returns the title of the first place, scanning from the last row, that belongs to this name
	 * and lies under 20 m from (lati, longi), or the text "no" when none does. Location.distanceTo
	 * measures in metres, so two points 0.0001 degrees of latitude apart, about 11 m, count as a
	 * match.
	 */
	public String getDataString(String name,Double lati,Double longi) {
		String[] colums= new String[]{Notify_name,Notify_title,Notify_lati,Notify_longi};
		Cursor c= ourdatabase.query(DATABASE_TABLE2, colums, null, null, null, null, null);
		int nam=c.getColumnIndex(Notify_name);
		int titlec=c.getColumnIndex(Notify_title);
		int la=c.getColumnIndex(Notify_lati);
		int lo=c.getColumnIndex(Notify_longi);
		c.moveToLast();
		while(c.isBeforeFirst()!=true)
		{
			if(c.getString(nam).equals(name))
			{
				Location loc1 = new Location("");
				loc1.setLatitude(lati);
				loc1.setLongitude(longi);
				
				Location loc2 = new Location("");
				loc2.setLatitude(c.getDouble(la));
				loc2.setLongitude(c.getDouble(lo));
				
				// a saved place counts as reached within 20 metres
				if(loc1.distanceTo(loc2)<20)
				{
					String title=c.getString(titlec);
					// The cursor is closed here because this early return skips the close at the
					// end of the method.
					c.close();
					return title;
				}
			}
			c.moveToPrevious();
		}
		c.close();
		return "no";
	}
	
	/**
	 * Returns the titles for this name, last row first; an unknown name gives an empty list.
	 */
	public ArrayList<String> getTitleString(String name) {
		String[] colums= new String[]{Notify_name,Notify_title};
		Cursor c= ourdatabase.query(DATABASE_TABLE2, colums, null, null, null, null, null);
		ArrayList<String> noties = new ArrayList<String>();
		int nam=c.getColumnIndex(Notify_name);
		int titlec=c.getColumnIndex(Notify_title);
		c.moveToLast();
		while(c.isBeforeFirst()!=true)
		{
			if(c.getString(nam).equals(name))
			{
				noties.add(c.getString(titlec));
			}
			c.moveToPrevious();
		}
		c.close();
		return noties;
	}

	
	/**
	 * Deletes only rows that match both the name and the title, so the same title saved under
	 * another name is kept.
	 */
	public void deletedata(String name,String title) {
		ourdatabase.delete(DATABASE_TABLE2,Notify_name+"=? AND "+ Notify_title + "=?", new String[]{String.valueOf(name), String.valueOf(title)});
	}
	
	
	public void dropdb()
	{
		ourcontext.deleteDatabase(DATABASE_NAME);
	}

	/**
	 * Returns [latitude, longitude] of the first row from the end with this name and title, or an
	 * empty list when there is none, so check the size before reading index 0 and 1.
	 */
	public ArrayList<Double> getlocation(String fname, String title) {
		String[] colums= new String[]{Notify_name,Notify_title,Notify_lati,Notify_longi};
		Cursor c= ourdatabase.query(DATABASE_TABLE2, colums, null, null, null, null, null);
		ArrayList<Double> noties = new ArrayList<Double>();
		int nam=c.getColumnIndex(Notify_name);
		int titlec=c.getColumnIndex(Notify_title);
		int latii=c.getColumnIndex(Notify_lati);
		int longii=c.getColumnIndex(Notify_longi);		
		c.moveToLast();
		while(c.isBeforeFirst()!=true)
		{
			if(c.getString(nam).equals(fname) && c.getString(titlec).equals(title))
			{
				noties.add(c.getDouble(latii));
				noties.add(c.getDouble(longii));
				break;
			}
			c.moveToPrevious();
		}
		c.close();
		return noties;
	}
}
