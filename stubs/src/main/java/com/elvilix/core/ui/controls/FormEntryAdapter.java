// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.controls;

import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

/**
 * Listener of a FormEntry or FormLabel. Its callbacks do nothing; subclasses override those they
 * need. It is bound to the form part that owns the entry: an edit of the entry marks that part
 * dirty.
 */
public class FormEntryAdapter implements IHyperlinkListener {

	private IFormPart part;

	public FormEntryAdapter(IFormPart part) {
		this.part = part;
	}

	/**
	 * The value of the entry changed: typed by the user, set without blocking the notification,
	 * or committed.
	 */
	public void textValueChanged(FormEntry entry) {
	}

	/**
	 * The button of the entry was pressed.
	 */
	public void browseButtonSelected(FormEntry entry) {
	}

	public void linkActivated(HyperlinkEvent e) {
	}

	public void linkEntered(HyperlinkEvent e) {
	}

	public void linkExited(HyperlinkEvent e) {
	}

	/**
	 * Called by the entry before textValueChanged: the owning part now holds an edit.
	 */
	void textDirty() {
		if (part instanceof AbstractFormPart)
			((AbstractFormPart) part).markDirty();
	}
}
