/*
 * Shared base for the Robolectric tests. A static block starts the backend once per test JVM as a
 * separate Java process, copies its address into the api.url system property, and gathers its
 * later output lines into backendLog. Each test begins with the in-memory content and the log
 * cleared. It then launches MainActivity through launch or launchWithContent and finds widgets
 * through the helpers. Time moves on through run or runUntil, which step the main looper in 16 ms
 * slices and draw the window at each step.
 */
package com.ralderel.app.bvp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.base.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part under Robolectric: the backend stand-in in a process of its own, the launcher
 * started, and the main looper kept going while frames are drawn, which Robolectric does not do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	/** What the backend stand-in prints after its address: one line per request. */
	static final List<String> backendLog = Collections.synchronizedList(new ArrayList<String>());

	static {
		// A failure here fails class initialization, so every test class built on this one errors
		// instead of running without a backend.
		try {
			startBackend();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void startBackend() throws IOException {
		// The backend runs from its single source file under the same Java that runs the tests,
		// and is given "0" and the data folder path.
		Process backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/backend/Backend.java", "0", "stubs/backend/data").redirectErrorStream(true).start();
		// The shutdown hook kills the backend when the test JVM exits, so no process outlives the
		// run.
		Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(backend.getInputStream()));
		String first = out.readLine();
		// readLine blocks until the backend prints its first line; everything from the first
		// "http" on that line becomes api.url.
		System.setProperty("api.url", first.substring(first.indexOf("http")));
		// Later output is read on a daemon thread, so tests can watch backendLog while requests
		// happen and the reader never keeps the JVM alive.
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					backendLog.add(line);
				}
			} catch (IOException e) {
				// the backend has ended
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	@Before
	public void forgetContentOfEarlierTests() {
		// The fetched content sits in a static field, so without this reset a test would start
		// with content fetched by an earlier test.
		com.ralderel.activity.main.MainActivity.data = null;
		backendLog.clear();
	}

	/**
	 * Holds the latest launch so tests can pause, stop or recreate that same activity.
	 */
	static ActivityController<MainActivity> controller;

	static MainActivity launch() {
		// setup runs the activity through create, start and resume and makes it visible before
		// returning.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** A first launch, after its automatic Update has fetched the content and closed the drawer. */
	static MainActivity launchWithContent() {
		MainActivity activity = launch();
		// All three must hold at once: content loaded, the form drawn down to row 2, and the right
		// drawer shut again after the automatic update.
		assertTrue(runUntil(activity, () -> activity.menu != null && field(activity, 2) != null
				&& !drawers(activity).isDrawerOpen(Gravity.RIGHT)));
		return activity;
	}

	static DrawerLayout drawers(MainActivity activity) {
		return activity.findViewById(R.id.drawer_layout);
	}

	/** The value of the profile form's row, null while the row is not shown. */
	static EditText field(MainActivity activity, int row) {
		// Rows are found by tag: the field carries 99 plus the row and the label 199 plus the row,
		// so row 2's field has tag 101. A row scrolled out of view has no child view, which gives
		// null.
		return activity.<ListView>findViewById(R.id.listViewFormField).findViewWithTag(99 + row);
	}

	static TextView label(MainActivity activity, int row) {
		return activity.<ListView>findViewById(R.id.listViewFormField).findViewWithTag(199 + row);
	}

	static Fragment shownFragment(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	static String header(MainActivity activity) {
		TextView header = activity.findViewById(R.id.txtViewHeader);
		TextView button = activity.findViewById(R.id.buttonHeader);
		// The header shows either as plain text or as a button; the text is read from whichever
		// one is visible.
		return (header.getVisibility() == View.VISIBLE ? header : button).getText().toString();
	}

	static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing alert counts, so an earlier alert that was dismissed gives null.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Taps the Menu button, then the item's group unless it is open, then the item. */
	static void tapMenuItem(MainActivity activity, int group, int child) {
		click(activity, R.id.buttonMenu);
		assertTrue(runUntil(activity, () -> drawers(activity).isDrawerOpen(Gravity.LEFT)));
		ExpandableListView list = activity.findViewById(R.id.expandListView);
		// Tapping a group that is already open would collapse it, so the group is tapped only
		// while closed.
		if (!list.isGroupExpanded(group)) {
			tapRow(activity, list, ExpandableListView.getPackedPositionForGroup(group));
		}
		tapRow(activity, list, ExpandableListView.getPackedPositionForChild(group, child));
		assertTrue(runUntil(activity, () -> !drawers(activity).isDrawerOpen(Gravity.LEFT)));
	}

	private static void tapRow(MainActivity activity, ExpandableListView list, long packedPosition) {
		// The packed position becomes a flat row, and the matching child is that row minus the
		// first visible position; for example, row 3 with row 1 at the top is child 2.
		int row = list.getFlatListPosition(packedPosition);
		// Waits until the row exists as a child, since a newly expanded group's rows appear only
		// after layout.
		assertTrue(runUntil(activity, () -> list.getChildAt(row - list.getFirstVisiblePosition()) != null));
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
	}

	static Intent nextStartedActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Keeps the main looper going and draws a frame every 16 ms, for the given time. */
	static void run(MainActivity activity, long millis) {
		// A condition that is never true makes runUntil use up the whole time.
		runUntil(activity, millis, () -> false);
	}

	/** As run, until done or for 10 s at the most; then says whether done. */
	static boolean runUntil(MainActivity activity, BooleanSupplier done) {
		return runUntil(activity, 10000, done);
	}

	private static boolean runUntil(MainActivity activity, long millis, BooleanSupplier done) {
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = null;
		// The loop is bounded by wall-clock time, while each step moves the looper's own clock by
		// 16 ms; the real sleep below lets the backend and reader threads make progress.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// The bitmap is created once the window has a width, because before layout there is
			// nothing to draw into.
			if (screen == null && decor.getWidth() > 0) {
				screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			}
			if (screen != null) {
				// The whole window is drawn at every step, so views go through their draw pass
				// just as they would on screen.
				decor.draw(new Canvas(screen));
			}
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// A final check after time runs out, so a condition that became true during the last sleep
		// still counts.
		return done.getAsBoolean();
	}
}
