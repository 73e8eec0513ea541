/*
 * Exercises the background side under Robolectric: the boot broadcast, the announcement and menu
 * notice service, the prayer-time notice service, their polling threads, and the home-screen
 * widget. Each test seeds the default preferences, starts a service through a controller, and then
 * polls with waitFor until the expected notification or preference appears, because results arrive
 * after startCommand returns. HTTP goes through the proxy port that AppTest sets.
 */
package com.evrano.tym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class BackgroundTest extends AppTest {

	/**
	 * Looked up again on each call, so it always reflects the notification manager of the current
	 * test's application.
	 */
	static ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Waits for at least one notice, then reads the text of the first one posted. Later notices
	 * are ignored.
	 */
	static String noticeText() throws Exception {
		waitFor(() -> notices().size() > 0);
		return notices().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
	}

	/**
	 * Fetches the raw menu JSON that the local server gives for a place. It is used to seed
	 * fmbjson with a known previous menu.
	 */
	static String menu(String place) {
		return new ServiceHandler().makeServiceCall("http://localhost:8089/get_categories.php?place=" + place);
	}

	@Test
	public void bootStartsBothNoticeServices() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the queued main-thread work so the boot receiver has started both services before
		// they are read in start order.
		waitForIdle();
		assertEquals(MyNotification.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(NamazNotification.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	static void waitForIdle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void newAnnouncementCountPostsANotice() throws Exception {
		register("Mumbai", "Marol");
		// A stored count of 2 is below the five announcements served for this place, so the
		// service sees new ones. The seeded menu equals the served one, so no menu notice is
		// expected.
		prefs().edit().putInt("count", 2).putString("fmbjson", menu("Mumbai_Marol")).commit();
		Robolectric.buildService(MyNotification.class).create().startCommand(0, 1);
		assertEquals("New Announcement", noticeText());
		assertEquals(5, prefs().getInt("count", 0));
		assertTrue(prefs().getBoolean("newannouncement", false));
		assertFalse(prefs().getBoolean("newfmb", false));
		// Storing the announcements can finish after the notice is posted, so the test waits for
		// the fifth stored text.
		waitFor(() -> "Mumbai Marol notice 5".equals(prefs().getString("announcement4", null)));
		Intent open = shadowOf(notices().getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void changedMenuPostsANotice() throws Exception {
		register("Pune", "Camp");
		// The count already matches, while the seeded menu belongs to Mumbai_Marol and the place
		// is Pune_Camp, so only the menu-changed notice should fire.
		prefs().edit().putInt("count", 5).putString("fmbjson", menu("Mumbai_Marol")).commit();
		Robolectric.buildService(MyNotification.class).create().startCommand(0, 1);
		assertEquals("FMB Menu Updated", noticeText());
		assertTrue(prefs().getBoolean("newfmb", false));
		assertFalse(prefs().getBoolean("newannouncement", false));
		waitFor(() -> prefs().getString("fmbdata0", "").endsWith("Camp"));
		// The stored menu JSON has its whitespace removed, so the comparison strips whitespace
		// from the freshly fetched copy too.
		assertEquals(menu("Pune_Camp").replaceAll("\\s+", ""), prefs().getString("fmbjson", ""));
	}

	/** The clock as NamazNotification writes it: the hour of the day, the minutes, AM or PM. */
	static String clock(Calendar c) {
		// For example, 9:05 gives "9:05 AM" and 15:07 gives "15:07 PM". Hour 12 gives "12:xx AM",
		// because only hours above 12 count as PM.
		int hours = c.get(Calendar.HOUR_OF_DAY);
		return String.format("%d:%02d %s", hours, c.get(Calendar.MINUTE), hours > 12 ? "PM" : "AM");
	}

	static void alarmAtNow() {
		Calendar now = Calendar.getInstance();
		String fajr = clock(now);
		// Fajr is set to now and Maghrib to one minute later, so a check that crosses a minute
		// boundary still matches one of them.
		now.add(Calendar.MINUTE, 1);
		String maghrib = clock(now);
		// Seven times, each followed by a comma, the same shape as the alarm string MainScreenTest
		// expects Home to store. Only the second and seventh entries depend on the clock.
		prefs().edit().putString("alarm", "4:58 AM," + fajr + ",6:55 AM,12:31 AM,15:02 PM,16:45 PM," + maghrib + ",").commit();
	}

	@Test
	public void prayerTimePostsTheAzanNotice() throws Exception {
		alarmAtNow();
		Robolectric.buildService(NamazNotification.class).create().startCommand(0, 1);
		String text = noticeText();
		// Which prayer fires depends on the minute in which the service runs its check.
		assertTrue(text, text.equals("Time for Fajar Namaz") || text.equals("Time for Magrib Namaz"));
		// The sound URI must end in the raw resource id of the azan.
		assertTrue(notices().getAllNotifications().get(0).sound.toString().endsWith("/" + R.raw.azan));
	}

	@Test
	public void prayerNoticesStayOffWithTheAlarmSwitch() throws Exception {
		alarmAtNow();
		prefs().edit().putBoolean("alarmflag", false).commit();
		Robolectric.buildService(NamazNotification.class).create().startCommand(0, 1);
		// There is no condition to wait for when nothing should happen, so a fixed pause gives the
		// service's check time to run before asserting that no notice exists.
		Thread.sleep(500);
		waitForIdle();
		assertEquals(0, notices().size());
	}

	/** The threads of scheduled checks. */
	static Set<Thread> pollers() {
		// A thread counts when any frame of its current stack mentions
		// ScheduledThreadPoolExecutor.
		Set<Thread> found = new HashSet<>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			if (Arrays.toString(stack).contains("ScheduledThreadPoolExecutor"))
				found.add(thread);
		});
		return found;
	}

	@Test
	public void noticeServicesKeepOneCheckAndEndItWhenStopped() throws Exception {
		// Threads that existed before are excluded, so only those started by these two services
		// are tracked.
		Set<Thread> before = pollers();
		ServiceController<MyNotification> notices = Robolectric.buildService(MyNotification.class).create();
		ServiceController<NamazNotification> prayers = Robolectric.buildService(NamazNotification.class).create();
		// Each service gets two start commands. The test then waits for at least two new poller
		// threads and requires every one of them to end after destroy, or waitFor times out.
		for (int i = 0; i < 2; i++) {
			notices.startCommand(0, i);
			prayers.startCommand(0, i);
		}
		Set<Thread> started = new HashSet<>();
		waitFor(() -> {
			started.addAll(pollers());
			started.removeAll(before);
			return started.size() >= 2;
		});
		notices.destroy();
		prayers.destroy();
		waitFor(() -> started.stream().noneMatch(Thread::isAlive));
	}

	/** The widget host's update of every widget of a provider, which Robolectric leaves out. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Passes the provider-wide update on to each of that provider's widget ids, so
			// getViewFor returns the updated views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	@Config(shadows = WidgetHost.class)
	public void widgetShowsTodaysDatesAndOpensTheMainScreen() throws Exception {
		register("Mumbai", "Marol");
		// Home data in "Day dd, Month, yyyy" form. The widget is expected to show 14, Safar and
		// 1436 from it.
		prefs().edit().putString("homedata0", "Tue 14, Safar, 1436").commit();
		// Creating the widget triggers onUpdate, which starts widgetService. The captured intent
		// is then used to start the service by hand.
		int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
				.createWidget(calendarWidget.class, R.layout.calendarwidget);
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(widgetService.class.getName(), update.getComponent().getClassName());
		// The timings site takes the request and does not answer while the service starts.
		try (ServerSocket silentSite = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + silentSite.getLocalPort());
			long start = System.currentTimeMillis();
			Robolectric.buildService(widgetService.class, update).create().startCommand(0, 1);
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			// Restores the shared proxy port, so later tests reach the local server again.
			System.setProperty("http.proxyPort", "8089");
		}
		View widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
		// The widget views are filled after startCommand returns, so this polls for the Hijri day.
		waitFor(() -> "14".equals(((TextView) widget.findViewById(R.id.hdate)).getText().toString()));
		assertEquals("14", ((TextView) widget.findViewById(R.id.hdate)).getText().toString());
		assertEquals("Safar", ((TextView) widget.findViewById(R.id.hmonth)).getText().toString());
		assertEquals("1436", ((TextView) widget.findViewById(R.id.hyear)).getText().toString());
		// The Gregorian day and short month come from the device clock in the default locale.
		assertEquals(new SimpleDateFormat("dd").format(new Date()),
				((TextView) widget.findViewById(R.id.edate)).getText().toString());
		assertEquals(new SimpleDateFormat("MMM").format(new Date()),
				((TextView) widget.findViewById(R.id.emonth)).getText().toString());
		widget.findViewById(R.id.rlayout).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
