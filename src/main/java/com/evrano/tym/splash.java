/*
 * Shows the splash layout, then routes the user after a connection check. With a connection, a
 * background thread waits two seconds and opens registration, or the main screen if the place3
 * preference says registration was completed. Without one, a non-cancelable dialog and a toast
 * appear; the dialog offers exit on a first run or continue once registered, plus retry.
 */
package com.evrano.tym;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class splash extends Activity {
ConnectionDetector cd;
Boolean isConnected = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		reload();
	}
    private void reload() {
        cd = new ConnectionDetector(getApplicationContext());
        isConnected = cd.isConnectingToInternet();
        if (isConnected){		
		    // The delay runs on its own thread so the splash layout stays on screen meanwhile.
		    Thread timer = new Thread() {
		    	public void run() {
		    		try {
		    			sleep(2000);
		    		} catch (InterruptedException e) {
		    			e.getStackTrace();
		    		} finally {
		    			// Being in finally, the navigation happens even if the sleep is
		    			// interrupted.
		    			boolean previouslyStarted = PreferenceManager
		    					.getDefaultSharedPreferences(getBaseContext())
		    					.getBoolean("place3", false);
		    			
		    			if (!previouslyStarted) {
		    				Intent mainactivity = new Intent(
		    						"com.evrano.tym.REGISTER");
		    				startActivity(mainactivity);
		    			
		    		    } 
		    			else {
		    				Intent mainactivity = new Intent(
		    						"com.evrano.tym.MAINACTIVITY");
		    				startActivity(mainactivity);
		    			}
		        		}
		    		}
		    	};
		    	timer.start();
        } else {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.connection);
			builder.setCancelable(false);
			boolean previouslyStarted = PreferenceManager.getDefaultSharedPreferences(
					getBaseContext()).getBoolean("place3", false);
			if (!previouslyStarted){
			builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(1);
				}
			});
			} else {
				builder.setPositiveButton(R.string.cont, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
		    			Intent mainactivity = new Intent(
	    						"com.evrano.tym.MAINACTIVITY");
	    				startActivity(mainactivity);
					}
				});
			}
			// Retry repeats the check and builds a fresh dialog; the button press has already
			// dismissed this one.
			builder.setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					reload();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			Toast t = Toast.makeText(this, "Connection not found", Toast.LENGTH_LONG);
			t.show();
    }
    }
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause drops the splash once the next screen covers it, so back does not
		// return to it.
		finish();
	}

}
