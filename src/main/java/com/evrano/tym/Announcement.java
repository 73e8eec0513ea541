/*
 * Shows up to five announcements, each a text and a date, for the city and area saved in
 * preferences. Building the view loads a banner ad, clears the exitflag preference, binds the text
 * views and fills them from the cached preference values, then starts takedata. That task fetches
 * the list on a worker thread, stores it under numbered keys and redraws from those keys, so the
 * cached copy stays on screen until a fetch succeeds.
 */
package com.evrano.tym;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Announcement extends Fragment {
	/**
	 * Index i of both arrays is the same announcement, 0 to 4.
	 */
	TextView[] announcement = new TextView[5]; 
	TextView[] andate = new TextView[5]; 
	String URL_CATEGORIES;
	Context c;
	Activity act;
	View rootView;
	public  Announcement(){
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.announcement, container, false);
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		act = getActivity();
		c = getActivity().getBaseContext();
		// takedata appends the URL-encoded city and area joined by an underscore, so city Pune and
		// area Camp end the request in place=Pune_Camp.
		URL_CATEGORIES = getResources().getString(R.string.url)+"get_announcement.php?place=";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
    	SharedPreferences.Editor e = prefs.edit();
    	e.putBoolean("exitflag", false);
    	e.commit();
		reload();
		return rootView;
	}
	
	/**
	 * Views must be bound before setparameters writes to them; since the task is asynchronous, the
	 * cached values appear first and onPostExecute replaces them.
	 */
	private void reload() {
		 getparameters();
		 takedata t = new takedata();
		 t.execute();
		 setparameters(c);
	}

	/**
	 * A missing announcementN or announcementdateN key shows as an empty string.
	 */
	void setparameters(Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			for(int i=0;i<5;i++){
				String keyname = "announcement"+i;
				announcement[i].setText(prefs.getString(keyname, ""));
				keyname = "announcementdate"+i;
				andate[i].setText(prefs.getString(keyname, ""));
			}
	}
	
	private void getparameters() {
		andate[0]=(TextView)rootView.findViewById(R.id.date1);
		andate[1]=(TextView)rootView.findViewById(R.id.date2);
		andate[2]=(TextView)rootView.findViewById(R.id.date3);
		andate[3]=(TextView)rootView.findViewById(R.id.date4);
		andate[4]=(TextView)rootView.findViewById(R.id.date5);
		announcement[0]=(TextView)rootView.findViewById(R.id.announcement1);
		announcement[1]=(TextView)rootView.findViewById(R.id.announcement2);
		announcement[2]=(TextView)rootView.findViewById(R.id.announcement3);
		announcement[3]=(TextView)rootView.findViewById(R.id.announcement4);
		announcement[4]=(TextView)rootView.findViewById(R.id.announcement5);
	}
	
	// Async Task 
	public class takedata extends AsyncTask<String, Integer, String[]> {
		String values[] = new String[5];
		String datevalue[] = new String[5];
		SharedPreferences prefs;
		/**
		 * Spinner on at creation; onPostExecute turns it off whether or not the fetch worked.
		 */
		public takedata(){
			act.setProgressBarIndeterminateVisibility(true);
		}
		protected String[] doInBackground(String... a) {
			ServiceHandler jsonParser = new ServiceHandler();
			prefs = PreferenceManager.getDefaultSharedPreferences(c);
			// A city or area never saved is sent as sorry.
			String city_name = prefs.getString("city","sorry");
			String area_name = prefs.getString("area","sorry");
			
			String json = jsonParser.makeServiceCall(URL_CATEGORIES+Uri.encode(city_name+"_"+area_name)); // gets the given data is fetched in json 
			try {
					if (json != null) {
						JSONObject jsonObj = new JSONObject(json);
						if (jsonObj != null) {
							JSONArray dbmenu = jsonObj.getJSONArray("announcement");
							// At most five entries are read; with fewer, the other slots stay
							// null.
							for (int i = 0; i < Math.min(dbmenu.length(), values.length); i++) {
								JSONObject catObj = (JSONObject) dbmenu.get(i);
								datevalue[i] = catObj.getString("date");
								values[i] = catObj.getString("content");
							}
							// The returned array only signals success; onPostExecute reads the
							// values and datevalue fields.
							return datevalue;
						}
					}
				}catch (JSONException e) {
				}catch (Exception e) {
			}
			// Reached on no response or any parse error, and then nothing is stored.
			return null;
		}
	
	protected void onPostExecute(String[] x) {
			if(x!=null){	
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				SharedPreferences.Editor e = prefs.edit();
				e.putBoolean("isannouncementdata1", true);
				
				for(int i=0;i<5;i++){
					String keydate = "announcementdate"+i;
					String keyname = "announcement"+i;
					e.putString(keydate, datevalue[i]);
					e.putString(keyname, values[i]);
				 } 
				e.commit();
				setparameters(c);
				Log.e("announcement","done");
			}
			act.setProgressBarIndeterminateVisibility(false);
		}
	}

}
