// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.actions;

import com.elvilix.core.models.DataObject;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.UIUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Base of the product actions. They work on input: the first selected element when the workbench
 * runs them, or the object a caller sets before calling run() directly. They can be contributed to
 * a window (action set), to a view (its toolbar or context menu) or to objects.
 */
public abstract class AbstractActionDelegate implements IWorkbenchWindowActionDelegate, IViewActionDelegate, IObjectActionDelegate {

	protected DataParent input;

	private IWorkbenchWindow window;

	public AbstractActionDelegate() {
	}

	/**
	 * Does the action on input.
	 */
	public abstract void run();

	public void run(IAction action) {
		run();
	}

	/**
	 * input becomes the first selected element, or null when that is no DataParent.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		Object first = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		input = first instanceof DataParent ? (DataParent) first : null;
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void init(IViewPart view) {
		this.window = view.getSite().getWorkbenchWindow();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		if (targetPart != null)
			this.window = targetPart.getSite().getWorkbenchWindow();
	}

	public void dispose() {
		window = null;
	}

	/**
	 * The window of the part or window the action was contributed to, else the active one.
	 */
	protected IWorkbenchWindow getWindow() {
		return window != null ? window : UIUtils.getActiveWorkbenchWindow();
	}

	/**
	 * Asks whether input may be deleted.
	 */
	protected boolean deleteConfirmation() {
		return deleteConfirmation(input);
	}

	/**
	 * Asks whether obj may be deleted; true when the user answers yes.
	 */
	protected boolean deleteConfirmation(DataObject obj) {
		return MessageDialog.openQuestion(getWindow().getShell(), "Confirm Delete",
				"Are you sure you want to delete \"" + (obj != null ? obj.getName() : "") + "\"?");
	}
}
