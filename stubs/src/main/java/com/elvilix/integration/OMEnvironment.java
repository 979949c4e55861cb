// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.integration;

import com.elvilix.core.KBFolder;

import java.io.File;

/**
 * The environment build tools run in.
 */
public class OMEnvironment {

	public static boolean isWindows() {
		return File.separatorChar == '\\';
	}

	/**
	 * Shell commands that export the property, ending in a command separator so a command can
	 * follow (";" on Unix, "&" on Windows). PERLLIB is the KB's Perl module folder; any other
	 * property is taken from the Java system properties.
	 */
	public static String getExportEnvVarCommandForOMProperty(String property) {
		String value = "PERLLIB".equals(property) ? KBFolder.get("perl").getAbsolutePath() : System.getProperty(property, "");
		if (isWindows())
			return "set " + property + "=" + value + "&";
		return property + "='" + value.replace("'", "'\\''") + "';export " + property + ";";
	}
}
