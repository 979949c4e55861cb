/*
 * An Eclipse form section that edits the options of a target in two checkbox tables, with standard
 * options in one table and custom options in the other, each beside its own button column.
 * fillBody builds the widgets, and initListeners connects check, double-click, selection and
 * button events to dialogs and model calls. update binds a TgtOptionsDataParent, copies option
 * types from a dependency's definition, and restores check states. Every edit goes to the input
 * first, then calls fireSaveNeeded and refreshes a table. The input field is set only by a
 * non-null update, so the handlers that use it depend on update having run.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.OMContentProvider;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.OMLabelProvider;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.controls.OMLabel;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMSectionPart;
import com.elvilix.generated.Option;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.models.OMBuildTaskWrapper;
import com.elvilix.meister.core.models.OMDependencyWrapper;
import com.elvilix.meister.core.models.TgtOptionGroupWrapper;
import com.elvilix.meister.core.models.TgtOptionWrapper;
import com.elvilix.meister.core.models.TgtOptionsDataParent;
import com.elvilix.meister.ui.MeisterMessages;
import com.elvilix.meister.ui.dialogs.EditTgtOptionDialog;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Both tables share the same column names and weights, and both use the generic OM content and
 * label providers.
 */
public class TgtOptionsSection extends OMSectionPart implements
		IMeisterConstants {

	CheckboxTableViewer optionsTableViewer;
	CheckboxTableViewer customOptionsTableViewer;
	OMLabel optionLBL, customLBL;
	Button editBT, addCustomBT, editCustomBT, removeCustomBT;

	/**
	 * Model behind both tables; null until update receives a non-null argument, and a later null
	 * update leaves it unchanged.
	 */
	TgtOptionsDataParent input;

	public TgtOptionsSection(IManagedForm managedForm, OMFormToolkit toolkit,
			Composite comp) {
		// TWISTIE makes the section collapsible, and EXPANDED makes it open initially.
		super(managedForm, toolkit, comp, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.TWISTIE);

		getSection().setText("Configure Options");
		getSection().setDescription(
				"Configure the Options used when creating the Target. "
						+ "There are two types of Options: Standard Options "
						+ "are inherited from the Build Service definition "
						+ "and Custom Options are specific to the Target.");

	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	protected void fillBody(IManagedForm managedForm, OMFormToolkit toolkit,
			Composite client) {
		Composite definedComp = FormUtils
				.createComposite(client, toolkit, 2, 2, true);
		
		// Besides naming the table, this label shows the EditCheckException messages raised when a
		// standard option's check state changes.
		optionLBL = FormUtils.createOMLabel(definedComp, toolkit, 2, true, false);
		optionLBL.setText("Standard Options");
		
		optionsTableViewer = FormUtils
				.createCheckboxTableViewer(definedComp, toolkit, 1,
						TGT_OPT_COL_NAMES, TGT_OPT_COL_WEIGHTS, 135, 1, true,
						true);
		optionsTableViewer.setContentProvider(new OMContentProvider());
		optionsTableViewer.setLabelProvider(new OMLabelProvider());

		Composite buttonComp = FormUtils.createComposite(definedComp, toolkit,
				1, 1, false);

		// A zero margin lines the buttons up with the table edge, and VERTICAL_ALIGN_BEGINNING
		// pins them to the top of the cell next to the taller table.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		buttonComp.setLayout(layout);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComp.setLayoutData(gd);
		editBT = FormUtils.createButton(toolkit, buttonComp, "Edit...", SWT.PUSH, 1);		

		Composite customComp = FormUtils.createComposite(client, toolkit, 2, 2,
				true);
		
		customLBL = FormUtils.createOMLabel(customComp, toolkit, 2, true, false);
		customLBL.setText("Custom Options");

		customOptionsTableViewer = FormUtils.createCheckboxTableViewer(
				customComp, toolkit, 1, TGT_OPT_COL_NAMES,
				TGT_OPT_COL_WEIGHTS, 135, 1, true, true);
		customOptionsTableViewer
				.setContentProvider(new OMContentProvider());
		customOptionsTableViewer.setLabelProvider(new OMLabelProvider());

		Composite customButtonComp = FormUtils.createComposite(customComp,
				toolkit, 1, 1, false);

		// New GridLayout and GridData instances are needed because SWT layout data must not be
		// shared between two controls.
		layout = new GridLayout();
		layout.marginWidth = 0;
		customButtonComp.setLayout(layout);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		customButtonComp.setLayoutData(gd);
		addCustomBT = FormUtils.createButton(toolkit, customButtonComp, "Add...", SWT.PUSH, 1);
		editCustomBT = FormUtils.createButton(toolkit, customButtonComp, "Edit...", SWT.PUSH, 1);
		removeCustomBT = FormUtils.createButton(toolkit, customButtonComp, "Remove", SWT.PUSH, 1);
	}

	/**
	 * These are the same six controls that unregisterControls removes, so a new control must be
	 * added to both methods.
	 */
	protected void registerControls() {
		registerControl(editBT);
		registerControl(addCustomBT);
		registerControl(editCustomBT);
		registerControl(removeCustomBT);
		registerControl(optionsTableViewer.getTable());
		registerControl(customOptionsTableViewer.getTable());
	}

	protected void unregisterControls() {
		unregisterControl(editBT);
		unregisterControl(addCustomBT);
		unregisterControl(editCustomBT);
		unregisterControl(removeCustomBT);
		unregisterControl(optionsTableViewer.getTable());
		unregisterControl(customOptionsTableViewer.getTable());
	}

	protected void initListeners() {
		optionsTableViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// The save request fires before the required-option check, so the section is
				// marked dirty even when an uncheck is reverted.
				fireSaveNeeded();
				try {
					// A required option is immediately re-checked in the viewer and explained in a
					// warning; its model value is never changed.
					if (((TgtOptionWrapper)event.getElement()).isRequiredOption()) {
						optionsTableViewer.setChecked( event.getElement(), true );
						String flag = ((TgtOptionWrapper)event.getElement()).getFlag();
						MessageDialog.openWarning(getShell(), "Required Option", 
								"The "+flag+" Option is defined as required through the Build Service and cannot be deselected.");
						
					} else {
						((TgtOptionWrapper)event.getElement()).setTgtUsed(event.getChecked());
						optionLBL.clearError();
					}
				} catch (EditCheckException ece) {
					optionLBL.showError(ece.getMessage());
				}
			}
		});
		// The boolean chooses the table: true edits the custom table's selection and false the
		// standard table's.
		customOptionsTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				showEditDialog(true);				
			}
		});
		optionsTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				showEditDialog(false);
			}
		});
		// Only plain selection acts; the default-selection callback is intentionally empty.
		editBT.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				showEditDialog(false);
			}
		});
		customOptionsTableViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				fireSaveNeeded();
				try {
					((TgtOptionWrapper) event.getElement()).setTgtUsed(event.getChecked());
					customLBL.clearError();
				} catch (EditCheckException ece) {
					customLBL.showError(ece.getMessage());
				}
			}
		});
		editCustomBT.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				showEditDialog(true);
			}
		});
		addCustomBT.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				showAddDialog();
			}
		});
		removeCustomBT.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// enableButtons disables Remove whenever the custom table has no wrapper selected.
				removeCustomOption(getSelectedOptionWrapper(true));
			}
		});
		optionsTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				enableButtons();
			}
		});
		customOptionsTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				enableButtons();
			}
		});
	}
	
	
	/**
	 * Refreshes button states after selection changes and at the end of update. When the input is
	 * read-only, every registered control is disabled. Otherwise each table's buttons follow its
	 * selection; with a standard row selected and no custom row, Edit is on and custom Edit and
	 * Remove are off. Add is not touched here.
	 */
	private void enableButtons() {
		if(!canWriteToInput()) {
			enableControls(false);
			return;
		}
		if((getSelectedOptionWrapper(false) == null)) {
			editBT.setEnabled(false);
		} else {
			editBT.setEnabled(true);
		}
		if( (getSelectedOptionWrapper(true) == null)) {
			editCustomBT.setEnabled(false);
			removeCustomBT.setEnabled(false);
		} else {
			editCustomBT.setEnabled(true);
			removeCustomBT.setEnabled(true);
		}
	}

	public void update(Object input) {
		if(input == null) {
			// clearAll only blanks the existing rows; the viewers keep their items and previous
			// input, and the input field is left unchanged.
			optionsTableViewer.getTable().clearAll();
			customOptionsTableViewer.getTable().clearAll();
			return;
		}				
		// Any input other than a TgtOptionsDataParent fails this assertion.
		Assert.isTrue((input instanceof TgtOptionsDataParent), MeisterMessages.options_section_input_error);

		this.input = (TgtOptionsDataParent) input;

		DataParent options = this.input.getOptionsDataParent();
		// For a dependency, each standard option takes the type of the definition entry with an
		// equal flag. For example, a child flagged "-g" gets the type of the dw.options entry
		// flagged "-g". If several entries share a flag, the last one wins, and children with no
		// match keep their type.
		if(input instanceof OMDependencyWrapper) {
			OMDependencyWrapper dw = (OMDependencyWrapper) input;
			/*
			 *  Copy the option types from the definition to the configured list.
			 */
			if(dw.options != null) {
				Object[] tow = options.getChildren();
				for(int x = 0; x < tow.length; x++) {
					TgtOptionWrapper work = (TgtOptionWrapper) tow[x];
					for(int y = 0; y < dw.options.length; y++) {
						if(work.getOption().getFlag().equals(dw.options[y].getFlag())) {
							work.getOption().setType(dw.options[y].getType());
						}
					}
				}
			}
		}
		// The input must be set before checking rows, because setCheckedElements only affects
		// elements the viewer already shows.
		optionsTableViewer.setInput(options);
		setCheckedOptions();
		
		DataParent customOptions = this.input.getCustomOptionsDataParent();
		customOptionsTableViewer.setInput(customOptions);
		setCheckedCustomOptions();
		enableButtons();
		
	}
	
	
	private void setCheckedOptions(){
		TgtOptionWrapper[] usedOptions = this.input.getUsedOptions();
		
		// A null list skips the call, so the viewer keeps its current check states.
		if( usedOptions != null)
			optionsTableViewer.setCheckedElements(usedOptions );			
		
	}

	private void setCheckedCustomOptions(){
		TgtOptionWrapper[] usedOptions = this.input.getUsedCustomOptions();
		
		if( usedOptions != null){
			customOptionsTableViewer.setCheckedElements(usedOptions );			
		}
	}

	/**
	 * A null wrapper makes the dialog start empty, and only an Option result is added; Cancel or
	 * any other result does nothing.
	 */
	private void showAddDialog() {
		EditTgtOptionDialog envOptionDialog = new EditTgtOptionDialog(UIUtils
				.getActiveWorkbenchShell(), null, true);
		if (envOptionDialog.open() == Window.OK) {
			if (envOptionDialog.getResult() instanceof Option)
				addCustomOption((Option) envOptionDialog.getResult());
		}
	}

	private void showEditDialog(boolean customOption) {
		TgtOptionWrapper optionWr = getSelectedOptionWrapper(customOption);
		// Returns quietly when the chosen table has no TgtOptionWrapper selected.
		if (optionWr == null)
			return;
		
		// Only options owned by a build task, an option group or a dependency are edited here; any
		// other owner gets the information box below.
		if(optionWr.getParent() instanceof OMBuildTaskWrapper || 
				optionWr.getParent() instanceof TgtOptionGroupWrapper ||
				optionWr.getParent() instanceof OMDependencyWrapper) {		
				
			EditTgtOptionDialog envOptionDialog = new EditTgtOptionDialog(UIUtils
					.getActiveWorkbenchShell(), optionWr, true);
			if (envOptionDialog.open() != Window.OK) {
				return;
			}
			// The dialog's TgtOptionWrapper goes to the custom or standard setter according to the
			// customOption flag.
			if (envOptionDialog.getResult() instanceof TgtOptionWrapper) {
				if (customOption)
					setCustomOptionWrapper((TgtOptionWrapper) envOptionDialog
							.getResult());
				else
					setOptionWrapper((TgtOptionWrapper) envOptionDialog
							.getResult());
			}
		} else {
            MessageBox messageBox = new MessageBox(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .getShell(), SWT.OK | SWT.ICON_INFORMATION);
            messageBox.setMessage("The Option "+optionWr.getName()+" is defined at the Option Group. " +
            		"Please edit this option by selecting the option from the Option Group.");
            messageBox.open();
			return;
		}
	}

	/**
	 * Every mutator follows the same order: update the model, mark the editor dirty, refresh the
	 * affected table.
	 */
	private void setOptionWrapper(TgtOptionWrapper optionWr) {
        this.input.setOption(optionWr);
        this.fireSaveNeeded();                
        optionsTableViewer.refresh();
	}

	private void addCustomOption(Option option) {
		this.input.addCustomOption(option);
		this.fireSaveNeeded();                
		this.customOptionsTableViewer.refresh();
		// After a new row is added by refresh, check states are reapplied so the new option shows
		// whether it is used.
		setCheckedCustomOptions();
	}

	private void setCustomOptionWrapper(TgtOptionWrapper optionWr) {
		this.input.setCustomOptionWrapper(optionWr);
        fireSaveNeeded();                
        customOptionsTableViewer.refresh();
	}
	
	private void removeCustomOption(TgtOptionWrapper optionWrapper) {
		this.input.removeCustomOptionWrapper(optionWrapper);
		fireSaveNeeded();
		this.customOptionsTableViewer.refresh();
	}

	/**
	 * Returns the Option held by the selected wrapper in the chosen table, or null when nothing
	 * suitable is selected.
	 */
	private Option getSelectedOption(boolean customOption) {
		Option option = null;
		Object selObj = getSelectedOptionWrapper(customOption);
		if (selObj != null)
			option = ((TgtOptionWrapper) selObj).getOption();
		return option;
	}
	
	/**
	 * Reads only the first selected element; a selection that is not a TgtOptionWrapper gives
	 * null, just like an empty selection.
	 */
	private TgtOptionWrapper getSelectedOptionWrapper(boolean customOption) {
		Object selObj = null;
		if(customOption)
			selObj = UIUtils.getFirstSelected(customOptionsTableViewer);
		else
			selObj = UIUtils.getFirstSelected(optionsTableViewer);
		
		if (selObj != null && selObj instanceof TgtOptionWrapper)
			return (TgtOptionWrapper) selObj;
		return null;
	}


}
