/*
 * Drives the main screen as a user would: the left menu drawer and its detail screens, and the
 * right profile drawer with its form. It also covers back across drawers, history and recreation,
 * the one-time help overlays, and the tracker events these actions log. Each test starts from
 * launchWithContent, so the content is already fetched and the profile drawer is closed.
 */
package com.ralderel.app.bvp;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.activity.base.DetailsFragment;
import com.ralderel.activity.base.HomeFragment;
import com.ralderel.base.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class NavigationTest extends Host {
	@Test
	public void menuDrawerOpensItemsAndHomeReturns() {
		MainActivity activity = launchWithContent();
		click(activity, R.id.buttonMenu);
		assertTrue(runUntil(activity, () -> drawers(activity).isDrawerOpen(Gravity.LEFT)));
		ExpandableListView menu = activity.findViewById(R.id.expandListView);
		// With no group expanded yet, the list's first children are the group rows.
		View group = menu.getChildAt(0);
		assertEquals("Your stay", text(group, R.id.textItem));
		assertEquals(Color.WHITE, group.<TextView>findViewById(R.id.textItem).getCurrentTextColor());
		assertEquals(Color.parseColor("#006699"), ((ColorDrawable) group.getBackground()).getColor());
		assertEquals("Dining", text(menu.getChildAt(1), R.id.textItem));

		// Group 0, child 1 is the spa item; it opens a DetailsFragment whose header comes from
		// that item.
		tapMenuItem(activity, 0, 1);
		assertTrue(shownFragment(activity) instanceof DetailsFragment);
		assertEquals("Spa and pool", header(activity));
		// History holds home plus each opened item, so one item gives a size of 2, and Home takes
		// it back to 1.
		assertEquals(2, activity.navHistory.size());
		assertEquals("Spa", activity.navHistory.get(1).getMenuItem().itemTitle);

		click(activity, R.id.buttonHome);
		// A short run lets the fragment change settle before it is checked.
		run(activity, 100);
		assertTrue(shownFragment(activity) instanceof HomeFragment);
		assertEquals(1, activity.navHistory.size());
	}

	@Test
	public void profileFormStoresReloadsAndPersonalizes() {
		MainActivity activity = launchWithContent();
		click(activity, R.id.buttonProfile);
		assertTrue(runUntil(activity, () -> drawers(activity).isDrawerOpen(Gravity.RIGHT)));
		assertEquals("Your name", label(activity, 1).getText().toString());
		// Row 0 is the keycode, so row 1 takes the name and row 2 the room number.
		field(activity, 1).setText("Ann");
		field(activity, 2).setText("12");
		click(activity, R.id.buttonUpdate);
		// Waits for four things that finish at different times: the request, the rebuilt home
		// view, the redrawn form and the drawer closing.
		assertTrue(runUntil(activity, () -> !backendLog.isEmpty() && shownFragment(activity).getView() != null
				&& field(activity, 1) != null && !drawers(activity).isDrawerOpen(Gravity.RIGHT)));
		assertEquals("12", activity.getSharedPreferences("Hotel", Context.MODE_PRIVATE).getString("Room number", null));
		assertEquals("Personalized for Ann", text(shownFragment(activity).getView(), R.id.textViewPersonalize));

		// The field is blanked and the drawer reopened to show that the form refills from
		// preferences rather than keeping what was typed.
		field(activity, 1).setText("");
		click(activity, R.id.buttonProfile);
		assertTrue(runUntil(activity, () -> "Ann".equals(field(activity, 1).getText().toString())));
		assertEquals("12", field(activity, 2).getText().toString());
	}

	@Test
	public void aFormLongerThanTheDrawerScrollsAndUpdatesWithItsKeycodeOutOfView() {
		MainActivity activity = launchWithContent();
		// The phone number is committed before the drawer opens, so its row shows it once the form
		// is filled.
		activity.getSharedPreferences("Hotel", Context.MODE_PRIVATE).edit().putString("Phone", "555").commit();
		click(activity, R.id.buttonProfile);
		assertTrue(runUntil(activity, () -> drawers(activity).isDrawerOpen(Gravity.RIGHT)));
		ListView list = activity.findViewById(R.id.listViewFormField);
		// Scrolls 40 px at a time, running briefly between steps, until the last row is on screen.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(40);
			run(activity, 20);
		}
		// The keycode row has scrolled away and has no view, yet the Update below still posts the
		// keycode.
		assertNull(field(activity, 0));
		for (int row = list.getFirstVisiblePosition(); row < list.getCount(); row++) {
			assertTrue(field(activity, row).isEnabled());
			// Only row 5, the phone, has a stored value; every other row is empty and all rows are
			// editable.
			assertEquals(row == 5 ? "555" : "", field(activity, row).getText().toString());
		}
		// Row 6 takes the email.
		field(activity, 6).setText("ann@hotel.example");
		backendLog.clear();
		click(activity, R.id.buttonUpdate);
		assertTrue(runUntil(activity, () -> !backendLog.isEmpty()));
		assertEquals("[POST {deviceID=123456, deviceType=0, keycode=BP} -> BP.xml]", backendLog.toString());
		assertEquals("ann@hotel.example", activity.getSharedPreferences("Hotel", Context.MODE_PRIVATE).getString("Email", null));
		// The phone value, set only through preferences, comes through Update unchanged.
		assertEquals("555", activity.getSharedPreferences("Hotel", Context.MODE_PRIVATE).getString("Phone", null));
	}

	@Test
	public void backClosesDrawerThenWalksTheHistoryAcrossRecreationThenLeaves() {
		MainActivity activity = launchWithContent();
		// Two opened items make three history entries: home, then one entry for each item.
		tapMenuItem(activity, 0, 0);
		tapMenuItem(activity, 1, 0);
		click(activity, R.id.buttonMenu);
		assertTrue(runUntil(activity, () -> drawers(activity).isDrawerOpen(Gravity.LEFT)));
		// While a drawer is open, back only closes it and leaves the history as it was.
		activity.onBackPressed();
		assertTrue(runUntil(activity, () -> !drawers(activity).isDrawerOpen(Gravity.LEFT)));
		assertEquals(3, activity.navHistory.size());

		// Recreation keeps the history: the size stays the same and the last item's header is
		// still shown.
		MainActivity recreated = controller.recreate().get();
		assertTrue(runUntil(recreated, () -> recreated.menu != null));
		assertEquals(3, recreated.navHistory.size());
		assertEquals("Book a table", header(recreated));
		recreated.onBackPressed();
		run(recreated, 100);
		assertEquals(2, recreated.navHistory.size());
		assertEquals("Ask about rooms", header(recreated));
		recreated.onBackPressed();
		run(recreated, 100);
		assertTrue(shownFragment(recreated) instanceof HomeFragment);
		// Back from home steps through history first and finishes the activity only once nothing
		// is left.
		assertFalse(recreated.isFinishing());
		recreated.onBackPressed();
		assertTrue(recreated.isFinishing());
	}

	@Test
	public void helpOverlaysShowUntilTappedAndStayHiddenLater() {
		MainActivity activity = launchWithContent();
		View home = activity.findViewById(R.id.imageViewOverlayHome);
		View form = activity.findViewById(R.id.imageViewOverlayRight);
		assertEquals(View.VISIBLE, home.getVisibility());
		assertEquals(View.VISIBLE, form.getVisibility());
		// Tapping the home overlay hides it, and the profile drawer then opens, where its own
		// overlay is tapped next.
		home.performClick();
		assertEquals(View.GONE, home.getVisibility());
		assertTrue(runUntil(activity, () -> drawers(activity).isDrawerOpen(Gravity.RIGHT)));
		form.performClick();
		assertEquals(View.GONE, form.getVisibility());

		// A new launch within the same test remembers both taps, so both overlays start hidden.
		MainActivity later = launch();
		assertTrue(runUntil(later, () -> later.menu != null));
		assertEquals(View.GONE, later.findViewById(R.id.imageViewOverlayHome).getVisibility());
		assertEquals(View.GONE, later.findViewById(R.id.imageViewOverlayRight).getVisibility());
	}

	@Test
	public void usageEventsReachTheTracker() {
		MainActivity activity = launchWithContent();
		click(activity, R.id.buttonHeader);
		tapMenuItem(activity, 0, 1);
		click(activity, R.id.buttonHome);
		// Pausing and stopping adds the activity stop event at the end of the log.
		controller.pause().stop();
		List<String> hits = ShadowLog.getLogsForTag("EasyTracker").stream().map(log -> log.msg).collect(Collectors.toList());
		// The expected order is start, then the automatic Update with its keycode, the header tap
		// with its text, the menu item, Home, and stop.
		assertEquals("[activityStart com.ralderel.app.bvp.MainActivity,"
				+ " send {category=UI, action=updateClicked, label=BP, value=null},"
				+ " send {category=UI, action=titlePress, label=Book a room, value=null},"
				+ " send {category=UI, action=itemClicked, label=Spa, value=null},"
				+ " send {category=UI, action=welcomeClicked, label=From Left Side, value=null},"
				+ " activityStop com.ralderel.app.bvp.MainActivity]", hits.toString());
	}
}
