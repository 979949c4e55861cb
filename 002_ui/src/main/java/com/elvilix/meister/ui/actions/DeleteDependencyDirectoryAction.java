/*
 * Deletes a dependency directory or a project held in input, after a Yes/No dialog that names the
 * item. validateInputType admits only a SearchPathWrapper or a ProjectWrapper, and doAction
 * branches on that type. For a dependency directory any open editor is closed before the data
 * manager deletes it. A project is deleted through the data manager with no editor step. A
 * DataException from the data manager is reported in an error dialog rather than thrown.
 */
package com.elvilix.meister.ui.actions;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.actions.AbstractInputActionDelegate;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;

import org.eclipse.jface.dialogs.MessageDialog;

public class DeleteDependencyDirectoryAction extends AbstractInputActionDelegate {

	/**
	 * The unique identifier of this actionDelegate.
	 * 
	 */
	public static final String ID = "com.elvilix.meister.ui.actions.deleteDependencyDirectoryAction";

	
	@Override
	protected boolean validateInputType()
	{
		// Null and every type other than the two wrappers return false; a SearchPathWrapper or
		// ProjectWrapper returns true.
		if (input == null)
		{
			return false;
		}
		if (!(input instanceof SearchPathWrapper) && !(input instanceof ProjectWrapper))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	@Override
	protected void doAction()
	{
		if (input instanceof SearchPathWrapper)
		{
			SearchPathWrapper spw = (SearchPathWrapper)input;
			
			// openQuestion returns false for No or when the dialog is closed, and the method then
			// returns without deleting.
			boolean delete = MessageDialog.openQuestion(getWindow().getShell(),
					"Confirm Delete",
					"Are you sure you want delete the \"" + spw.getName() + "\" Dependency Directory? \n\nDeletion will cause corresponding editor to close.");
			
			if (!delete)
			{
				return;
			}
			try
			{
				// The editor is closed first, as the dialog text warns, so it is not left open on
				// a deleted entry.
				UIUtils.closeOpenEditor(spw, false);
				MeisterDataManager.getInstance().deleteSearchPathWrapper(spw);
			} catch (DataException e)
			{
				MessageDialog.openError(getWindow().getShell(), "Error", "Error Deleting Dependency Directory:" + e.getMessage());
			}
			spw = null;
		}
		else if (input instanceof ProjectWrapper)
		{
			ProjectWrapper pw = (ProjectWrapper)input;
			
			boolean delete = MessageDialog.openQuestion(getWindow().getShell(),
					"Confirm Delete",
					"Are you sure you want delete the \"" + pw.getName() + "\" Project?");
			
			if (!delete)
			{
				return;
			}
			try
			{
				// Unlike the dependency directory branch, no editor is closed here before
				// deletion.
				MeisterDataManager.getInstance().deleteProjectWrapper(pw);
			} catch (DataException e)
			{
				MessageDialog.openError(getWindow().getShell(), "Error", "Error Deleting Project:" + e.getMessage());
			}
		}
	}

	
	/**
	 * Takes only a SearchPathWrapper, so input set through this setter always leads doAction into
	 * its dependency directory branch.
	 */
	public void setInput(SearchPathWrapper input) {
		this.input = input;
	}
	
	
}
