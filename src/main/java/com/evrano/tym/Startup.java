/*
 * Starts the MyNotification and NamazNotification services whenever this receiver gets a
 * broadcast.
 */
package com.evrano.tym;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Startup extends BroadcastReceiver{
	
	@Override	
	public void onReceive(Context context, Intent intent) {	
	context.startService(new Intent(context,	 MyNotification.class));	
	context.startService(new Intent(context,NamazNotification.class));
	} 	
	}
