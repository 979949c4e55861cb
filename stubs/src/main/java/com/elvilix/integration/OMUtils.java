// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.integration;

import java.util.Comparator;

public class OMUtils {

	/** Orders names (or any objects by their text) alphabetically, ignoring case. */
	public static Comparator objectCmp = new Comparator() {
		public int compare(Object o1, Object o2) {
			return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
		}
	};

	/**
	 * With part 0 the extension of the file name including its dot (".c" for "src/a.c"), "" when
	 * the name has none; with any other part the name without that extension.
	 */
	public static String trimExtension(String name, int part) {
		if (name == null)
			return part == 0 ? "" : null;
		int dot = name.lastIndexOf('.');
		if (dot < Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')))
			dot = -1;
		if (part == 0)
			return dot < 0 ? "" : name.substring(dot);
		return dot < 0 ? name : name.substring(0, dot);
	}
}
