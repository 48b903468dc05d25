package com.ralderel.app.model;

import java.io.Serializable;

/**
 * Serializable, so id and keycode_id are written with subclasses and come back after a reload.
 * The no-arg constructor is needed.
 */
public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String keycode_id;
}
