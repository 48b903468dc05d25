/*
 * Covers rules beneath the screens: how the content XML parses into AppData, how values are
 * URL-decoded, how history treats a revisited item, and how an unreadable cache file is handled.
 */
package com.ralderel.app.bvp;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.Gravity;

import com.ralderel.app.base.Util;
import com.ralderel.app.base.XmlHandler;
import com.ralderel.app.model.AppData;

import java.io.FileOutputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RulesTest extends Host {
	@Test
	public void contentIsParsedInDocumentOrder() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		XmlHandler handler = new XmlHandler();
		reader.setContentHandler(handler);
		// Items attach to the latest menu and buttons to the latest item, so menu A stays empty,
		// b1 and t1 go under B, and b2 gets no buttons. Pictures are read from picture1 upward and
		// stop at the first missing or empty one: b1 loses p3 after the gap, and b2's empty
		// picture1 leaves it with none.
		reader.parse(new InputSource(new StringReader("<api><form_fields field_text='Room%2Bno+x'/>"
				+ "<menu menuTitle='A'/><menu menuTitle='B'/><item itemTitle='b1' picture1='p1' picture3='p3'/>"
				+ "<button buttonTitle='t1'/><item itemTitle='b2' picture1='' picture2='p2'/></api>")));
		AppData data = handler.appdata;
		// %2B decodes to a plus, while a literal + becomes a space.
		assertEquals("Room+no x", data.form_fields.get(0).field_text);
		assertTrue(data.menu.get(0).item.isEmpty());
		assertEquals("b1", data.menu.get(1).item.get(0).itemTitle);
		assertEquals("[p1]", data.menu.get(1).item.get(0).picture.toString());
		assertEquals("t1", data.menu.get(1).item.get(0).buttons.get(0).buttonTitle);
		assertTrue(data.menu.get(1).item.get(1).picture.isEmpty());
		assertTrue(data.menu.get(1).item.get(1).buttons.isEmpty());
	}

	@Test
	public void valuesAreUrlDecodedAndBadOnesFallBack() {
		assertEquals("", Util.decodeString(null));
		assertEquals("Red Sun x", Util.decodeString("Red%20Sun+x"));
		// A % that starts no valid escape is kept as it is, while + still becomes a space.
		assertEquals("100% sure", Util.decodeString("100%+sure"));
		assertEquals(Color.RED, Util.decodeColor("%23FF0000"));
		// Colours arrive as URL-encoded hex, where %23 decodes to #; unparsable or empty input
		// gives -1.
		assertEquals(-1, Util.decodeColor("reddish"));
		assertEquals(-1, Util.decodeColor(""));
	}

	@Test
	public void revisitingAnItemMovesItToTheTopOfTheHistory() {
		MainActivity activity = launchWithContent();
		tapMenuItem(activity, 0, 0);
		tapMenuItem(activity, 0, 1);
		// Opening Rooms again moves it to the top instead of adding a fourth entry, so back then
		// returns to the spa.
		tapMenuItem(activity, 0, 0);
		assertEquals(3, activity.navHistory.size());
		assertEquals("Rooms", activity.navHistory.get(2).getMenuItem().itemTitle);
		activity.onBackPressed();
		run(activity, 100);
		assertEquals("Spa and pool", header(activity));
	}

	@Test
	public void anUnreadableCacheCountsAsNoneAndIsFetchedAgain() throws Exception {
		// Plain text bytes in the cache file make deserialization fail, which readObject turns
		// into null.
		try (FileOutputStream junk = RuntimeEnvironment.getApplication().openFileOutput("data", 0)) {
			junk.write("not a serialized AppData".getBytes());
		}
		MainActivity activity = launch();
		assertTrue(runUntil(activity, () -> field(activity, 0) != null && drawers(activity).isDrawerOpen(Gravity.RIGHT)));
		assertTrue(runUntil(activity, () -> activity.menu != null));
		// Exactly one request shows that the bad file was treated as no cache at all.
		assertEquals(1, backendLog.size());
	}
}
