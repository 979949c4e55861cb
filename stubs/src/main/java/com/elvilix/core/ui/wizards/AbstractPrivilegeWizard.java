// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.wizards;

import com.elvilix.core.models.DataParent;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A New wizard that first checks the user's privileges: when validatePrivileges fails, its only
 * page tells the user what he may not do and the wizard cannot finish.
 */
public abstract class AbstractPrivilegeWizard extends Wizard implements INewWizard {

	public AbstractPrivilegeWizard() {
		super();
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		initWizard(workbench, selection);
		initializeDefaultPageImageDescriptor();
	}

	public void addPages() {
		if (validatePrivileges())
			addWizardPages();
		else
			addPage(new RestrictedPage(getRestrictedPrivilegeMessage()));
	}

	public boolean performFinish() {
		return doFinish();
	}

	public abstract void initWizard(IWorkbench workbench, IStructuredSelection selection);

	/**
	 * Whether the user may do what this wizard does.
	 */
	public abstract boolean validatePrivileges();

	/**
	 * What the user may not do, as a verb phrase ("add new Build Methods").
	 */
	public abstract String getRestrictedPrivilegeMessage();

	public abstract void addWizardPages();

	public abstract boolean doFinish();

	protected abstract void initializeDefaultPageImageDescriptor();

	/**
	 * Selects and reveals the new object in the views that show it.
	 */
	protected abstract void selectAndReveal(DataParent dataParent);

	/**
	 * The page shown instead of the wizard's pages when the privileges are missing.
	 */
	private static class RestrictedPage extends WizardPage {
		private final String message;

		RestrictedPage(String message) {
			super("restrictedPrivilege");
			this.message = "You do not have the privileges to " + message + ".";
			setTitle("Insufficient Privileges");
			setErrorMessage(this.message);
			setPageComplete(false);
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(1, false));
			Label label = new Label(composite, SWT.WRAP);
			label.setText(message);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			setControl(composite);
		}
	}
}
