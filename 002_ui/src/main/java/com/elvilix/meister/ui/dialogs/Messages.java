/*
 * Holds the localized strings for these dialogs; when the class loads, NLS.initializeMessages
 * fills each public static String field from the bundle entry of the same name.
 */
package com.elvilix.meister.ui.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Base name of the messages bundle in this package.
	 */
	private static final String BUNDLE_NAME = "com.elvilix.meister.ui.dialogs.messages";//$NON-NLS-1$

	public static String BrowseTreeDialog_REUSABLE_DEPENDENCIES;
	public static String BrowseTreeDialog_REUSABLE_DEPENDENCY_DIRS;

	public static String SelectBuildMethodDialog_description_lbl;
	public static String SelectBuildMethodDialog_build_service_lbl;
	public static String SelectBuildMethodDialog_os_lbl;
	public static String SelectBuildMethodDialog_title;
	
	public static String SelectProjectDialog_TGT_PROJECT;
	public static String SelectProjectDialog_TGT_PROJECT_TITLE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
