// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.generated;

/**
 * The licence answer of the KB server: the expiry date ("MM/dd/yyyy") of the Windows licence.
 */
public class LicenseInfo {

	private final String windows;

	public LicenseInfo(String windows) {
		this.windows = windows;
	}

	public String getWindows() {
		return windows;
	}
}
