/*
 * Drives the Complain and Feedback screens inside MainActivity. open picks a menu entry, send
 * fills the fields, taps Send and reports which error views are visible, and lastPost reads the
 * last line of the request log at StandIn.POSTS. The tests check validation order, the posted
 * fields, the toast and finish on success, and that the form stays usable when the post fails.
 */
package com.evrano.tym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class FormsTest extends AppTest {
	MainActivity main;
	View form;

	/**
	 * A saved place is needed before the screen opens. Menu ids equal positions in
	 * MainActivity.SCREENS, so 5 opens Complain and 6 opens Feedback.
	 */
	void open(int screen) {
		register("Mumbai", "Marol");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(screen);
		// The menu click only queues the fragment replace, so it is run here before the form's
		// views are looked up.
		main.getFragmentManager().executePendingTransactions();
		form = main.findViewById(R.id.frame_container);
	}

	/** Fills the fields in the order given, taps Send and returns the ids of the errors shown. */
	String send(int[] fields, String... values) {
		// Values are matched to fields by index, so fewer values than fields throws.
		for (int i = 0; i < fields.length; i++)
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		form.findViewById(R.id.bsave).performClick();
		// Indexes of visible errors are joined in order; for example, errors 0 and 2 give "02",
		// and "" means none showed. Error views absent from the layout are skipped.
		String shown = "";
		int[] errors = { R.id.error0, R.id.error1, R.id.error2, R.id.error3 };
		for (int i = 0; i < errors.length; i++) {
			View error = form.findViewById(errors[i]);
			if (error != null && error.getVisibility() == View.VISIBLE)
				shown += i;
		}
		return shown;
	}

	String lastPost(String endpoint) throws Exception {
		List<String> posts = Files.readAllLines(StandIn.POSTS);
		// Only the last logged request is checked, and it must start with the endpoint name.
		String last = posts.get(posts.size() - 1);
		assertTrue(last, last.startsWith(endpoint));
		return last;
	}

	static final int[] COMPLAINT = { R.id.ejamaatid, R.id.email, R.id.name, R.id.msg };
	static final int[] FEEDBACK = { R.id.email, R.id.name, R.id.msg };

	@Test
	public void complaintShowsTheFirstFailingCheck() {
		open(5);
		// Empty input shows all four errors. Each later call breaks one field, so only its own
		// error shows; for example, a seven-digit id fails the first check.
		assertEquals("0123", send(COMPLAINT, "", "", "", ""));
		assertEquals("0", send(COMPLAINT, "1234567", "a@b.example", "Ali", "Late thaali"));
		assertEquals("1", send(COMPLAINT, "12345678", "not-an-address", "Ali", "Late thaali"));
		assertEquals("2", send(COMPLAINT, "12345678", "a@b.example", "", "Late thaali"));
		assertEquals("3", send(COMPLAINT, "12345678", "a@b.example", "Ali", ""));
		// A failed validation leaves Send enabled.
		assertTrue(form.findViewById(R.id.bsave).isEnabled());
	}

	@Test
	public void complaintPostsToTheBackend() throws Exception {
		prefs().edit().putString("mail", "jamaat.marol@mail.example").commit();
		open(5);
		assertEquals("", send(COMPLAINT, "12345678", "ali@home.example", "Ali", "Thaali came late"));
		// Send stays disabled while the post is in flight.
		assertFalse(form.findViewById(R.id.bsave).isEnabled());
		// On success the activity finishes after starting the MAINACTIVITY action.
		waitFor(main::isFinishing);
		assertEquals("Your feedback has been submited succesfully.", ShadowToast.getTextOfLatestToast());
		assertEquals("com.evrano.tym.MAINACTIVITY", shadowOf(main).getNextStartedActivity().getAction());
		String post = lastPost("send_complain.php");
		for (String field : new String[] { "ejamaatid=12345678", "email=ali@home.example", "name=Ali",
				"msg=Thaali came late", "jamaatmailid=jamaat.marol@mail.example" })
			assertTrue(post, post.contains(field));
	}

	@Test
	public void feedbackShowsTheFirstFailingCheck() {
		open(6);
		assertEquals("123", send(FEEDBACK, "", "", ""));
		assertEquals("1", send(FEEDBACK, "ali@", "Ali", "Nice"));
		assertEquals("2", send(FEEDBACK, "ali@home.example", "", "Nice"));
		assertEquals("3", send(FEEDBACK, "ali@home.example", "Ali", ""));
	}

	@Test
	public void feedbackPostsToTheBackend() throws Exception {
		open(6);
		assertEquals("", send(FEEDBACK, "ali@home.example", "Ali", "Useful app"));
		waitFor(main::isFinishing);
		assertEquals("com.evrano.tym.MAINACTIVITY", shadowOf(main).getNextStartedActivity().getAction());
		String post = lastPost("send_feedback.php");
		for (String field : new String[] { "email=ali@home.example", "name=Ali", "msg=Useful app" })
			assertTrue(post, post.contains(field));
	}

	@Test
	public void formsStayOpenWhenThePostFails() throws Exception {
		open(5);
		((Complain) main.getFragmentManager().findFragmentById(R.id.frame_container)).Url = "http://localhost:1/"; // the server is down
		assertEquals("", send(COMPLAINT, "12345678", "ali@home.example", "Ali", "Thaali came late"));
		// Send being enabled again marks the end of the failed attempt, and only then is the toast
		// read.
		waitFor(() -> form.findViewById(R.id.bsave).isEnabled());
		assertEquals("Your feedback could not be sent. Please try again.", ShadowToast.getTextOfLatestToast());
		open(6);
		((Feedback) main.getFragmentManager().findFragmentById(R.id.frame_container)).Url = "http://localhost:1/";
		assertEquals("", send(FEEDBACK, "ali@home.example", "Ali", "Useful app"));
		waitFor(() -> form.findViewById(R.id.bsave).isEnabled());
		assertEquals("Your feedback could not be sent. Please try again.", ShadowToast.getTextOfLatestToast());
		// A failed post neither finishes the activity nor starts another one.
		assertFalse(main.isFinishing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
