package com.elvilix.meister.ui.editors;

import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMDetailsPart;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;
import com.elvilix.meister.core.models.RuleWrapper;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Details part for the selected rule, with a rules section and an options section. Edits are
 * committed by the sections themselves.
 */
public class RulesPart extends OMDetailsPart {

	private Object input;
	private OptionGroup og;
	OptionSection optionSection;
	RulesSection ruleSection;

	public RulesPart(int cols) {
		super(cols);
	}

	protected void castEditorInput(IEditorInput input) {
		// Input that is not a RuleWrapper is ignored, and the previous input stays.
		if (input instanceof RuleWrapper) {
			this.input = (RuleWrapper)input;
		}
	}

	protected void fillBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite body) {
		// Create Rules Section
		Composite ruleComp = FormUtils.createComposite(body, toolkit, 1, 1, true);
		ruleSection = new RulesSection(managedForm, toolkit, ruleComp);

		// Create Options Section
		Composite optComp = FormUtils.createComposite(body, toolkit, 1, 1, true);
		optionSection = new OptionSection(managedForm, toolkit, optComp);
	}

	protected void registerControls(){
		//no editable fields
	}

	protected void unregisterControls(){
		//no editable fields
	}

	protected void initListeners() {	
		//no listeners	
	}

	private void createSpacer(OMFormToolkit toolkit, Composite parent, int span) {
		Label spacer = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		spacer.setLayoutData(gd);
	}

	/**
	 * Load UI with data
	 */
	protected void update() {

		// The sections are created in fillBody, so nothing is updated until the part reports it is
		// initialized.
		if (isInitialized()) {

			if (input != null) {
				ruleSection.update(input);
				optionSection.update(input);
			}
			else {
				// A null input clears both sections.
				ruleSection.update(null);
				optionSection.update(null);
			}
		}
	}

	public void selectionChanged(IFormPart part, ISelection selection) {
		// The selection must be structured, or the cast throws.
		IStructuredSelection ssel = (IStructuredSelection) selection;

		//Only a single rule selection is shown
		if (ssel.size() == 1 && ssel.getFirstElement() instanceof RuleWrapper) {
			//Cast into a rule wrapper
			input = (RuleWrapper)ssel.getFirstElement();
			if (input != null) {
				RuleWrapper rw = (RuleWrapper)input;
				Rule rule = rw.getRule();
				if (rule != null) {
					og = rule.getOptionGroup();
				}
			}
		}
		else {
			//No single rule is selected so clear out section
			input = null;
		}

		// Refreshes on every selection change, including cleared ones.
		update();
	}

	/**
	 * Commit any changes to the underlying data if valid
	 * @param onSave if true, we are saving--so force the update through.
	 */
	@Override
	public void commit(boolean onSave) {

		super.commit(onSave);
		//All data changes handled in section directly
	}

	public void modelChanged(IModelChangedEvent event) {
		//ignore.
	}
	
	public void dispose() {
		
	}
	
	public boolean setFormInput(Object input) {
		// This part never accepts form input this way.
		return false;
	}
}
