// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action that checks the type of its input before doing its work. Contributed to a view (its
 * toolbar or context menu) or to objects, it knows the view it was run from.
 */
public abstract class AbstractInputActionDelegate extends AbstractActionDelegate implements IViewActionDelegate, IObjectActionDelegate {

	protected IViewPart view;

	public AbstractInputActionDelegate() {
	}

	public void init(IViewPart view) {
		super.init(view);
		this.view = view;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		super.setActivePart(action, targetPart);
		if (targetPart instanceof IViewPart)
			view = (IViewPart) targetPart;
	}

	public void run() {
		if (validateInputType())
			doAction();
	}

	/**
	 * Whether input is of a type this action works on.
	 */
	protected abstract boolean validateInputType();

	protected abstract void doAction();
}
