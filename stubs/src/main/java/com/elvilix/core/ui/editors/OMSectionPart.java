// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.editors;

import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.OMFormToolkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * A section inside a part. The constructor creates the section (of the given Section style) with
 * a two-column client and fills it: fillBody, registerControls, initListeners; the registered
 * controls are disabled when the editor input may not be written. update(Object) shows the model
 * object the part selected. The section writes its edits to the model itself, so it is no part
 * of the managed form: an edit in it, or fireSaveNeeded, tells the editor that a save is needed.
 * Its errors count in the validation of its page.
 */
public abstract class OMSectionPart extends SectionPart {

	private final List<Control> controls = new ArrayList<Control>();
	final Map<Object, String> errors = new LinkedHashMap<Object, String>();

	public OMSectionPart(IManagedForm managedForm, OMFormToolkit toolkit, Composite parent, int style) {
		super(parent, toolkit, style);
		initialize(managedForm);
		Section section = getSection();
		if (parent.getLayout() instanceof GridLayout)
			section.setLayoutData(new GridData(GridData.FILL_BOTH));
		else if (parent.getLayout() instanceof TableWrapLayout)
			section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		Composite client = toolkit.createComposite(section);
		client.setLayout(new GridLayout(2, false));
		section.setClient(client);

		fillBody(managedForm, toolkit, client);
		registerControls();
		initListeners();
		toolkit.paintBordersFor(client);
		if (!canWriteToInput())
			enableControls(false);

		final OMFormPage page = managedForm.getContainer() instanceof OMFormPage ? (OMFormPage) managedForm.getContainer() : null;
		if (page != null)
			page.sections.add(this);
		section.addDisposeListener(e -> {
			unregisterControls();
			if (page != null)
				page.sections.remove(this);
		});
	}

	protected abstract void fillBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite client);

	protected abstract void registerControls();

	protected abstract void unregisterControls();

	protected abstract void initListeners();

	/**
	 * Shows the given model object (null for none).
	 */
	public abstract void update(Object input);

	protected void registerControl(Control control) {
		if (control != null && !controls.contains(control))
			controls.add(control);
	}

	protected void unregisterControl(Control control) {
		controls.remove(control);
	}

	public void expandSection(boolean expand) {
		getSection().setExpanded(expand);
		getManagedForm().reflow(true);
	}

	protected void addError(Object control, String message) {
		errors.put(control, message);
	}

	protected void removeError(Object control) {
		errors.remove(control);
	}

	protected Shell getShell() {
		return getSection().getShell();
	}

	/**
	 * @return true when the editor input may be written
	 */
	protected boolean canWriteToInput() {
		return EnablementFactory.canWrite(OMFormEditor.inputOf(getManagedForm()));
	}

	/**
	 * Enables or disables the registered controls.
	 */
	protected void enableControls(boolean enabled) {
		for (Control control : controls) {
			if (!control.isDisposed())
				control.setEnabled(enabled);
		}
	}

	/**
	 * An edit in the section: the editor needs a save.
	 */
	public void markDirty() {
		super.markDirty();
		fireSaveNeeded();
	}

	/**
	 * Tells the editor that a save is needed.
	 */
	public void fireSaveNeeded() {
		OMFormEditor editor = OMFormEditor.editorOf(getManagedForm());
		if (editor != null)
			editor.forceSaveNeeded();
	}
}
