package com.elvilix.meister.core;

import com.elvilix.core.SessionManager;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 * 
 */
public class Activator extends Plugin {

	// The plug-in ID
        public static final String ID = "com.elvilix.meister.core";

        // The shared instance
        private static Activator plugin;
        private MeisterDataManager buildtypeDataManager;

	/**
	 * The constructor
	 */
	public Activator() {
                // The framework creates this instance; getInstance returns it until stop clears
                // it.
                Activator.plugin = this;
	}

	/*
         * (non-Javadoc)
         * 
         * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
         */
	public void start(BundleContext context) throws Exception {
		super.start(context);
                // Built only once per activator. stop does not clear it, so a restart of the same
                // instance keeps the existing manager.
                if (buildtypeDataManager == null) {
                        buildtypeDataManager = new MeisterDataManager(SessionManager.getSession());
		}
	}

	/*
         * (non-Javadoc)
         * 
         * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
         */
	public void stop(BundleContext context) throws Exception {
                // Cleared before super.stop, so getInstance returns null from here on. Any log
                // call made after this point has no instance to write to.
                Activator.plugin = null;
		super.stop(context);
	}

	/**
         * Returns the shared instance
         * 
         * @return the shared instance
         */
	public static Activator getInstance() {
                return Activator.plugin;
	}

	/**
	 * Log a message to the global application log
	 * 
	 * @param msg
	 *            the message to log
	 */
	public static void log(String msg) {
		Activator.log(msg, Status.INFO);
	}

	/**
	 * Log a message to the global application log
	 * 
	 * @param msg
	 *            the message to log
	 * @param code
	 *            the error code for this message
	 */
	public static void log(String msg, int code) {
		Activator.log(msg, code, null);
	}

	/**
	 * Log a message to the global application log
	 * 
	 * @param msg
	 *            the message to log
	 * @param code
	 *            the error code for the message
	 * @param e
	 *            the exception where the message originated
	 */
	public static void log(String msg, int code, Exception e) {
		// The code is used as both the Status severity and the status code, so callers must pass a
		// Status severity constant such as Status.INFO. This needs a started plug-in because it
		// calls getInstance.
		Activator.getInstance().getLog().log(
                                new Status(code, Activator.getInstance().getBundle().getSymbolicName(), code, msg, e));
	}

}
