/*
 * Drives a wizard that creates, duplicates or renames a project, depending on the type passed to
 * the constructor. The no-argument constructor means NEW. addWizardPages always adds a
 * ProjectWizardPage for the name. Only for NEW does it also add a DependencyDirectoryWizardPage,
 * linked to the name page so the typed name flows into it. doFinish reads the name and then, by
 * type, does one of three things: renames the original wrapper in place, copies it with deep
 * copies of its search paths under the same parent, or builds a new project with one search path
 * under the project root and opens it in an editor. validatePrivileges fills the label list handed
 * to the dependency page.
 */
package com.elvilix.meister.ui.wizards;

import com.elvilix.core.models.DataParent;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.wizards.AbstractPrivilegeWizard;
import com.elvilix.generated.Project;
import com.elvilix.generated.SearchPath;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ISetSelectionTarget;

public class NewProjectWizard extends AbstractPrivilegeWizard implements IMeisterConstants {

	private IWorkbench workbench;

	ProjectWizardPage projectPage;
	DependencyDirectoryWizardPage dependencyDirectoryPage;

	/**
	 * Project being duplicated or renamed; stays null with the no-argument constructor and is read
	 * only in the RENAME and DUPLICATE branches of doFinish.
	 */
	ProjectWrapper originalPw = null;

	/**
	 * Wizard modes; the value held in type selects the titles, the privilege message, the pages
	 * added and the doFinish branch taken.
	 */
	public static final int NEW = 1;
	public static final int DUPLICATE = 2;
	public static final int RENAME = 3;

	private String title;
	private String description;

	private int type;

	/**
	 * Set only in validatePrivileges, so it stays null if addWizardPages runs before that call.
	 */
	private String[] validProjects;

	protected IStructuredSelection selection;

	public NewProjectWizard() {
		type = NEW;
		this.title = "New Project";
		this.description = "Please provide a name for the New Project";

        this.setWindowTitle(title);
	}

	/**
	 * A type other than the three constants matches no case, leaving title and description null,
	 * so the window title and the name page description are null.
	 */
	public NewProjectWizard(ProjectWrapper originalPw, int type) {
		this.type = type;

		switch (type) {
		case NEW:
			this.title = "New Project";
			this.description = "Please provide a name for the New Project";
			break;
		case DUPLICATE:
			this.title = "Duplicate Project";
			this.description = "Please provide a name for the Duplicate Project";
			break;
		case RENAME:
			this.title = "Rename Project";
			this.description = "Please provide a name for the Renamed Project";
			break;
		}

        this.setWindowTitle(title);
		this.originalPw = originalPw;
	}

    /**
     * Returns the current selection.
     *
     * @return the current selection
     */
    public IStructuredSelection getSelection() {
        return selection;
    }

    public IWorkbench getWorkbench() {
    	return workbench;
    }

	public void initWizard(IWorkbench workbench, IStructuredSelection currentSelection) {
		this.workbench = workbench;
        this.selection = currentSelection;
	}

	public boolean validatePrivileges() {
		// The labels are kept whatever the admin check returns; only the admin check decides the
		// returned value.
		validProjects = EnablementFactory.getAddLabels(3);
		return EnablementFactory.isUserAdmin();
	}

	public String getRestrictedPrivilegeMessage() {
		// The NEW wording is the default, so it also covers any type outside the three constants.
		String restrictMessage = "add new Projects";

		switch (type) {
		case NEW:
			restrictMessage = "add new Projects";
			break;
		case DUPLICATE:
			restrictMessage = "duplicate Projects";
			break;
		case RENAME:
			restrictMessage = "rename Projects";
			break;
		}

		return restrictMessage;
	}

	@Override
	public void addWizardPages()
	{
		addPage(projectPage = new ProjectWizardPage(description)); //$NON-NLS-1$

		// Duplicate and rename need only a name, so dependencyDirectoryPage stays null for them
		// and getNextPage returns null after the first page.
		if (type == NEW)
		{
		    addPage(dependencyDirectoryPage = new DependencyDirectoryWizardPage("Add New Dependency Directory", validProjects));
		    projectPage.setDependencyPage(this.dependencyDirectoryPage);
		}
	}

	protected void initializeDefaultPageImageDescriptor() {
	}

    /**
     * Selects and reveals the newly added data object in all parts of the
     * current workbench window's active page.
     *
     * @param dataParent the newly added data object
     */
    protected void selectAndReveal(DataParent dataParent) {
        selectAndReveal(dataParent, getWorkbench().getActiveWorkbenchWindow());
    }

    /**
     * Selects and reveals the newly added data object in all parts of the
     * current workbench window's active page.
     *
     * @param dataParent the newly added data object
     * @param window     the current workbench window
     */
    public static void selectAndReveal(final DataParent dataParent, IWorkbenchWindow window) {
    	if ((window == null) || (dataParent == null)) {
    		return;
    	}

        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return;
        }

        List parts = new ArrayList();

        // getPart(false) returns only parts that already exist, without restoring them, so views
        // and editors not yet created are skipped.
        IViewReference[] viewReferences = page.getViewReferences();
        for (int i = 0; i < viewReferences.length; i++) {
        	IWorkbenchPart part = viewReferences[i].getPart(false);

        	if (part != null) {
        		parts.add(part);
        	}
        }

        IEditorReference[] editorReferences = page.getEditorReferences();
        for (int i = 0; i < editorReferences.length; i++) {
        	if (editorReferences[i].getPart(false) != null) {
        		parts.add(editorReferences[i].getPart(false));
        	}
        }

        // One selection is shared by every target; each selectReveal is queued with asyncExec and
        // runs on the UI thread after this method returns.
        final ISelection selection = new StructuredSelection(dataParent);
        Iterator itr = parts.iterator();
        while (itr.hasNext()) {
	        IWorkbenchPart part = (IWorkbenchPart) itr.next();

	        ISetSelectionTarget target = null;
	        // Parts that do not implement ISetSelectionTarget are asked for an adapter; a part
	        // offering neither is left alone.
	        if (part instanceof ISetSelectionTarget) {
	            target = (ISetSelectionTarget) part;
	        } else {
	        	target = part.getAdapter(ISetSelectionTarget.class);
	        }
	        if (target != null) {
	        	final ISetSelectionTarget finalTarget = target;
	        	window.getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
		        		finalTarget.selectReveal(selection);
					}
	        	});
	        }
        }
    }

	public boolean doFinish()
	{

		// getProjectName trims the text and every branch stores it upper-cased, so " demo " is
		// saved as "DEMO".
		String projectName = this.projectPage.getProjectName();

		if (projectName == null) {
			return false;
		}

		// Rename works on the existing wrapper in place. On any exception an error dialog appears,
		// yet true is still returned and the wizard closes.
		if (type == RENAME) {
			try {
				this.originalPw.rename(projectName.toUpperCase());
				this.originalPw.setSaveType(1);

				originalPw.doSave();
			} catch (Exception e) {
				MessageDialog.openError(getShell(), "Error", "Error saving renamed Project from wizard:" + e.getMessage());
			}

			return true;
		}

		// The copy gets a new Project with only its name set, and it is attached to the original's
		// parent before its children are built.
		if (type == DUPLICATE) {
			try {
				Project duplicateProj = new Project();
				duplicateProj.Name = projectName.toUpperCase();
				ProjectWrapper duplicatePw = new ProjectWrapper(
						(DataParent) this.originalPw.getParent(), duplicateProj);

				((MeisterDataParent) duplicatePw.getParent()).addChild(duplicatePw);

				Object[] origChildren = this.originalPw.getChildren();

				ArrayList dupeChildren = new ArrayList();

				if (origChildren != null && origChildren.length > 0) {
					for (int i = 0; i < origChildren.length; i++) {
						// Only SearchPathWrapper children are copied; nulls and other child kinds
						// are skipped, so the duplicate holds deep copies of the search paths and
						// nothing else.
						if (origChildren[i] == null || !(origChildren[i] instanceof SearchPathWrapper)) {
							continue;
						}

						SearchPath origSp = ((SearchPathWrapper) origChildren[i])
								.getSearchPath();

						if (origSp != null && origSp instanceof SearchPath) {
						    dupeChildren.add(origSp.deepCopy());
						}
					}

					// wrapChildren runs only when the original has at least one child; an original
					// with no children gives a duplicate with none.
					duplicatePw.wrapChildren(dupeChildren);
				}

				duplicatePw.setSaveType(0);
				duplicatePw.doSave();

			} catch (Exception e) {
				MessageDialog.openError(getShell(), "Error", "Error saving new Project from wizard:" + e.getMessage());
			}

			return true;
		}

		// Only NEW reaches this point, so dependencyDirectoryPage exists; a null directory name
		// keeps the wizard open.
		String searchPathName = this.dependencyDirectoryPage.getDependencyDirectoryName();

		if (searchPathName == null) {
			return false;
		}

		ProjectWrapper projWrapper = null;

		try {
			MeisterDataParent projectRoot = MeisterDataManager
					.getInstance().getProjectRoot(false);

			Project newProj = new Project();
			newProj.Name = projectName.toUpperCase();

			projWrapper = new ProjectWrapper(projectRoot, newProj);

			projectRoot.addChild(projWrapper);

			SearchPath sp = new SearchPath();
			sp.setName(searchPathName.toUpperCase());
			SearchPathWrapper spWrapper = new SearchPathWrapper(projWrapper, sp);

			projWrapper.addChild(spWrapper);

			// Only the search path wrapper is saved here; the project wrapper gets no doSave call
			// of its own in this branch.
			spWrapper.doSave();

			// Needs an active window and page; any failure while opening lands in the catch below,
			// which shows a dialog and still returns true.
			getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(spWrapper, "com.elvilix.meister.ui.DepDirEditor");

		} catch (Exception e) {
			MessageDialog.openError(getShell(), "Error",
					"Error creating new Project and Dependency Directory from wizard:"
							+ e.getMessage());
		}

		return true;
	}

	/**
	 * For DUPLICATE and RENAME the returned dependencyDirectoryPage is null, so those wizards end
	 * after one page; any page other than projectPage has no successor.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == projectPage) {
			
			if (page == dependencyDirectoryPage)
            {
                IWorkbenchPage wbPage = getWorkbench().getActiveWorkbenchWindow().getActivePage();
                if (wbPage == dependencyDirectoryPage)
                    dependencyDirectoryPage.setProjectName(projectPage.getProjectName());
            }

			return dependencyDirectoryPage;
		}

		return null;
	}
}
