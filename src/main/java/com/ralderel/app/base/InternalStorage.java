/*
 * Saves and restores objects with Java serialization, one private app file per key; each write
 * replaces that file's earlier content.
 */
package com.ralderel.app.base;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serialized object per key in the app's private files.
 */
public class InternalStorage {

	public static void writeObject(Context context, String key, Object object) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
		try {
			oos.writeObject(object);
		} finally {
			// Closing in finally releases the file even when serialization throws.
			oos.close();
		}
	}

	/**
	 * Null when nothing is kept under the key or it can't be read back.
	 */
	public static Object readObject(Context context, String key) {
		try {
			ObjectInputStream ois = new ObjectInputStream(context.openFileInput(key));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			// Every failure, whether a missing file, a corrupt stream or an unknown class, becomes
			// null, so callers treat an unreadable file like an absent one.
			return null;
		}
	}
}
