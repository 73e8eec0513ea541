package com.evrano.tym;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Checks the connection for a screen of the main activity. Offline it shows the non-cancelable
 * dialog that offers Exit, or Retry, which shows the handed fragment again.
 */
public class checknetwork {

	public Boolean check(Context c, final Activity act, final Fragment fragment) {
		if (new ConnectionDetector(c).isConnectingToInternet())
			return true;
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage(R.string.connection);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				System.exit(1);
			}
		});
		builder.setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				act.getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
			}
		});
		builder.create().show();
		return false;
	}
}
