/*
 * Duplicates a build type. Its generated BuildType model is deep-copied and the copy's name is
 * cleared. The copy is wrapped under the source's parent through the data manager and flagged as a
 * new object. It then opens in the build type editor.
 */
package com.elvilix.meister.ui.actions;

import com.elvilix.core.ui.actions.AbstractActionDelegate;
import com.elvilix.generated.BuildType;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class DuplicateBuildTypeAction extends AbstractActionDelegate {

	/**
	 * The unique identifier of this actionDelegate.
	 * 
	 */
	public static final String ID = "com.elvilix.meister.ui.actions.EditBuildTypeAction";

	public void run() {		
		
		if (input == null || !(input instanceof BuildTypeWrapper))
		{			
			// Do Nothing
		}
		else
		{
			BuildTypeWrapper spw = (BuildTypeWrapper)input;
			// A deep copy, so the new model does not share nested objects with the source build
			// type.
			BuildType dupeBuildType = spw.getBuildType().deepCopy();
			
			try
			{
				dupeBuildType.setName("");
				// No addChild call is made here; the wrapper is created through wrapBuildType with
				// the parent, which must be a MeisterDataParent for the cast to succeed.
				MeisterDataParent parent = (MeisterDataParent)spw.getParent();
				BuildTypeWrapper dupeWrapper = MeisterDataManager.getInstance().wrapBuildType(parent, dupeBuildType);
				dupeWrapper.setNewObject(true);				
				
				IWorkbenchPage page = getWindow().getActivePage();				
				page.openEditor(dupeWrapper, "com.elvilix.meister.ui.BuildTypeEditor");
			}
			catch (PartInitException e)
			{
				// Only PartInitException from opening the editor is caught and shown in an error
				// dialog.
				MessageDialog.openError(getWindow().getShell(), "Error",
						"Error opening editor:" + e.getMessage());
			}
		}		
	}

	

	
	public void setInput(BuildTypeWrapper input) {
		this.input = input;
	}
	
	
}
