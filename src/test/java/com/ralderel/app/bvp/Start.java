package com.ralderel.app.bvp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.app.base.Util;
import com.ralderel.app.model.Menu;
import com.ralderel.app.model.MenuItem;
import com.ralderel.base.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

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

		TextView header = activity.findViewById(R.id.txtViewHeader);
		TextView headerButton = activity.findViewById(R.id.buttonHeader);
		System.out.println("Header: " + (header.getVisibility() == View.VISIBLE ? header : headerButton).getText());
		if (activity.menu != null) {
			for (Menu menu : activity.menu) {
				System.out.println("Menu: " + Util.decodeString(menu.menuTitle));
				for (MenuItem item : menu.item) {
					System.out.println("  " + Util.decodeString(item.itemTitle));
				}
			}
		}
		ListView form = activity.findViewById(R.id.listViewFormField);
		for (int i = 0; form.findViewWithTag(99 + i) != null; i++) {
			TextView label = form.findViewWithTag(199 + i);
			TextView field = form.findViewWithTag(99 + i);
			System.out.println("Form: " + label.getText() + " = " + field.getText());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		}

		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screen: target/screen.png");
	}
}
