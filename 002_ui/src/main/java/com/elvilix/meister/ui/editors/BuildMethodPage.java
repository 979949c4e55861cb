/*
 * Form page titled Method inside the build method editor. Its only content is a BuildMethodPart
 * added to the managed form. The page asserts that its input is a build method wrapper, draws a
 * banner background, sets no title and ignores model change events.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.SessionManager;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.editors.OMFormPage;
import com.elvilix.meister.core.models.BuildMethodWrapper;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class BuildMethodPage extends OMFormPage {

	public final static String ID = "com.elvilix.meister.ui.BuildMethodPage"; //$NON-NLS-1$

	BuildMethodWrapper input;
	FormEditor editor;

	
	public BuildMethodPage(FormEditor editor) {
	    super(editor, ID, "Method"); //$NON-NLS-1$
	    this.editor = editor;
	}
	
	protected void addParts(final IManagedForm managedForm, OMFormToolkit toolkit) {
		// The part is handed the editor itself so it can reach it later, for example to force a
		// save-needed state after an import.
		BuildMethodPart part = new BuildMethodPart(editor, getEditorSite(), getEditorInput());
		managedForm.addPart(part);
	}

	protected void castEditorInput(IEditorInput input) {
		Assert.isTrue(input instanceof BuildMethodWrapper, "Editor Input Error"); //$NON-NLS-1$
		this.input = (BuildMethodWrapper) input;
	}

	protected void setPageImage(ScrolledForm form) {
		form.setBackgroundImage(SessionManager.getImage("form_banner.gif")); //$NON-NLS-1$
	}

	@Override
	protected void setPageTitle(ScrolledForm form) {
	}

	@Override
	public void modelChanged(IModelChangedEvent event) {
		if (isDisposed()) return;
	}
}
