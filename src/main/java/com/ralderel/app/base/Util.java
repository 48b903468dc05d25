/*
 * Turns URL-encoded strings from the backend into plain text and colors, and applies those colors
 * to views.
 */
package com.ralderel.app.base;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.net.URLDecoder;

public class Util {
	public static String decodeString(String text) {
		if (text == null) return "";
		
		// Plus signs become spaces first, and if decoding then fails, that string is what gets
		// returned.
		String str = text.replace("+", " ");
		
		try {
			str = URLDecoder.decode(str,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	public static int decodeColor(String text) {
		try {
			String str = Util.decodeString(text);
			if (str != null && str.length() > 0) {
				return Color.parseColor(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 equals Color.WHITE, so an empty or unparsable value reads as white; "%23FF0000"
		// decodes to "#FF0000", which parses as red.
		return -1;
	}
	
	public static void setTextColor(TextView view, String strColor) {
		int color = Color.BLACK;
		if (strColor != null) {
			color = decodeColor(strColor);
		}
		view.setTextColor(color);
	}
	
	public static void setViewColor(View view, String strColor) {
		int color = Color.WHITE;
		if (strColor != null) {
			color = decodeColor(strColor);
		}
		// Because failures also yield white, the background is left unchanged for them, as it is
		// for real white.
		if (color != Color.WHITE) {
			view.setBackgroundColor(color);
		}
	}
}
