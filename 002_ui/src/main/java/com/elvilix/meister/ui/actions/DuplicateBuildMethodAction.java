/*
 * Duplicates a build method by copying its script text into a new, unnamed wrapper added under the
 * same parent, then opening that copy in the build method editor. When the source has no text
 * loaded, its script is first fetched from the data manager.
 */
package com.elvilix.meister.ui.actions;

import com.elvilix.core.ui.actions.AbstractActionDelegate;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildMethodWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class DuplicateBuildMethodAction extends AbstractActionDelegate {

	/**
	 * The unique identifier of this actionDelegate.
	 * 
	 */
	public static final String ID = "com.elvilix.meister.ui.actions.DuplicateBuildMethodAction";

	public void run() {		
		
		if (input == null || !(input instanceof BuildMethodWrapper))
		{			
			// Do Nothing
		}
		else
		{
			BuildMethodWrapper spw = (BuildMethodWrapper)input;
			
			// Empty or null text triggers the fetch: a method named build reads the script
			// build.sc, and the text is stored on the source wrapper before it is copied.
			if (spw != null && ("".equals(spw.getText()) || spw.getText() == null)){
				String text = MeisterDataManager.getInstance().getScript(spw.getName() + ".sc");
				spw.setText(text);
			}
				
			
			try
			{   
				// The parent must be a MeisterDataParent or the cast throws ClassCastException;
				// the copy is added as its child before any editor opens.
				MeisterDataParent parent = (MeisterDataParent)spw.getParent();
				BuildMethodWrapper dupeBuildMethod = new BuildMethodWrapper(parent, "");
				parent.addChild(dupeBuildMethod);
								
				dupeBuildMethod.setText(spw.getText());
				
				IWorkbenchPage page = getWindow().getActivePage();				
				page.openEditor(dupeBuildMethod, "com.elvilix.meister.ui.BuildMethodEditor");
			}
			catch (PartInitException e)
			{
				// Only editor-opening failures are caught, and by then the copy has already been
				// added to the parent.
				MessageDialog.openError(getWindow().getShell(), "Error",
						"Error opening editor:" + e.getMessage());
			}
		}		
	}

	

	
	public void setInput(BuildMethodWrapper input) {
		this.input = input;
	}
	
	
}
