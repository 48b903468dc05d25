/*
 * Builds an AppData tree from SAX start-element events, reading everything from attributes. An api
 * element starts a fresh AppData, home_screen fills its one HomeScreen, and form_fields and menu
 * append to its lists. An item goes into the most recent menu, and a button goes into the most
 * recent item of that menu. The document order is therefore required: api before everything, each
 * item after a menu, and each button after an item. Otherwise appdata is null or an index is -1,
 * and an exception ends the parse. Absent attributes come back null.
 */
package com.ralderel.app.base;

import com.ralderel.app.model.AppData;
import com.ralderel.app.model.FormField;
import com.ralderel.app.model.HomeScreen;
import com.ralderel.app.model.ItemButton;
import com.ralderel.app.model.Menu;
import com.ralderel.app.model.MenuItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {
	/**
	 * Set at each start tag and cleared by the first characters chunk or by any end tag, so
	 * currentValue holds only the first text chunk after an opening tag.
	 */
	public boolean current = false;
	public String currentValue = null;
	/**
	 * Null until an api element is seen; the caller reads it after parsing finishes.
	 */
	public AppData appdata;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		current = true;

		// Elements are matched on localName, which a parser that is not namespace-aware may leave
		// empty.
		if (localName.equals("api")) {
			appdata = new AppData();
			appdata.home_screen = new HomeScreen();
			appdata.form_fields = new ArrayList<FormField>();
			appdata.menu = new ArrayList<Menu>();
		}
		if (localName.equals("home_screen")) {
			appdata.home_screen.id = attributes.getValue("id");
			appdata.home_screen.keycode_id = attributes
					.getValue("keycode_id");
			appdata.home_screen.purchase_button_text = attributes
					.getValue("purchase_button_text");
			appdata.home_screen.purchase_url = attributes
					.getValue("purchase_url");
			appdata.home_screen.color = attributes.getValue("color");
			appdata.home_screen.text_color = attributes.getValue("text_color");
			appdata.home_screen.video_url = attributes.getValue("video_url");
			appdata.home_screen.tag_a = attributes.getValue("tag_a");
			appdata.home_screen.tag_b = attributes.getValue("tag_b");
			appdata.home_screen.tag_color = attributes.getValue("tag_color");
			appdata.home_screen.logo = attributes.getValue("logo");
			appdata.home_screen.logo_url = attributes.getValue("logo_url");
			appdata.home_screen.picture1 = attributes.getValue("picture1");
			appdata.home_screen.picture2 = attributes.getValue("picture2");
			appdata.home_screen.background_color = attributes
					.getValue("background_color");
			appdata.home_screen.background = attributes.getValue("background");
		}
		if (localName.equals("form_fields")) {
			FormField item = new FormField();
			item.id = attributes.getValue("id");
			item.keycode_id = attributes.getValue("keycode_id");
			// Only field_text is URL-decoded at parse time; every other attribute is stored
			// exactly as sent.
			item.field_text = Util.decodeString(attributes.getValue("field_text"));
			appdata.form_fields.add(item);
		}
		if (localName.equals("menu")) {
			Menu item = new Menu();
			item.id = attributes.getValue("id");
			item.keycode_id = attributes.getValue("keycode_id");
			item.menuTitle = attributes.getValue("menuTitle");
			item.color = attributes.getValue("color");
			item.text_color = attributes.getValue("text_color");
			item.location_based = attributes.getValue("location_based");
			item.latitude = attributes.getValue("latitude");
			item.longitude = attributes.getValue("longitude");
			item.radius = attributes.getValue("radius");
			item.start_date = attributes.getValue("start_date");
			item.end_date = attributes.getValue("end_date");
			// Created empty so that later item elements can append to it.
			item.item = new ArrayList<MenuItem>();

			appdata.menu.add(item);
		}

		if (localName.equals("item")) {
			MenuItem item = new MenuItem();
			item.picture = new ArrayList<String>();
			item.buttons = new ArrayList<ItemButton>();
			item.id = attributes.getValue("id");
			item.menu_id = attributes.getValue("menu_id");
			item.itemTitle = attributes.getValue("itemTitle");
			item.background_color = attributes.getValue("background_color");
			item.background = attributes.getValue("background");
			item.purchaseButtonText = attributes
					.getValue("purchaseButtonText");
			item.purchaseButtonURL = attributes
					.getValue("purchaseButtonURL");
			item.color = attributes.getValue("color");
			item.text_color = attributes.getValue("text_color");
			item.videoKey = attributes.getValue("videoKey");
			item.spotAText = attributes.getValue("spotAText");
			item.spotBText = attributes.getValue("spotBText");
			item.tag_color = attributes.getValue("tag_color");
			item.start_date = attributes.getValue("start_date");
			item.end_date = attributes.getValue("end_date");

			// Reads picture1 to picture4 and stops at the first one that is missing or empty; with
			// picture1 and picture3 set, only picture1 is kept.
			for (int i = 1; i < 5; i++) {
				String s = attributes.getValue("picture" + i);
				if (s != null && s.length() > 0) {
					item.picture.add(s);
				} else {
					break;
				}
			}

		    appdata.menu.get(appdata.menu.size() - 1).item.add(item);
		}

		if (localName.equals("button")) {
			ItemButton button = new ItemButton();
			button.id = attributes.getValue("id");
			button.item_id = attributes.getValue("item_id");
			button.buttonTitle = attributes.getValue("buttonTitle");
			button.color = attributes.getValue("color");
			button.text_color = attributes.getValue("text_color");
			button.icon = attributes.getValue("icon");
			button.url = attributes.getValue("url");
			button.start_date = attributes.getValue("start_date");
			button.end_date = attributes.getValue("end_date");
			button.description = attributes.getValue("description");

			// i and j point at the last menu and its last item; a button that comes after a menu
			// with no items yet gives j = -1.
			int i = appdata.menu.size() - 1;
			int j = appdata.menu.get(i).item.size() - 1;
			appdata.menu.get(i).item.get(j).buttons.add(button);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Any end tag clears the flag, so text between a closing tag and the next opening tag is
		// never captured.
		current = false;
		if (localName.equals("api")) {
			
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (current) {
			// A text node can arrive in several chunks, and only the first is kept: "ab" delivered
			// as "a" and "b" leaves "a".
			currentValue = new String(ch, start, length);
			current = false;
		}
	}
}
