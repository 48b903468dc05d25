/*
 * Follows a first launch with no cache. The profile drawer opens on a fixed, disabled keycode row,
 * then the automatic update posts that keycode once and builds home from the two fetched menus.
 */
package com.ralderel.app.bvp;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.View;

import com.ralderel.activity.base.HomeFragment;
import com.ralderel.base.R;

import org.junit.Test;

public class StartTest extends Host {
	@Test
	public void firstStartOpensTheFixedKeycodeRowThenUpdatesItself() {
		MainActivity activity = launch();
		assertTrue(runUntil(activity, () -> field(activity, 0) != null && drawers(activity).isDrawerOpen(Gravity.RIGHT)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewOverlayHome).getVisibility());
		assertEquals("Hotel", label(activity, 0).getText().toString());
		assertEquals("BP", field(activity, 0).getText().toString());
		assertFalse(field(activity, 0).isEnabled());
		// The form is already shown while no content has arrived yet.
		assertNull(activity.menu);

		assertTrue(runUntil(activity, () -> activity.menu != null));
		assertEquals("[POST {deviceID=123456, deviceType=0, keycode=BP} -> BP.xml]", backendLog.toString());
		assertEquals(2, activity.menu.size());
		assertTrue(shownFragment(activity) instanceof HomeFragment);
		assertEquals("Book a room", header(activity));
	}
}
