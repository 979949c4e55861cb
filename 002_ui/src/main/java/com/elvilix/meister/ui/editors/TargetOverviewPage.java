/*
 * Provides the overview page of the target editor. castEditorInput asserts that the editor input
 * is an OMTargetWrapper and keeps it in input. addParts places one TargetOverviewPart, built from
 * the editor input, on the managed form and keeps it for getPart.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.SessionManager;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.controls.FormEntry;
import com.elvilix.core.ui.controls.FormLabel;
import com.elvilix.core.ui.editors.OMFormPage;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.ui.MeisterMessages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class TargetOverviewPage extends OMFormPage 
{
	public static final String ID = "com.elvilix.workflow.ui.TargetOverviewPage";

	OMTargetWrapper input;
	
	FormEntry buildJobNameFE;
	FormEntry buildNumberFE;
	FormEntry buildLabelFE;
	Button publicRB;
	Button privateRB;
	Button executeBT;
	FormLabel scheduleFL;
	TableViewer envTableViewer;
	Button newBT;
	Button editBT;
	Button removeBT;
	
	/**
	 * Null until addParts runs.
	 */
	TargetOverviewPart part;
	
	public TargetOverviewPage(FormEditor editor) 
    {
		super(editor, ID, MeisterMessages.target_overview_title);
	}

	public boolean isSaveAsAllowed() 
	{
		return true;
	}
	
	@Override
	protected void castEditorInput(IEditorInput input) 
	{
		Assert.isTrue(input instanceof OMTargetWrapper, MeisterMessages.target_editor_input_error);
		this.input = (OMTargetWrapper) input;
	}
	
	@Override
	protected void setPageTitle(ScrolledForm form) 
	{
		form.setText(MeisterMessages.target_overview_title);
	}
	
	@Override
	protected void setPageImage(ScrolledForm form) 
	{
		// The banner image is set as the form's background, looked up by file name through
		// SessionManager.
		form.setBackgroundImage( SessionManager.getImage("form_banner.gif") );
	}

	@Override
	protected void addParts(IManagedForm managedForm, OMFormToolkit toolkit) 
	{
		part = new TargetOverviewPart(getEditorInput());
		managedForm.addPart(part);
	}
	
	public TargetOverviewPart getPart()
	{
		return part;
	}
	
    /**
     * Accepts any target wrapper as revealed without changing what the page shows; other objects
     * are refused.
     */
    public boolean selectReveal(Object object) 
    {
    	if (object instanceof OMTargetWrapper)
        {
            return true;
        }
        return false;
    }
	
    public void modelChanged(IModelChangedEvent event)
    {
        // After disposal the event is dropped; otherwise the page takes no action on model
        // changes.
        if (isDisposed())
            return;
    }
}
