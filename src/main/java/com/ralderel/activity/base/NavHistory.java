/*
 * One navigation back-stack entry: a type constant for home, menu or video, and the menu item it
 * belongs to, which may be null. Because it is Serializable, a non-null menuItem must be
 * serializable too.
 */
package com.ralderel.activity.base;

import com.ralderel.app.model.MenuItem;

import java.io.Serializable;

public class NavHistory implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final int TYPE_HOME = 0;
	public static final int TYPE_MENU = 1;
	public static final int TYPE_VIDEO = 2;
	private int mType;
    private MenuItem menuItem;
	
	public NavHistory (int type,  MenuItem menuItem) {
		mType = type;
		this.menuItem = menuItem;
	}
	
	public int getType() {
		return mType;
	}
	
	public void setType(int type) {
		this.mType = type;
	}
	
	public MenuItem getMenuItem() {
		return menuItem;
	}
	
	public void setMenuItem(MenuItem itemDetails) {
		menuItem = itemDetails;
	}
	
}
