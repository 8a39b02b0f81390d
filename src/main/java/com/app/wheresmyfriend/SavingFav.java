/*
 * Keeps favourite contacts as pairs of phone and name text in their own SQLite database, with no
 * key, so the same pair can be stored more than once. open() must run before any read or write,
 * because it builds the helper and the writable connection that every other method uses; close()
 * releases it. Reads walk the cursor from its last row back to its first, so lists come back in
 * reverse of the order the query yields rows.
 */
package com.app.wheresmyfriend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SavingFav {
		
		public static final String Fav_phone = "favphone";
		public static final String Fav_name = "favname";
		public static final String DATABASE_NAME = "My_FriendFavourites";
		public static final String DATABASE_TABLE1 = "Favourites";
		public static final int DATABASE_VERSION = 1;
		private final Context ourcontext;
		private SHHelper ourHelper;
		private SQLiteDatabase ourdatabase;
		
		/**
		 * Opening through this helper creates the table on first use. Raising DATABASE_VERSION
		 * runs onUpgrade, which drops and recreates the table and discards all saved favourites.
		 */
		private static class SHHelper extends SQLiteOpenHelper{

			public SHHelper(Context context) {
				super(context, DATABASE_NAME,null,DATABASE_VERSION);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {

				db.execSQL("CREATE TABLE "+DATABASE_TABLE1+
						" (" + Fav_phone+ " VARCHAR2(4000), "
						+ Fav_name+ " VARCHAR2(4000)" +");");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("Drop table if exists "+DATABASE_TABLE1);
				onCreate(db);
			}
			
		}
		
		/**
		 * Returns true when the table holds at least one row. On an empty cursor moveToLast leaves
		 * the position before the first row, so the loop body never runs.
		 */
		public boolean getData()
		{
			boolean result=false;
			String[] colums= new String[]{Fav_phone};
			Cursor c= ourdatabase.query(DATABASE_TABLE1, colums, null, null, null, null, null);
			c.moveToLast();
			while(c.isBeforeFirst()!=true)
			{
				result=true;    	   
				c.moveToPrevious();
			}
			c.close();
			return result;	
		}
	    public SavingFav (Context c){
			ourcontext=c;
		}
		public SavingFav open() throws Exception
		{
			ourHelper = new SHHelper(ourcontext);
			ourdatabase=ourHelper.getWritableDatabase();
			return this;
		}
		public void close() throws Exception{
			ourHelper.close();
		}
		
		public long createEntry(String phone,String name) throws Exception {
			ContentValues cv = new ContentValues();
			cv.put(Fav_phone, phone);
			cv.put(Fav_name, name);
			return ourdatabase.insert(DATABASE_TABLE1, null, cv);
			
		}

		

		/**
		 * Returns one flat list holding phone then name for each row, last row first; rows (111,
		 * A) then (222, B) give [222, B, 111, A].
		 */
		public ArrayList<String> FavDataString() {
			String[] colums= new String[]{Fav_phone,Fav_name};
			Cursor c= ourdatabase.query(DATABASE_TABLE1, colums, null, null, null, null, null);
			ArrayList<String> result = new ArrayList<String>();
			int iphone=c.getColumnIndex(Fav_phone);
			int iname=c.getColumnIndex(Fav_name);
			c.moveToLast();
			while(c.isBeforeFirst()!=true)
			{
				result.add(c.getString(iphone));
				result.add(c.getString(iname));

				c.moveToPrevious();
			}
			c.close();
			return result;
		}
		
		/**
		 * True only when a single row matches both the phone and the name exactly; the scan stops
		 * at the first such row.
		 */
		public boolean exitsinfav(String favnum,String favname) 
		{
			 boolean result=false;
			 String[] colums= new String[]{Fav_phone,Fav_name};
			 Cursor c= ourdatabase.query(DATABASE_TABLE1, colums, null, null, null, null, null);
			 int iphone=c.getColumnIndex(Fav_phone);
			 int iname=c.getColumnIndex(Fav_name);
			 c.moveToLast();
			 while(c.isBeforeFirst()!=true)
			 {
				 if( (c.getString(iphone).equals(favnum)) && (c.getString(iname).equals(favname)))
				 {
					 result=true;
					 break;
				 }
				 c.moveToPrevious();
			 }
			 c.close();
			 return result;
		}
		
		/**
		 * Removes every row with this phone, whatever name it carries.
		 */
		public void deletefav(String deletenum)
		{
			ourdatabase.delete(DATABASE_TABLE1, Fav_phone+"=?", new String[]{String.valueOf(deletenum)});
		}

		/**
		 * Empties the table but keeps it. dropdb instead deletes the whole database file, so the
		 * next open() recreates the table through onCreate.
		 */
		public void delete() {
			ourdatabase.delete(DATABASE_TABLE1, null, null);
			
		}
		public void dropdb()
		{
			ourcontext.deleteDatabase(DATABASE_NAME);
		}
		
}
