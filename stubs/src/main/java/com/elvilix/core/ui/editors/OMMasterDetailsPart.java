// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.editors;

import com.elvilix.core.events.IModelChangeProvider;
import com.elvilix.core.events.IModelChangedListener;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.OMFormToolkit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Master/details block of a page. The master is a titled section whose client (a grid of
 * numColumns columns) the subclass fills: castEditorInput, fillMasterBody, registerControls,
 * initListeners (with the section part that fires the selections) and update; the registered
 * controls are disabled when the editor input may not be written. The subclass registers the
 * details pages.
 */
public abstract class OMMasterDetailsPart extends MasterDetailsBlock implements IModelChangedListener {

	protected OMFormPage parentPage;
	protected IEditorInput input;

	private String title;
	private String description;
	private int numColumns;
	private boolean horizontal;
	private final List<Control> controls = new ArrayList<Control>();

	/**
	 * @param horizontal true for the details beside the master, false for them below it
	 */
	public OMMasterDetailsPart(OMFormPage parentPage, String title, String description, int numColumns,
			boolean horizontal) {
		this.parentPage = parentPage;
		this.title = title;
		this.description = description;
		this.numColumns = numColumns;
		this.horizontal = horizontal;
	}

	protected abstract void castEditorInput(IEditorInput input);

	protected abstract void fillMasterBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite client);

	protected abstract void registerControls();

	protected abstract void unregisterControls();

	/**
	 * @param sectionPart the part of the master section, the source of the selections the master
	 *            fires to the details
	 */
	protected abstract void initListeners(IManagedForm managedForm, SectionPart sectionPart);

	/**
	 * Shows the model in the master.
	 */
	protected abstract void update();

	protected void createMasterPart(IManagedForm managedForm, Composite parent) {
		sashForm.setOrientation(horizontal ? SWT.HORIZONTAL : SWT.VERTICAL);
		OMFormToolkit toolkit = (OMFormToolkit) managedForm.getToolkit();
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
		section.setText(title);
		section.setDescription(description);
		Composite client = toolkit.createComposite(section);
		client.setLayout(new GridLayout(numColumns, false));
		section.setClient(client);
		SectionPart sectionPart = new SectionPart(section);
		managedForm.addPart(sectionPart);

		input = parentPage.getEditorInput();
		castEditorInput(input);
		fillMasterBody(managedForm, toolkit, client);
		registerControls();
		initListeners(managedForm, sectionPart);
		update();
		if (!EnablementFactory.canWrite(input)) {
			for (Control control : controls)
				control.setEnabled(false);
		}
		section.addDisposeListener(e -> {
			unregisterControls();
			if (input instanceof IModelChangeProvider)
				((IModelChangeProvider) input).removeModelChangedListener(this);
		});
	}

	/**
	 * The master adds no actions to the form's tool bar.
	 */
	protected void createToolBarActions(IManagedForm managedForm) {
	}

	public OMFormPage getPage() {
		return parentPage;
	}

	/**
	 * Commits the details page shown.
	 */
	public void commit(boolean onSave) {
		if (detailsPart != null)
			detailsPart.commit(onSave);
	}

	protected void registerControl(Control control) {
		if (control != null && !controls.contains(control))
			controls.add(control);
	}

	protected void unregisterControl(Control control) {
		controls.remove(control);
	}

	/**
	 * Tells the editor that a save is needed.
	 */
	public void fireSaveNeeded() {
		if (parentPage.getEditor() instanceof OMFormEditor)
			((OMFormEditor) parentPage.getEditor()).forceSaveNeeded();
	}
}
