/*
 * Copies the two extras of the starting intent into the name and number text views of the myfriend
 * layout, and keeps no other state.
 */
package com.app.wheresmyfriend;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** shows the friend opened from the favourites list, extras "name" and "num" */
public class MyFriend extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because before it the lookups below find no views.
		setContentView(R.layout.myfriend);
		((TextView) findViewById(R.id.friendname)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.friendnum)).setText(getIntent().getStringExtra("num"));
	}
}
