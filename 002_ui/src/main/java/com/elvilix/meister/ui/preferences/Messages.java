/*
 * Holds the three localized checkbox labels for the preference page; NLS fills them from the
 * messages bundle when the class first loads.
 */
package com.elvilix.meister.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.elvilix.meister.ui.preferences.messages"; //$NON-NLS-1$
	public static String LOAD_BM_MESSAGE;
	public static String LOAD_BS_MESSAGE;
	public static String LOAD_DD_MESSAGE;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
