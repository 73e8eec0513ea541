/*
 * Runs a first-run registration screen: once a connection check passes, it loads the city list
 * from the server into one spinner, appends an "other" choice, then loads the areas of the chosen
 * city into a second spinner. The shared check counter tells takedata which list a run fetches,
 * and the shared size field carries how many names a parse produced over to onPostExecute.
 * Pressing done stores the choice in the default preferences and asks the server for the city_area
 * mail id unless "other" was chosen. It then shows a spinning dialog for a second before opening
 * the main screen.
 */
package com.evrano.tym;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both the done button and selections in either spinner, telling the two spinners apart by
 * view id.
 */
public class register extends Activity implements View.OnClickListener 
, AdapterView.OnItemSelectedListener{
	Spinner select_area;
	Spinner select_city;
	SharedPreferences prefs;
	ArrayAdapter<String> adapter1, adapter2;
	TextView areatext;
	/**
	 * Stays 0 until the city list has been shown; any other value makes takedata fetch the areas
	 * of city_name.
	 */
	int check = 0;
	Button done;
	String city_name, area_name;
	String Urlareancity,URLarea,URLcity;
	/**
	 * Count of names written by the most recent parse in takedata or setmail; both tasks reset and
	 * refill this one field.
	 */
	int size = 0;
	Button save;
	Context c;
    Activity act;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since the framework throws if a window feature is
		// requested after content is set; it backs the setProgressBarIndeterminateVisibility calls
		// the tasks make.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.register);
		c=this;
		act=this;
		// Each address is the base from R.string.url plus a script name; the first two end in a
		// query key and get a URL-encoded value appended at request time.
		Urlareancity = getResources().getString(R.string.url)+"get_mailid.php?city_name=";
		URLarea=getResources().getString(R.string.url)+"get_area.php?city_name=";
		URLcity=getResources().getString(R.string.url)+"get_city.php";
		reload();
	}
	/**
	 * Wires the screen and starts the city load only when a connection is found; otherwise a
	 * non-cancelable dialog offers to end the process or retry, and retry runs this whole check
	 * again.
	 */
	private void reload() {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isConnected = cd.isConnectingToInternet();
        if (isConnected){
    	done = (Button) findViewById(R.id.bdone);
		areatext = (TextView) findViewById(R.id.areatext);
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);

		select_city = (Spinner) findViewById(R.id.city_selector);

		adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);

		select_area = (Spinner) findViewById(R.id.area_selector);
		// Area choice stays off until a city other than "other" is picked in onItemSelected.
		select_area.setClickable(false);
		select_area.setEnabled(false);

		// check is still 0 here, even after a retry, because only a finished city load changes it,
		// so this run fetches cities.
		new takedata().execute();

		select_city.setOnItemSelectedListener(this);
		select_area.setOnItemSelectedListener(this);
		done.setOnClickListener(this);
        } else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.connection);
			builder.setCancelable(false);
			
			builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(1);
				}
			});
			builder.setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					reload();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
        }
	}
	/**
	 * place3 marks registration as done; splash reads it to skip this screen on later launches.
	 */
	public void onClick(View v) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor edit= prefs.edit();
		edit.putBoolean("place3", true);
			edit.putString("area", area_name);
			edit.putString("city", city_name);
			edit.commit();
			
	    // Disabling done keeps a second tap from queuing another save and another trip to the main
	    // screen.
	    done.setEnabled(false);
	    // No mail id is looked up for "other", which has no area.
	    if(!city_name.equals("other"))	
	    	new setmail().execute();
	    new makesleep().execute();
	}

	public void onItemSelected(AdapterView<?> parent, View v,
			int position, long id) {
		Spinner spinner = (Spinner) parent;

		switch (spinner.getId()) {
		case R.id.city_selector:

			int city_position = select_city.getSelectedItemPosition();
			city_name = select_city.getItemAtPosition(city_position)
					.toString();
			
			// tym.notregistered records whether the latest city choice was "other"; it is
			// rewritten on every city selection.
			if (city_name.equals("other")) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit= prefs.edit();
				edit.putBoolean("tym.notregistered", true);
				edit.commit();
				// No area goes with "other", even if one was picked for an earlier city.
				area_name = null;
				done.setEnabled(true);
				areatext.setVisibility(TextView.GONE);
				select_area.setVisibility(Spinner.GONE);
				break; 
			}
			else {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit= prefs.edit();
				edit.putBoolean("tym.notregistered", false);
				edit.commit();
				
				select_area.setClickable(true);
				select_area.setEnabled(true);
				// check is nonzero by now, so this run fetches the areas of the newly chosen city,
				// and done stays off until an area is reported selected.
				new takedata().execute();

				areatext.setVisibility(TextView.VISIBLE);
				select_area.setVisibility(Spinner.VISIBLE);

				done.setEnabled(false);
			}
			break;

		case R.id.area_selector:
			// Any area choice is enough to allow saving.
			done.setEnabled(true);
			int area_position = select_area.getSelectedItemPosition();
			area_name = select_area.getItemAtPosition(area_position)
					.toString();
			break;
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Shows the spinning dialog and starts the home data load for every choice, but the fmb and
	 * announcement loads only for a listed city. After a fixed one-second pause in the background,
	 * it opens the main screen through its intent action.
	 */
	public class makesleep extends AsyncTask<String, Integer, String[]> {
	      private TransparentProgressDialog dialog = new TransparentProgressDialog(register.this, R.drawable.spin);
	    @Override
	    protected void onPreExecute() {
            act.setProgressBarIndeterminateVisibility(true);
            dialog.setCancelable(false);
	        dialog.show();
	    	new homedata(c).execute();
	        
	        if(!city_name.equals("other")){
	        new fmbdata(c).execute();
	        new announcementdata(c).execute();
	        }
	        
	        }
	    @Override
	    protected String[] doInBackground(String... arg0) {
	    	try {
	    	    // An interruption or any other failure just ends the pause early; the result is
	    	    // unused.
	    	    Thread.sleep(1000);
	    	} catch (Exception e) {
	    	}
			return null;
	    }
	    @Override
	    protected void onPostExecute(String[] result) {
            if (dialog.isShowing()) { dialog.dismiss(); }
            act.setProgressBarIndeterminateVisibility(false);
	        Intent mainactivity = new Intent("com.evrano.tym.MAINACTIVITY");
			startActivity(mainactivity);
	    }
	}


	/**
	 * Fetches one list of location names from the "name" field of each entry in the "location"
	 * array; check chooses between the city list and the areas of city_name.
	 */
	public class takedata extends AsyncTask<String, Integer, String[]> {
		@Override
	    protected void onPreExecute() {
			act.setProgressBarIndeterminateVisibility(true);
	    }
		@Override
		protected String[] doInBackground(String... arg0) {

			ServiceHandler jsonParser = new ServiceHandler();

			// Holds at most 100 names: a longer array makes the write past the end throw, which
			// the generic catch logs before null is returned.
			String value[]=new String[100];
			String json = "";
			if (check == 0) { // city here.
				json = jsonParser.makeServiceCall(URLcity);

			} else { // area here.

				json = jsonParser.makeServiceCall(URLarea + Uri.encode(city_name));
			}
			Log.e("json", "+" + json);
			Log.e("Response: ", "> " + json);

			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);

					// Getting data from json object
					if (jsonObj != null) {
						// Getting JSON Array node
						JSONArray dbmenu = jsonObj
								.getJSONArray("location");
						size = 0;
						// looping through all locations
						for (int i = 0; i < dbmenu.length(); i++) {
							JSONObject c = (JSONObject) dbmenu.get(i);

							String name = c.getString("name");

							// adding value to String array
							value[i] = name;
						
							size++;
						}
						// Only indexes below size are filled; the rest of the array stays null.
						return value;
					}
				} catch (JSONException e) {
				} catch (Exception e) {
					Log.e("Buffer Error", "Error: " + e.toString());
				}
			} else {
				Log.e("JSON Data", "Didn't receive any data from server!");
			}
			// null means no response or a parse failure, and onPostExecute then adds no names.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			if (check == 0) { // city here.
				// A new adapter each time replaces the list shown before, so a reload never adds
				// names onto old ones.
				adapter1 = new ArrayAdapter<String>(act.getApplicationContext(),
						android.R.layout.simple_spinner_item);
				adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
				select_city.setAdapter(adapter1);
				adapter1.clear();

				// A failed load adds no names, whatever count an earlier load left in size.
				for (int i = 0; result != null && i < size; i++) {
					adapter1.add(result[i]);
				}
				// "other" is always the last city entry, and the only one when the load failed.
				adapter1.add("other");
				// Queues the area load that follows the city list, once check says areas.
				check = 1;
				new takedata().execute();
			} else { // area here.
				// Area entries come only from the response, with nothing appended, so an empty or
				// failed load leaves the area spinner empty.
				adapter2 = new ArrayAdapter<String>(act.getApplicationContext(),
						android.R.layout.simple_spinner_item);
				adapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
				select_area.setAdapter(adapter2);
				adapter2.clear();

				for (int i = 0; result != null && i < size; i++) {
					adapter2.add(result[i]);
				}
			}
			act.setProgressBarIndeterminateVisibility(false);
			// After the city pass check goes from 1 to 2, and after each area pass it rises again;
			// it stays nonzero, so every later run fetches areas.
			check++;
		}
	}

	/**
	 * Looks up the mail entries for city and area joined by an underscore and URL-encoded, then
	 * stores the id of the first entry under "mail".
	 */
	public class setmail extends AsyncTask<String, Integer, String[]> {
		@Override
		protected String[] doInBackground(String... arg0) {
			ServiceHandler jsonParser = new ServiceHandler();

			// Same 100-entry limit as takedata: a longer array throws, is logged and yields null.
			String[] mail = new String[100];
			String json =  jsonParser.makeServiceCall(Urlareancity+Uri.encode(city_name+"_"+area_name));
			Log.e("Response: ", "> " + json);

			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);

					// Getting data from json object
					if (jsonObj != null) {
						// Getting JSON Array node
						JSONArray dbmenu = jsonObj.getJSONArray("mail");
						// Resets the shared size field to this array's length.
						size = 0;
						// looping through all mail entries
						for (int i = 0; i < dbmenu.length(); i++) {
							JSONObject c = (JSONObject) dbmenu.get(i);

							String id = c.getString("id");

							// adding value to String array

							mail[i] = id;
							size++;
						}
						return mail;
					}
				} catch (JSONException e) {
				} catch (Exception e) {
					Log.e("Buffer Error", "Error: " + e.toString());
				}
			} else {
				Log.e("JSON Data", "Didn't receive any data from server!");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// nothing to store when the request failed
			if (result == null)
				return;
			  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			    SharedPreferences.Editor edit= prefs.edit();
			    // Only the first id is kept; further entries are parsed but dropped.
			    edit.putString("mail", result[0]);
			    edit.commit();
		}
	}
    /**
     * Dialog holding a single image, centered horizontally by its window gravity and not
     * cancelable, that spins while shown.
     */
    public class TransparentProgressDialog extends Dialog {

        private ImageView iv;

        public TransparentProgressDialog(Context context, int resourceIdOfImage) {
            super(context, R.style.ProgressBar);
            WindowManager.LayoutParams wlmp = getWindow().getAttributes();

            wlmp.gravity = Gravity.CENTER_HORIZONTAL;
            getWindow().setAttributes(wlmp);
            setTitle(null);
            setCancelable(false);
            setOnCancelListener(null);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            iv = new ImageView(context);
            iv.setImageResource(resourceIdOfImage);
            layout.addView(iv, params);
            addContentView(layout, params);
        }

        @Override
        public void show() {
            super.show();
            // Rotates about the image center (0.5 of its own width and height), one full turn
            // every 3000 ms at constant speed, without end.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);
            iv.setAnimation(anim);
            iv.startAnimation(anim);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen finishes it, so back navigation never returns to registration.
		finish();
	}
}
