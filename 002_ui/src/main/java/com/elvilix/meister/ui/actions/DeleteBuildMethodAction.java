/*
 * Deletes the build method wrapper held in the inherited input once the user confirms, closing any
 * editor open on it first and showing data failures in an error dialog.
 */
package com.elvilix.meister.ui.actions;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.actions.AbstractActionDelegate;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildMethodWrapper;

import org.eclipse.jface.dialogs.MessageDialog;

public class DeleteBuildMethodAction extends AbstractActionDelegate {

	/**
	 * The unique identifier of this actionDelegate.
	 * 
	 */
	public static final String ID = "com.elvilix.meister.ui.actions.DeleteBuildMethodAction";

	public void run() 
	{	
		// A null input or any other type makes run a no-op.
		if (input == null || !(input instanceof BuildMethodWrapper))
		{			
			// Do Nothing
		}
		else
		{
			BuildMethodWrapper bmWrapper = (BuildMethodWrapper)input;
			
			if (!deleteConfirmation())
			{
				return;
			}
			
			try
			{
				// The editor is closed before the data manager deletes the wrapper, so no editor
				// is left showing the removed method; a DataException raised here is shown to the
				// user, not rethrown.
				UIUtils.closeOpenEditor(bmWrapper, false);
				MeisterDataManager.getInstance().deleteBuildMethodWrapper(bmWrapper);
			}
			catch (DataException de)
			{
				MessageDialog.openError(getWindow().getShell(),
						"Delete Error", de.getMessage());
			}
		}			
		
	}

	

	
	/**
	 * Sets the wrapper run acts on; passing null leaves run a no-op.
	 */
	public void setInput(BuildMethodWrapper input) {
		this.input = input;
	}
	
	
}
