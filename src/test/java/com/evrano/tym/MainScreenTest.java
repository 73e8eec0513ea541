/*
 * Runs MainActivity against the local server with a registered place and checks each screen: menu
 * navigation and Back, Home's timings and cache, announcements, the FMB week flipper, the Hijri
 * calendar and the upcoming miqaats. shown runs pending fragment transactions before it looks up
 * the container, so every text read sees the latest screen.
 */
package com.evrano.tym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTest {
	MainActivity main;

	@Before
	public void registered() {
		register("Mumbai", "Marol");
		// A stored Hijri date in "Day dd, Month, yyyy" form, which Home and the calendar read.
		prefs().edit().putString("homedata0", "Tue 14, Safar, 1436").commit();
	}

	void open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	Fragment shown() {
		// Menu clicks only queue a replace, so without this findFragmentById would still return
		// the previous screen.
		main.getFragmentManager().executePendingTransactions();
		return main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	String text(int id) {
		return ((TextView) shown().getView().findViewById(id)).getText().toString();
	}

	@Test
	public void menuOpensEachScreenAndBackReturnsHome() throws Exception {
		open();
		assertTrue(shown() instanceof Home);
		Class<?>[] screens = { Home.class, Announcement.class, FMB.class, HCalendar.class,
				UpcomingMiqaats.class, Complain.class, Feedback.class, Settings.class };
		// Menu item ids match these positions one to one.
		for (int i = 0; i < screens.length; i++) {
			assertTrue(shadowOf(main).clickMenuItem(i));
			assertEquals(screens[i], shown().getClass());
		}
		// The loop ends on Settings, so the first Back returns to Home and the second, made from
		// Home, finishes the activity.
		main.onBackPressed();
		assertTrue(shown() instanceof Home);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeShowsTheCitysTimings() throws Exception {
		open();
		// The Maghrib line is stored at index 7 when the fetch completes, so the other fields and
		// the alarm string can be checked after this wait.
		waitFor(() -> "Maghrib : 18:08 PM".equals(prefs().getString("homedata7", null)));
		assertEquals("Fajr : 5:32 AM", text(R.id.time2));
		// The weekday prefix of homedata0 is dropped for the Hijri date view.
		assertEquals("14, Safar, 1436", text(R.id.Idate));
		assertEquals(new java.text.SimpleDateFormat("EEEE").format(new java.util.Date()), text(R.id.day));
		assertEquals(new java.text.SimpleDateFormat("dd, MMMM, yyyy").format(new java.util.Date()), text(R.id.Edate));
		assertEquals("Urs Mubarak", text(R.id.miqaat));
		assertEquals("4:58 AM,5:32 AM,6:55 AM,12:31 AM,15:02 PM,16:45 PM,18:08 PM,", prefs().getString("alarm", ""));
	}

	@Test
	public void homeShowsTheCachedFetchFirst() throws Exception {
		// The server has no data for this place, so the screen must show the cached homedata2.
		register("Nowhere", "None");
		prefs().edit().putString("homedata2", "Fajr : cached").commit();
		open();
		assertEquals("Fajr : cached", text(R.id.time2));
	}

	@Test
	public void announcementsShowThePlacesFirstFive() throws Exception {
		register("Pune", "Kondhwa");
		open();
		shadowOf(main).clickMenuItem(1);
		// Announcement views count from 1 while stored keys count from 0, so date1 and
		// announcement0 both refer to the first announcement.
		waitFor(() -> "Pune Kondhwa notice 5".equals(text(R.id.announcement5)));
		assertEquals("01-12-2026", text(R.id.date1));
		assertEquals("Pune Kondhwa notice 1", prefs().getString("announcement0", ""));
	}

	@Test
	public void fmbOpensOnTodayAndSwipesBetweenDays() throws Exception {
		register("Pune", "Kondhwa");
		open();
		shadowOf(main).clickMenuItem(2);
		// fmbdata0 is a comma list whose fourth field is the area, so this waits until Kondhwa's
		// menu is stored.
		waitFor(() -> "Kondhwa".equals(prefs().getString("fmbdata0", "").split(",")[3]));
		assertEquals("Thaal,Sev", prefs().getString("fmbdata5", ""));
		ViewFlipper flipper = (ViewFlipper) shown().getView().findViewById(R.id.day_flipper);
		ListView monday = (ListView) flipper.getChildAt(0);
		assertEquals(4, monday.getAdapter().getCount());
		assertEquals("Dal", monday.getAdapter().getItem(0));
		int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK is 1 for Sunday and 2 for Monday, and Monday is child 0, so Sunday is
		// clamped to 0. For example, Wednesday (4) gives child 2.
		int child = Math.max(0, today - 2);
		assertEquals(child, flipper.getDisplayedChild());
		long t = android.os.SystemClock.uptimeMillis();
		// A right-to-left drag of 300 pixels advances one day, and the modulo covers the wrap from
		// Saturday (child 5) back to Monday.
		for (MotionEvent e : new MotionEvent[] { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0),
				MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 100, 0),
				MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0) })
			flipper.dispatchTouchEvent(e);
		assertEquals((child + 1) % 6, flipper.getDisplayedChild());
	}

	@Test
	public void fmbShowsAShortWeek() throws Exception {
		register("Mumbai", "Bhendi");
		open();
		shadowOf(main).clickMenuItem(2);
		waitFor(() -> prefs().getString("fmbdata0", "").endsWith("Bhendi"));
		// Child 5 is Saturday. Bhendi's week is short, so that day's first row is empty.
		ListView saturday = (ListView) ((ViewFlipper) shown().getView().findViewById(R.id.day_flipper)).getChildAt(5);
		assertEquals("", saturday.getAdapter().getItem(0));
	}

	@Test
	public void calendarWithAnOldDateOpensOnItsFirstMonth() throws Exception {
		// With no tym.hdateupdate stored, the calendar opens on Moharram 1435, and a press of
		// mvleft there keeps the year at 1435.
		register("Nowhere", "None");
		open();
		shadowOf(main).clickMenuItem(3);
		assertEquals("Moharram", text(R.id.monthname));
		assertEquals("1435", text(R.id.hyear));
		shown().getView().findViewById(R.id.mvleft).performClick();
		assertEquals("1435", text(R.id.hyear));
	}

	@Test
	public void calendarOpensOnTodaysHijriMonth() throws Exception {
		open();
		// Marking the Hijri date as updated today makes the calendar open on Safar 1436 from
		// homedata0.
		prefs().edit().putString("tym.hdateupdate",
				new java.text.SimpleDateFormat("dd, MMMM, yyyy").format(new java.util.Date())).commit();
		shadowOf(main).clickMenuItem(3);
		assertEquals("Safar", text(R.id.monthname));
		assertEquals("1436", text(R.id.hyear));
		View first = ((TableRow) shown().getView().findViewById(R.id.r1)).getChildAt(0);
		assertEquals("1", ((TextView) first.findViewById(R.id.hijri)).getText().toString());
		// Day 1 of Safar 1436 is paired with the Gregorian date Nov 23.
		assertEquals("Nov 23", ((TextView) first.findViewById(R.id.english)).getText().toString());
		// Today's Hijri day, the 14th, sits in the last cell of the second row and is drawn in a
		// highlight colour.
		View today = ((TableRow) shown().getView().findViewById(R.id.r2)).getChildAt(6);
		assertEquals("14", ((TextView) today.findViewById(R.id.hijri)).getText().toString());
		assertEquals(0xffffbb33, ((TextView) today.findViewById(R.id.hijri)).getCurrentTextColor());
		shown().getView().findViewById(R.id.mvrightmnth).performClick();
		assertEquals("Rabi ul Awwal", text(R.id.monthname));
		shown().getView().findViewById(R.id.mvright).performClick();
		shown().getView().findViewById(R.id.mvright).performClick();
		assertEquals("1437", text(R.id.hyear));
		// Twelve month steps end on Zilhaj 1437 and do not move into a later year.
		for (int i = 0; i < 12; i++)
			shown().getView().findViewById(R.id.mvrightmnth).performClick();
		assertEquals("Zilhaj", text(R.id.monthname));
		assertEquals("1437", text(R.id.hyear));
	}

	@Test
	public void upcomingMiqaatsListsEachStoredOne() throws Exception {
		open();
		// The miqaatdata task that MainActivity starts stores the count when its fetch ends, and
		// this place is served three miqaats.
		waitFor(() -> prefs().getInt("miqaatsize", 0) == 3);
		shadowOf(main).clickMenuItem(4);
		ListView list = (ListView) shown().getView().findViewById(R.id.miqaatlist);
		assertEquals(3, list.getAdapter().getCount());
		// Items keep their stored order, so index 2 is the third miqaat.
		NavDrawerItem2 last = (NavDrawerItem2) list.getAdapter().getItem(2);
		assertEquals("21-01-2027", last.getDate());
		assertEquals("Marol miqaat 3", last.getContent());
	}
}
