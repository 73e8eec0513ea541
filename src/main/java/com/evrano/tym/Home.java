/*
 * Shows today's weekday and date, then fills the prayer-timing, sadaqaah and miqaat views in two
 * passes: setparameters first copies the rows cached in preferences under homedata0 to homedata9,
 * and the takedata task then scrapes fresh rows and overwrites both the views and that cache. On
 * success, the task also joins the seven timing values into the comma-separated "alarm"
 * preference, which NamazNotification splits and compares with the clock. The Time and alarmtime
 * arrays and the preference keys are the state shared between the two passes.
 */
package com.evrano.tym;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Home extends Fragment {
	TextView Islamic_date, miqaat, sadaqaah;
	String  baseurl = "http://www.ajnodin.com";
	/**
	 * Both arrays hold seven rows, and index i pairs with data[i + 1].
	 */
	TextView[] Time = new TextView[7];
	View rootView;
	/**
	 * Holds, for each timing row, the text after its " : " separator. The entries are joined in
	 * row order into the "alarm" preference.
	 */
	String[] alarmtime = new String[7];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home, container, false);
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getBaseContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("exitflag", true);
		edit.commit();
		TextView day = (TextView) rootView.findViewById(R.id.day);
		Islamic_date = (TextView) rootView.findViewById(R.id.Idate);
		Time[0] = (TextView) rootView.findViewById(R.id.time1);
		Time[1] = (TextView) rootView.findViewById(R.id.time2);
		Time[2] = (TextView) rootView.findViewById(R.id.time3);
		Time[3] = (TextView) rootView.findViewById(R.id.time4);
		Time[4] = (TextView) rootView.findViewById(R.id.time5);
		Time[5] = (TextView) rootView.findViewById(R.id.time6);
		Time[6] = (TextView) rootView.findViewById(R.id.time7);
		sadaqaah = (TextView) rootView.findViewById(R.id.sadqaah);
		miqaat = (TextView) rootView.findViewById(R.id.miqaat);

		Calendar calendar = Calendar.getInstance();
		int dno = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from SUNDAY to SATURDAY. Any other value shows a blank.
		switch (dno) {
		case Calendar.SUNDAY:
			day.setText("Sunday");
			break;
		case Calendar.MONDAY:
			day.setText("Monday");
			break;
		case Calendar.TUESDAY:
			day.setText("Tuesday");
			break;
		case Calendar.WEDNESDAY:
			day.setText("Wednesday");
			break;
		case Calendar.THURSDAY:
			day.setText("Thursday");
			break;
		case Calendar.FRIDAY:
			day.setText("Friday");
			break;
		case Calendar.SATURDAY:
			day.setText("Saturday");
			break;
		default:
			day.setText(" ");
			break;
		}
		TextView English_date = (TextView) rootView.findViewById(R.id.Edate);
		// Day of month, full month name and four-digit year, separated by commas. The same pattern
		// is used for the tym.hdateupdate value.
		SimpleDateFormat df = new SimpleDateFormat("dd, MMMM, yyyy");
		English_date.setText(df.format(calendar.getTime()));
		// Cached rows go in first so the screen has content while the network task runs. The task
		// replaces them only if its fetch succeeds.
		setparameters(getActivity().getBaseContext());
		new takedata(getActivity()).execute();

		return rootView;
	}

	
	/**
	 * Scrapes two pages into data. Slot 0 is the date header, slots 1 to 7 are timing rows, 8
	 * is sadaqaah and 9 is miqaat. Any exception makes it return null, and onPostExecute then
	 * leaves the views and prefs untouched.
	 */
	class takedata extends AsyncTask<String, Integer, String[]> {

		Context c;
		SharedPreferences prefs;
		/**
		 * Captured from the enclosing fragment when the task is built. It is used to turn the
		 * progress indicator on in the constructor and off in onPostExecute.
		 */
		Activity act = getActivity();

		public takedata(Context context) {
			this.c = context;
			act.setProgressBarIndeterminateVisibility(true);
		}

		/**
		 * A field rather than a local, so onPostExecute reads it directly. On success it is the
		 * same array as result.
		 */
		String[] data = new String[10];

		protected String[] doInBackground(String... params) {

			Document document = null, d2 = null;
			try {
				prefs = PreferenceManager
						.getDefaultSharedPreferences(this.c);
				// If no city is saved, the default "sorry" is still appended to the request.
				String city_name = prefs.getString("city", "sorry");

				document = Jsoup.connect("http://www.aajnodin.com/").timeout(10000).get();
				d2 = Jsoup
						.connect(
								"http://www.aajnodin.com"
										+ "/zeh_changecity1.php?reload=1&fld_int_cityid=India$"
										+ city_name).timeout(10000).get();

				data[0] = document.select(
						"td[class=hdrdate]").text();
				data[8] = document
						.select("div[class=sadaqaah]")
						.text();
				// get(0) throws when no such cell exists. The catch below then turns the whole
				// fetch into null.
				data[9] = document.select(
						"td[class=homeBoxTblTd]").get(0).text();
				Elements elements = d2
						.select("table[class=popSalaatMainTblTimings]").get(0)
						.getElementsByTag("tr");
				// Table row k is written to data[k]. Each row becomes header text, " : ", then
				// cell text: for example, a th of "A" and a td of "5:30 AM" give "A : 5:30 AM".
				int index = 1;
				for (Element i : elements) {
					Elements elements1 = i.getElementsByTag("th");
					Elements elements2 = i.getElementsByTag("td");
					data[index] = elements1.text() + " : "
							+ elements2.text();
					index++;
				}

				return data;

			} catch (Exception e) {
				Log.e("home", "error" + e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (result != null) {
				SharedPreferences.Editor edit;
				SharedPreferences prefs;
				prefs = PreferenceManager.getDefaultSharedPreferences(c);
				edit = prefs.edit();
				// Drops the first four characters of the header text.
				Islamic_date.setText(data[0].substring(4));
				int index, i = 0;
				for (i = 0; i < 7; i++) {
					Time[i].setText(data[i + 1]);	
					// indexOf finds the first colon and +2 skips it and the following space. For
					// "A : 5:30 AM", index is 2 and substring(4) gives "5:30 AM", the form
					// NamazNotification matches against.
					index = data[i + 1].indexOf(':');
					alarmtime[i] = data[i + 1].substring(index + 2);
				}
				StringBuilder sb = new StringBuilder();
				for (i = 0; i < 7; i++) {
					// Leaves a trailing comma after the seventh entry. String.split drops the
					// empty piece after it, so readers still get seven entries.
					sb.append(alarmtime[i]).append(",");
				}
				edit.putString("alarm", sb.toString());
				sadaqaah.setText(data[8]);
				miqaat.setText(data[9]);
				edit.putBoolean("ishomedata1", true);
				// All ten slots are cached under homedata0 to homedata9, the keys setparameters
				// reads back.
				for (i = 0; i <= 9; i++) {
					String keyname = "homedata" + i;
					edit.putString(keyname, data[i]);
				}
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("dd, MMMM, yyyy");
				// Records the day of the last successful fetch, in the same format as the
				// on-screen date.
				edit.putString("tym.hdateupdate", df.format(calendar.getTime()));
				edit.commit();
				Log.e("Home","done");

			}
			// Runs for both success and failure, so the progress indicator is always cleared.
			act.setProgressBarIndeterminateVisibility(false);
		}

	}

	/**
	 * With no cache, homedata0 defaults to "" and substring(4) throws. The catch then starts a
	 * network fetch, so a first run falls through to takedata and a second task runs besides the
	 * one from onCreateView.
	 */
	void setparameters(Context c) {
		String keyname;
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(c);
			Islamic_date.setText(prefs.getString("homedata0", "").substring(4));
			for (int i = 1; i < 8; i++) {
				keyname = "homedata" + i;
				Time[i - 1].setText(prefs.getString(keyname, ""));
			}
			sadaqaah.setText(prefs.getString("homedata8", ""));
			miqaat.setText(prefs.getString("homedata9", ""));
		} catch (Exception e) {
			new takedata(getActivity()).execute();
		}
	}

}
