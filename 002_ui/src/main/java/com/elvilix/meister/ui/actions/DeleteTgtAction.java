/*
 * Deletes the target held in tgt, which comes from the selection or from the constructor. run
 * dispatches on the type of tgt. A target wrapper or workspace file goes to deleteTgt, which
 * confirms, closes any open editor and deletes through the data manager. A folder goes to
 * deleteTgtLinkDir, which asks before removing the link directory from the workspace. Null and
 * other types do nothing.
 */
package com.elvilix.meister.ui.actions;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.ui.MeisterUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;

public class DeleteTgtAction extends AbstractTgtActionDelegate { 

	/**
	 * The unique identifier of this actionDelegate.
	 * 
	 */
	public static final String ID = "com.elvilix.meister.ui.actions.deleteTgt";
	
	public DeleteTgtAction()
	{
		super();
	}
	
	/**
	 * Instantiates a new delete target action.
	 * 
	 * @param tgt the target to delete
	 */
	public DeleteTgtAction(OMTargetWrapper tgt)
	{
		super();
		// Sets the inherited field directly, so run can act without a prior selection event.
		this.tgt = tgt;
	}
	
	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.actions.AbstractActionDelegate#run()
	 */
	public void run() 
	{	
		// Null, or neither a target wrapper nor a resource, is ignored; a resource that is neither
		// file nor folder passes this check but matches no later branch, so it is ignored too.
		if (tgt == null || !(tgt instanceof OMTargetWrapper) && !(tgt instanceof IResource))
		{			
			// Do Nothing
		}
		else if ((tgt instanceof OMTargetWrapper) || (tgt instanceof IFile))
		{
			deleteTgt();
		}
		else if (tgt instanceof IFolder)
		{
			deleteTgtLinkDir();
		}	
		
	}

	/**
	 * Delete tgt.
	 */
	private void deleteTgt()
	{
		OMTargetWrapper tgtWrapper = null;
		try
		{
			if (tgt instanceof OMTargetWrapper)
			{
				tgtWrapper = (OMTargetWrapper)tgt;
				if (!deleteConfirmation(tgtWrapper))
				{
					return;
				}
				UIUtils.closeOpenEditor(tgtWrapper, false);
				MeisterDataManager.getInstance().deleteOMTargetWrapper(tgtWrapper);
				
				// After deletion a model-change notification is fired on the removed wrapper, with
				// code 4 and null arguments passed straight through.
				tgtWrapper.fireModelObjectChanged(tgtWrapper, 4, null, null, null);
			}
			else if (tgt instanceof IFile)
			{
				// If the file is loaded as a target, confirm and close its editor first.
				tgtWrapper = MeisterDataManager.getInstance().getStoredOMTargetWrapper(((IFile)tgt).getLocation().toOSString());	
				// A file not stored as a target gets no confirmation dialog and goes straight to
				// deleteIFile.
				if (tgtWrapper != null)
				{
					if (!deleteConfirmation(tgtWrapper))
					{
						return;
					}
					UIUtils.closeOpenEditor(tgtWrapper, false);
				}
				MeisterDataManager.getInstance().deleteIFile((IFile)tgt);
			}
		}
		catch (DataException de)
		{
			// A DataException from lookup, editor closing or deletion shows an error dialog
			// instead of propagating.
			MessageDialog.openError(getWindow().getShell(),
					"Delete Error", de.getMessage());
		}
		
		return;	
	}

	/**
	 * Delete tgt link dir.
	 */
	private void deleteTgtLinkDir()
	{
		if (tgt instanceof IFolder)
		{
			String Path = ((IResource)tgt).getName();

			// A folder name starting with ~ is replaced by the folder's full OS location in the
			// prompt; any other name is shown as is.
			if (Path.startsWith("~")) {
				Path = ((IFolder)tgt).getLocation().toOSString();
			}

			boolean delete = MessageDialog.openQuestion(getWindow().getShell(),
					"Confirm Delete",
					"Are you sure you want remove the, " + Path + ", TGT link directory from the workspace?  \n\nNOTE: This action will not delete the corresponding directory from the file system.");

			if (delete)
			{
				// Runs only on Yes; per the dialog text, the directory on disk is kept and only
				// the workspace link goes.
				MeisterUtils.removeTgtLinkDirectory((IFolder)tgt);
			}	
		}		
	}

}
