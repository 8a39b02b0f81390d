/*
 * Looks up a server code for a phone number in the background, caches it locally, then loads that
 * code's thumbnail into an ImageView. doInBackground requests getpic.php, parses the code from the
 * JSON reply and stores it with SavingServerNumber unless the reply is not found. onPostExecute
 * builds the thumbnail address from the code field and hands it to Picasso, which shows the
 * unknown drawable on error.
 */
package com.app.wheresmyfriend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DownloadImageTask extends AsyncTask<String, Void, String> {

	InputStream is = null;
	String result = null;
	String line = null;

	ImageView bmImage;
	Activity activity;
	String code;
	String phone;
	public DownloadImageTask(ImageView bmImage,Activity activity, String phonenum) {
		this.bmImage = bmImage;
		this.activity=activity;
		phone=phonenum;
	}

	protected void onPreExecute() {

		super.onPreExecute();

	}
	
	@Override
	protected String doInBackground(String... urls) {
		try {
			String strUrl=activity.getResources().getString(R.string.domainname)+"getpic.php?phone="+phone;
			strUrl=strUrl.replaceAll(" ", "%20");
			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.connect();
			is = urlConnection.getInputStream();
			Log.e("getphone", "connection success ");
			} catch (Exception e) {
			// A failed connection leaves is null, so the read below throws and result stays null;
			// parsing then fails too and an empty string is returned.
			Log.e("Fail 1", e.toString());
			}
			try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
			is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
			Log.e("getted", "connection success ");
			} catch (Exception e) {
			Log.e("log_tag", "Error converting result "+e.toString());
			}
			try {
			JSONObject json_data = new JSONObject(result);
			code = json_data.getString("code");
			// Only a real code is cached and returned; a failure while storing it is swallowed, so
			// the code is still returned.
			if(!"not found".equals(code)){
			//SaveServerNum
			try{
				SavingServerNumber s =new SavingServerNumber(activity);
				s.open();
				s.createEntery(phone,code);
				s.close();
			}catch(Exception c){}
			return code;
			}
			} catch (Exception e) {
			Log.e("log_tag", "Error parsing data "+e.toString());
			}
		return "";
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onPostExecute(String result) {
		// Uses the code field set in doInBackground, not the result argument.
		String urldisplay =activity.getResources().getString(R.string.domainname)+"images/thumbnails/"+code+".png";
		Picasso.with(activity).load(urldisplay).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).error(activity.getResources().getDrawable(R.drawable.unknown)).into(bmImage);
	}
}
