/*
 * Builds the server's sendnotification.php address from the sender, recipient, message and type.
 * It then makes one blocking GET and reads the reply to its end without using it; any failure is
 * only logged.
 */
package com.app.wheresmyfriend;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * sends a notification to tonumber through the app server; the constructor returns once the
 * server has answered. A null context reads the server address from the running application.
 */
public class sendNotification {

	public sendNotification(String tonumber, String message, String myphone, String type, Context context) {
		if (context == null) {
			context = Controller.getInstance();
		}
		try {
			String strUrl = context.getResources().getString(R.string.domainname) + "sendnotification.php?phone=" + myphone
					+ "&tonum=" + tonumber + "&msg=" + message + "&type=" + type;
			// Spaces are the only characters escaped here: 'I am here' goes out as I%20am%20here,
			// and every other character goes as given.
			strUrl = strUrl.replaceAll(" ", "%20");
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
			InputStream is = urlConnection.getInputStream();
			// Reading until -1 is what holds the constructor until the whole reply has arrived.
			while (is.read() != -1) {
			}
			is.close();
		} catch (Exception e) {
			Log.e("sendNotification", e.toString());
		}
	}
}
