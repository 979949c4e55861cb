/*
 * Shows and edits one build type's name, operating system, final results extension and description
 * on a form part. fillBody creates the controls, initListeners wires them to the commit methods,
 * and update fills them from the model through setAll. The Initialized flag is only set after that
 * first fill, so the listeners write edits back to the model only once the controls hold model
 * values. commit pushes every field back to the BuildTypeWrapper. modelChanged refreshes the
 * extension when a rule's target extensions change.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.Utils;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.controls.FormEntry;
import com.elvilix.core.ui.controls.FormEntryAdapter;
import com.elvilix.core.ui.controls.FormLabel;
import com.elvilix.core.ui.controls.OMCombo;
import com.elvilix.core.ui.controls.OMLabel;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMFormPart;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.RuleWrapper;
import com.elvilix.meister.ui.MeisterMessages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class BuildTypeOverviewPart extends OMFormPart
{
	public static final String ID = "com.elvilix.meister.ui.BuildTypeOverviewPart";
	
	/**
	 * Model being edited, set by castEditorInput; the set methods read from it and the commit
	 * methods write to it.
	 */
	BuildTypeWrapper input;
	
	FormLabel operatingSystemFL ;
	FormLabel finalTargetFL ;
	FormEntry nameFE ;
	OMLabel finalTargetFE ;
	OMLabel osLBL;
	OMCombo osCB;
	OMLabel descLBL;
	FormEntry desc;
	/**
	 * Stays false until update has filled the controls once; the three listeners check it before
	 * committing anything.
	 */
	private boolean Initialized = false;
		
	public BuildTypeOverviewPart(IEditorInput input)
	{
		super(input,2);
	}

	protected void castEditorInput(IEditorInput input) 
	{	
		// The cast on the next line depends on this assertion, which fails with the message when
		// the input is not a BuildTypeWrapper.
		Assert.isTrue(input instanceof BuildTypeWrapper, MeisterMessages.buildtype_editor_input_error);
		this.input = (BuildTypeWrapper)input;

	}

	protected void setPageTitle(ScrolledForm form)
	{
		form.setText(MeisterMessages.buildtype_overview_title);
	}

	/**
	 * Builds a single-column wrap layout holding two sections. The general section has two
	 * columns, so each caption label sits next to its control.
	 */
	protected void fillBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite body) 
	{
		Composite comp = toolkit.createComposite(body);
		TableWrapLayout layout = new TableWrapLayout();
		// Adds a 20 pixel vertical gap between the spacer and the two sections.
		layout.verticalSpacing = 20;
		comp.setLayout(layout);		
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
		comp.setLayoutData(td);
		
		FormUtils.createSpacer(toolkit, comp, 1);
	
		//Overview Section
		Composite overviewSection = FormUtils.createSection(managedForm, toolkit, comp,
			"General Information","This section describes general information about this Build Service.", 2);

		nameFE = FormUtils.createFormEntry(overviewSection, toolkit, "Name: ", false);
		
		osLBL = FormUtils.createOMLabel(overviewSection, toolkit, 1, true, false);
		osLBL.setText("Operating System:");
		osCB = FormUtils.createOMCombo(overviewSection, toolkit, 1, false);

		// This caption is not kept in a field. The extension value itself is shown in
		// finalTargetFE as a label, so it cannot be typed in.
		OMLabel fe = FormUtils.createOMLabel(overviewSection, toolkit, 1, true, false);
		fe.setText("Final Results Extension:");
		
		finalTargetFE = FormUtils.createOMLabel(overviewSection, toolkit, 1, true, false);
		finalTargetFE.setText("");
		
		//Description Section
		Composite descSection = FormUtils.createSection(managedForm, toolkit, comp,
			"Description","This is the description of the Build Service.", 2);
		desc = FormUtils.createFormEntryMulti(descSection, toolkit, null, false, 120);
		desc.setValue("");

	}

	/**
	 * Registers only the editable controls; the extension label is left out. getButton can return
	 * null, so it is checked first. unregisterControls must mirror this list.
	 */
	protected void registerControls()
	{
		registerControl(osCB.getControl());			
		registerControl(nameFE.getText());
		if(nameFE.getButton() != null)
			registerControl(nameFE.getButton());

		registerControl(desc.getText());
		if(desc.getButton() != null)
			registerControl(desc.getButton());
	}

	protected void unregisterControls()
	{
		unregisterControl(osCB.getControl());			
		unregisterControl(nameFE.getText());
		if(nameFE.getButton() != null)
			unregisterControl(nameFE.getButton());

		unregisterControl(desc.getText());
		if(desc.getButton() != null)
			unregisterControl(desc.getButton());
	}
	
	/**
	 * The name and description listeners commit on each text change. The combo uses a plain
	 * SelectionAdapter, so it also calls fireSaveNeeded itself after committing.
	 */
	protected void initListeners()
	{
		nameFE.setFormEntryListener(
			new FormEntryAdapter(this) 
			{
				public void textValueChanged(FormEntry entry) 
				{
					if(Initialized)
						commitName();
				}
			});

		desc.setFormEntryListener(
			new FormEntryAdapter(this) 
			{
				public void textValueChanged(FormEntry entry) 
				{
					if(Initialized)
						commitDesc();
				}
			});

		osCB.addSelectionListener(
			new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					if(Initialized)
					{
						commitOS();
						fireSaveNeeded();
					}
				}
			});
	}

	/**
	 * Fills the controls first and only then sets Initialized, so the loading step does not
	 * trigger commits.
	 */
	protected void update()
	{
		setAll(false);
		Initialized = true;
	}

	public void setAll(boolean onSave)
	{
		setOperatingSystem();
		setFinalTarget();
		setName();
		setDesc();
	}
	
	/**
	 * If the model's name check throws, the entry shows a value from Utils.splitFilename applied
	 * to the underlying build type's name. The entry is then marked invalid with the check
	 * message.
	 */
	private void setName()
	{
		try
		{
			nameFE.setValue(input.getName(true),true);
			nameFE.setValid();
			removeError(nameFE);
		}
		catch(EditCheckException ece)
		{
			nameFE.setValue(Utils.splitFilename(input.getBuildType().getName(),0), true);
			nameFE.setInvalid(ece.getMessage());
			addError(nameFE, ece.getMessage());
		}
	}
	

	private void setDesc()
	{
		String description = input.getDescription();
		if(description != null)
			desc.setValue(description,true);
		else
			desc.setValue("",true);
	}

	/**
	 * Rebuilds the combo from OS_LIST every time. The stored value is matched ignoring case, and
	 * the last match wins. For example, a stored "b" that matches an entry "B" at index 1 selects
	 * index 1. A null value or no match selects index 0.
	 */
	private void setOperatingSystem()
	{
		String[] osList = IMeisterConstants.OS_LIST;
		osCB.removeAll();
		try
		{
			String selectedOs = input.getOperatingSystem(true);
			int sel = 0;
			if(selectedOs != null)
			{
				for(int i = 0; i < osList.length; i++)
				{
					osCB.add(osList[i]);
					if(selectedOs.equalsIgnoreCase(osList[i]))
					{
						sel = i;
					}
				}
			}
			else
			{
				for(int i = 0; i < osList.length; i++)
					osCB.add(osList[i]);
			}
			osCB.select(sel);
		}
		catch(EditCheckException ece)
		{
			// removeAll has already run, so when the getter throws, the combo is left empty and
			// only the error is recorded.
			addError(osCB, ece.getMessage());
		}
	}

	/**
	 * The label is hidden whenever the extension is empty.
	 */
	private void setFinalTarget()
	{
		String fext = "";
		try 
		{
			fext = input.getFinalTargetExt(true);
			finalTargetFE.setText(fext);
			if(fext.equals(""))
				finalTargetFE.setVisible(false);
			else
				finalTargetFE.setVisible(true);
		}
		catch(EditCheckException ece)
		{
			// When the getter throws, fext still holds its initial "", so the label is cleared and
			// hidden.
			if(fext.equals(""))
			{
				finalTargetFE.setText("");
				finalTargetFE.setVisible(false);
			}
			addError(finalTargetFE,ece.getMessage());
		}
	}

	/**
	 * The entries commit first so that getValue returns the typed text. Then each field is pushed
	 * to the model, and the superclass commit runs last.
	 */
	public void commit(boolean onSave)
	{
		nameFE.commit();
		desc.commit();

		commitName();
		commitOS();
		commitFinalTargetExt();
		commitDesc();
		
		super.commit(onSave);
	}

	private void commitName()
	{
		try
		{
			input.setName(nameFE.getValue());
			nameFE.setValid();
			removeError(nameFE);
		}
		catch(EditCheckException ece)
		{
			nameFE.setInvalid(ece.getMessage());
			addError(nameFE,ece.getMessage());
		}
	}

	private void commitDesc()
	{
		try
		{
			// The description is stored trimmed, so leading and trailing whitespace never reaches
			// the model.
			input.setDescription(desc.getValue().trim());
			desc.setValid();
			removeError(desc);
		}
		catch(EditCheckException ece)
		{
			desc.setInvalid(ece.getMessage());
			addError(desc,ece.getMessage());
		}
	}
	private void commitOS()
	{
		try
		{
			input.setOperatingSystem(osCB.getSelectionString());
			removeError(osCB);
		}
		catch(EditCheckException ece)
		{
			addError(osCB, ece.getMessage());
		}
	}

	private void commitFinalTargetExt()
	{
		try
		{
			// Writes back whatever the label holds. Only setFinalTarget and modelChanged change
			// that text.
			input.setFinalTargetExt(finalTargetFE.getText());
			removeError(finalTargetFE);
		}
		catch(EditCheckException ece)
		{
			addError(finalTargetFE,ece.getMessage());
		}
	}

	/**
	 * Reacts only to events whose first changed object is a RuleWrapper and whose changed property
	 * is "TargetExts". Every other event returns without effect, as does an event with no changed
	 * objects.
	 */
	public void modelChanged(IModelChangedEvent event)
	{
		if(isDisposed())
			return;

		if(event.getChangedObjects() == null || event.getChangedObjects()[0] == null)
		{
			return;
		}
		else
		{
			// A rule's target extensions changed: refresh the final results extension
			if(event.getChangedObjects()[0] instanceof RuleWrapper && event.getChangedProperty() != null)
			{
				if(event.getChangedProperty().equals("TargetExts"))
				{
					try
					{
						// Cleared first, so the label stays blank if the model rejects the new
						// value.
						finalTargetFE.setText("");
						if( ((String) event.getNewValue()) != null)
						{
							// The new value is written to the model with false as the second
							// argument. A null value skips the write, but the description refresh
							// and the dirty mark below still run.
							input.setFinalTargetExt((String) event.getNewValue(),false);
						}
						setDesc();
						fireSaveNeeded();
					}
					catch(EditCheckException ece)
					{
						addError(finalTargetFE, ece.getMessage());
					}
					// Runs after either branch, so the label always ends up showing what the model
					// holds.
					setFinalTarget();
				}
				return;
			}
			else
				return;
		}
	}
}
