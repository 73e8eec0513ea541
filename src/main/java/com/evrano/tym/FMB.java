/*
 * Shows a weekly menu as six lists, Monday to Saturday, inside a ViewFlipper that the user swipes
 * between. Building the view loads a banner ad, clears the exitflag preference and calls reload,
 * which starts takedata, binds the lists, fills them from the comma-separated menus cached in
 * preferences and opens the flipper on the current day. Every touch on the lists or the flipper
 * goes through a GestureDetector whose fling handler flips pages. takedata fetches the menu for
 * the saved city and area, caches the raw JSON, rebuilds the lists and stores each day's date and
 * items under numbered keys.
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
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMB extends Fragment implements View.OnTouchListener {
	ListView[] menu = new ListView[10];
	private GestureDetector Detector;
	/**
	 * Fling limits in pixels and pixels per second: a swipe must travel more than 120
	 * horizontally, drift at most 250 vertically and move faster than 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private ViewFlipper day;
	View.OnTouchListener gestureListener;
	String URL_CATEGORIES;
	ArrayList<String> list;
	Menu m;
	View rootView;
	Activity act;
	MenuItem item;
	Context c;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fmb, container, false);
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		URL_CATEGORIES = getResources().getString(R.string.url)+"get_categories.php?place=";
		mAdView.loadAd(adRequest);
		c = getActivity().getBaseContext();
		act = getActivity();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
    	SharedPreferences.Editor e = prefs.edit();
    	e.putBoolean("exitflag", false);
    	e.commit();
		reload();
		return rootView;
	}
	
	/**
	 * takedata is started before the lists are bound, which works because its onPostExecute runs
	 * later on the UI thread. Sunday and Monday both open on child 0, the Monday list, and each
	 * later day maps one step on, so Thursday opens child 3.
	 */
	private void reload() {
		takedata t = new takedata();
		t.execute();
		day = (ViewFlipper) rootView.findViewById(R.id.day_flipper);
		getparameters();
		setparameters(c);
		Detector = new GestureDetector(new MyGestureDetector());
		menu[1].setOnTouchListener(this);
		menu[2].setOnTouchListener(this);
		menu[3].setOnTouchListener(this);
		menu[4].setOnTouchListener(this);
		menu[5].setOnTouchListener(this);
		menu[0].setOnTouchListener(this);
	    day.setOnTouchListener(this);
	    int dno = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		 switch (dno) {
	     	case Calendar.SUNDAY:
	     		day.setDisplayedChild(0);
	     	    break;
	     	case Calendar.MONDAY:
	     		day.setDisplayedChild(0);
	     	    break;
	     	case Calendar.TUESDAY:
	     		day.setDisplayedChild(1);
	     	    break;
	     	case Calendar.WEDNESDAY:
	     		day.setDisplayedChild(2);
	     	    break;
	     	case Calendar.THURSDAY:
	     		day.setDisplayedChild(3);
	     	    break;
	     	case Calendar.FRIDAY:
	     		day.setDisplayedChild(4);
	     	    break;
	     	case Calendar.SATURDAY:
	     		day.setDisplayedChild(5);
	     	    break;
		 }
	}
	/**
	 * Each cached fmbdataN string is split on commas into list rows; Dal,Rice gives two rows, and
	 * a missing key gives one empty row because splitting an empty string yields one empty
	 * element.
	 */
	public void setparameters(Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		 for(int i=0;i<6;i++){
			String k = "fmbdata"+i;
			String[] items = (prefs.getString(k, "")).split(",");
			menu_adapter adapter = new menu_adapter(getActivity(),android.R.layout.simple_list_item_1, items);
			menu[i].setAdapter(adapter);
		 }
	 }
	/**
	 * Index 0 to 5 is Monday to Saturday; the same index is used for the fmbdata and date
	 * preference keys.
	 */
	private void getparameters() {
		 menu[0] = (ListView) rootView.findViewById(R.id.menu_monday);
		 menu[1] = (ListView) rootView.findViewById(R.id.menu_tuesday);
		 menu[2] = (ListView) rootView.findViewById(R.id.menu_wednesday);
		 menu[3] = (ListView) rootView.findViewById(R.id.menu_thursday);
		 menu[4] = (ListView) rootView.findViewById(R.id.menu_friday);
		 menu[5] = (ListView) rootView.findViewById(R.id.menu_saturday);
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Detector.onTouchEvent(event);
		// The lists still take the touch, so they scroll and react; the flipper keeps it for swipes.
		return view == day;
	}
	 private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling that drifts more than 250 pixels vertically is ignored. Example: a drag
                // from x 400 to x 200 at 500 pixels per second passes both limits and shows the
                // next day; the reverse drag shows the previous one.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;// right to left swipe
                	if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    	day.setInAnimation(AnimationUtils.loadAnimation(rootView.getContext(), R.anim.right_in));
                    	day.setOutAnimation(AnimationUtils.loadAnimation(rootView.getContext(), R.anim.left_out));
                        day.showNext();
                    }else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {//left to right swipe
                    	day.setInAnimation(AnimationUtils.loadAnimation(rootView.getContext(), R.anim.left_in));
                    	day.setOutAnimation(AnimationUtils.loadAnimation(rootView.getContext(), R.anim.right_out));
                        day.showPrevious();
                    }
            } catch (Exception e) {
            	// Any exception while handling the fling starts a new fetch instead of flipping.
            	takedata t = new takedata();
        		t.execute();
            }
            return false;
        }
    }
	
	public class takedata extends AsyncTask<String, Integer, String[]> {
		ServiceHandler jsonParser = new ServiceHandler();
		// A day the server leaves out stays empty.
		String values[] = {"", "", "", "", "", ""};
		Boolean nw = false;
		SharedPreferences prefs;
		public takedata(){
			act.setProgressBarIndeterminateVisibility(true);
		}
		protected void onPreExecute(){
		}
		protected String[] doInBackground(String... a) {
			ServiceHandler jsonParser = new ServiceHandler();
			// Ten slots, of which at most six are filled; the returned array carries the dates and
			// onPostExecute reads the menus from values.
			String[] datevalue = new String[10];
			prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String city_name = prefs.getString("city","sorry");
			String area_name = prefs.getString("area","sorry");
			String json = jsonParser.makeServiceCall(URL_CATEGORIES+Uri.encode(city_name+"_"+area_name)); // gets the given data is fetched in json 
			if (json!=null) {
				SharedPreferences.Editor e = prefs.edit();
				// The raw response is cached before parsing, so it is stored even when it is not
				// valid menu JSON.
				e.putString("fmbjson", json);
				e.commit();
				try {
					JSONObject jsonObj = new JSONObject(json);
						if (jsonObj!=null) {
						JSONArray dbmenu = jsonObj.getJSONArray("menu");
						// Only the six days that the lists show are read.
						for (int i = 0; i < Math.min(dbmenu.length(), values.length); i++) {
							JSONObject catObj = (JSONObject) dbmenu.get(i);
							datevalue[i] = catObj.getString("date");
							values[i] = catObj.getString("item1");
						}
						return datevalue;
					}
				}catch (JSONException ex) {
				} catch (Exception ex){
				}
			} else{
				Log.e("JSON Data", "Didn't receive any data from server!");
			}
			// Reached when no response came or parsing threw; the lists then keep the cached
			// menus.
			return null;
		}
		
	protected void onPostExecute(String[] x){
			// x is the date array from doInBackground; days the server left out have a null date
			// and an empty menu here.
			if(x!=null){
		    	for(int i=0;i<6;i++){
		    		String []items = values[i].split(",");
			    	menu_adapter adapter = new menu_adapter(act,android.R.layout.simple_list_item_1, items);
			    	menu[i].setAdapter(adapter);
		    	}
		    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				SharedPreferences.Editor e = prefs.edit();
				e.putBoolean("isfmbdata1", true);
				for(int i=0;i<6;i++){
					String keydate = "date"+(i);
					String keyname = "fmbdata"+(i);
					e.putString(keydate, x[i]);
					e.putString(keyname, values[i]);
				} 
				e.commit();
			 }
			// The spinner is turned off after failures too, matching the constructor that turned
			// it on.
			act.setProgressBarIndeterminateVisibility(false);
		 	Log.e("FMB", "Done");
	   }
	}
}
