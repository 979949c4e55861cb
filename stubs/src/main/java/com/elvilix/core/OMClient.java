// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core;

import com.elvilix.core.exceptions.DataException;

/**
 * The client side of the KB server.
 */
public class OMClient {

	private final DataManager dataManager;

	OMClient(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	/**
	 * The names of all projects in the KB.
	 */
	public String[] getProjectNames() throws DataException {
		return dataManager.projectNames();
	}
}
