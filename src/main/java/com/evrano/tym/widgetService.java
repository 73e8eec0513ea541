/*
 * Refreshes the calendar home-screen widget. Each start command hands the work to a worker thread,
 * which reruns the home data load until the stored homedata0 string stops changing. It then cuts
 * that string into day, month and year fields and pairs them with today's day number and short
 * month name. The views go to every calendarWidget instance, and a tap on the widget opens
 * MainActivity.
 */
package com.evrano.tym;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Date;
import java.util.concurrent.ExecutionException;

public class widgetService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        // Runs off the main thread, which must not wait for the fetch below.
        new Thread(new Runnable() {
            public void run() {
                buildUpdate();
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private void buildUpdate() {
    	Log.e("widget", "updated");
    	RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.calendarwidget);
    	//getting eng date and month
    	String edate = (String) DateFormat.format("dd", new Date());
    	String emonth = (String) DateFormat.format("MMM", new Date());
    	//getting preferences
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	String olddata="";
    	String newdata="";
    	newdata=prefs.getString("homedata0", "");
        // Fetches again until a fetch leaves the stored date as it found it.
        do{
        	olddata=newdata;
        	try {
        		  // get() blocks this worker thread until the load finishes, so the preference is
        		  // reread only after the load is done.
        		  new homedata(getApplicationContext()).execute().get();
				newdata=prefs.getString("homedata0", "");
				Log.e("widget",newdata);
			} catch (InterruptedException e) {
				// An interrupted or failed load still leads to a reread; if the value is unchanged
				// the loop ends with the old one.
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
    	}while(!olddata.contentEquals(newdata));
    	Log.e("widget","updated");
    	int len=prefs.getString("homedata0", "").length();
    	// Splits at the first two commas only, so any later commas stay in the third part.
    	String[] splitdate=prefs.getString("homedata0", "").split(",",3);
    	// The month is the second part without its first character.
    	String hmonth=splitdate[1].substring(1);
    	// The year is the last four characters of the whole string; for a 20-character value that
    	// is the substring from 16 to 20.
    	String hyear=prefs.getString("homedata0", "").substring(len-4,len);
    	updateViews.setTextViewText(R.id.hyear, hyear);
    	updateViews.setTextViewText(R.id.emonth, emonth);
    	updateViews.setTextViewText(R.id.edate, edate);
    	// The day is the first part from its fifth character on.
    	updateViews.setTextViewText(R.id.hdate, splitdate[0].substring(4));
    	updateViews.setTextViewText(R.id.hmonth, hmonth);
     	Intent intent = new Intent(getApplicationContext(), MainActivity.class);      
     	PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0,intent, 0);
    	// A tap anywhere on rlayout opens MainActivity.
    	updateViews.setOnClickPendingIntent(R.id.rlayout, pending);
    	ComponentName thisWidget = new ComponentName(this, calendarWidget.class);
    	AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Updating by component name applies the views to every placed instance of calendarWidget.
        manager.updateAppWidget(thisWidget, updateViews);
    }
}
