/*
 * Builds and drives the overview form for one build target held in an OMTargetWrapper. fillBody
 * creates a build-service section and a general-information section. registerControls and
 * unregisterControls hand those widgets to the base part, and initListeners wires edits back to
 * the model. Data flows both ways through the shared input field: the set methods read validated
 * values from the wrapper into the widgets, while the commit methods push widget values back and
 * flag a widget invalid when the wrapper rejects it. castEditorInput must have stored the wrapper
 * before any set or commit method runs.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.Utils;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.controls.FormEntry;
import com.elvilix.core.ui.controls.FormEntryAdapter;
import com.elvilix.core.ui.controls.FormLabel;
import com.elvilix.core.ui.controls.OMLabel;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMFormPart;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.OMBuildTaskWrapper;
import com.elvilix.meister.core.models.OMDependencyWrapper;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.ui.MeisterMessages;
import com.elvilix.meister.ui.dialogs.SelectBuildMethodDialog;
import com.elvilix.meister.ui.dialogs.SelectProjectDialog;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class TargetOverviewPart extends OMFormPart
{
	public static final String ID = "com.elvilix.workflow.ui.WorkflowOverviewPage"; //$NON-NLS-1$


	/**
	 * The edited target, assigned only by castEditorInput; every set and commit method reads or
	 * writes through it.
	 */
	OMTargetWrapper input;


	/**
	 * These widgets are assigned only in fillBody and stay null until then, so initListeners,
	 * registerControls and the set and commit methods depend on fillBody having run first.
	 */
	FormLabel operatingSystemFL;
	FormLabel buildTypeFL;

	OMLabel buildTypeDescriptionLBL;
	FormText buildTypeDescriptionFT;

	FormEntry nameFE;
	FormEntry targetDirFE;
	FormEntry intermediateDirFE;
	FormEntry targetDefinitionFileFE;
	FormEntry projectFE;
	/**
	 * Check box that mirrors the wrapper's phoney-target flag; going by its label, checked means
	 * the target is left out of a full project build.
	 */
	Button phoneyTargetCB;

	public TargetOverviewPart(IEditorInput input)
	{
		super(input, 2);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMFormPart#castEditorInput(org.eclipse.ui.IEditorInput)
	 */
	protected void castEditorInput(IEditorInput input)
	{
	      // Eclipse's Assert.isTrue throws an AssertionFailedException carrying this message when
	      // the input is not a target wrapper, so the cast below is only reached for a wrapper.
	      Assert.isTrue(input instanceof OMTargetWrapper, MeisterMessages.target_editor_input_error);
	      this.input = (OMTargetWrapper)input;
	}

	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMFormPart#setPageTitle(org.eclipse.ui.forms.widgets.ScrolledForm)
	 */
	protected void setPageTitle(ScrolledForm form)
	{
		form.setText(MeisterMessages.target_overview_title);
	}


	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMFormPart#fillBody(org.eclipse.ui.forms.IManagedForm, com.elvilix.core.ui.OMFormToolkit, org.eclipse.swt.widgets.Composite)
	 */
	protected void fillBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite body)
	{
		Composite comp = toolkit.createComposite(body);
		TableWrapLayout layout = new TableWrapLayout();
		layout.verticalSpacing = 20;
		comp.setLayout(layout);
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
		comp.setLayoutData(td);

		FormUtils.createSpacer(toolkit, comp, 1);

		// The build-service section has two columns, so the spacers inside it span 2; the
		// general-information section below has three, which matches its spacer and check box
		// spans of 3.
		Composite buildTypeSection = FormUtils.createSection(managedForm, toolkit, comp, "Build Service", "This section describes the Build Service that will be used to create the Final Target.", 2);

		FormUtils.createSpacer(toolkit, buildTypeSection, 2);

		operatingSystemFL = FormUtils.createFormLabel(buildTypeSection, toolkit, "Operating System:","");

		// The build service value is shown as a link, and initListeners opens the build method
		// dialog from it; the text given here is only the placeholder until setBuildType fills it.
		buildTypeFL = FormUtils.createFormLabelWithValueLink(buildTypeSection, toolkit, "Build Service:", "No Build Service Selected");

		FormUtils.createSpacer(toolkit, buildTypeSection, 2);

		buildTypeDescriptionLBL = FormUtils.createOMLabel(buildTypeSection, toolkit, 1, true, false);
		buildTypeDescriptionLBL.setText("Build Service Description:");

		buildTypeDescriptionFT = FormUtils.createFormText(buildTypeSection, toolkit, "", false, false);

		Composite overviewSection = FormUtils.createSection(managedForm, toolkit, comp, "General Information", "This section describes general information about this Target Definition.", 3);

		// Only the project entry is created with a browse button; registerControls and
		// unregisterControls test each entry's getButton for null, so they handle entries with or
		// without one.
		projectFE  = FormUtils.createFormEntryWithButton(overviewSection, toolkit, "Project: ", false, "Projects...");

		nameFE = FormUtils.createFormEntry(overviewSection, toolkit, "Target Name: ", false);

		targetDirFE = FormUtils.createFormEntry(overviewSection, toolkit, "Target Directory: ", false);

		intermediateDirFE = FormUtils.createFormEntry(overviewSection, toolkit, "Intermediate Directory: ", false);

		targetDefinitionFileFE = FormUtils.createFormEntry(overviewSection, toolkit, "Filename:", false);

		FormUtils.createSpacer(toolkit, overviewSection, 3);
		phoneyTargetCB = FormUtils.createButton(toolkit, overviewSection, "Exclude Target from a full Project build. This Target will only be built when explicitly referenced.", SWT.CHECK, 3);
	}


	protected void initListeners()
	{

		// Typing in the project field commits it at once, and the browse button opens the project
		// picker, which also sets the field and commits it.
		projectFE.setFormEntryListener(new FormEntryAdapter(this)
		{
			public void textValueChanged(FormEntry entry)
			{
				commitProject();
			}

			public void browseButtonSelected(FormEntry entry)
			{
				showProjectDialog();
			}
		});

		nameFE.setFormEntryListener(new FormEntryAdapter(this)
		{
			public void textValueChanged(FormEntry entry)
			{
				commitName();
			}
		});
		// The target directory listener calls commitName because setName takes both the directory
		// and the name, so editing either field re-commits the pair.
		targetDirFE.setFormEntryListener(new FormEntryAdapter(this)
		{
			public void textValueChanged(FormEntry entry)
			{
				commitName();
			}
		});
		intermediateDirFE.setFormEntryListener(new FormEntryAdapter(this)
		{
			public void textValueChanged(FormEntry entry)
			{
				commitIntDirectory();
			}
		});
		targetDefinitionFileFE.setFormEntryListener(new FormEntryAdapter(this)
		{
			public void textValueChanged(FormEntry entry)
			{
				commitTargetDefinitionFile();
			}
		});
		// Activating the build service link first runs canEditBuildType, which warns and refuses
		// when any build task has a non-task dependency; the dialog opens only if that check
		// passes.
		buildTypeFL.setFormEntryListener(new FormEntryAdapter(this)
		{
			public void linkActivated(HyperlinkEvent e)
			{

				if(canEditBuildType())
				{
					showBuildMethodDialog();
				}
			}
		});

		// The warning appears only when the box becomes checked, while unchecking commits
		// silently; fireSaveNeeded marks the editor dirty before the new state is written to the
		// wrapper.
		phoneyTargetCB.addSelectionListener(new SelectionAdapter()
		{
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				if(phoneyTargetCB.getSelection())
				{
					MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OK | SWT.ICON_WARNING);
					messageBox.setMessage("This Target is will be Excluded from a full Project Build and only built if explicitly referenced.");
					messageBox.open();
				}
				fireSaveNeeded();
				commitPhoneyTarget();
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMFormPart#registerControls()
	 */
	protected void registerControls()
	{
		// unregisterControls removes these same controls in the same order, so a control added to
		// this list needs a matching removal there.
		registerControl(buildTypeDescriptionFT);

		registerControl(phoneyTargetCB);

		registerControl(projectFE.getText());
		if(projectFE.getButton() != null)
			registerControl(projectFE.getButton());
		registerControl(nameFE.getText());
		if(nameFE.getButton() != null)
			registerControl(nameFE.getButton());
		registerControl(targetDirFE.getText());
		if(targetDirFE.getButton() != null)
			registerControl(targetDirFE.getButton());
		registerControl(intermediateDirFE.getText());
		if(intermediateDirFE.getButton() != null)
			registerControl(intermediateDirFE.getButton());
		registerControl(targetDefinitionFileFE.getText());
		if(targetDefinitionFileFE.getButton() != null)
			registerControl(targetDefinitionFileFE.getButton());
		// The two form labels register their value control rather than a text field, and register
		// their buttons only when present.
		registerControl(operatingSystemFL.getLabelValue());
		if(operatingSystemFL.getButton() != null)
			registerControl(operatingSystemFL.getButton());
		registerControl(buildTypeFL.getLabelValue());
		if(buildTypeFL.getButton() != null)
			registerControl(buildTypeFL.getButton());
	}

	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMFormPart#unregisterControls()
	 */
	protected void unregisterControls()
	{
		// Mirrors registerControls control for control, and the null check skips any entry or
		// label that has no button.
		unregisterControl(buildTypeDescriptionFT);

		unregisterControl(phoneyTargetCB);

		unregisterControl(projectFE.getText());
		if(projectFE.getButton() != null)
			unregisterControl(projectFE.getButton());
		unregisterControl(nameFE.getText());
		if(nameFE.getButton() != null)
			unregisterControl(nameFE.getButton());
		unregisterControl(targetDirFE.getText());
		if(targetDirFE.getButton() != null)
			unregisterControl(targetDirFE.getButton());
		unregisterControl(intermediateDirFE.getText());
		if(intermediateDirFE.getButton() != null)
			unregisterControl(intermediateDirFE.getButton());
		unregisterControl(targetDefinitionFileFE.getText());
		if(targetDefinitionFileFE.getButton() != null)
			unregisterControl(targetDefinitionFileFE.getButton());
		unregisterControl(operatingSystemFL.getLabelValue());
		if(operatingSystemFL.getButton() != null)
			unregisterControl(operatingSystemFL.getButton());
		unregisterControl(buildTypeFL.getLabelValue());
		if(buildTypeFL.getButton() != null)
			unregisterControl(buildTypeFL.getButton());
	}

	/**
	 * This method is used to set/update the information in the
	 *  part.
	 *
	 */
	protected void update() {
		// A refresh always reloads every field from the wrapper, passing onSave as false.
		setAll(false);
	}

	/**
	 * This method is called to set all of the values of the
	 *  fields of the page.
	 *
	 */
	public void setAll(boolean onSave) {
			// Each setter catches its own EditCheckException, so one invalid value does not stop
			// the others from loading; the operating system and build service are read first.
			setOperatingSystem();
			setBuildType();
			setProject();
			setName();
			setTargetDirectory();
			setIntDirectory();
			setTargetDefinitionFile();
			setPhoneyTarget();
	}


	private void  setProject()
	{
		// Reads the validated project. If validation fails, the raw project stored on the
		// underlying target is shown instead so the user can see and correct it, and the entry is
		// marked invalid with the error recorded on the part.
		try
		{
			projectFE.setValue(input.getProject(true), true);
			projectFE.setValid();
			removeError(projectFE);
		}
		catch(EditCheckException ece)
		{
			projectFE.setValue(input.getOMTarget().getProject());
			projectFE.setInvalid(ece.getMessage());
			addError(projectFE, ece.getMessage());
		}
	}

	private void  setName()
	{
		try
		{
			nameFE.setValue(input.getName(true), true);
			nameFE.setValid();
			removeError(nameFE);
		}
		catch(EditCheckException ece)
		{
			// On failure the stored target name is split with Utils.splitFilename: part 0 fills
			// the name field here, and setTargetDirectory puts part 1 of the same string in the
			// directory field.
			nameFE.setValue(Utils.splitFilename(input.getOMTarget().getName(), 0), true);
			nameFE.setInvalid(ece.getMessage());
			addError(nameFE, ece.getMessage());
		}
	}


	private void  setTargetDirectory()
	{
		try
		{
			targetDirFE.setValue(input.getTargetDirectory(true), true);
			targetDirFE.setValid();
			removeError(targetDirFE);
		}
		catch(EditCheckException ece)
		{
			targetDirFE.setValue(Utils.splitFilename(input.getOMTarget().getName(), 1), true);
			targetDirFE.setInvalid(ece.getMessage());
			addError(targetDirFE, ece.getMessage());
		}
	}

	private void setIntDirectory()
	{
		try
		{
			intermediateDirFE.setValue(input.getIntDirectory(true), true);
			intermediateDirFE.setValid();
			removeError(intermediateDirFE);
		}
		catch(EditCheckException ece)
		{
			intermediateDirFE.setValue(input.getOMTarget().getIntDirectory(), true);
			intermediateDirFE.setInvalid(ece.getMessage());
			addError(intermediateDirFE, ece.getMessage());
		}
	}

	private void setTargetDefinitionFile()
	{
		try
		{
			targetDefinitionFileFE.setValue(input.getTargetDefinitionFile(true), true);
			targetDefinitionFileFE.setValid();
			removeError(targetDefinitionFileFE);
		}
		catch(EditCheckException ece)
		{
			targetDefinitionFileFE.setValue(input.getOMTarget().getTargetDefinitionFile(), true);
			targetDefinitionFileFE.setInvalid(ece.getMessage());
			addError(targetDefinitionFileFE, ece.getMessage());
		}
	}

	private void setBuildType()
	{
		try
		{
			buildTypeFL.setValue(input.getBuildType(true), true);
			buildTypeFL.setValid();
			removeError(buildTypeFL);

			// The description is fetched only after the build type has validated. A DataException
			// from it blanks the description but leaves the build type marked valid.
			buildTypeDescriptionFT.setText(input.getBuildTypeDescription(), false, false);
		}
		catch(EditCheckException ece)
		{
			buildTypeFL.setValue(input.getOMTarget().getBuildType());
			buildTypeFL.setInvalid(ece.getMessage());
			addError(buildTypeFL, ece.getMessage());
		}
		catch (DataException e)
		{
			buildTypeDescriptionFT.setText("", false, false);
		}
	}

	private void setOperatingSystem()
	{
		try
		{
			operatingSystemFL.setValue(input.getOSPlatform(true), true);
			operatingSystemFL.setValid();
			removeError(operatingSystemFL);
		}
		catch(EditCheckException ece)
		{
			operatingSystemFL.setValue(input.getOMTarget().getOSPlatform());
			operatingSystemFL.setInvalid(ece.getMessage());
			addError(operatingSystemFL, ece.getMessage());
		}
	}

	private void setPhoneyTarget()
	{
		try
		{
			// The flag is a string: null, or "false" or "n" in any letter case, leaves the box
			// unchecked, and any other value checks it, so "TRUE", "y" or "yes" all count as set.
			// getPhoneyTarget(true) is called again for each comparison.
			if (input.getPhoneyTarget(true) == null || input.getPhoneyTarget(true).compareToIgnoreCase("false") == 0 || input.getPhoneyTarget(true).compareToIgnoreCase("n") == 0)
			{
				phoneyTargetCB.setSelection(false);
			}
			else
			{
				phoneyTargetCB.setSelection(true);
			}
			removeError(phoneyTargetCB);
		}
		catch(EditCheckException ece)
		{
			// On failure the check box keeps whatever state it already had, and only the error is
			// recorded.
			addError(phoneyTargetCB, ece.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMFormPart#commit(boolean)
	 */
	public void commit(boolean onSave)
	{
	    // All seven values are written to the wrapper before the base commit runs. Each commit
	    // method catches its own EditCheckException, so a rejected field leaves the others
	    // committed.
	    commitName();
		commitIntDirectory();
		commitOperatingSystem();
		commitBuildType();
		commitProject();
		commitTargetDefinitionFile();
		commitPhoneyTarget();

		super.commit(onSave);
	}

	private void commitName()
	{
		try
		{
			// The name is committed together with the current target directory text, and any
			// rejection is shown on the name entry, not on the directory entry.
			input.setName(targetDirFE.getValue(), nameFE.getValue());
			nameFE.setValid();
			removeError(nameFE);
		}
		catch(EditCheckException ece)
		{
			nameFE.setInvalid(ece.getMessage());
			addError(nameFE, ece.getMessage());
		}
	}

	private void commitProject()
	{
		try
		{
			input.setProject(projectFE.getValue());
			projectFE.setValid();
			removeError(projectFE);
		}
		catch(EditCheckException ece)
		{
			projectFE.setInvalid(ece.getMessage());
			addError(projectFE, ece.getMessage());
		}
	}

	private void commitIntDirectory()
	{
		try
		{
			input.setIntDirectory(intermediateDirFE.getValue());
			intermediateDirFE.setValid();
			removeError(intermediateDirFE);
		}
		catch(EditCheckException ece)
		{
			intermediateDirFE.setInvalid(ece.getMessage());
			addError(intermediateDirFE, ece.getMessage());
		}
	}

	private void commitTargetDefinitionFile()
	{
		try
		{
			input.setTargetDefinitionFile(targetDefinitionFileFE.getValue());
			targetDefinitionFileFE.setValid();
			removeError(targetDefinitionFileFE);
		}
		catch(EditCheckException ece)
		{
			targetDefinitionFileFE.setInvalid(ece.getMessage());
			addError(targetDefinitionFileFE, ece.getMessage());
		}
	}

	private void commitOperatingSystem()
	{
		try
		{
			input.setOSPlatform(operatingSystemFL.getValue());
			operatingSystemFL.setValid();
			removeError(operatingSystemFL);
		}
		catch(EditCheckException ece)
		{
			operatingSystemFL.setInvalid(ece.getMessage());
			addError(operatingSystemFL, ece.getMessage());
		}
	}

	private void commitBuildType()
	{
		try
		{
			input.setBuildType(buildTypeFL.getValue());
			buildTypeFL.setValid();
			removeError(buildTypeFL);
		}
		catch(EditCheckException ece)
		{
			buildTypeFL.setInvalid(ece.getMessage());
			addError(buildTypeFL, ece.getMessage());
		}
	}

	private void commitPhoneyTarget()
	{
		try
		{
			// The boolean selection goes straight to the wrapper, but setPhoneyTarget reads the
			// flag back as a string through getPhoneyTarget.
			input.setPhoneyTarget(phoneyTargetCB.getSelection());
			removeError(phoneyTargetCB);
		}
		catch(EditCheckException ece)
		{
			addError(phoneyTargetCB, ece.getMessage());
		}
	}



	/* (non-Javadoc)
	 * @see com.elvilix.core.events.IModelChangedListener#modelChanged(com.elvilix.core.events.IModelChangedEvent)
	 */
	public void modelChanged(IModelChangedEvent event)
	{
		// Events that arrive after the part is disposed are ignored.
		if (isDisposed())
			return;

		//listen to changes to the target file name.
		if(event.getChangeProvider() instanceof OMTargetWrapper)
		{
			// The filename entry is updated only for a change of type 0 from a target wrapper,
			// with a non-empty new value, on the TgtFilePath property. The value is cast to
			// String, so it has to be one.
			if((event.getChangeType() == 0) && event.getNewValue() != null && !event.getNewValue().equals("") ) //$NON-NLS-1$
			{
				if (event.getChangedProperty().equals("TgtFilePath"))
				{
					targetDefinitionFileFE.setValue((String)event.getNewValue(), true);
				}
			}
		}
	}

	/**
	 * Warns and refuses when any build task has a non-task dependency.
	 */
	private boolean canEditBuildType()
	{
		// Each child of the target is treated as a build task, and each task's children are
		// scanned, testing only the OMDependencyWrapper entries. A null or empty array at either
		// level counts as having no dependencies, so a target with no tasks allows editing.
		Object[] omBuildTaskWrappers = input.getChildren();

		if(omBuildTaskWrappers != null && omBuildTaskWrappers.length > 0)
		{
			for(int i=0; i<omBuildTaskWrappers.length; i++)
			{
				Object[] omDependencyWrappers = ((OMBuildTaskWrapper)omBuildTaskWrappers[i]).getChildren();

				if(omDependencyWrappers != null && omDependencyWrappers.length > 0)
				{
					for(int x=0; x<omDependencyWrappers.length; x++)
					{
						if(omDependencyWrappers[x] instanceof OMDependencyWrapper)
						{
							if(!((OMDependencyWrapper)omDependencyWrappers[x]).isTaskDependency())
							{
								// The first dependency that is not a task dependency shows one
								// warning and ends the scan.
								MessageDialog.openWarning(getShell(), MeisterMessages.target_editor_buildtype_warning_title, MeisterMessages.target_editor_buildtype_warning);
								return false;
							}
						}
					}
				}
			}

		}


		return true;
	}

	private void showBuildMethodDialog()
	{
		SelectBuildMethodDialog buildServiceDialog = new SelectBuildMethodDialog(UIUtils.getActiveWorkbenchShell());

		// Cancelling leaves both the build service and the operating system unchanged.
		if(buildServiceDialog.open() != Window.OK)
			return;

		// The build type is committed before the operating system field is filled and committed,
		// and the save request follows both writes.
		buildTypeFL.setValue(buildServiceDialog.getBuildType(), true);
		commitBuildType();
		operatingSystemFL.setValue(buildServiceDialog.getOs(), true);

		commitOperatingSystem();
		this.fireSaveNeeded();
	}

	private void showProjectDialog()
	{
		try
		{
    		// Any exception while building or running the dialog is reported, leaving the project
    		// field unchanged.
    		SelectProjectDialog projectDialog = new SelectProjectDialog(UIUtils.getActiveWorkbenchShell(), MeisterDataManager.getInstance().getProjectRoot(false));

    		if(projectDialog.open() != Window.OK)
    			return;

    		// The chosen project goes through the same commitProject path as typed input, so its
    		// validation errors appear on the entry.
    		projectFE.setValue(projectDialog.getProject());
    		commitProject();
		}
		catch (Exception e)
		{
			MessageDialog.openError(getShell(), "Error", "Error selecting the Project:" + e.getMessage());
		}
	}
}
