package com.ralderel.app.bvp;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.base.R;

import org.junit.Test;

public class StartTest extends Host {
	@Test
	public void firstStartShowsTheFixedKeycodeRow() {
		MainActivity activity = launch();
		ListView form = activity.findViewById(R.id.listViewFormField);
		assertTrue(runUntil(activity, () -> form.findViewWithTag(99) != null));
		TextView label = form.findViewWithTag(199);
		EditText keycode = form.findViewWithTag(99);
		assertEquals("Hotel", label.getText().toString());
		assertEquals("BP", keycode.getText().toString());
		assertFalse(keycode.isEnabled());
	}
}
