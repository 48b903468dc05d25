package com.ralderel.app.model;

/**
 * Not Serializable, so id and keycode_id are not written with subclasses and come back null. The
 * no-arg constructor is needed.
 */
public class BaseModel {
	public String id;
	public String keycode_id;
}
