// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.editors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.AbstractFormPart;

/**
 * What the page part and the details part share: the registered controls, whose enablement follows
 * the write privilege on the input, and the errors kept per control for the editor's validation.
 */
abstract class OMAbstractFormPart extends AbstractFormPart {

	private final List<Control> controls = new ArrayList<Control>();
	final Map<Object, String> errors = new LinkedHashMap<Object, String>();

	/**
	 * Registers a control whose enablement follows the write privilege on the input.
	 */
	protected void registerControl(Control control) {
		if (control != null && !controls.contains(control))
			controls.add(control);
	}

	protected void unregisterControl(Control control) {
		controls.remove(control);
	}

	protected void addError(Object control, String message) {
		errors.put(control, message);
	}

	protected void removeError(Object control) {
		errors.remove(control);
	}

	/**
	 * Tells the editor that a save is needed, and marks the part dirty so that the save commits it.
	 */
	public void fireSaveNeeded() {
		markDirty();
		OMFormEditor editor = OMFormEditor.editorOf(getManagedForm());
		if (editor != null)
			editor.forceSaveNeeded();
	}

	protected Shell getShell() {
		return getManagedForm().getForm().getShell();
	}

	void setControlsEnabled(boolean enabled) {
		for (Control control : controls) {
			if (!control.isDisposed())
				control.setEnabled(enabled);
		}
	}
}
