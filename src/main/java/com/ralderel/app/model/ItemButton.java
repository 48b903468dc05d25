/*
 * One button under a menu item; each attribute is kept as an undecoded string, or null if the XML
 * lacked it.
 */
package com.ralderel.app.model;

import java.io.Serializable;

public class ItemButton extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String item_id;
	public String buttonTitle;
	public String color;
	public String text_color;
	public String icon;
	public String url;
	public String start_date;
	public String end_date;
	public String description;
}
