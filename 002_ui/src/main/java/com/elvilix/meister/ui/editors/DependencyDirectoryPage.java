/*
 * "Overview" page for the dependency directory editor. It asserts that the input is a
 * SearchPathWrapper and keeps it. It adds one DependencyDirectoryPart to the managed form and sets
 * the banner and title. Model events are checked only for disposal.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.SessionManager;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.editors.OMFormPage;
import com.elvilix.meister.core.models.SearchPathWrapper;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class DependencyDirectoryPage extends OMFormPage
{
	public static final String ID = "com.elvilix.meister.ui.DepDirPage";
	SearchPathWrapper input;
	FormEditor editor;

	public DependencyDirectoryPage(FormEditor editor) 
	{
		super(editor, ID, "Overview");
		this.editor = editor;
	}

	protected void addParts(IManagedForm managedForm, OMFormToolkit toolkit) 
	{
		// The part receives the raw editor input rather than the cast field. Added through
		// addPart, it is driven by the managed form's part lifecycle.
		DependencyDirectoryPart part = 
			new DependencyDirectoryPart(this.getEditorInput());
		managedForm.addPart(part);
	}

	protected void castEditorInput(IEditorInput input) 
	{
		Assert.isTrue(input instanceof SearchPathWrapper,"Editor Input Error");
		this.input = (SearchPathWrapper) input;
	}

	protected void setPageImage(ScrolledForm form)
	{
		form.setBackgroundImage(SessionManager.getImage("form_banner.gif"));
	}

	protected void setPageTitle(ScrolledForm form) 
	{
		form.setText("Overview");
	}

	public void modelChanged(IModelChangedEvent event) 
	{
		if(isDisposed())
			return;
	}
}
