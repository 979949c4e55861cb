// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base of the product UI plug-ins: a UI plug-in with its preference store, log and bundle.
 */
public abstract class OMAbstractUIPlugin extends AbstractUIPlugin {

	public OMAbstractUIPlugin() {
		super();
	}
}
