// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.editors;

import com.elvilix.core.events.IModelChangeProvider;
import com.elvilix.core.events.IModelChangedListener;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.OMFormToolkit;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * The part that fills the body of a page. When it is added to the managed form it casts the
 * editor input, sets the title, fills the body (a table wrap layout of numColumns columns),
 * registers its controls, listens to the input, adds its listeners and shows the model (update).
 * The registered controls are disabled when the input may not be written. Errors are kept per
 * control (addError/removeError) for the editor's validation.
 */
public abstract class OMFormPart extends OMAbstractFormPart implements IModelChangedListener {

	protected int numColumns;

	private IEditorInput input;
	private boolean initializing;
	private boolean disposed;

	public OMFormPart(IEditorInput input, int numColumns) {
		this.input = input;
		this.numColumns = numColumns;
	}

	protected abstract void castEditorInput(IEditorInput input);

	protected abstract void setPageTitle(ScrolledForm form);

	protected abstract void fillBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite body);

	protected abstract void registerControls();

	protected abstract void unregisterControls();

	protected abstract void initListeners();

	/**
	 * Shows the model in the controls.
	 */
	protected abstract void update();

	public void initialize(IManagedForm form) {
		super.initialize(form);
		ScrolledForm scrolledForm = form.getForm();
		Composite body = scrolledForm.getBody();
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = numColumns;
		body.setLayout(layout);
		// Values shown while the part fills its controls are no edits.
		initializing = true;
		try {
			castEditorInput(input);
			setPageTitle(scrolledForm);
			fillBody(form, (OMFormToolkit) form.getToolkit(), body);
			registerControls();
			if (input instanceof IModelChangeProvider)
				((IModelChangeProvider) input).addModelChangedListener(this);
			initListeners();
			update();
			if (!EnablementFactory.canWrite(input))
				setControlsEnabled(false);
		} finally {
			initializing = false;
		}
	}

	/**
	 * Not while the part fills its controls.
	 */
	public void markDirty() {
		if (!initializing)
			super.markDirty();
	}

	public boolean isDisposed() {
		return disposed || getManagedForm() == null || getManagedForm().getForm().isDisposed();
	}

	public void dispose() {
		disposed = true;
		unregisterControls();
		if (input instanceof IModelChangeProvider)
			((IModelChangeProvider) input).removeModelChangedListener(this);
		super.dispose();
	}
}
