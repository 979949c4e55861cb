/*
 * Provides an abstract details part whose body wraps a TgtOptionsSection between two subclass
 * hooks. fillBody calls fillPreOptionTablesBody, adds a spacer, builds the options section into
 * optionSection, and then calls fillPostOptionTablesBody. Subclasses supply only the content
 * around the section, because update, initListeners, modelChanged and castEditorInput have empty
 * bodies here.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMDetailsPart;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;

/**
 * The options editor.
 *
 */
public abstract class TgtOptionsPart extends OMDetailsPart
{
	/**
	 * Assigned by fillBody and null until the body has been filled.
	 */
	TgtOptionsSection optionSection;

	/**
	 * Options part constructor.
	 *
	 */
	public TgtOptionsPart()
	{
		super(1, true);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed()
	{
		return true;
	}

	/**
	 * Lays out the subclass content before and after the options section.
	 */
	protected void fillBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite parent)
	{
		fillPreOptionTablesBody(managedForm, toolkit, parent);
		FormUtils.createSpacer(toolkit, parent, 1);
		// The pre hook's content, the spacer, this section and the post hook's content are added
		// to the same parent in this order.
		optionSection = new TgtOptionsSection(managedForm, toolkit, parent);
		fillPostOptionTablesBody(managedForm, toolkit, parent);
	}

	protected abstract void fillPreOptionTablesBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite parent);

	protected abstract void fillPostOptionTablesBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite parent);

	protected void update()
	{
	}

	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMDetailsPart#initListeners()
	 */
	protected void initListeners()
	{

	}


	/* (non-Javadoc)
	 * @see com.elvilix.core.events.IModelChangedListener#modelChanged(com.elvilix.core.events.IModelChangedEvent)
	 */
	public void modelChanged(IModelChangedEvent event)
	{


	}

	protected void castEditorInput(IEditorInput input)
	{
	}

}
