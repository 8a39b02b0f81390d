/*
 * Reads the whole notification log from SavingNoti, joins each three-string entry into one line of
 * text, and shows those lines in a ListView built in code.
 */
package com.app.wheresmyfriend;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/** action VIEWHISTORY: the notification log, newest first, one entry a row */
public class ViewHistory extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> log = new ArrayList<String>();
		try {
			// Any failure is logged and leaves the log empty, so the screen shows an empty list
			// instead of crashing.
			SavingNoti s = new SavingNoti(this);
			s.open();
			log = s.getDataString();
			s.close();
		} catch (Exception e) {
			Log.e("ViewHistory", e.toString());
		}
		ArrayList<String> rows = new ArrayList<String>();
		// Entries come as padded name, message and time. For example, ' Ben ', 'left work' and t
		// become 'Ben: left work  t'.
		for (int i = 0; i < log.size(); i += 3) {
			rows.add(log.get(i).trim() + ": " + log.get(i + 1) + "  " + log.get(i + 2));
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_contacts, rows));
		setContentView(list);
	}
}
