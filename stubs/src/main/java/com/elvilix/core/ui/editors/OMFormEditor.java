// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.editors;

import com.elvilix.core.events.IModelChangeProvider;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.events.IModelChangedListener;
import com.elvilix.core.models.ISaveableWrapper;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.OMFormToolkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Form editor over a model object (a DataObject that is an ISaveableWrapper). The editor starts
 * an edit on its input when it opens and ends it when it closes, listens to the input and needs a
 * save after a change of the input, after an edit in one of its parts and after
 * forceSaveNeeded(); a save of the input (change type 3) makes it clean again. Subclasses cast the
 * input, set the title, add the pages and save: commitFormPages, validateFormPages, then the
 * input's doSave.
 */
public abstract class OMFormEditor extends FormEditor implements IModelChangedListener {

	private boolean saveNeeded;
	private boolean disposed;
	/** Greater than 0 while a page builds its content: the model changes made then are no edits. */
	int building;

	public OMFormEditor() {
		super();
	}

	/**
	 * Builds the input from a target definition file when the editor is opened on a file.
	 * 
	 * @return the input, or null when this editor takes no files
	 */
	protected abstract IEditorInput unmarshallTgtFile(String tgtFilePath);

	/**
	 * Keeps the input in the subclass, as the type it edits.
	 */
	protected abstract void castEditorInput(IEditorInput input);

	protected abstract void setEditorTitle(boolean readOnly);

	/**
	 * A file input (a .tgt file opened from a navigator) is turned into the model first.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		String path = null;
		if (input instanceof IPathEditorInput)
			path = ((IPathEditorInput) input).getPath().toOSString();
		else if (input instanceof IURIEditorInput && "file".equals(((IURIEditorInput) input).getURI().getScheme())) //$NON-NLS-1$
			path = new File(((IURIEditorInput) input).getURI()).getPath();
		if (path != null) {
			input = unmarshallTgtFile(path);
			if (input == null)
				throw new PartInitException("The file " + path + " cannot be opened in this editor."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		castEditorInput(input);
		super.init(site, input);
		if (input instanceof IModelChangeProvider)
			((IModelChangeProvider) input).addModelChangedListener(this);
		if (input instanceof ISaveableWrapper)
			((ISaveableWrapper) input).startEdit();
		setEditorTitle(!EnablementFactory.canWrite(input));
	}

	protected FormToolkit createToolkit(Display display) {
		return new OMFormToolkit(display);
	}

	public boolean isDirty() {
		return saveNeeded || super.isDirty();
	}

	/**
	 * A change of the input needs a save (property change, child added or removed); its save
	 * (type 3) makes the editor clean. Changes made while a page builds its content are not
	 * edits.
	 */
	public void modelChanged(IModelChangedEvent event) {
		if (isDisposed())
			return;
		int type = event.getChangeType();
		if (type == 3) {
			saveNeeded = false;
		} else if (type >= 0 && type <= 2) {
			if (building > 0)
				return;
			saveNeeded = true;
		} else {
			return;
		}
		editorDirtyStateChanged();
	}

	/**
	 * @return true once the editor is disposed or its widgets are
	 */
	public boolean isDisposed() {
		return disposed || (getContainer() != null && getContainer().isDisposed());
	}

	/**
	 * Needs a save though no field was edited, e.g. for a new object or an imported text.
	 */
	public void forceSaveNeeded() {
		if (isDisposed())
			return;
		saveNeeded = true;
		editorDirtyStateChanged();
	}

	/**
	 * Commits the pending edits of the parts of every page.
	 */
	protected void commitFormPages(boolean onSave) {
		commitPages(onSave);
	}

	/**
	 * @return true when no part of any page holds an error; otherwise the editor still needs a
	 *         save
	 */
	protected boolean validateFormPages(boolean onSave) {
		if (getFirstInvalidPage() < 0)
			return true;
		forceSaveNeeded();
		return false;
	}

	/**
	 * @return the index of the first page whose parts hold an error, -1 when none does
	 */
	protected int getFirstInvalidPage() {
		for (int i = 0; i < pages.size(); i++) {
			Object page = pages.get(i);
			if (page instanceof OMFormPage && !((OMFormPage) page).getErrors().isEmpty())
				return i;
		}
		return -1;
	}

	protected void DisplaySaveErrors() {
		DisplaySaveErrors(null, null);
	}

	/**
	 * Shows why the editor could not be saved: the given exception (with the property it is
	 * about) and the errors the parts of the pages hold.
	 */
	protected void DisplaySaveErrors(String property, Exception e) {
		StringBuilder message = new StringBuilder(getPartName() + " could not be saved."); //$NON-NLS-1$
		if (e != null) {
			message.append("\n\n"); //$NON-NLS-1$
			if (property != null && property.length() > 0)
				message.append(property).append(": "); //$NON-NLS-1$
			message.append(e.getMessage());
		}
		List<String> errors = new ArrayList<String>();
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i) instanceof OMFormPage)
				errors.addAll(((OMFormPage) pages.get(i)).getErrors());
		}
		if (!errors.isEmpty()) {
			message.append("\n\nCorrect the following errors:"); //$NON-NLS-1$
			for (String error : errors)
				message.append("\n - ").append(error); //$NON-NLS-1$
		}
		MessageDialog.openError(getSite().getShell(), "Save Errors", message.toString()); //$NON-NLS-1$
	}

	/**
	 * Save As is not offered unless a subclass allows it.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	public void doSaveAs() {
	}

	/**
	 * Disposes the pages, then stops listening and ends the edit of the input (which drops the
	 * unsaved changes).
	 */
	public void dispose() {
		disposed = true;
		IEditorInput input = getEditorInput();
		super.dispose();
		if (input instanceof IModelChangeProvider)
			((IModelChangeProvider) input).removeModelChangedListener(this);
		if (input instanceof ISaveableWrapper)
			((ISaveableWrapper) input).endEdit();
	}

	/**
	 * @return the editor of the page a managed form belongs to, or null
	 */
	static OMFormEditor editorOf(IManagedForm form) {
		if (form != null && form.getContainer() instanceof IFormPage
				&& ((IFormPage) form.getContainer()).getEditor() instanceof OMFormEditor)
			return (OMFormEditor) ((IFormPage) form.getContainer()).getEditor();
		return null;
	}

	/**
	 * @return the editor input of the page a managed form belongs to, or null
	 */
	static IEditorInput inputOf(IManagedForm form) {
		if (form != null && form.getContainer() instanceof IFormPage)
			return ((IFormPage) form.getContainer()).getEditorInput();
		return null;
	}
}
