package com.evrano.tym;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Runs on each matching broadcast and starts both MyNotification and NamazNotification services.
 */
public class Startup extends BroadcastReceiver{
	
	@Override	
	public void onReceive(Context context, Intent intent) {	
	context.startService(new Intent(context,	 MyNotification.class));	
	 Intent myIntent = new Intent(context, NamazNotification.class);
	    PendingIntent.getService(context, 0, myIntent,
	            0);
	Calendar calendar = Calendar.getInstance();
	calendar.set(Calendar.HOUR, 3);
	calendar.set(Calendar.HOUR, 30) ;
	calendar.set(Calendar.HOUR, 0);     
	context.startService(new Intent(context,NamazNotification.class));
	} 	
	}
