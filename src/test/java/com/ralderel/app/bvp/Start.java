/*
 * Not an assertion test: it launches against the test backend and lets four seconds pass. It then
 * prints the header, the menu, the form rows that have views and any alert, and writes the drawn
 * window to a PNG. Native graphics mode makes the image show real rendering.
 */
package com.ralderel.app.bvp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralderel.app.base.Util;
import com.ralderel.app.model.Menu;
import com.ralderel.app.model.MenuItem;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would, against the backend stand-in, prints what the screen shows after
 * a few seconds and saves it as target/screen.png. Run: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Host {
	@Test
	public void start() throws Exception {
		MainActivity activity = launch();
		run(activity, 4000);

		System.out.println("Header: " + header(activity));
		// The menu stays null when no content arrived, so it is printed only when present.
		if (activity.menu != null) {
			for (Menu menu : activity.menu) {
				System.out.println("Menu: " + Util.decodeString(menu.menuTitle));
				for (MenuItem item : menu.item) {
					System.out.println("  " + Util.decodeString(item.itemTitle));
				}
			}
		}
		// Printing stops at the first row without a view, so rows scrolled out of view end the
		// list.
		for (int row = 0; field(activity, row) != null; row++) {
			System.out.println("Form: " + label(activity, row).getText() + " = " + field(activity, row).getText());
		}
		if (alertMessage() != null) {
			System.out.println("Dialog: " + alertMessage());
		}

		View decor = activity.getWindow().getDecorView();
		// A fresh bitmap the size of the window receives the final frame.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screen: target/screen.png");
	}
}
