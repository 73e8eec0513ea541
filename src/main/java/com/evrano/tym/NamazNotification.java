/*
 * A service that checks the clock every 60 seconds against the comma-separated "alarm" preference
 * written by Home, while the alarmflag preference is true. It reads entries 1 and 6 and a fixed
 * "13:00 PM", and posts a notice with the azan raw sound when one of them equals the current time
 * text. lastalarm keeps the same minute from firing twice. The preference is read once per start
 * command, so a newly saved list takes effect only on the next start.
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
import android.media.SoundPool;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NamazNotification extends Service {

	static final String STOP_SERVICE = "";
	static final int RQS_STOP_SERVICE = 1;
	NotifyServiceReceiver notifyServiceReceiver;
	static final String ACTION = "NotifyServiceAction";
	SoundPool s;
	/**
	 * Set by a time match and cleared once the notice is posted.
	 */
	Boolean startalarm = false;
	/**
	 * Holds the first 16 characters of Date.toString(): weekday, month, day of month and
	 * hours:minutes. It is the key of the minute that last fired.
	 */
	String lastalarm = "default";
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
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		final String time = prefs.getString("alarm", "sorry");
		// timings[1] and timings[6] need at least seven entries. The "sorry" default splits to one
		// entry, but the time.equals check below keeps it from being indexed.
		final String timings[] = time.split(",");

		// One executor at a time: the one from an earlier start command is shut down.
		if (exec != null)
			exec.shutdown();
		exec = new ScheduledThreadPoolExecutor(1);
		exec.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Read on every tick, so turning the flag off takes effect within a minute without
				// a restart.
				Boolean alarmstatus = prefs.getBoolean("alarmflag", true);
				Log.e("alarmstatus", alarmstatus.toString());
				String ringmsg = "";

				if (alarmstatus && !time.equals("sorry")) {
					ringmsg = "";

					Calendar c = Calendar.getInstance();
					int hours = c.get(Calendar.HOUR_OF_DAY);
					int min = c.get(Calendar.MINUTE);
					String AMPM;
					String currenttime;
					// Hours stay on the 24-hour clock, with no zero padding; minutes are padded.
					// For example, 17:05 gives "17:05 PM" and 5:05 gives "5:05 AM". The text must
					// equal a stored entry, ignoring case, to fire.
					if (hours > 12) {
						Log.e("alarm", "PM");
						AMPM = "PM";
					} else {
						AMPM = "AM";
					}
					StringBuilder sb = new StringBuilder();
					sb.append(hours).append(':');
					if (min < 10) {
						sb.append('0').append(min).append(' ').append(AMPM);
					} else {
						sb.append(min).append(' ').append(AMPM);
					}
					currenttime = sb.toString();
					Log.e("check", c.getTime().toString().substring(0, 16));
					Log.e("check", timings[1]);
					Log.e("check", timings[6]);
					// The else-if chain allows at most one message per tick, checked in the order
					// entry 1, entry 6, then 13:00.
					if (timings[1].equalsIgnoreCase(currenttime)) {

						// A 60-second period can tick twice within one clock minute. Comparing
						// against lastalarm keeps the second tick silent.
						if (!lastalarm.equalsIgnoreCase(c.getTime().toString()
								.substring(0, 16))) {
							ringmsg = "Time for Fajar Namaz";
							lastalarm = c.getTime().toString().substring(0, 16);
							startalarm = true;
						}
					} else if (timings[6].equalsIgnoreCase(currenttime)) {
						if (!lastalarm.equalsIgnoreCase(c.getTime().toString()
								.substring(0, 16))) {
							Log.e("alarm", "set");
							lastalarm = c.getTime().toString().substring(0, 16);
							ringmsg = "Time for Magrib Namaz";
							startalarm = true;
						}
					} else if ("13:00 PM".equalsIgnoreCase(currenttime)) {
						if (!lastalarm.equalsIgnoreCase(c.getTime().toString()
								.substring(0, 16))) {
							Log.e("alarm", "set");
							lastalarm = c.getTime().toString().substring(0, 16);
							ringmsg = "Time for Zohr Namaz";
							startalarm = true;
						}
					}
					if (startalarm) {
						IntentFilter intentFilter = new IntentFilter();
						intentFilter.addAction(ACTION);
						// The stop receiver is registered only when a notice is about to be
						// posted.
						registerReceiver(notifyServiceReceiver, intentFilter);

						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
								NamazNotification.this)
								.setSmallIcon(R.drawable.ic_launcher)
								.setContentTitle("TYM").setContentText(ringmsg);

						Intent resultIntent = new Intent(
								NamazNotification.this, MainActivity.class);
						mBuilder.setLights(Color.BLUE, 500, 500);
						long[] pattern = { 500, 500, 500, 500, 500, 500, 500,
								500, 500 };
						mBuilder.setVibrate(pattern);
						mBuilder.setAutoCancel(true);
						// The notice sound comes from the azan raw resource through an
						// android.resource URI.
						Uri sound = Uri.parse("android.resource://"
								+ getPackageName() + "/" + R.raw.azan);
						mBuilder.setSound(sound);

						TaskStackBuilder stackBuilder = TaskStackBuilder
								.create(NamazNotification.this);
						stackBuilder.addParentStack(MainActivity.class);
						stackBuilder.addNextIntent(resultIntent);
						PendingIntent resultPendingIntent = stackBuilder
								.getPendingIntent(0,
										PendingIntent.FLAG_UPDATE_CURRENT);
						mBuilder.setContentIntent(resultPendingIntent);
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

						// Id 1 is shared with MyNotification's notices, so whichever is posted
						// last replaces the others.
						mNotificationManager.notify(1, mBuilder.build());
						// Cleared so that the next notice needs a fresh match.
						startalarm = false;
					}
				}

			}
		}, 0, 60, TimeUnit.SECONDS);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		exec.shutdown();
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

}
