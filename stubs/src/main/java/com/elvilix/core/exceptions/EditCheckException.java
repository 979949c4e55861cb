// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.exceptions;

/**
 * A validation failure of one property of an object. Unchecked, since editors call doSave from
 * methods that cannot declare checked exceptions.
 */
public class EditCheckException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String property;

	public EditCheckException(Object object, String property, String message) {
		super(message);
		this.property = property;
	}

	public String getProperty() {
		return property;
	}
}
