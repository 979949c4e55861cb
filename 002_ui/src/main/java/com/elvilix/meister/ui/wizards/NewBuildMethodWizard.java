/*
 * Creates a new Build Method through a privilege-gated wizard that only administrators may use. A
 * single page collects the name. doFinish adds a BuildMethodWrapper under the build-method root
 * and marks it as new. It then selects the new node in every open part that accepts a selection,
 * and opens it in the Build Method editor. There the editor is forced into a needs-save state, so
 * the user must save the new method.
 */
package com.elvilix.meister.ui.wizards;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.editors.OMFormEditor;
import com.elvilix.core.ui.wizards.AbstractPrivilegeWizard;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildMethodWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * This is the New Wizard for Build Methods.
 */
public class NewBuildMethodWizard extends AbstractPrivilegeWizard implements INewWizard {

	private IWorkbench workbench;

	BuildMethodWizardPage mainPage;

	protected IStructuredSelection selection;

	public NewBuildMethodWizard() {
		super();
		setWindowTitle("New Build Method");
	}

	public IStructuredSelection getSelection() {
		return selection;
	}

	public IWorkbench getWorkbench() {
		return workbench;
	}

	/*
	 * (non-Javadoc) Method declared on IWorkbenchWizard
	 */
	public void initWizard(IWorkbench workbench, IStructuredSelection currentSelection) {
		this.workbench = workbench;
		this.selection = currentSelection;
	}

	/**
	 * Only admin users may add Build Methods.
	 */
	public boolean validatePrivileges() {

		// Only an administrator passes; every other user gets false, and the restricted-privilege
		// message is used instead.
		if (EnablementFactory.isUserAdmin()) {
			return true;
		}

		return false;
	}

	/**
	 * Build the simple restricted privilege message shown in the error dialog
	 * 
	 * @return errMessage : the string containing the privilege error message
	 */
	public String getRestrictedPrivilegeMessage() {
		// Returns only the denied action as a phrase, not a full sentence.
		return "add new Build Methods";
	}

	/**
	 * Add the pages for the wizards
	 */
	public void addWizardPages() {
		// The page is kept in mainPage so that doFinish can read the entered name.
		addPage(mainPage = new BuildMethodWizardPage("Add New Build Method"));

	}

	protected void initializeDefaultPageImageDescriptor() {
		// Leave the image descriptors blank for the Package Wizard.
		//
	}

	protected void selectAndReveal(DataParent dataParent) {
		selectAndReveal(dataParent, getWorkbench().getActiveWorkbenchWindow());
	}

	/**
	 * Collects every view and editor part that has already been created, and gives each one that
	 * is an ISetSelectionTarget, or adapts to one, the new element to select and reveal. A null
	 * window or element, or no active page, returns without doing anything.
	 */
	public static void selectAndReveal(final DataParent dataParent, IWorkbenchWindow window) {

		// validate the input

		if (window == null || dataParent == null) {
			return;
		}

		// get all the view and editor parts

		IWorkbenchPage page = window.getActivePage();

		if (page == null) {
			return;
		}

		List parts = new ArrayList();

		IViewReference[] viewReferences = page.getViewReferences();

		for (int i = 0; i < viewReferences.length; i++) {
			// getPart(false) returns only parts that are already instantiated, so views that have
			// not been opened are not created just to show the selection.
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

		ISelection selection = new StructuredSelection(dataParent);

		Iterator itr = parts.iterator();

		while (itr.hasNext()) {

			IWorkbenchPart part = (IWorkbenchPart) itr.next();

			ISetSelectionTarget target = null;

			if (part instanceof ISetSelectionTarget) {
				target = (ISetSelectionTarget) part;
			} else {
				target = part.getAdapter(ISetSelectionTarget.class);
			}

			if (target != null) {

				final ISetSelectionTarget finalTarget = target;

				// The selection is posted to the display thread to run later, after the current
				// event has finished, not at once.
				window.getShell().getDisplay().asyncExec(new Runnable() {

					public void run() {
						finalTarget.selectReveal(selection);

					}
				});

			}
		}
	}

	private BuildMethodWrapper constructNewBuildMethod(String name) {
		try {
			// The new wrapper is attached to the root here, before the editor opens. A
			// DataException shows an error and gives null, which doFinish treats as a failure.
			MeisterDataParent root = MeisterDataManager.getInstance().getBuildMethodRoot(false);
			BuildMethodWrapper bmw = new BuildMethodWrapper(root, name);
			root.addChild(bmw);
			return bmw;

		} catch (DataException e) {
			MessageDialog.openError(getShell(), "Error", "Error getting the Build Methods:" + e.getMessage());
		}
		return null;

	}

	public boolean doFinish() {

		// get the BuildMethod name

		String BuildMethodName = mainPage.getBuildMethodName();

		// A null name from the page means nothing is created and the wizard stays open.
		if (BuildMethodName == null) {
			return false;
		}

		BuildMethodWrapper bmw = constructNewBuildMethod(BuildMethodName);

		// Null (the error is already shown) also leaves the wizard open.
		if (bmw == null) {
			return false;
		}

		bmw.setNewObject(true);

		selectAndReveal(bmw);

		IWorkbenchWindow dw = getWorkbench().getActiveWorkbenchWindow();

		try {
			// Opens the new method in the Build Method editor and marks that editor as needing a
			// save. If opening fails, an error is shown but true is still returned, so the wizard
			// closes and the new child stays under the root.
			IEditorPart editor = dw.getActivePage().openEditor(bmw, "com.elvilix.meister.ui.BuildMethodEditor");

			if (editor instanceof OMFormEditor) {
				((OMFormEditor) editor).forceSaveNeeded();
			}

		} catch (PartInitException e) {
			MessageDialog.openError(getShell(), "Error", "Error opening Build Method wizard:" + e.getMessage());

		}

		return true;
	}

}
