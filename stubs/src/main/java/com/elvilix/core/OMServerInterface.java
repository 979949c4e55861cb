// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core;

import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.generated.LicenseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The raw calls of the KB server: licence and security.
 */
public class OMServerInterface {

	/** The stand-in holds no licence: its Windows licence ran out long ago. */
	static final String EXPIRED = "01/01/2000";

	private final DataManager dataManager;

	OMServerInterface(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	public LicenseInfo getLicenseInfo() {
		return new LicenseInfo(EXPIRED);
	}

	/**
	 * Fetches the rights of the user again. In the stand-in the user running the program may read
	 * everything, so the answer is the list of build service labels.
	 */
	public Object getUserSecurity(String userName) {
		return getReadSecurity(1);
	}

	/**
	 * The labels the user may read for an object type: for 1 (build services) "OS|" of each
	 * operating system and "OS|Name" of each build service in the KB; no labels for other types.
	 */
	public Object[] getReadSecurity(int objectType) {
		if (objectType != 1)
			return new Object[0];
		List labels = new ArrayList();
		for (int i = 0; i < EnablementFactory.OPERATING_SYSTEMS.length; i++)
			labels.add(EnablementFactory.OPERATING_SYSTEMS[i] + "|");
		labels.addAll(Arrays.asList(dataManager.buildTypeLabels()));
		return labels.toArray();
	}
}
