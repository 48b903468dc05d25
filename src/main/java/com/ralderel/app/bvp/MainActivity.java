/*
 * Fixes the base activity's settings for this build: isAuto returns true, the keycode is "BP" and
 * not editable, and the title is "Hotel".
 */
package com.ralderel.app.bvp;

public class MainActivity extends com.ralderel.activity.main.MainActivity {
	public final boolean AUTO = true;  
	public final String KEYCODE = "BP";
	public final String TITLE = "Hotel";
	@Override
	protected boolean isAuto() {
		return AUTO;
	}

	@Override
	protected String getKeyCode() {
		return KEYCODE;
	}

	@Override
	protected String getATitle() {
		return TITLE;
	}


	@Override
	protected boolean isKeyCodeEditable() {
		return false;
	}

}
