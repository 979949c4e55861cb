// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.integration;

import java.util.Hashtable;

/**
 * A Hashtable; the callers keep compiler name to reusable flags in it.
 */
public class OMHashtable extends Hashtable {

	private static final long serialVersionUID = 1L;

	public OMHashtable() {
	}
}
