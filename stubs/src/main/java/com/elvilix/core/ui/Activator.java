// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the framework bundle com.elvilix.core. Messages go to its log once it is started,
 * and to standard error while it is not (plain Java, before activation or after stop).
 */
public class Activator extends OMAbstractUIPlugin {

	public static final String PLUGIN_ID = "com.elvilix.core";

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Logs msg with the given IStatus severity and the exception, which may be null.
	 */
	public static void log(String msg, int severity, Exception e) {
		if (plugin != null) {
			plugin.getLog().log(new Status(severity, PLUGIN_ID, msg, e));
			return;
		}
		System.err.println(PLUGIN_ID + " [" + severityName(severity) + "] " + msg);
		if (e != null)
			e.printStackTrace();
	}

	private static String severityName(int severity) {
		switch (severity) {
		case IStatus.ERROR:
			return "ERROR";
		case IStatus.WARNING:
			return "WARNING";
		case IStatus.CANCEL:
			return "CANCEL";
		case IStatus.OK:
			return "OK";
		default:
			return "INFO";
		}
	}
}
