/*
 * Fetches announcements for the saved city and area and caches them in default preferences.
 * doInBackground sends city and area as city_area and parses up to five date and content pairs
 * from the "announcement" array into the task's fields. It returns the date array only to signal
 * success, and onPostExecute then writes every slot. Any failure returns null and leaves earlier
 * cached values in place.
 */
package com.evrano.tym;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class announcementdata extends AsyncTask<String, Integer, String[]> 
{
	/**
	 * Five slots; entries after the fifth are not read.
	 */
	String[] values = new String[5];
	String[] datevalue = new String[5];
	 Context c;
	 SharedPreferences prefs;
	String URL_CATEGORIES;
	
	announcementdata(Context context)
	{
		URL_CATEGORIES = context.getResources().getString(R.string.url) + "get_announcement.php?place=";
		this.c = context;
	}
	
@Override
protected String[] doInBackground(String... params)
{
	Log.e("JSON Data", "announcement");
	// Creating service handler class instance
	
	ServiceHandler jsonParser = new ServiceHandler();
	prefs = PreferenceManager.getDefaultSharedPreferences(c);
	// Defaults to "sorry" when no place was saved, and that value is sent as is.
	String city_name = prefs.getString("city", "sorry");
	String area_name = prefs.getString("area", "sorry");
	String json = jsonParser.makeServiceCall(URL_CATEGORIES+Uri.encode(city_name+"_"+area_name));
	
	
	
	
	if(json != null){
	try{
		JSONObject jsonObj = new JSONObject(json);
		
		if(jsonObj != null)
		{
			
			
			JSONArray dbmenu = jsonObj.getJSONArray("announcement");
			for(int i = 0; i < Math.min(dbmenu.length(), values.length); i++)
			{
				JSONObject catObj = (JSONObject)dbmenu.get(i); 
			
				datevalue[i] = catObj.getString("date");
				values[i] = catObj.getString("content");
				
				
			}
			
		}
		else
			return null; 
	}
	catch(JSONException e)
	{
		
		return null;
		
	}
	
	catch(Exception e)
	{
		
		return null;
		
	}
	}
	else
		return null;
	// Returned even for an empty array, which still counts as success.
	return datevalue;
}

@Override
protected void onPostExecute(String[] result)
{
	if (result != null) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isannouncementdata1", true);
	// Slots past the received count hold null, and putting null removes that key; for example, two
	// announcements clear announcementdate2 to announcementdate4.
	for(int i = 0; i < 5; i++)
	{
	String keydate = "announcementdate"+i;
	String keyname = "announcement"+i;
	edit.putString(keydate, datevalue[i]);
	edit.putString(keyname, values[i]);
	}
	edit.commit();
	Log.e("Announcementdata", "done");
	}

}
}
