package com.evrano.tym;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends AppTest {

	@Test
	public void launcherOpensRegistrationOnFirstRun() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evrano.tym");
		assertEquals("com.evrano.tym.splash", launch.getComponent().getClassName());
		splash activity = Robolectric.buildActivity(splash.class, launch).setup().get();
		Thread.sleep(2500);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.evrano.tym.REGISTER", next.getAction());
		assertEquals("com.evrano.tym.register", target(next));
	}
}
