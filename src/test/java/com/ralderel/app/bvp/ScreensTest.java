/*
 * Checks what each screen shows and what each tap starts, using the content the test backend
 * serves. It covers the home screen, the header button's three kinds of action, the detail
 * layouts, the dashboard tiles and the web page screen. Taps that leave the app are judged by the
 * intent Robolectric records, not by a new screen.
 */
package com.ralderel.app.bvp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralderel.activity.base.WebviewActivity;
import com.ralderel.base.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends Host {
	/**
	 * Positions in the served menu: group 0 is the stay with rooms then spa, and group 1 is dining
	 * with the restaurant first.
	 */
	private static final int STAY = 0, ROOMS = 0, SPA = 1, DINING = 1, RESTAURANT = 0;

	@Test
	public void homeScreenShowsTheHomeContent() {
		MainActivity activity = launchWithContent();
		View home = shownFragment(activity).getView();
		assertEquals("Book a room", header(activity));
		// The header's text colour is taken from the content.
		assertEquals(Color.WHITE, activity.<TextView>findViewById(R.id.buttonHeader).getCurrentTextColor());
		assertEquals("Sea view", text(home, R.id.textViewLeftSub));
		assertEquals("Free Wi-Fi", text(home, R.id.textViewRightSub));
		assertEquals(Color.parseColor("#CC6600"), home.<TextView>findViewById(R.id.textViewRightSub).getCurrentTextColor());
		assertEquals(Color.parseColor("#F5F0E6"), ((ColorDrawable) activity.findViewById(R.id.scroll).getBackground()).getColor());
		assertEquals("Please update Profile to Personalize", text(home, R.id.textViewPersonalize));
		// The top image starts an ACTION_VIEW intent carrying the home video's address.
		home.findViewById(R.id.imageViewTop1).performClick();
		Intent video = nextStartedActivity(activity);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.youtube.com/watch?v=hotelTour01", video.getDataString());
	}

	@Test
	public void purchaseButtonsOpenTheirWebPageEmailOrViewer() {
		MainActivity activity = launchWithContent();
		// From home, the header button opens WebviewActivity and passes it the url and title
		// extras.
		click(activity, R.id.buttonHeader);
		Intent page = nextStartedActivity(activity);
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://hotel.example/book", page.getStringExtra("url"));
		assertEquals("Book a room", page.getStringExtra("title"));

		tapMenuItem(activity, STAY, ROOMS);
		click(activity, R.id.buttonHeader);
		// For rooms the same button composes an email instead, and for the restaurant it views a
		// page.
		Intent email = nextStartedActivity(activity);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("[rooms@hotel.example]", Arrays.toString(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));

		tapMenuItem(activity, DINING, RESTAURANT);
		click(activity, R.id.buttonHeader);
		Intent viewer = nextStartedActivity(activity);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("https://www.formstack.com/forms/hotel-table", viewer.getDataString());
	}

	@Test
	public void detailsShowVideoOrPicturesOrNeitherWithTagsAndTiles() {
		MainActivity activity = launchWithContent();
		tapMenuItem(activity, STAY, ROOMS);
		// A short run lets the new details view be built before it is read.
		run(activity, 100);
		View rooms = shownFragment(activity).getView();
		assertEquals("Ask about rooms", header(activity));
		// Rooms has a video, so the pager is hidden and the top image kept; the spa has pictures,
		// so the reverse; the restaurant has neither, so both are hidden.
		assertEquals(View.GONE, rooms.findViewById(R.id.viewPagerImages).getVisibility());
		assertEquals("From 89 a night", text(rooms, R.id.textViewLeftSub));
		assertEquals(Color.parseColor("#006699"), rooms.<TextView>findViewById(R.id.textViewLeftSub).getCurrentTextColor());
		assertEquals(4, rooms.<GridView>findViewById(R.id.dashboard).getAdapter().getCount());
		rooms.findViewById(R.id.imageViewTop).performClick();
		assertEquals("http://www.youtube.com/watch?v=roomTour01", nextStartedActivity(activity).getDataString());

		tapMenuItem(activity, STAY, SPA);
		run(activity, 100);
		View spa = shownFragment(activity).getView();
		assertEquals("Spa and pool", header(activity));
		assertEquals(Color.parseColor("#006699"), activity.<TextView>findViewById(R.id.txtViewHeader).getCurrentTextColor());
		assertEquals(View.GONE, spa.findViewById(R.id.imageViewTop).getVisibility());
		assertEquals(View.VISIBLE, spa.findViewById(R.id.viewPagerImages).getVisibility());
		// Two pages, one for each of the spa's pictures.
		assertEquals(2, spa.<ViewPager>findViewById(R.id.viewPagerImages).getAdapter().getCount());

		tapMenuItem(activity, DINING, RESTAURANT);
		run(activity, 100);
		View restaurant = shownFragment(activity).getView();
		assertEquals(View.GONE, restaurant.findViewById(R.id.imageViewTop).getVisibility());
		assertEquals(View.GONE, restaurant.findViewById(R.id.viewPagerImages).getVisibility());
	}

	@Test
	public void tilesOpenEmailVideoPageOrTurnOverToTheirDescription() {
		MainActivity activity = launchWithContent();
		tapMenuItem(activity, STAY, ROOMS);
		GridView dashboard = shownFragment(activity).getView().findViewById(R.id.dashboard);
		// Tiles exist as children only after layout, so the test waits until all four are there.
		assertTrue(runUntil(activity, () -> dashboard.getChildCount() == 4));
		View mail = dashboard.getChildAt(0);
		assertEquals("Write to us", text(mail, R.id.label));
		assertEquals(Color.WHITE, mail.<TextView>findViewById(R.id.label).getCurrentTextColor());
		assertEquals(Color.parseColor("#006699"), ((ColorDrawable) mail.getBackground()).getColor());

		mail.performClick();
		assertEquals("[frontdesk@hotel.example]", Arrays.toString(nextStartedActivity(activity).getStringArrayExtra(Intent.EXTRA_EMAIL)));
		// Tile 1 plays a video, tile 2 opens a titled page, and tile 3 turns over in place.
		dashboard.getChildAt(1).performClick();
		assertEquals("https://www.youtube.com/watch?v=roomTour01", nextStartedActivity(activity).getDataString());
		dashboard.getChildAt(2).performClick();
		Intent page = nextStartedActivity(activity);
		assertEquals("https://hotel.example/rooms/plan", page.getStringExtra("url"));
		assertEquals("Floor plan", page.getStringExtra("title"));

		ViewFlipper description = (ViewFlipper) dashboard.getChildAt(3);
		// The icon flips to child 1, which shows the description; the back button flips back to
		// child 0.
		description.findViewById(R.id.icon).performClick();
		assertEquals(1, description.getDisplayedChild());
		assertEquals("Check-out is at 11 am.", text(description, R.id.textViewDescription));
		description.findViewById(R.id.buttonBack).performClick();
		assertEquals(0, description.getDisplayedChild());
	}

	@Test
	public void webPageScreenShowsTheUrlUnderTheTitle() {
		MainActivity activity = launchWithContent();
		click(activity, R.id.buttonHeader);
		// The recorded intent starts a real WebviewActivity, to show that it reads both extras.
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, nextStartedActivity(activity)).setup().get();
		assertEquals("Book a room", page.getTitle().toString());
		// The web view's shadow reports the last URL passed to loadUrl.
		assertEquals("https://hotel.example/book", shadowOf(page.<WebView>findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
