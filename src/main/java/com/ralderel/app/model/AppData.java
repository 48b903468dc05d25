/*
 * Root of the parsed backend data, serialized whole to internal storage under the key "data".
 */
package com.ralderel.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AppData implements Serializable {
	private static final long serialVersionUID = 1L;
	public HomeScreen home_screen;
	public ArrayList<FormField> form_fields;
	public ArrayList<Menu> menu;
}
