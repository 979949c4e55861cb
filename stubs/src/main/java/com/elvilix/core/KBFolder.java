// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core;

import java.io.File;

/**
 * The folder that stands in for the KB server: System property elvilix.kb.dir, read at each call,
 * or ".elvilix/kb" under the user's home.
 */
public final class KBFolder {

	private KBFolder() {
	}

	public static File get() {
		String dir = System.getProperty("elvilix.kb.dir");
		if (dir == null || dir.trim().length() == 0)
			return new File(System.getProperty("user.home"), ".elvilix/kb");
		return new File(dir);
	}

	/**
	 * A sub-folder of the KB folder, e.g. "perl".
	 */
	public static File get(String sub) {
		return new File(get(), sub);
	}
}
