/*
 * Fetches the menu for the saved city and area and caches it in default preferences. The raw
 * response is stored under "fmbjson" before parsing, so it is kept even when parsing fails. Up to
 * six "date" and "item1" pairs from the "menu" array fill the task's fields. onPostExecute writes
 * them as date0 to date5 and fmbdata0 to fmbdata5 and sets isfmbdata1, but only when
 * doInBackground returned non-null.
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

	public class fmbdata extends AsyncTask<String, Integer, String[]> 
	{
		/**
		 * Its six slots set the bound for both the parse loop and the stored keys.
		 */
		String[] values = new String[6];
		/**
		 * Only the first six dates are read and stored, because values holds six entries.
		 */
		String[] datevalue = new String[10];
		 Context c;
		 SharedPreferences prefs;
		String URL_CATEGORIES;
		
		fmbdata(Context context)
		{
			URL_CATEGORIES = context.getResources().getString(R.string.url) + "get_categories.php?place=";
			this.c = context;
		}
		
	@Override
	protected String[] doInBackground(String... params)
	{
		Log.e("JSON Data", "fmbcall");
		// Creating service handler class instance
		
		ServiceHandler jsonParser = new ServiceHandler();
		prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor edit = prefs.edit();
		String city_name = prefs.getString("city", "sorry");
		String area_name = prefs.getString("area", "sorry");
		String json = jsonParser.makeServiceCall(URL_CATEGORIES+Uri.encode(city_name+"_"+area_name));
		if (json != null) {
			// Saved before parsing, so a malformed response still replaces the cached JSON.
			edit.putString("fmbjson", json);
			edit.commit();
		
	try{
		JSONObject jsonObj = new JSONObject(json);
		
		if(jsonObj != null)
		{
			
			
			JSONArray dbmenu = jsonObj.getJSONArray("menu");
			for(int i = 0; i < Math.min(dbmenu.length(), values.length); i++)
			{
				JSONObject catObj = (JSONObject)dbmenu.get(i);
				// for dates
				
				datevalue[i] = catObj.getString("date");
			
				values[i] = catObj.getString("item1");
				
				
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
	return datevalue;
}

@Override
protected void onPostExecute(String[] result)
{
	if (result != null) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isfmbdata1", true);
	for(int i = 0; i < 6; i++)
	{
	String keydate = "date"+i;
	String keyname = "fmbdata"+i;
	edit.putString(keydate, datevalue[i]);
	// A menu shorter than six leaves later slots null, which removes those keys; for example, four
	// items clear date4, date5, fmbdata4 and fmbdata5.
	edit.putString(keyname, values[i]);
	}
	edit.commit();
	Log.e("FMBdata", "done");
	}
    
}
}
