/*
 * Records the target that subclass actions work on: on each selection change the first element of
 * the structured selection is stored in tgt when it is a workspace resource or a target wrapper,
 * and subclasses read tgt in their own run. This base run does nothing.
 */
package com.elvilix.meister.ui.actions;

import com.elvilix.core.ui.actions.AbstractActionDelegate;
import com.elvilix.meister.core.models.OMTargetWrapper;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class AbstractTgtActionDelegate extends AbstractActionDelegate 
{

	/**
	 * Last accepted selection element, or a target set directly by a subclass; a selection whose
	 * first element is neither type leaves the previous value in place.
	 */
	Object tgt;
	
	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.actions.AbstractActionDelegate#run()
	 */
	public void run()
	{
	}
	
	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.actions.AbstractActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
		if (((IStructuredSelection)selection).getFirstElement() instanceof IResource ||
				((IStructuredSelection)selection).getFirstElement() instanceof OMTargetWrapper)
		{
			this.tgt = ((IStructuredSelection)selection).getFirstElement();
		}
	}
}
