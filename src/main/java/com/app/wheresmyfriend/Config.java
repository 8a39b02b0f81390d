/*
 * Shared constants: the server address that receives the device's GCM registration id, the sender
 * id, a log tag, and a broadcast action with its extra key for passing a message.
 */
package com.app.wheresmyfriend;

public interface Config {
	
	// used to share GCM regId with application server
	static final String YOUR_SERVER_URL =
			"http://app-server.example/84759927/register.php";
	
	// Google project id
	static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	* Tag used on log messages.
	*/
	static final String TAG = "GCM Android Example";

	static final String DISPLAY_MESSAGE_ACTION =
		"com.androidexample.gcm.DISPLAY_MESSAGE";
	

	static final String EXTRA_MESSAGE = "message";
}
