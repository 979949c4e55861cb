// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;

public class Utils {

	/**
	 * A resource of this framework bundle by its absolute path, e.g. "/clientmap.xml"; null when
	 * there is none.
	 */
	public static URL getCoreResource(String path) {
		return Utils.class.getResource(path);
	}

	public static boolean isUnix() {
		return File.separatorChar == '/';
	}

	public static boolean isWin32() {
		return File.separatorChar == '\\';
	}

	/**
	 * Part 0 is the file name after the last "/" or "\\", part 1 the folder before it ("" when
	 * there is none).
	 */
	public static String splitFilename(String path, int part) {
		if (path == null)
			return null;
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		if (part == 0)
			return path.substring(sep + 1);
		return sep < 0 ? "" : path.substring(0, sep);
	}

	public static void subTask(IProgressMonitor monitor, String name) {
		if (monitor != null)
			monitor.subTask(name);
	}

	public static void worked(IProgressMonitor monitor, int work) {
		if (monitor != null)
			monitor.worked(work);
	}
}
