/*
 * Defines the editor page for a target definition. addParts puts a TargetMasterPart, titled as the
 * target definition hierarchy, into the managed form, and the base page supplies the surrounding
 * form. The page keeps no model state of its own: castEditorInput stores nothing and modelChanged
 * only checks for disposal.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.IImageKeys;
import com.elvilix.core.SessionManager;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.editors.OMFormPage;
import com.elvilix.meister.ui.MeisterMessages;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class TargetPage extends OMFormPage implements IImageKeys
{
	public static final String ID = "com.elvilix.meister.ui.TargetPage"; //$NON-NLS-1$



	/**
	 * @param editor
	 */
	public TargetPage(FormEditor editor)
	{
		super(editor, ID, MeisterMessages.buildtype_detail_title);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed()
	{
		return true;
	}


	protected void addParts(IManagedForm managedForm, OMFormToolkit toolkit)
	{
		TargetMasterPart masterPart = new TargetMasterPart(this, "Target Definition Hierarchy", "This is the target definition hierarchy.", 2);
		// The master part is a local variable, and this page keeps no reference to it after
		// createContent.
		masterPart.createContent(managedForm);
	}

	protected void castEditorInput(IEditorInput input)
	{
	}

	protected void setPageImage(ScrolledForm form)
	{
		SessionManager.getSession();
		// The banner image is looked up by key through SessionManager after the session has been
		// requested.
		form.setBackgroundImage(SessionManager.getImage("form_banner.gif"));
	}

	protected void setPageTitle(ScrolledForm form)
	{
		form.setText(MeisterMessages.buildtype_detail_title);
	}

	/* (non-Javadoc)
	 * @see com.elvilix.core.events.IModelChangedListener#modelChanged(com.elvilix.core.events.IModelChangedEvent)
	 */
	public void modelChanged(IModelChangedEvent event)
	{
		if (isDisposed())
			return;
	}
}
