package com.app.wheresmyfriend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * keeps favourite contacts as favphone/favname pairs in their own database file; the table has no
 * key, so one pair can be stored twice
 */
public class SavingFav {
		
		public static final String History_id = "favphone";
		public static final String History_url = "favname";
		public static final String DATABASE_NAME = "My_FriendFavourites";
		public static final String DATABASE_TABLE1 = "Favourites";
		public static final int DATABASE_VERSION = 1;
		private final Context ourcontext;
		private SHHelper ourHelper;
		private SQLiteDatabase ourdatabase;
		
		private static class SHHelper extends SQLiteOpenHelper{

			public SHHelper(Context context) {
				super(context, DATABASE_NAME,null,DATABASE_VERSION);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {

				db.execSQL("CREATE TABLE "+DATABASE_TABLE1+
						" (" + History_id+ " VARCHAR2(4000), "
						+ History_url+ " VARCHAR2(4000)" +");");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// raising DATABASE_VERSION discards every saved favourite
				db.execSQL("Drop table if exists "+DATABASE_TABLE1);
				onCreate(db);
			}
			
		}
		
		/**
		 * true when the table holds at least one row; on an empty table the loop body never runs
		 */
		public boolean getData()
		{
			boolean result=false;
			String[] colums= new String[]{History_id};
			Cursor c= ourdatabase.query(DATABASE_TABLE1, colums, null, null, null, null, null);
			int id=c.getColumnIndex(History_id);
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
		
		public long createEntry(String saveit,String mydate) throws Exception {
			ContentValues cv = new ContentValues();
			cv.put(History_id, saveit);
			cv.put(History_url, mydate);
			// the new row id, or -1 when the insert fails
			return ourdatabase.insert(DATABASE_TABLE1, null, cv);
			
		}

		

		/**
		 * flat list of phone, name pairs, last row first: rows (p1,n1),(p2,n2) give [p2, n2, p1,
		 * n1]
		 */
		public ArrayList<String> FavDataString() {
			String[] colums= new String[]{History_id,History_url};
			Cursor c= ourdatabase.query(DATABASE_TABLE1, colums, null, null, null, null, null);
			ArrayList<String> result = new ArrayList<String>();
			int id=c.getColumnIndex(History_id);
			int iurl=c.getColumnIndex(History_url);
			c.moveToLast();
			while(c.isBeforeFirst()!=true)
			{
				result.add(c.getString(id));
				result.add(c.getString(iurl));

				c.moveToPrevious();
			}
			c.close();
			return result;
		}
		
		/**
		 * phone and name must both match exactly; stops at the first hit
		 */
		public boolean exitsinfav(String item_time,String item_value) 
		{
			 boolean result=false;
			 String[] colums= new String[]{History_id,History_url};
			 Cursor c= ourdatabase.query(DATABASE_TABLE1, colums, null, null, null, null, null);
			 int id=c.getColumnIndex(History_id);
			 int iurl=c.getColumnIndex(History_url);
			 c.moveToLast();
			 while(c.isBeforeFirst()!=true)
			 {
				 if( (c.getString(id).equals(item_time)) && (c.getString(iurl).equals(item_value)))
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
		 * removes every row with this phone, whatever its name
		 */
		public void deletefav(String deletenum)
		{
			ourdatabase.delete(DATABASE_TABLE1, History_id+"=?", new String[]{String.valueOf(deletenum)});
		}

		public void delete() {
			ourdatabase.delete(DATABASE_TABLE1, null, null);
			
		}
		public void dropdb()
		{
			ourcontext.deleteDatabase(DATABASE_NAME);
		}
		
}
