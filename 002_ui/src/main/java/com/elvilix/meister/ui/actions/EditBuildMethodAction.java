/*
 * Opens the build method held in input in the build method editor, showing an error dialog if the
 * editor cannot be opened.
 */
package com.elvilix.meister.ui.actions;

import com.elvilix.core.ui.actions.AbstractActionDelegate;
import com.elvilix.meister.core.models.BuildMethodWrapper;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class EditBuildMethodAction extends AbstractActionDelegate {

	/**
	 * The unique identifier of this actionDelegate.
	 * 
	 */
	public static final String ID = "com.elvilix.meister.ui.actions.EditBuildMethodAction";

	public void run() {		
		
		// A null input or any other type makes run a no-op.
		if (input == null || !(input instanceof BuildMethodWrapper))
		{			
			// Do Nothing
		}
		else
		{
			BuildMethodWrapper spw = (BuildMethodWrapper)input;
			IWorkbenchPage page = getWindow().getActivePage();
			try
			{
				// When an editor with an equal input is already open, the page activates it
				// instead of opening another.
				page.openEditor(spw, "com.elvilix.meister.ui.BuildMethodEditor");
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
	public void setInput(BuildMethodWrapper input) {
		this.input = input;
	}
	
	
}
