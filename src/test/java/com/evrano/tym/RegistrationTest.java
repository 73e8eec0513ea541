/*
 * Covers the splash and register activities and the Settings screen. It checks choosing a city and
 * area from spinners filled by the local server, storing the place, fetching its data, and the
 * offline dialogs. offline removes the active network so ConnectionDetector reports false, and
 * loaded waits until a spinner's adapter holds exactly the expected count, because the lists load
 * after the screen appears.
 */
package com.evrano.tym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {

	static void offline() {
		// A null active network makes isConnectingToInternet return false.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static AlertDialog dialog() {
		// Only the most recent dialog is read, so each check sees the one the activity just
		// showed.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String button(int which) {
		return dialog().getButton(which).getText().toString();
	}

	static Spinner loaded(View root, int id, int count) throws Exception {
		Spinner spinner = (Spinner) root.findViewById(id);
		// The count must match exactly. A count of 0 also accepts the empty adapter left by a
		// failed load.
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
		return spinner;
	}

	@Test
	public void splashOpensMainScreenOnceRegistered() throws Exception {
		register("Mumbai", "Marol");
		splash activity = Robolectric.buildActivity(splash.class).setup().get();
		Thread.sleep(2500);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.evrano.tym.MAINACTIVITY", next.getAction());
		// The implicit MAINACTIVITY action must resolve through the manifest to MainActivity.
		assertEquals("com.evrano.tym.MainActivity", target(next));
	}

	@Test
	public void splashOfflineOffersExitOrContinue() throws Exception {
		offline();
		// Offline and unregistered, the splash offers Exit and Retry and shows a toast about the
		// missing connection.
		Robolectric.buildActivity(splash.class).setup();
		assertEquals("Exit", button(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Retry", button(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("Connection not found", ShadowToast.getTextOfLatestToast());
		register("Mumbai", "Marol");
		// Once registered, the offline splash offers Continue instead, and that button leads to
		// the main screen.
		splash activity = Robolectric.buildActivity(splash.class).setup().get();
		assertEquals("Continue", button(AlertDialog.BUTTON_POSITIVE));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("com.evrano.tym.MAINACTIVITY", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void registrationStoresThePlaceAndLoadsItsData() throws Exception {
		register activity = Robolectric.buildActivity(register.class).setup().get();
		View root = activity.findViewById(android.R.id.content);
		// The city list has four entries, and the last one is "other".
		Spinner city = loaded(root, R.id.city_selector, 4);
		assertEquals("other", city.getItemAtPosition(3));
		// Choosing index 1, Pune, loads its two areas, with Kondhwa second.
		city.setSelection(1);
		Spinner area = loaded(root, R.id.area_selector, 2);
		assertEquals("Kondhwa", area.getItemAtPosition(1));
		area.setSelection(1);
		waitFor(() -> root.findViewById(R.id.bdone).isEnabled());
		root.findViewById(R.id.bdone).performClick();
		// After Done, the test waits until the main activity has started and the place's timings,
		// menu, announcements and jamaat mail are all stored.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
				&& prefs().getString("homedata2", null) != null
				&& prefs().getString("fmbdata5", null) != null
				&& prefs().getString("announcement4", null) != null
				&& prefs().getString("mail", null) != null);
		assertEquals("com.evrano.tym.MAINACTIVITY", shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(prefs().getBoolean("place3", false));
		assertEquals("Pune", prefs().getString("city", ""));
		assertEquals("Kondhwa", prefs().getString("area", ""));
		assertEquals("jamaat.kondhwa@mail.example", prefs().getString("mail", ""));
		assertEquals("Fajr : 5:35 AM", prefs().getString("homedata2", ""));
		assertEquals("Thaal,Sev", prefs().getString("fmbdata5", ""));
		// date5 holds the weekday name for menu day 5.
		assertEquals("Saturday", prefs().getString("date5", ""));
		assertEquals("05-12-2026", prefs().getString("announcementdate4", ""));
	}

	@Test
	public void registrationWithOtherNeedsNoArea() throws Exception {
		register activity = Robolectric.buildActivity(register.class).setup().get();
		View root = activity.findViewById(android.R.id.content);
		loaded(root, R.id.city_selector, 4).setSelection(3);
		waitFor(() -> root.findViewById(R.id.bdone).isEnabled());
		// Choosing "other" hides the area spinner and enables Done without an area.
		assertEquals(View.GONE, root.findViewById(R.id.area_selector).getVisibility());
		root.findViewById(R.id.bdone).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("other", prefs().getString("city", ""));
		// No jamaat mail is stored for "other".
		assertNull(prefs().getString("mail", null));
	}

	@Test
	public void registrationSurvivesAFailedAreaLoad() throws Exception {
		ActivityController<register> controller = Robolectric.buildActivity(register.class).create();
		// The field is replaced after create and before the city selection triggers the area load.
		controller.get().URLarea = "http://localhost:1/get_area.php?city_name="; // the area server is down
		View root = controller.start().resume().visible().get().findViewById(android.R.id.content);
		loaded(root, R.id.city_selector, 4).setSelection(1);
		// The failed load leaves an empty area list, and Done stays disabled.
		loaded(root, R.id.area_selector, 0);
		assertFalse(root.findViewById(R.id.bdone).isEnabled());
	}

	@Test
	public void registrationOfflineOffersExitAndRetry() throws Exception {
		offline();
		Robolectric.buildActivity(register.class).setup();
		assertEquals("Exit", button(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Retry", button(AlertDialog.BUTTON_NEGATIVE));
	}

	MainActivity settings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Menu id 7 is Settings, and the pending replace is run so its views exist.
		shadowOf(main).clickMenuItem(7);
		main.getFragmentManager().executePendingTransactions();
		return main;
	}

	@Test
	public void settingsPreselectAndSaveThePlace() throws Exception {
		register("Pune", "Kondhwa");
		// alarmflag false should appear as an unchecked switch, and the later click must store it
		// as true.
		prefs().edit().putString("homedata0", "Tue 14, Safar, 1436").putBoolean("alarmflag", false).commit();
		MainActivity main = settings();
		View root = main.findViewById(R.id.frame_container);
		Spinner city = loaded(root, R.id.city_selector, 4);
		Spinner area = loaded(root, R.id.area_selector, 2);
		// The spinners open on the stored city and area.
		assertEquals("Pune", city.getSelectedItem());
		assertEquals("Kondhwa", area.getSelectedItem());
		Switch alarm = (Switch) root.findViewById(R.id.alarmswitch);
		assertFalse(alarm.isChecked());
		alarm.performClick();
		city.setSelection(0);
		// Choosing Mumbai reloads the area list. Save is awaited together with Marol, the first
		// entry, being selected.
		waitFor(() -> "Marol".equals(area.getItemAtPosition(0)));
		waitFor(() -> root.findViewById(R.id.bsave).isEnabled() && "Marol".equals(area.getSelectedItem()));
		area.setSelection(1);
		// Picking Bhendi stores its jamaat mail before Save is pressed.
		waitFor(() -> "jamaat.bhendi@mail.example".equals(prefs().getString("mail", "")));
		root.findViewById(R.id.bsave).performClick();
		// Save starts the main action and finishes the activity. The test then checks the stored
		// place and switch, and waits for the new place's announcements and menu.
		assertEquals("com.evrano.tym.MAINACTIVITY", shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(main.isFinishing());
		assertEquals("Mumbai", prefs().getString("city", ""));
		assertEquals("Bhendi", prefs().getString("area", ""));
		assertTrue(prefs().getBoolean("alarmflag", false));
		waitFor(() -> "Mumbai Bhendi notice 1".equals(prefs().getString("announcement0", ""))
				&& prefs().getString("fmbdata0", "").endsWith("Bhendi"));
	}

	@Test
	public void settingsLoadTheAreasOfACityWithASpace() throws Exception {
		// The city name contains a space, and its areas must still load; Vashi is the only one and
		// is preselected.
		register("Navi Mumbai", "Vashi");
		View root = settings().findViewById(R.id.frame_container);
		assertEquals("Vashi", loaded(root, R.id.area_selector, 1).getSelectedItem());
		waitFor(() -> "jamaat.vashi@mail.example".equals(prefs().getString("mail", "")));
	}

	@Test
	public void settingsWithOtherStoreNothing() throws Exception {
		register("Pune", "Kondhwa");
		MainActivity main = settings();
		View root = main.findViewById(R.id.frame_container);
		loaded(root, R.id.city_selector, 4).setSelection(3);
		waitFor(() -> root.findViewById(R.id.area_selector).getVisibility() == View.GONE);
		// Saving with "other" finishes the activity but keeps the previously stored city.
		root.findViewById(R.id.bsave).performClick();
		assertEquals("Pune", prefs().getString("city", ""));
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsOfflineShowTheDialogAndBindNothing() throws Exception {
		offline();
		MainActivity main = settings();
		assertEquals("Retry", button(AlertDialog.BUTTON_NEGATIVE));
		Settings screen = (Settings) main.getFragmentManager().findFragmentById(R.id.frame_container);
		// With no connection the Retry dialog shows, and the Settings screen never binds its save
		// button.
		assertNull(screen.save);
	}
}
