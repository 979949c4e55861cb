// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.models;

import com.elvilix.core.exceptions.EditCheckException;

/**
 * Checks of values typed by the user. Each check throws an EditCheckException naming the
 * object and property when the value fails.
 */
public class EditCheckUtils {

	/** Characters a name may not hold; "|" separates OS and name in the KB labels. */
	static final String invalidChars = "|<>?*";

	/** Characters a dependency directory may not hold: its flag prefixes and the above. */
	public static String restrictedSearchPathChars = "*#%!|<>?\"";

	public EditCheckUtils() {
	}

	public static void isNullOrEmpty(Object object, String property, String value) throws EditCheckException {
		if (value == null || value.trim().length() == 0)
			throwEditCheckException(object, property, property + " must not be empty.");
	}

	public static void containsInvalidChars(Object object, String property, String value) throws EditCheckException {
		containsInvalidChars(object, property, value, invalidChars);
	}

	public static void containsInvalidChars(Object object, String property, String value, String restrictedChars) throws EditCheckException {
		if (value == null)
			return;
		for (int i = 0; i < value.length(); i++) {
			if (restrictedChars.indexOf(value.charAt(i)) >= 0)
				throwEditCheckException(object, property, property + " must not contain any of these characters: " + restrictedChars);
		}
	}

	public static void containsDoubleQuoteChars(Object object, String property, String value) throws EditCheckException {
		if (value != null && value.indexOf('"') >= 0)
			throwEditCheckException(object, property, property + " must not contain double quotes.");
	}

	/**
	 * Fails when another of the siblings (not object itself) has the name value, ignoring case as
	 * the KB finds names.
	 */
	public static void containsDuplicateName(Object object, String property, Object[] siblings, String value) throws EditCheckException {
		if (siblings == null || value == null)
			return;
		for (int i = 0; i < siblings.length; i++) {
			if (siblings[i] != object && siblings[i] instanceof DataObject && value.equalsIgnoreCase(((DataObject) siblings[i]).getName()))
				throwEditCheckException(object, property, property + ", " + value + ", is already used.");
		}
	}

	public static void throwEditCheckException(Object object, String property, String message) throws EditCheckException {
		throw new EditCheckException(object, property, message);
	}
}
