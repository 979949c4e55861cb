/*
 * Detail page for build types; its only content is a BuildTypeMasterPart showing the build service
 * hierarchy. It also sets the page title and banner image. Model events are checked for disposal
 * and otherwise ignored.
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

public class BuildTypePage extends OMFormPage implements IImageKeys
{
	public static final String ID = "com.elvilix.meister.ui.BuildTypePage";

	public BuildTypePage(FormEditor editor)
	{
		super(editor,ID,MeisterMessages.buildtype_detail_title);
	}
	protected void addParts(IManagedForm managedForm, OMFormToolkit toolkit) 
	{		
		// The master part builds its own content into the managed form through createContent; it
		// is not added with managedForm.addPart.
		BuildTypeMasterPart masterPart = new BuildTypeMasterPart(this,"Build Service Hierarchy",
			"This is the build service hierarchy.",2);
		masterPart.createContent(managedForm);
	}

	protected void castEditorInput(IEditorInput input) 
	{		
	}

	protected void setPageImage(ScrolledForm form)
	{
		form.setBackgroundImage(SessionManager.getImage("form_banner.gif"));
	}

	protected void setPageTitle(ScrolledForm form)
	{
		form.setText(MeisterMessages.buildtype_detail_title);
	}

	public void modelChanged(IModelChangedEvent event) 
	{
		if(isDisposed())
			return;
	}
}
