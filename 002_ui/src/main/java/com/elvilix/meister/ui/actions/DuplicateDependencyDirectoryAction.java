/*
 * Opens a wizard in duplicate mode for a dependency directory or a project held in input.
 * validateInputType admits only those two types. doAction picks DependencyDirectoryWizard or
 * NewProjectWizard and initialises it with the workbench and the active window's structured
 * selection. It then shows the wizard in a WizardDialog on the view's shell. Both branches follow
 * the same steps, so a change to one usually belongs in the other.
 */
package com.elvilix.meister.ui.actions;

import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.actions.AbstractInputActionDelegate;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;
import com.elvilix.meister.ui.wizards.DependencyDirectoryWizard;
import com.elvilix.meister.ui.wizards.NewProjectWizard;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DuplicateDependencyDirectoryAction extends AbstractInputActionDelegate {

	/**
	 * The unique identifier of this actionDelegate.
	 * 
	 */
	public static final String ID = "com.elvilix.meister.ui.actions.duplicateDependencyDirectoryAction";

	
	@Override
	protected boolean validateInputType()
	{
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
		// Repeats the null check, so doAction does nothing for a null input even if called without
		// validation.
		if (input == null)
		{
			// Do nothing.
			return;
		}
		else if (input instanceof SearchPathWrapper)
		{
			// Mode 2 opens the wizard for duplicating the entry
			DependencyDirectoryWizard depDirWiz = new DependencyDirectoryWizard(input, DependencyDirectoryWizard.DUPLICATE);
			
			// The shell comes from the inherited view field, so a view must be set before doAction
			// runs.
			Shell shell = view.getSite().getShell();
		
		
			// init runs before the dialog is created, so the wizard already holds the workbench
			// and selection when the dialog adds its pages.
			depDirWiz.init(PlatformUI.getWorkbench(), evaluateCurrentSelection());
		
			WizardDialog dialog = new WizardDialog(shell, depDirWiz);
		
			// create builds the dialog and its pages, updateSize fits the shell to them, and open
			// shows it; open blocks until the dialog closes because WizardDialog is modal by
			// default.
			dialog.create();
			dialog.updateSize();
			dialog.open();
		
		}
	else if (input instanceof ProjectWrapper)
		{
			// Same sequence as the dependency directory branch, using NewProjectWizard in its
			// DUPLICATE mode.
			NewProjectWizard projectWiz = new NewProjectWizard((ProjectWrapper) input, NewProjectWizard.DUPLICATE);

			Shell shell = view.getSite().getShell();

			projectWiz.init(PlatformUI.getWorkbench(), evaluateCurrentSelection());

			WizardDialog dialog = new WizardDialog(shell, projectWiz);

			dialog.create();
			dialog.updateSize();
			dialog.open();
		}
	}
	
	
	/**
	 * Takes only a ProjectWrapper, so input set through this setter always leads doAction into its
	 * project branch.
	 */
	public void setInput(ProjectWrapper input) {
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
