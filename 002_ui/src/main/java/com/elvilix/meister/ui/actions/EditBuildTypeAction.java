/*
 * Opens the build type held in input in the build type editor, showing an error dialog if the
 * editor cannot be opened.
 */
package com.elvilix.meister.ui.actions;

import com.elvilix.core.ui.actions.AbstractActionDelegate;
import com.elvilix.meister.core.models.BuildTypeWrapper;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class EditBuildTypeAction extends AbstractActionDelegate {

	/**
	 * The unique identifier of this actionDelegate.
	 * 
	 */
	public static final String ID = "com.elvilix.meister.ui.actions.EditBuildTypeAction";

	public void run() {		
		
		// A null input or any other type makes run a no-op.
		if (input == null || !(input instanceof BuildTypeWrapper))
		{			
			// Do Nothing
		}
		else
		{
			BuildTypeWrapper spw = (BuildTypeWrapper)input;
			// retrieveKBSObject is called on every run, before the editor opens on the wrapper.
			spw.retrieveKBSObject();
			IWorkbenchPage page = getWindow().getActivePage();
			try
			{
				page.openEditor(spw, "com.elvilix.meister.ui.BuildTypeEditor");
			}
			catch (PartInitException e)
			{
				MessageDialog.openError(getWindow().getShell(), "Error",
						"Error opening editor:" + e.getMessage());
			}
		}		
	}

	

	
	/**
	 * Sets the wrapper run opens; passing null leaves run a no-op.
	 */
	public void setInput(BuildTypeWrapper input) {
		this.input = input;
	}
	
	
}
