// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Base of the product perspectives: the initial layout is left to initPerspectiveLayout.
 */
public abstract class OMPerspective implements IPerspectiveFactory {

	public OMPerspective() {
	}

	public void createInitialLayout(IPageLayout layout) {
		initPerspectiveLayout(layout);
	}

	/**
	 * Adds the views, folders and shortcuts of the perspective to layout.
	 */
	protected abstract void initPerspectiveLayout(IPageLayout layout);
}
