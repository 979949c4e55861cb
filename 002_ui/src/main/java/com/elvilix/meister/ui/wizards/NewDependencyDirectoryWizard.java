package com.elvilix.meister.ui.wizards;

import com.elvilix.core.models.DataParent;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Standard workbench wizard that creates a new Dependency Directory.
 */
public class NewDependencyDirectoryWizard extends DependencyDirectoryWizard {

	protected IStructuredSelection selection;

	public NewDependencyDirectoryWizard() {
		super();

		setWindowTitle("New Dependency Directory");
	}

	/*
	 * (non-Javadoc) Method declared on IWorkbenchWizard
	 */
	@Override
	public void initWizard(IWorkbench workbench, IStructuredSelection currentSelection) {

		// currentSelection must not be null. input changes only when the first element is a
		// DataParent, and type is then set to 1 regardless.
		if (currentSelection.getFirstElement() instanceof DataParent) {
			this.input = (DataParent) currentSelection.getFirstElement();
		}

		// new directory
		this.type = NEW;

	}

}
