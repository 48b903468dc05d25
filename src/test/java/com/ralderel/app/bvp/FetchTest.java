/*
 * Checks the Update path against the test backend. A valid keycode is posted, the profile form
 * goes to preferences, and the fetched content is cached and shown. An unknown keycode, no
 * network, an empty keycode and a cached second start are each judged by the backend log and the
 * screen afterwards.
 */
package com.ralderel.app.bvp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ralderel.activity.base.HomeFragment;
import com.ralderel.app.base.InternalStorage;
import com.ralderel.app.model.AppData;
import com.ralderel.base.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FetchTest extends Host {
	@Test
	public void updateStoresTheFormPostsTheKeycodeAndBuildsTheContent() {
		MainActivity activity = launchWithContent();
		// The launch's own automatic fetch is already in the log; clearing it leaves only the
		// request that this Update makes.
		backendLog.clear();
		field(activity, 1).setText("Ann");
		click(activity, R.id.buttonUpdate);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The progress dialog stays up until the fetch ends, so its closing marks when the results
		// can be checked.
		assertTrue(runUntil(activity, () -> !ShadowDialog.getLatestDialog().isShowing()));

		assertEquals("[POST {deviceID=123456, deviceType=0, keycode=BP} -> BP.xml]", backendLog.toString());
		assertEquals("Ann", activity.getSharedPreferences("Hotel", Context.MODE_PRIVATE).getString("Your name", null));
		// The cache keeps the content as fetched, with the name at row 0. The activity's form list
		// puts a keycode row first, which moves the name to row 1 and the room number to row 2.
		AppData cached = (AppData) InternalStorage.readObject(activity, "data");
		assertEquals("Your name", cached.form_fields.get(0).field_text);
		assertEquals("Keycode", activity.form_fields.get(0).field_text);
		assertEquals("Room number", activity.form_fields.get(2).field_text);
		assertEquals("Dining", activity.menu.get(1).menuTitle);
		assertTrue(shownFragment(activity) instanceof HomeFragment);
	}

	@Test
	public void anUnknownKeycodeIsReported() {
		MainActivity activity = launchWithContent();
		field(activity, 0).setText("XX");
		click(activity, R.id.buttonUpdate);
		assertTrue(runUntil(activity, () -> "Keycode incorrect".equals(alertMessage())));
		assertFalse(backendLog.isEmpty());
	}

	@Test
	public void withNoConnectionNothingIsFetched() {
		ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network before launch makes the startup connection check fail, so
		// the app only shows its alert.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = launch();
		assertTrue(runUntil(activity, () -> "Please connect to working Internet connection".equals(alertMessage())));
		assertTrue(backendLog.isEmpty());
	}

	@Test
	public void anEmptyKeycodeFetchesNothingAndRebuildsHome() {
		MainActivity activity = launchWithContent();
		backendLog.clear();
		Object home = shownFragment(activity);
		field(activity, 0).setText("");
		click(activity, R.id.buttonUpdate);
		// With no fetch to wait for, a fixed 300 ms gives the home screen time to be replaced.
		run(activity, 300);
		assertTrue(shownFragment(activity) instanceof HomeFragment);
		// A different HomeFragment instance shows that home was rebuilt rather than left in place.
		assertNotSame(home, shownFragment(activity));
		assertTrue(backendLog.isEmpty());
	}

	@Test
	public void aSecondStartBuildsTheCachedContentWithoutTheBackend() {
		launchWithContent();
		// Dropping the in-memory content makes the next launch fall back to the file cache written
		// by the first launch.
		com.ralderel.activity.main.MainActivity.data = null;
		backendLog.clear();
		MainActivity activity = launch();
		assertTrue(runUntil(activity, () -> activity.menu != null && field(activity, 2) != null));
		assertEquals("Room number", label(activity, 2).getText().toString());
		assertTrue(shownFragment(activity) instanceof HomeFragment);
		assertEquals("Book a room", header(activity));
		// Another 1.5 s gives any late fetch time to appear in the log.
		run(activity, 1500);
		assertTrue(backendLog.isEmpty());
	}
}
