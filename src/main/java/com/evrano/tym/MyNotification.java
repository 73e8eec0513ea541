/*
 * A background service that, every 300 seconds, polls two endpoints built from the url string
 * resource and the saved "city_area" place. takedata reads an announcement count; when it is
 * larger than the stored "count", it stores it, sets newannouncement, starts announcementdata and
 * posts a notice. fmbcheck fetches a JSON text and compares it, whitespace removed, with the
 * stored "fmbjson". When they differ and both contain "menu", it stores the new text, sets newfmb,
 * posts a notice and starts fmbdata. A broadcast carrying ACTION with an RQS extra of 1 stops the
 * service.
 */
package com.evrano.tym;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNotification extends Service {

	static final String STOP_SERVICE = "";
	/**
	 * The RQS extra value that makes the receiver call stopSelf. Any other value, including a
	 * missing extra (read as 0), is ignored.
	 */
	static final int RQS_STOP_SERVICE = 1;
	NotifyServiceReceiver notifyServiceReceiver;
	static final String ACTION = "NotifyServiceAction";
	ScheduledThreadPoolExecutor exec;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		notifyServiceReceiver = new NotifyServiceReceiver();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION);
		// Registered here rather than in onCreate, so the stop broadcast is heard only after a
		// start command. onDestroy unregisters it.
		registerReceiver(notifyServiceReceiver, intentFilter);

		// Initial delay 0 makes the first check run at once. A new executor is made on each start
		// command, and the one before it is shut down.
		if (exec != null)
			exec.shutdown();
		exec = new ScheduledThreadPoolExecutor(1);
		exec.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {

				// Fresh task objects are built on each tick, because an AsyncTask instance can be
				// executed only once.
				new takedata(MyNotification.this).execute();
				new fmbcheck(MyNotification.this).execute();

			}
		}, 0, 300, TimeUnit.SECONDS);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		exec.shutdown();
		unregisterReceiver(notifyServiceReceiver);
		super.onDestroy();
	}

	public class NotifyServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int rqs = intent.getIntExtra("RQS", 0);
			if (rqs == RQS_STOP_SERVICE) {
				stopSelf();
			}
		}

	}

	class takedata extends AsyncTask<String, Integer, String[]> {

		int cnt = 0;
		/**
		 * The place value is appended to this prefix in doInBackground.
		 */
		String URL_CATEGORIES = getResources().getString(R.string.url)
				+ "get_count.php?place=";
		Context c;
		SharedPreferences prefs;
		String[] datevalue = new String[10];

		public takedata(Context context) {
			this.c = context;
		}

		protected String[] doInBackground(String... params) {

			ServiceHandler jsonParser = new ServiceHandler();
			prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String city_name = prefs.getString("city", "sorry");
			String area_name = prefs.getString("area", "sorry");
			// The place is city and area joined by "_" and percent-encoded. For example, city "X
			// Y" and area "Z" give "X%20Y_Z".
			String json = jsonParser.makeServiceCall(URL_CATEGORIES + Uri.encode(city_name
					+ "_" + area_name));
			try {

				if (json != null) {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj != null) {
						JSONArray dbmenu = jsonObj.getJSONArray("announcement");
						// cnt ends as the count of the last array entry. An empty array leaves it
						// at 0.
						for (int i = 0; i < dbmenu.length(); i++) {
							JSONObject menu = (JSONObject) dbmenu.get(i);
							cnt = menu.getInt("count");
							Log.e("count", ":" + cnt);
						}
						// onPostExecute does not read the returned array. It decides from cnt
						// alone.
						return datevalue;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} catch (Exception e) {
				Log.e("MyNotification", "error" + e);
			}
			return null;

		}

		@Override
		protected void onPostExecute(String[] result) {

			// A failed fetch leaves cnt at 0, which never exceeds a stored count of 0 or more, so
			// no notice follows.
			int count = prefs.getInt("count", 0);
			// The stored count only rises. With 3 stored, a server count of 5 notifies and stores
			// 5, while a server count of 2 does nothing.
			if (count < cnt) {
				new announcementdata(c).execute();
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(c);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("count", cnt);
				edit.putBoolean("newannouncement", true);
				edit.commit();

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						MyNotification.this)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle("TYM")
						.setContentText("New Announcement");

				Intent resultIntent = new Intent(MyNotification.this,
						MainActivity.class);
				mBuilder.setLights(Color.BLUE, 500, 500);
				// Vibration starts after a 500 ms delay, then alternates 500 ms on and 500 ms off.
				long[] pattern = { 500, 500, 500, 500, 500, 500, 500, 500, 500 };
				mBuilder.setVibrate(pattern);
				mBuilder.setAutoCancel(true);
				Uri alarmSound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				mBuilder.setSound(alarmSound);

				TaskStackBuilder stackBuilder = TaskStackBuilder
						.create(MyNotification.this);
				// Builds MainActivity's declared parent stack, so Back from the opened notice
				// follows the app hierarchy rather than leaving the app.
				stackBuilder.addParentStack(MainActivity.class);
				stackBuilder.addNextIntent(resultIntent);
				PendingIntent resultPendingIntent = stackBuilder
						.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				// Id 1 is also used by fmbcheck and by NamazNotification, so a newer notice
				// replaces whichever is showing.
				mNotificationManager.notify(1, mBuilder.build());
			}

		}

	}

	public class fmbcheck extends AsyncTask<String, Integer, String[]> {

		String[] values = new String[6];
		ServiceHandler jsonParser = new ServiceHandler();
		Boolean nw = false;
		Context c;
		String URL_CATEGORIES2 = getResources().getString(R.string.url)
				+ "get_categories.php?place=";
		SharedPreferences prefs;

		public fmbcheck(Context cont) {
			this.c = cont;
		}

		/**
		 * Set on the background thread and read in onPostExecute. The task's own result is always
		 * null.
		 */
		String json2;

		protected void onPreExecute() {

		}

		@Override
		protected String[] doInBackground(String... params) {
			ServiceHandler jsonParser = new ServiceHandler();
			prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String city_name = prefs.getString("city", "sorry");
			String area_name = prefs.getString("area", "sorry");
			json2 = jsonParser.makeServiceCall(URL_CATEGORIES2 + Uri.encode(city_name
					+ "_" + area_name));
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// While fmbjson is unset, the "sorry" default contains no "menu", so this path neither
			// stores nor notifies. It reacts only once a text with "menu" has been saved.
			String oldjson = prefs.getString("fmbjson", "sorry");
			if (json2 != null) {
				// Both texts are stripped of all whitespace, so a change in formatting alone does
				// not count as an update.
				oldjson = oldjson.replaceAll("\\s+", "");
				json2 = json2.replaceAll("\\s+", "");
				Log.e("oldjson", oldjson);
				Log.e("newjson", json2);
				Boolean oldhasmenu = oldjson.contains("menu");
				Boolean newhasmenu = json2.contains("menu");
				Boolean match = json2.equals(oldjson);
				Log.e("match", " " + match + oldhasmenu);
				// A new response without "menu" leaves the stored text in place and raises no
				// notice.
				if (!match && oldhasmenu && newhasmenu) {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("fmbjson", json2);
					edit.putBoolean("newfmb", true);
					edit.commit();
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							MyNotification.this)
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle("TYM")
							.setContentText("FMB Menu Updated");

					Intent resultIntent = new Intent(MyNotification.this,
							MainActivity.class);
					mBuilder.setLights(Color.BLUE, 500, 500);
					long[] pattern = { 500, 500, 500, 500, 500, 500, 500, 500,
							500 };
					mBuilder.setVibrate(pattern);
					mBuilder.setAutoCancel(true);
					Uri alarmSound = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					mBuilder.setSound(alarmSound);

					TaskStackBuilder stackBuilder = TaskStackBuilder
							.create(MyNotification.this);
					stackBuilder.addParentStack(MainActivity.class);
					stackBuilder.addNextIntent(resultIntent);
					PendingIntent resultPendingIntent = stackBuilder
							.getPendingIntent(0,
									PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

					mNotificationManager.notify(1, mBuilder.build());
					// The data task starts only after the notice has been posted.
					new fmbdata(c).execute();
				}

			}

		}

	}
}
