/*
 * Home screen settings taken straight from the home_screen element's attributes; each one is the
 * raw attribute string, or null when that attribute was absent.
 */
package com.ralderel.app.model;

import java.io.Serializable;

public class HomeScreen extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String purchase_button_text;
	public String purchase_url;
	public String color;
	public String text_color;
	public String video_url;
	public String tag_a;
	public String tag_b;
	public String tag_color;
	public String logo;
	public String logo_url;
	public String picture1;
	public String picture2;
	public String background_color;
	public String background;
}
