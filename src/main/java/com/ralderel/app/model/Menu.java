/*
 * One menu built from a menu element; coordinates, radius and dates stay strings exactly as sent,
 * and item collects the item elements that follow it.
 */
package com.ralderel.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Menu extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String menuTitle;
	public String color;
	public String text_color;
	public String location_based;
	public String latitude;
	public String longitude;
	public String radius;
	public String start_date;
	public String end_date;
	
	public ArrayList<MenuItem> item;
}
