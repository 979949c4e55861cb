/*
 * Duplicates a target definition. The source target comes from the selected wrapper, or is
 * unmarshalled from the selected file's OS path. It is deep-copied, its name is cleared and Copy
 * of is prefixed to its definition file. The copy is wrapped through the data manager and opened
 * in the target editor. Data and core exceptions are reported in an error dialog.
 */
package com.elvilix.meister.ui.actions;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.editors.OMFormEditor;
import com.elvilix.integration.OMTarget;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.OMTargetWrapper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

public class DuplicateTgtAction extends AbstractTgtActionDelegate {

	/**
	 * The unique identifier of this actionDelegate.
	 * 
	 */
	public static final String ID = "com.elvilix.meister.ui.actions.duplicateTgt";
	

	public void run()
	{		
		// Null and anything but a target wrapper or file end the action, so folder and project
		// selections are ignored here.
		if (tgt == null || !(tgt instanceof OMTargetWrapper) && !(tgt instanceof IFile))
		{			
			// Do Nothing
			return;
		}
		else
		{
			OMTargetWrapper tgtWrapper = null;
			OMTarget origTgt = null;
			try
			{
				if (tgt instanceof OMTargetWrapper)
				{
					origTgt = ((OMTargetWrapper)tgt).getOMTarget();
				}
				else if (tgt instanceof IFile)
				{					
					origTgt = MeisterDataManager.unmarshallTgtFile(((IFile)tgt).getLocation().toOSString());
				}
				
				
				// A null target from either source ends the action without a message.
				if (origTgt == null)
				{
					return;
				}
				OMTarget dupeTgt = origTgt.deepCopy();
				dupeTgt.setName("");
				// For example, a definition file value of app.tgt becomes Copy of app.tgt.
				dupeTgt.setTargetDefinitionFile("Copy of " + dupeTgt.getTargetDefinitionFile());
				tgtWrapper = MeisterDataManager.getInstance().wrapTgt(dupeTgt, "");
				
				IWorkbenchWindow dw = UIUtils.getActiveWorkbenchWindow();
				// openEditor can throw PartInitException, which is a CoreException and is reported
				// by the second catch.
				IEditorPart editor = dw.getActivePage().openEditor(tgtWrapper, "com.elvilix.meister.ui.TargetEditor"); 
				
				// Force the save option to always be enabled
				if(editor instanceof OMFormEditor)
				{
					((OMFormEditor) editor).forceSaveNeeded();
				}
			}
			
			catch (DataException de)
			{
				MessageDialog.openError(getWindow().getShell(),
						"Duplicate Error", "An error was encountered when attempting to "
						+ "duplicate the selected Target Defintion file: " + de.getMessage());
			}
			catch (CoreException ce)
			{
				MessageDialog.openError(getWindow().getShell(),
						"Duplicate Error", "An error was encountered when attempting to "
						+ "duplicate the selected Target Defintion file: " + ce.getMessage());
			}
		}
	}

}
