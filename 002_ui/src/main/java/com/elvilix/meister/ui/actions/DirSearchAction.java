/*
 * Workbench action labelled for adding a dependency directory; running it opens a directory
 * chooser on the window's shell.
 */
package com.elvilix.meister.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class DirSearchAction extends Action implements ISelectionListener, ActionFactory.IWorkbenchAction
{
	public static final String ID = "com.elvilix.workflow.ui.actions.configEnvVar";

	private final IWorkbenchWindow window;

	/**
	 * Registers this action as a selection listener on the window while it is being built; dispose
	 * removes the same listener, so dispose must be called to undo that registration.
	 */
	public DirSearchAction(IWorkbenchWindow window)
	{
		this.window = window;
		setId(ID);
		setActionDefinitionId(ID);
		setText("&Add Dependency Dir");
		setToolTipText("Add Dependency Dir");
		window.getSelectionService().addSelectionListener(this);
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
	}

	public void run()
	{
		// The chooser is parented to the window's shell and uses the SWT.SAVE style.
		DirectoryDialog dd = new DirectoryDialog(window.getShell(), SWT.SAVE);
		dd.open();

	}

	public void dispose()
	{
		window.getSelectionService().removeSelectionListener(this);
	}

}
