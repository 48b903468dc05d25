/*
 * One entry of a menu, built from an item element; its fields are raw attribute strings.
 */
package com.ralderel.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuItem extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String menu_id;
	public String itemTitle;
	public String background_color;
	public String background;
	public String purchaseButtonText;
	public String purchaseButtonURL;
	public String color;
	public String text_color;
	public String videoKey;
	public String spotAText;
	public String spotBText;
	public String tag_color;
	public String start_date;
	public String end_date;
	
	/**
	 * Holds the leading non-empty values of picture1 to picture4 in order, so it has zero to four
	 * entries.
	 */
	public ArrayList<String> picture;
	public ArrayList<ItemButton> buttons;
}
