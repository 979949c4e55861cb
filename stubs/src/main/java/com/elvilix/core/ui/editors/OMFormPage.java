// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.editors;

import com.elvilix.core.events.IModelChangeProvider;
import com.elvilix.core.events.IModelChangedListener;
import com.elvilix.core.ui.OMFormToolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Form page of an OMFormEditor. Its content is built from the hooks: castEditorInput,
 * setPageImage, addParts and setPageTitle (last, so that the page's title stands over a part's).
 * The page listens to the editor input while it exists.
 */
public abstract class OMFormPage extends FormPage implements IModelChangedListener {

	private boolean disposed;
	/** The sections built on this page (they are not parts of its managed form). */
	final List<OMSectionPart> sections = new ArrayList<OMSectionPart>();

	public OMFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	protected abstract void castEditorInput(IEditorInput input);

	protected abstract void setPageTitle(ScrolledForm form);

	protected abstract void setPageImage(ScrolledForm form);

	/**
	 * Adds the parts of the page to the managed form.
	 */
	protected abstract void addParts(IManagedForm managedForm, OMFormToolkit toolkit);

	protected void createFormContent(IManagedForm managedForm) {
		OMFormEditor editor = getEditor() instanceof OMFormEditor ? (OMFormEditor) getEditor() : null;
		if (editor != null)
			editor.building++;
		try {
			ScrolledForm form = managedForm.getForm();
			IEditorInput input = getEditorInput();
			castEditorInput(input);
			setPageImage(form);
			addParts(managedForm, (OMFormToolkit) managedForm.getToolkit());
			setPageTitle(form);
			if (input instanceof IModelChangeProvider)
				((IModelChangeProvider) input).addModelChangedListener(this);
			form.reflow(true);
		} finally {
			if (editor != null)
				editor.building--;
		}
	}

	/**
	 * @return true once the page is disposed or its form is
	 */
	public boolean isDisposed() {
		return disposed || (getManagedForm() != null && getManagedForm().getForm().isDisposed());
	}

	public void dispose() {
		disposed = true;
		if (getEditorInput() instanceof IModelChangeProvider)
			((IModelChangeProvider) getEditorInput()).removeModelChangedListener(this);
		super.dispose();
	}

	/**
	 * @return the errors held by the parts and sections of this page, one text each
	 */
	List<String> getErrors() {
		List<String> errors = new ArrayList<String>();
		IManagedForm managedForm = getManagedForm();
		if (managedForm == null)
			return errors;
		IFormPart[] parts = managedForm.getParts();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] instanceof OMAbstractFormPart)
				addErrors(errors, ((OMAbstractFormPart) parts[i]).errors);
		}
		for (OMSectionPart section : sections)
			addErrors(errors, section.errors);
		return errors;
	}

	private void addErrors(List<String> errors, Map<Object, String> partErrors) {
		for (String error : partErrors.values())
			errors.add(getTitle() + ": " + error); //$NON-NLS-1$
	}
}
