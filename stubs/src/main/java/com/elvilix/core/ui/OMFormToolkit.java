// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The toolkit of the form editors: every page, part and section of an OMFormEditor builds its
 * widgets with it.
 */
public class OMFormToolkit extends FormToolkit {

	public OMFormToolkit(Display display) {
		super(display);
	}
}
