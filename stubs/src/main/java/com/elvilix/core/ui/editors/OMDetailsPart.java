// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.editors;

import com.elvilix.core.events.IModelChangeProvider;
import com.elvilix.core.events.IModelChangedListener;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.OMFormToolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IManagedForm;

/**
 * A details page of a master/details block. createContents casts the editor input, fills the body
 * (a grid of the given columns), registers the controls, listens to the input and adds the
 * listeners; the registered controls are disabled when the input may not be written. The model
 * object is picked and shown by the subclass in selectionChanged/update. Errors are kept per
 * control for the editor's validation.
 */
public abstract class OMDetailsPart extends OMAbstractFormPart implements IDetailsPage, IModelChangedListener {

	private int numColumns;
	private boolean equalWidth;
	private Composite body;
	private IEditorInput input;

	public OMDetailsPart(int numColumns) {
		this(numColumns, false);
	}

	/**
	 * @param equalWidth true to give the columns of the body the same width
	 */
	public OMDetailsPart(int numColumns, boolean equalWidth) {
		this.numColumns = numColumns;
		this.equalWidth = equalWidth;
	}

	protected abstract void castEditorInput(IEditorInput input);

	protected abstract void fillBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite body);

	protected abstract void registerControls();

	protected abstract void unregisterControls();

	protected abstract void initListeners();

	/**
	 * Shows the selected model object in the controls.
	 */
	protected abstract void update();

	/**
	 * Builds the body once. A page registered for several kinds of objects is asked once per kind,
	 * each time in a new page of the details part: its one body moves to the page shown.
	 */
	public void createContents(Composite parent) {
		parent.setLayout(new FillLayout());
		if (body != null && !body.isDisposed()) {
			followShownPage(parent);
			moveBody(parent);
			return;
		}
		IManagedForm managedForm = getManagedForm();
		OMFormToolkit toolkit = (OMFormToolkit) managedForm.getToolkit();
		body = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout(numColumns, equalWidth);
		layout.marginWidth = 0;
		body.setLayout(layout);
		followShownPage(parent);

		input = OMFormEditor.inputOf(managedForm);
		castEditorInput(input);
		fillBody(managedForm, toolkit, body);
		registerControls();
		if (input instanceof IModelChangeProvider)
			((IModelChangeProvider) input).addModelChangedListener(this);
		initListeners();
		if (!EnablementFactory.canWrite(input))
			setControlsEnabled(false);
		toolkit.paintBordersFor(body);
	}

	private void followShownPage(final Composite page) {
		page.addListener(SWT.Show, e -> moveBody(page));
	}

	private void moveBody(Composite page) {
		if (body != null && !body.isDisposed() && !page.isDisposed() && body.getParent() != page) {
			body.setParent(page);
			page.layout(true, true);
		}
	}

	/**
	 * @return true once the contents exist
	 */
	public boolean isInitialized() {
		return body != null && !body.isDisposed();
	}

	public void dispose() {
		if (body != null)
			unregisterControls();
		if (input instanceof IModelChangeProvider)
			((IModelChangeProvider) input).removeModelChangedListener(this);
		super.dispose();
	}
}
