/*
 * Lets the user pick a city and an area from lists fetched from the server, set an alarm switch,
 * and save these to default shared preferences. onCreateView starts a takedata task for the city
 * list. Its result fills the city spinner and chains a second takedata for that city's areas, and
 * the field check tells the two runs apart. Picking a city fetches areas again, and picking an
 * area starts setmail to store a mail id. Save stores the choices, refreshes cached data and moves
 * on to the main activity; the tasks share the fragment's name, adapter and size fields.
 */
package com.evrano.tym;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Fragment implements View.OnClickListener,AdapterView.OnItemSelectedListener  {

	/**
	 * Zero until the first takedata result arrives. While it is zero, takedata requests the city
	 * list; once onPostExecute increments it, every later run requests areas instead.
	 */
	int check = 0;
	/**
	 * Count of names parsed by the last takedata run; onPostExecute reads it as the number of valid
	 * slots. setmail leaves it alone, so a mail lookup cannot cut a list short.
	 */
	int size = 0;
	Spinner select_area, select_city;
	ArrayAdapter<String> adapter1, adapter2;
	/**
	 * Each is the server base URL from resources plus an endpoint; the area and mail URLs expect
	 * an encoded value appended.
	 */
	String URLarea, URLcity, Urlareancity;
	TextView areatext;
	Switch alarm;
	Button save;
	/**
	 * The current picks are loaded from preferences in onCreateView and then overwritten by
	 * spinner selections; "sorry" stands when nothing was saved.
	 */
	String city_name, area_name;
	SharedPreferences prefs;
	/**
	 * Set by the switch handler and held only in memory; it reaches preferences only when save
	 * runs with a city other than "other".
	 */
	boolean alarmflag;

	/**
	 * Fades the fragment in when it enters and out when it leaves; transit and nextAnim are not
	 * used.
	 */
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		Animator result;
		if (enter) {
			result = AnimatorInflater.loadAnimator(getActivity(), android.R.animator.fade_in);
		} else {
			result = AnimatorInflater.loadAnimator(getActivity(), android.R.animator.fade_out);

		}
		return result;
	}

	public Settings() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings, container, false);
		Fragment fragment = new Settings();
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		SharedPreferences.Editor edit = prefs.edit();
		// Clears exitflag every time this view is built.
		edit.putBoolean("exitflag", false);
		edit.commit();
		Urlareancity = getResources().getString(R.string.url) + "get_mailid.php?city_name=";
		URLarea = getResources().getString(R.string.url) + "get_area.php?city_name=";
		URLcity = getResources().getString(R.string.url) + "get_city.php";
		// Everything below runs only when this check returns true; otherwise the layout is
		// returned without data or listeners.
		Boolean chk= new checknetwork().check(getActivity().getBaseContext(), getActivity(), fragment);
		if (chk == true) {
			save = (Button) rootView.findViewById(R.id.bsave);

			alarmflag = prefs.getBoolean("alarmflag", true);

			city_name = prefs.getString("city", "sorry");
			area_name = prefs.getString("area", "sorry");



			adapter1 = new ArrayAdapter<String>(getActivity().getApplicationContext(),
					android.R.layout.simple_spinner_item);
				adapter2 = new ArrayAdapter<String>(getActivity().getApplicationContext(),
					android.R.layout.simple_spinner_item);

			select_area = (Spinner) rootView.findViewById(R.id.area_selector);
			select_city = (Spinner) rootView.findViewById(R.id.city_selector);
			areatext = (TextView) rootView.findViewById(R.id.areatext);

					// The listeners below are attached after this starts, but the result is posted
					// to the main thread later, so they are in place when the spinners fill.
					new takedata(getActivity(), getActivity().getBaseContext()).execute();


			alarm = (Switch) rootView.findViewById(R.id.alarmswitch);
			// The switch is unchecked only for a saved false; a missing key reads as true and
			// leaves the switch in its layout state.
			if (alarmflag == false)
				alarm.setChecked(false);



			save.setOnClickListener(this);
			alarm.setOnClickListener(this);
			select_area.setOnItemSelectedListener(this);
			select_city.setOnItemSelectedListener(this);

		}

		return rootView;
	}

	/**
	 * Save stores city, area and alarm flag and starts fmbdata and announcementdata, all skipped
	 * when the city is "other". Either way, the main activity is opened by its action string and
	 * this activity finishes.
	 */
	@Override
	public void onClick(View v) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		SharedPreferences.Editor edit = prefs.edit();
		edit.commit();

		switch (v.getId()) {
		case R.id.bsave:
				if (!city_name.equals("other")) {
					edit.putString("area", area_name);
					edit.putString("city", city_name);
					edit.putBoolean("alarmflag", alarmflag);
					edit.commit();
					// Both tasks read city and area back from preferences, so they are started
					// after the commit above.
					new fmbdata(getActivity()).execute();
					new announcementdata(getActivity()).execute();
				}
				Intent mainactivity = new Intent(
						"com.evrano.tym.MAINACTIVITY");
				startActivity(mainactivity);
				getActivity().finish();

			break;

		case R.id.alarmswitch:
			// Only records the switch state in the field; nothing is written until save.
			if (alarm.isChecked() == true){
				Log.e("checked", "yes");
				alarmflag = true;
			}
			else{
				Log.e("checked", "no");
				alarmflag = false;
			}
			break;

		}

	}

	/**
	 * Runs for user picks and also for the setSelection calls made while the spinners fill. A city
	 * of "other" sets the notregistered flag, hides the area picker and enables save. Any other
	 * city clears that flag, shows the area picker, fetches areas again and disables save until an
	 * area is selected.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Spinner spinner = (Spinner) parent;
		
		switch (spinner.getId()) {
		case R.id.city_selector:
			int city_position = select_city.getSelectedItemPosition();
			city_name = select_city.getItemAtPosition(city_position).toString();
			if(city_name.equals("other")){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

				SharedPreferences.Editor edit = prefs.edit();

				edit.putBoolean("tym.notregistered",true);
				
				
				
				edit.commit();
				save.setEnabled(true);
				areatext.setVisibility(View.GONE);
				select_area.setVisibility(View.GONE);

			}else {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

				SharedPreferences.Editor edit = prefs.edit();

				edit.putBoolean("tym.notregistered",false);
				edit.commit();
				select_area.setVisibility(View.VISIBLE);
				areatext.setVisibility(View.VISIBLE);
				new takedata(getActivity(), getActivity().getBaseContext()).execute();
				save.setEnabled(false);
			}
			break;

		// An area pick stores area_name and enables save, which a new city had disabled.
		case R.id.area_selector:
			int area_position = select_area.getSelectedItemPosition();
			area_name = select_area.getItemAtPosition(area_position).toString();
			// The mail lookup needs both names, so it runs once an area is shown or picked.
			new setmail(getActivity()).execute();
			save.setEnabled(true);

			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Downloads one list of names on a background thread and shows it in a spinner. It fetches the
	 * city list while check is 0 and the areas of city_name after that; both responses use the
	 * "location" array and each entry's "name".
	 */
	public class takedata extends AsyncTask<String, Integer, String[]> {
		Activity act;
		Context c;

		takedata(Activity activity, Context context) {
			this.act = activity;
			this.c = context;
		}

		@Override
		protected void onPreExecute() {
			this.act
					.setProgressBarIndeterminateVisibility(Boolean.TRUE);
		}

		@Override
		protected String[] doInBackground(String... params) {
			ServiceHandler jsonParser = new ServiceHandler();
			// Room for 100 names; a longer list throws inside the loop, and the general catch
			// returns null.
			String[] value = new String[100];
			String json;
			Log.e("a", "a");
			if (check == 0) {
				json = jsonParser.makeServiceCall(URLcity);

				Log.e("a", "a");
			}

			else {

				// Example: city "X" gives "...get_area.php?city_name=X", with the name URL-encoded.
				json = jsonParser.makeServiceCall(URLarea + Uri.encode(city_name));
				Log.e("a", "a");

			}

			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);

					if (jsonObj != null) {

						JSONArray dbmenu = jsonObj.getJSONArray("location");
						// Reset before counting so size matches this response; for example, three
						// entries fill value[0] to value[2] and leave size at 3.
						size = 0;
						for (int i = 0; i < dbmenu.length(); i++) {

							JSONObject catObj = (JSONObject) dbmenu.get(i);

							value[i] = catObj.getString("name");
							
							size++;
						}
						return value;
					}
				} catch (JSONException e) {

			 	} 
				 
				 catch (Exception e) {
					Log.e("Buffer Error", "Error: " + e.toString());
					return null;
				}

			} else {
				Log.e("JSON Data", "Didn't receive any data from server!");
				return null;
			}
			// Reached after a JSONException, which yields null like the other failures.
			return null;

		}

		@Override
		protected void onPostExecute(String[] result) {

			// A null result leaves the spinners and the progress indicator as they were.
			if (result != null) {
				
				// Counted before any follow-up load starts, so that load already sees it.
				if (check++ == 0) {
					// A fresh adapter replaces the one made in onCreateView each time the list
					// loads.
					adapter1 = new ArrayAdapter<String>(
							act.getApplicationContext(),
							android.R.layout.simple_spinner_item);
					adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
					select_city.setAdapter(adapter1);

					adapter1.clear();

					for (int i = 0; i < size; i++) {

						adapter1.add(result[i]);
						// Selecting the saved city fires onItemSelected, which for any city but
						// "other" starts an area fetch of its own besides the chained one.
						if (result[i].equals(city_name)) {

							select_city.setSelection(i);
						}

					}
					// Added after the server's names, so it is always the last choice.
					adapter1.add("other");
					// Fetches areas right after the city list, now that check is above 0.
					new takedata(act, c).execute();

				} else {
					adapter2 = new ArrayAdapter<String>(
							act.getApplicationContext(),
							android.R.layout.simple_spinner_item);
					adapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
					select_area.setAdapter(adapter2);

					adapter2.clear();

					for (int i = 0; i < size; i++) {

						adapter2.add(result[i]);

						// Restores the saved area when the new list contains it.
						if (result[i].equals(area_name)) {

							select_area.setSelection(i);
						}
					}
				}


				this.act
						.setProgressBarIndeterminateVisibility(Boolean.FALSE);

			}
		}
	}

	/**
	 * Looks up the mail id for the current city and area and stores the first id of the "mail"
	 * array under the "mail" preference.
	 */
	public class setmail extends AsyncTask<String, Integer, String[]> {
		Context c;

		setmail(Context context) {
			this.c = context;
		}

		@Override
		protected String[] doInBackground(String... params) {
			ServiceHandler jsonParser = new ServiceHandler();
			String[] mail = new String[100];
			String json;
			// For example, city "A" and area "B" send "A_B", URL-encoded; the fields are read when
			// the task runs, not when it is created.
			json = jsonParser.makeServiceCall(Urlareancity + Uri.encode(city_name + "_"
					+ area_name));

			Log.e("Response: ", "> " + json);

			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);

					if (jsonObj != null) {

						JSONArray dbmenu = jsonObj.getJSONArray("mail");
						for (int i = 0; i < dbmenu.length(); i++) {

							JSONObject catObj = (JSONObject) dbmenu.get(i);

							mail[i] = catObj.getString("id");
							Log.e("aaa", "AAA" + mail[i]);
						}
						return mail;
					}
				} catch (JSONException e) {

				} catch (Exception e) {
					Log.e("Buffer Error", "Error: " + e.toString());
					return null;
				}

			} else {
				Log.e("JSON Data", "Didn't receive any data from server!");
				return null;
			}
			return null;

		}

		@Override
		protected void onPostExecute(String[] result) {

			// nothing to store when the request failed
			if (result == null) {
				return;
			}

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(c);

			SharedPreferences.Editor edit = prefs.edit();

				// An empty "mail" array leaves result[0] null, and putting null removes the "mail"
				// key.
				edit.putString("mail", result[0]);

				edit.commit();
			

		}
	}
}
