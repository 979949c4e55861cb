/*
 * Shows a "Perl Doc" form page that adds one PerlDocPart, built from the editor's input, to its
 * managed form. The page itself only sets a banner background image and otherwise ignores model
 * changes.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.SessionManager;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.editors.OMFormPage;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class PerlDocPage extends OMFormPage {

	public static final String ID = "com.elvilix.meister.ui.PerlDocPage";
	FormEditor editor;

	public PerlDocPage(FormEditor editor) {
		super(editor, ID, "Perl Doc");
		this.editor = editor;
	}

	/**
	 * The new part is not kept in a field, so the page cannot reach it after adding it.
	 */
	protected void addParts(IManagedForm managedForm, OMFormToolkit toolkit) {
		//Create new part and add it to the managed form
		PerlDocPart part = new PerlDocPart(this.getEditorInput());
		managedForm.addPart(part);
	}

	protected void castEditorInput(IEditorInput input) {

	}

	protected void setPageImage(ScrolledForm form) {
		form.setBackgroundImage(SessionManager.getImage("form_banner.gif"));
	}

	protected void setPageTitle(ScrolledForm form) {

	}


	/**
	 * Nothing follows the disposed check, so model events change nothing on this page.
	 */
	public void modelChanged(IModelChangedEvent event) {
		if (isDisposed()) return;
	}
}
