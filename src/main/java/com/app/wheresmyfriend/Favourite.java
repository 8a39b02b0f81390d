/*
 * Shows the user's saved favourite contacts in a list backed by a local SavingFav store, which is
 * refilled from the server when it is empty or on demand. onCreateView reads preferences, wires
 * the buttons and calls loadlist then getFavList, so local data is drawn at once while any
 * download runs. Network work runs in AsyncTasks: refreshlist calls saveFavlist off the main
 * thread and redraws when done, and DeleteFav removes an entry on the server before the local
 * store. The adapter's rows open the friend's location screen or start a delete, and share the
 * fragment's preferences editor and tap counter.
 */
package com.app.wheresmyfriend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Favourite extends Fragment{

	ListView mclistview;	
	String myphonenum;
	private SharedPreferences prefs;
	 private static final String MY_PREFS_NAME = "MySetting";
	 private SharedPreferences.Editor editor;
	 /**
	  * Tap counter kept in the MySetting preferences; it only grows while israted is false.
	  */
	 private int count;
	private boolean israted;
	Button addfav,refresh;
	String[] favnums,favnames;
	private TextView instruction;
	boolean chkconn=false;
	
	/** Your Tappx Unit path defined in the DoubleClick account as default */
	private final String TAPPX_KEY = "YOUR_TAPPX_KEY";
	private PublisherAdView adBanner = null;
	
/**
 * Fragments need a public no-argument constructor so the framework can recreate them.
 */
public Favourite() {
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

	final View rootView = inflater.inflate(R.layout.favrourites, container,
			false);
	// Preferences must be loaded before the listeners below, which use editor, count and israted.
	prefs = this.getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
	mclistview=rootView.findViewById(R.id.favlistview);
	instruction=rootView.findViewById(R.id.instruction);
	addfav=rootView.findViewById(R.id.addfav);
	refresh=rootView.findViewById(R.id.refresh);
	israted = prefs.getBoolean("israted", false);
	count = prefs.getInt("count", 0);
	editor = prefs.edit();
	
	// Refresh always downloads the server list and replaces the local store, even when it already
	// has entries.
	refresh.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
		refreshlist task =new refreshlist();
		task.execute();
		}
		
	});
	
	
	if(CheckNetworkConnection.isConnectionAvailable(getActivity()))
	{
		chkconn=true;
	}
	addfav.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Opens the screen registered for the VIEWHISTORY action and finishes the host
			// activity, so going back does not return here.
			startActivity( new Intent("com.app.wheresmyfriend.VIEWHISTORY"));								
			Favourite.this.getActivity().finish();								
		}
		
		
	});
	// myphonenum must be set before loadlist, because a refreshlist it starts sends this number to
	// the server; it is empty when no userphone was saved.
	myphonenum=prefs.getString("userphone", "");
	loadlist();
	// Draws what the local store holds right away; a download started by loadlist redraws the list
	// again when it finishes.
	getFavList();
	return rootView;
}

private void getFavList()
{
	// Returns early when the fragment is detached, for example when a task finishes after the user
	// has left.
	if(getActivity()==null)
		return;
	ArrayList<String> getFav = new ArrayList<String>();
	try{
		SavingFav s = new SavingFav(this.getActivity());
		s.open();
		// FavDataString returns a flat list alternating number then name; on any failure getFav
		// stays empty and the instruction is shown.
		getFav=s.FavDataString();
		s.close();
	}catch(Exception e){
	}
	// Pairs are split into parallel arrays: [n1, a1, n2, a2] gives favnum [n1, n2] and favname
	// [a1, a2].
	String[] favnum = new String[getFav.size()/2];
	String[] favname = new String[getFav.size()/2];
	for(int i=0,k=0;i< getFav.size();i++){
		favnum[k]=getFav.get(i);
		i++;
		favname[k]=getFav.get(i);
		k++;
	}
	// Names become the adapter's items and numbers are read at the same position.
	Custom_view cv = new Custom_view(this.getActivity(), favname, favnum);
	mclistview.setAdapter(cv);
	if(getFav.size()<=0){
		instruction.setVisibility(View.VISIBLE);
	}
	else
	{
		instruction.setVisibility(View.GONE);
	}
}

public void loadlist(){
	// getData reports whether the local store has favourites; when it has none, or opening the
	// store throws, the list is downloaded.
	try {
		SavingFav saved = new SavingFav(this.getActivity());
		saved.open();
		boolean hasFavourites=saved.getData(); 
		saved.close();
		if (!hasFavourites){
		refreshlist task =new refreshlist();
		task.execute();
		}
	} catch(Exception e){
		refreshlist task =new refreshlist();
		task.execute();
	}
}


/**
 * Runs on the refreshlist worker thread, so it must not touch views. Fetches the user's favourites
 * as a JSON array of objects with favnum and favname and mirrors them into the local store.
 */
public void saveFavlist(){
	
	InputStream is = null;
	String result = "";
	try {
		String strUrl=getResources().getString(R.string.domainname)+"getfavlist.php?phone="+myphonenum;
		strUrl=strUrl.replaceAll(" ", "%20");
	URL url = new URL(strUrl);
	HttpURLConnection urlConnection = (HttpURLConnection) url
	.openConnection();
	urlConnection.connect();
	is = urlConnection.getInputStream();
	Log.e("pass 1", "connection success ");
	} catch (Exception e) {
	// A failed connection leaves is null; the read below then throws and result stays empty, so
	// parsing fails and the local store is left as it was.
	Log.e("Fail 1", e.toString());
	}
	try {
	BufferedReader br=new BufferedReader(new InputStreamReader(is));
	StringBuilder sb=new StringBuilder();
	String line=null;
	while((line=br.readLine())!=null)
	{
	sb.append(line+"\n");
	}
	is.close();
	result=sb.toString();
	} catch (Exception e) {
	Log.e("log_tag", "Error converting result "+e.toString());
	}
	//parse json data
	try{
	JSONArray ja= new JSONArray(result);
	favnums=new String[ja.length()];
	favnames=new String[ja.length()];
	for(int i=0;i<ja.length();i++){
	JSONObject jo=ja.getJSONObject(i);
	favnums[i]=jo.getString("favnum");
	favnames[i]=jo.getString("favname");
	}
	Log.e("log_tag","done");
	
	/*Save in phone list*/
	SavingFav e = new SavingFav(this.getActivity());
	e.open();
	// The store is cleared only after the whole response has parsed, so a bad response never wipes
	// the saved list, while an empty array does clear it.
	e.delete();
	
	for(int save=0; save<favnums.length; save++)
	{
		// A failed insert is logged and skipped so the remaining entries are still saved.
		try{
		e.createEntry(favnums[save], favnames[save]);
		}
		catch (Exception ex){
			Log.e("Refreshing", ex.toString());
		}
		
	}
	e.close();
	
	}
	catch(Exception e){
	Log.e("log_tag", "Error 112336 "+e.toString());
	}
}

/**
 * Shows a non-cancelable wait dialog, downloads into the local store, then redraws the list on the
 * main thread and dismisses the dialog.
 */
class refreshlist extends AsyncTask<String, String, String> {
	private AlertDialog alertDialog;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(Favourite.this.getActivity());
		LayoutInflater inflater = (LayoutInflater) Favourite.this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View someLayout = inflater.inflate(R.layout.pleasewait_dialog, null);
		dialog.setCancelable(false);		
		dialog.setView(someLayout);
		alertDialog=dialog.create();
		alertDialog.show();
		}
	
@Override
	protected String doInBackground(String... params) {
		saveFavlist();
		return null;
	}
@Override
protected void onPostExecute(String s) {
	super.onPostExecute(s);
	getFavList();
	alertDialog.dismiss();
}
}

@Override
	public void onResume(){
		super.onResume();
	}
/**
 * Deletes one favourite on the server and, only when the server confirms, from the local store,
 * behind the same blocking wait dialog.
 */
public class DeleteFav extends AsyncTask<String, String, Boolean> {
	private AlertDialog alertDialog;	
	InputStream is = null;
	String result = null;
	String line = null;
	int code;
	
	String myphone,deletenum;
	public DeleteFav(String myphonenum, String favnum) {
			myphone = myphonenum;
			deletenum = favnum;
	}

	protected void onPreExecute() {

		super.onPreExecute();
		AlertDialog.Builder dialog = new AlertDialog.Builder(Favourite.this.getActivity());
		LayoutInflater inflater = (LayoutInflater) Favourite.this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View someLayout = inflater.inflate(R.layout.pleasewait_dialog, null);
		dialog.setCancelable(false);		
		dialog.setView(someLayout);
		alertDialog=dialog.create();
		alertDialog.show();

	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean stat = false;
		try {
			
		String strUrl=(getResources().getString(R.string.domainname)+"favdelete.php?phone="+myphone+"&favnum="+deletenum);
		strUrl=strUrl.replaceAll(" ", "%20");
		URL url = new URL(strUrl);
		HttpURLConnection urlConnection = (HttpURLConnection) url
		.openConnection();
		urlConnection.connect();
		is = urlConnection.getInputStream();
		Log.e("pass 1", "connection success ");
		} catch (Exception e) {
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
		Log.e("pass 2", "connection success ");
		} catch (Exception e) {
		Log.e("log_tag", "Error converting result "+e.toString());
		}
		try {
		JSONObject json_data = new JSONObject(result);
		// Only a code of exactly 1 counts as success; no response, an unreadable body or any other
		// code leaves stat false.
		code = json_data.getInt("code");
		if (code == 1) {
		stat = true;
		} else {
		stat = false;
		}
		} catch (Exception e) {
		Log.e("log_tag", "Error parsing data "+e.toString());
		}
		return stat;
		
		
	}

	protected void onPostExecute(Boolean b) {
		
		// On success the local entry is removed and the list rebuilt; on failure the local store
		// keeps the entry. The dialog is dismissed either way.
		if(b){
			try{
				SavingFav e = new SavingFav(Favourite.this.getActivity());
				e.open();
				e.deletefav(deletenum);
				e.close();
				} catch (Exception p)
				{}
			getFavList();
		}
		alertDialog.dismiss();
	}

	}


/**
 * Draws one row per favourite from parallel names and numbers arrays of equal length.
 */
public class Custom_view extends ArrayAdapter<String> {
 
	Button favremove;
    TextView nametv,numtv;
    ImageView pic;
 
    private final Context context;
    private final String[] names;
    private final String[] numbers;
 
    public Custom_view(Context context, String[] names, String[] numbers) {
        super(context, R.layout.activity_contacts, names);
        this.context = context;
        this.names = names;
        this.numbers = numbers;
        
    }
 
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.activity_favourites, parent, false);
        nametv = rowView.findViewById(R.id.requestname);
        numtv = rowView.findViewById(R.id.favnum);
        pic = rowView.findViewById(R.id.requestimage);
		favremove=rowView.findViewById(R.id.addtofavourites); 
		final String item_name =names[position];
		final String item_num=numbers[position];
		nametv.setText(item_name);
		// append adds to any text the layout already gives the number view.
		numtv.append(item_num);
		nametv.setTextColor(Color.BLACK);
        numtv.setTextColor(Color.BLACK);
        // The unknown picture is set first, so a row keeps it when the lookup or download fails.
        pic.setBackgroundResource(R.drawable.unknown);
        favremove.setBackgroundResource(R.drawable.remove);
		
		try{
			//setting the icon itself into request thumbnails
			SavingServerNumber serv = new SavingServerNumber(Favourite.this.getActivity());
			serv.open();
			// A cached server code lets the thumbnail load directly; an empty result means none is
			// known yet, so DownloadImageTask fetches the code, caches it and loads the image.
			String servernum = serv.getServerNumber(item_num);
			serv.close();
			if(servernum.equals(""))
			{
				new DownloadImageTask(pic,Favourite.this.getActivity(),item_num).execute(getResources().getString(R.string.domainname)+"images/thumbnails/"+item_num+".png");
			}
			else{
				String urldisplay = getResources().getString(R.string.domainname)+"images/thumbnails/"+servernum+".png";
				// Both Picasso caches are bypassed, so a changed picture on the server appears the
				// next time the row is drawn.
				Picasso.with(Favourite.this.getActivity()).load(urldisplay).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).error(getResources().getDrawable(R.drawable.unknown)).into(pic);
			}
			Log.e(item_num,servernum);			
		}catch(Exception e){}
		
		rowView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Taps are counted only until the user has rated; commit writes synchronously and
				// apply then queues the same state.
				if(!israted)
				{
					count=count+1;
					editor.putInt("count", count);
					editor.commit();
					editor.apply();
				}
				Controller.getInstance().trackEvent("seeing_location", "Favourites", "user");
				Animation alphaAnim = AnimationUtils.loadAnimation(Favourite.this.getActivity(), android.R.anim.fade_in);
		        alphaAnim.setDuration(100);
		        rowView.startAnimation(alphaAnim);
		        // The friend is stored in Drop and also passed as extras, and the host activity is
		        // finished so going back does not return here.
		        Drop.setfriendname(item_name,item_num);
				Intent openStartingPoint = new Intent(Favourite.this.getActivity(), MyFriend.class);
				openStartingPoint.putExtra("name", item_name);
				openStartingPoint.putExtra("num", item_num);
                startActivity(openStartingPoint);
                Favourite.this.getActivity().finish();
			}
		});
		
		favremove.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				Controller.getInstance().trackEvent("Remove_Favourite", "Favourites", "user");			
				Animation alphaAnim = AnimationUtils.loadAnimation(Favourite.this.getActivity(), android.R.anim.slide_out_right);
		        alphaAnim.setDuration(350);
		        rowView.startAnimation(alphaAnim);				
		        // The row is hidden at once, before the server answers; DeleteFav rebuilds the
		        // list only on success.
		        rowView.setVisibility(View.GONE);
		        DeleteFav df = new DeleteFav(myphonenum,item_num);
				df.execute();
				Toast.makeText(Favourite.this.getActivity(), "Name: "+ item_name+" Num: "+ item_num +" Deleted",Toast.LENGTH_SHORT).show();
			}
		});
		

        return rowView;
    }
}

}
