package com.evrano.tym;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

/**
 * Main screen: one container for the app's screens, Home first, each opened from the options menu.
 */
public class MainActivity extends Activity {
	static final String[] SCREENS = { "Home", "Announcements", "FMB", "Calendar",
			"Upcoming Miqaats", "Complain", "Feedback", "Settings" };
	static final Class<?>[] SCREEN_CLASSES = { Home.class, Announcement.class, FMB.class, HCalendar.class,
			UpcomingMiqaats.class, Complain.class, Feedback.class, Settings.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);
		if (savedInstanceState == null)
			show(new Home());
		new miqaatdata(this).execute();
	}

	void show(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < SCREENS.length; i++)
			menu.add(Menu.NONE, i, i, SCREENS[i]);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		show(Fragment.instantiate(this, SCREEN_CLASSES[item.getItemId()].getName()));
		return true;
	}

	/**
	 * Home sets exitflag and every other screen clears it, so Back leaves the app only from Home.
	 */
	@Override
	public void onBackPressed() {
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("exitflag", true))
			super.onBackPressed();
		else
			show(new Home());
	}
}
