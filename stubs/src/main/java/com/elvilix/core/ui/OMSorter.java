// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts the elements of a viewer by the text its label provider gives them.
 */
@SuppressWarnings("deprecation")
public class OMSorter extends ViewerSorter {

	public OMSorter() {
		super();
	}
}
