/*
 * Edits a dependency directory or a project held in input. A dependency directory has its model
 * initialised and then opens in the dependency directory editor. A project opens NewProjectWizard
 * in RENAME mode inside a WizardDialog on the view's shell. That wizard is initialised with the
 * workbench and the active window's structured selection. validateInputType admits only those two
 * wrapper types, and doAction branches on which one is present.
 */
package com.elvilix.meister.ui.actions;

import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.actions.AbstractInputActionDelegate;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;
import com.elvilix.meister.ui.wizards.NewProjectWizard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class EditDependencyDirectoryAction extends AbstractInputActionDelegate {

	/**
	 * The unique identifier of this actionDelegate.
	 * 
	 */
	public static final String ID = "com.elvilix.meister.ui.actions.editDependencyDirectoryAction";

	
	@Override
	protected boolean validateInputType()
	{
		// Same rule as the delete and duplicate actions: only a SearchPathWrapper or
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
			// initModel is called on each run before the editor opens on the wrapper.
			spw.initModel();
			
			
			IWorkbenchPage page = getWindow().getActivePage();
			try
			{
				page.openEditor(spw, "com.elvilix.meister.ui.DepDirEditor");
			}
			catch (PartInitException e)
			{
				// Only PartInitException from opening the editor is caught and shown.
				MessageDialog.openError(getWindow().getShell(), "Error",
						"Error opening editor:" + e.getMessage());
			}
		}
		else if (input instanceof ProjectWrapper)
		{
			// Mode 3 opens the wizard for editing the project
			NewProjectWizard projectWiz = new NewProjectWizard((ProjectWrapper)input, NewProjectWizard.RENAME);

			// The shell comes from the inherited view field, so a view must be set before this
			// branch runs.
			Shell shell = view.getSite().getShell();
		
		
			// init runs before the dialog is created, so the wizard holds its selection when the
			// dialog adds its pages.
			projectWiz.init(PlatformUI.getWorkbench(), evaluateCurrentSelection());
		
			WizardDialog dialog = new WizardDialog(shell, projectWiz);
		
			// create builds the dialog and pages, updateSize fits the shell, and open blocks until
			// the modal dialog closes.
			dialog.create();
			dialog.updateSize();
			dialog.open();
		}
	}
	
	
	/**
	 * Takes only a SearchPathWrapper, so input set through this setter always leads doAction into
	 * its editor branch.
	 */
	public void setInput(SearchPathWrapper input) {
		this.input = input;
	}
	
	
	/**
	 * Evaluate and return the current structured selection that in focus.
	 * 
	 * @return the structured selection
	 */
	private IStructuredSelection evaluateCurrentSelection()
	{
		// Starts from the empty selection and keeps it when there is no active window or the
		// selection is not structured, so init never receives null.
		IStructuredSelection currentSelection = StructuredSelection.EMPTY;
		IWorkbenchWindow window = UIUtils.getActiveWorkbenchWindow();
		
		if (window != null)
		{
			ISelection selection = window.getSelectionService().getSelection();
			if (selection instanceof IStructuredSelection)
			{
				currentSelection = (IStructuredSelection)selection;
			}
		}

		return currentSelection;
	}
}
