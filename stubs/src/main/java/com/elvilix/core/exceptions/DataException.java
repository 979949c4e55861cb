// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.exceptions;

/**
 * A failure of the data side (KB store, files) with a message. Unchecked: callers catch it where
 * they can report it.
 */
public class DataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataException(String message) {
		super(message);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}
}
