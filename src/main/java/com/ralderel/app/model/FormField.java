/*
 * One form field; field_text has already been URL-decoded by the parser.
 */
package com.ralderel.app.model;

import java.io.Serializable;

public class FormField extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String field_text;
}
