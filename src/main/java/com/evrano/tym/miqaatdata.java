/*
 * Runs in the background to read city and area from the default preferences and request the miqaat
 * list for that place. It parses the list into two parallel arrays of dates and contents, then
 * writes them to preferences on the main thread. A failed request or a parse error returns null,
 * and the stored entries stay as they were.
 */
package com.evrano.tym;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the upcoming miqaats for the saved city and area, and stores them as miqaatsize,
 * miqaatdate+i and miqaatcontent+i for UpcomingMiqaats.
 */
public class miqaatdata extends AsyncTask<String, Integer, String[]> {
	String[] values, datevalue;
	Context c;
	String URL_CATEGORIES;

	miqaatdata(Context context) {
		// The URL ends with "place=" so the encoded place can be appended in doInBackground.
		URL_CATEGORIES = context.getResources().getString(R.string.url) + "get_miqaat.php?place=";
		this.c = context;
	}

	@Override
	protected String[] doInBackground(String... params) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		String city_name = prefs.getString("city", "sorry");
		String area_name = prefs.getString("area", "sorry");
		// The place is sent as "city_area", with the whole value URL-encoded; for example "Navi
		// Mumbai" and "Vashi" give "Navi%20Mumbai_Vashi". With nothing saved it becomes
		// "sorry_sorry".
		String json = new ServiceHandler().makeServiceCall(URL_CATEGORIES + Uri.encode(city_name + "_" + area_name));
		if (json == null)
			return null;
		try {
			// Each entry must carry "date" and "content" strings. One missing key throws and drops
			// the whole result.
			JSONArray dbmenu = new JSONObject(json).getJSONArray("miqaat");
			values = new String[dbmenu.length()];
			datevalue = new String[dbmenu.length()];
			for (int i = 0; i < dbmenu.length(); i++) {
				JSONObject catObj = (JSONObject) dbmenu.get(i);
				datevalue[i] = catObj.getString("date");
				values[i] = catObj.getString("content");
			}
			// Only the dates are returned, while onPostExecute reads the contents from the field,
			// so both arrays must come from the same run.
			return datevalue;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String[] result) {
		if (result != null) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(c).edit();
			// Keys left over from a longer earlier list are not removed, so readers must stop at
			// miqaatsize.
			edit.putInt("miqaatsize", result.length);
			for (int i = 0; i < result.length; i++) {
				edit.putString("miqaatdate" + i, datevalue[i]);
				edit.putString("miqaatcontent" + i, values[i]);
			}
			edit.commit();
			Log.e("Miqaatdata", "done");
		}
	}
}
