/*
 * Edits one build rule in a form section: result extension, a final-target flag, source
 * extensions, the build method to run, the extension results are based on, and where results are
 * created. update(Object) loads a RuleWrapper into the controls, rebuilding the combo items, and
 * sets Initialized at its end. The listeners return early until that flag is set, so values filled
 * in while loading are not written back. Each control change calls a commit method that writes to
 * the RuleWrapper and records or clears an error, and commit(boolean) runs all of them before the
 * superclass commit.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.controls.FormEntry;
import com.elvilix.core.ui.controls.FormEntryAdapter;
import com.elvilix.core.ui.controls.OMCombo;
import com.elvilix.core.ui.controls.OMLabel;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMSectionPart;
import com.elvilix.generated.Rule;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildMethodWrapper;
import com.elvilix.meister.core.models.BuildTasksWrapper;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.RuleWrapper;
import com.elvilix.meister.ui.actions.EditBuildMethodAction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Section;

public class RulesSection extends OMSectionPart implements IMeisterConstants {

	Button finalTargetCB;
	FormEntry depExts;
	OMLabel depExtsLBL, scriptLBL, targetExtLBL, targetBasedOnLBL,
			targetCreateInLBL;
	OMCombo scriptCB, targetBasedOnCB, targetCreateInCB;

	FormEntry targetExtFE;
	RuleWrapper ruleWrapper;
	/**
	 * Name-from value last read from or committed to the rule; commitDepExt reuses it to reselect
	 * the based-on item after rebuilding the extension list.
	 */
	String NameFrom;
	/**
	 * False until update has run to its end once; every listener below checks it first.
	 */
	private boolean Initialized = false;
	/**
	 * Created on the first hyperlink click and reused for later clicks.
	 */
	private EditBuildMethodAction editBuildMethodAction;

	/**
	 * @param managedForm
	 * @param toolkit
	 * @param parent
	 */
	public RulesSection(IManagedForm managedForm, OMFormToolkit toolkit,
			Composite parent) {
		super(managedForm, toolkit, parent, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.TWISTIE);
		getSection().setText("Rules");
	}

	@Override
	protected void fillBody(IManagedForm managedForm, OMFormToolkit toolkit,
			Composite client) {
		
		targetExtFE = FormUtils.createFormEntry(client, toolkit,
				"Results Extension:", false);

		finalTargetCB = FormUtils.createButton(toolkit, client,
				"Result is Final Target", SWT.CHECK, 2);

		depExts = FormUtils.createFormEntryMulti(client, toolkit,
				"Rules Extension(s):", false, 50);

		// This label also acts as a link: initListeners attaches the handler that opens the
		// selected build method.
		scriptLBL = FormUtils.createOMLabel(client, toolkit, 1, true, true);
		scriptLBL.setText("Build Method to Execute:");

		scriptCB = FormUtils.createOMCombo(client, toolkit, 1, false);

		targetBasedOnLBL = FormUtils.createOMLabel(client, toolkit, 1, true,
				false);
		targetBasedOnLBL.setText("Results Based on:");

		targetBasedOnCB = FormUtils.createOMCombo(client, toolkit, 1, false);

		targetCreateInLBL = FormUtils.createOMLabel(client, toolkit, 1, true,
				false);
		targetCreateInLBL.setText("Results Created in:");
		
		targetCreateInCB = FormUtils.createOMCombo(client, toolkit, 1, false);
	}
	@Override
	protected void registerControls() {
		// A form entry's button is registered only when the entry has one.
		registerControl(scriptCB.getControl());
		registerControl(targetBasedOnCB.getControl());
		registerControl(targetCreateInCB.getControl());
		registerControl(finalTargetCB);
		registerControl(depExts.getText());
		if(depExts.getButton()!=null)
			registerControl(depExts.getButton());
		registerControl(targetExtFE.getText());
		if(targetExtFE.getButton()!=null)
			registerControl(targetExtFE.getButton());
		
	}
	
	protected void unregisterControls()
	{
		// Mirrors registerControls and must list the same controls.
		unregisterControl(scriptCB.getControl());
		unregisterControl(targetBasedOnCB.getControl());
		unregisterControl(targetCreateInCB.getControl());
		unregisterControl(finalTargetCB);
		unregisterControl(depExts.getText());
		if(depExts.getButton()!=null)
			unregisterControl(depExts.getButton());
		unregisterControl(targetExtFE.getText());
		if(targetExtFE.getButton()!=null)
			unregisterControl(targetExtFE.getButton());
	}

	@Override
	protected void initListeners() {

		// Text changes commit straight to the rule; unlike the combo and checkbox listeners, this
		// one does not call fireSaveNeeded itself.
		targetExtFE.setFormEntryListener(new FormEntryAdapter(this) {
			public void textValueChanged(FormEntry entry) {
				if (!Initialized) {
					return;
				}
				commitTargetExt();
			}
		});

		depExts.setFormEntryListener(new FormEntryAdapter(this) {
			public void textValueChanged(FormEntry entry) {
				if (!Initialized) {
					return;
				}
				commitDepExt();
			}
		});

		targetBasedOnCB.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!Initialized) {
					return;
				}
				commitTargetBasedOn();
				fireSaveNeeded();
			}

		});

		scriptCB.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!Initialized) {
					return;
				}
				commitCompilerName();
				fireSaveNeeded();
			}
		});

		finalTargetCB.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!Initialized) {
					return;
				}
				// The rule itself is not changed here: checking announces the current result
				// extension as TargetExts on the rule's grandparent, and unchecking announces an
				// empty string. Both casts assume the rule has a parent and a grandparent that are
				// DataParent instances.
				if (finalTargetCB.getSelection()) {
					((DataParent) (((DataParent) ruleWrapper.getParent())
							.getParent()))
							.fireModelObjectChanged(ruleWrapper, 0,
									"TargetExts", "", targetExtFE.getValue());
				} else {
					((DataParent) (((DataParent) ruleWrapper.getParent())
							.getParent())).fireModelObjectChanged(ruleWrapper,
							0, "TargetExts", "", "");
				}
				fireSaveNeeded();
			}
		});

		targetCreateInCB.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				if(!Initialized) {
					return;
				}
				commitTargetCreateIn();
				fireSaveNeeded();
			}
		});
		
		scriptLBL.addHyperlinkListener(new IHyperlinkListener() {

			public void linkActivated(HyperlinkEvent e) {
				String buildMethod = scriptCB.getSelectionString();

				if (editBuildMethodAction == null) {
					editBuildMethodAction = new EditBuildMethodAction();
				}
				try {
					MeisterDataParent parent = MeisterDataManager
							.getInstance().getBuildMethodRoot(false);
					BuildMethodWrapper buildMW = null;
					// An open editor whose part name equals the chosen build method is reused
					// through its input; the first match ends the search.
					IWorkbenchPage page = UIUtils.getActiveWorkbenchWindow().getActivePage();
					if (page != null) {
						IEditorReference[] editors = page.getEditorReferences();
						for (int i = 0; i < editors.length; i++) {
							if (editors[i].getPartName().equals(buildMethod)) {
								buildMW = (BuildMethodWrapper) editors[i]
								.getEditor(true).getEditorInput();
								break;
							}
						}
					}
					// With no matching editor, a new wrapper for the method is built under the
					// build method root.
					if (buildMW == null) {
						buildMW = new BuildMethodWrapper(parent, buildMethod);
					}
					if (buildMW != null) {
						editBuildMethodAction.setInput(buildMW);
					}
					editBuildMethodAction.run();
				} catch (DataException e1) {
					// A DataException from fetching the root or building the wrapper is shown in
					// an error dialog instead of opening the editor.
					MessageDialog.openError(getShell(), "Error", "Error opening editor:" + e1.getMessage());
				}
			}

			public void linkEntered(HyperlinkEvent e) {
				
			}

			public void linkExited(HyperlinkEvent e) {
				
			}
		});
	}

	/**
	 * update - update entire section when the tree selection is changed.
	 * 
	 */
	public void update(Object input) {
		// A null input gives a null ruleWrapper, handled by the early return below.
		ruleWrapper = (RuleWrapper) input;
		finalTargetCB.setSelection(false);

		String[] scriptNames = MeisterDataManager.getInstance()
				.getScriptNames();
		scriptCB.removeAll();
		targetCreateInCB.removeAll();
		// The ToDir lookup further down picks indexes 0 to 3, so it depends on the order of this
		// list.
		targetCreateInCB.setItems(TARGET_CREATED_IN_LIST);
		
		// With no rule, the entries are cleared, only Final Target is offered, and the first
		// script is selected; the method returns before Initialized is set.
		if (input == null) {
			targetExtFE.setValue("", true);
			depExts.setValue("", true);
			targetBasedOnCB.removeAll();
			targetBasedOnCB.add(new String("Final Target"));
			targetBasedOnCB.select(0);
			targetCreateInCB.select(0);
			for (int i = 0; i < scriptNames.length; i++) {
				scriptCB.add(scriptNames[i]);
			}
			scriptCB.select(0);
			return;
		}

		if (ruleWrapper != null) {
			if (ruleWrapper.getTargetExt() != null) {
				targetExtFE.setValue(ruleWrapper.getTargetExt(), true);
				BuildTasksWrapper btw = (BuildTasksWrapper) ruleWrapper
						.getParent();
				BuildTypeWrapper btype = (BuildTypeWrapper) btw.getParent();
				try {
					// The box is checked only when the build type's final target extension equals
					// this rule's target extension; any exception from the lookup leaves it
					// unchecked.
					if ((btype.getFinalTargetExt(false) != null)
							&& (btype.getFinalTargetExt(false)
									.equals(ruleWrapper.getTargetExt()))) {
						finalTargetCB.setSelection(true);
					}
				} catch (Exception e) {
				}

			}
			String exts = ruleWrapper.getSourceExts();
			if (exts != null) {
				// Runs of whitespace become one space, and each space then becomes a newline, one
				// extension per line; for example "c  h\tcpp" becomes "c\nh\ncpp".
				Pattern pattern = Pattern.compile("\\s+");
				Matcher matcher = pattern.matcher(exts);
				exts = matcher.replaceAll(" ");
				exts = exts.replace(' ', '\n');
				depExts.setValue(exts, true);
			}

			// The newline-separated exts built above is what updateTargetBasedOn splits.
			NameFrom = ruleWrapper.getNameFrom();
			if (NameFrom != null)
				updateTargetBasedOn(NameFrom, exts);

			else
				targetBasedOnCB.select(0);

			// k stays 0 unless the compiler name equals a script name plus ".sc"; for example
			// "gcc.sc" selects the script "gcc". If several names match, the last one wins.
			int k = 0;
			for (int i = 0; i < scriptNames.length; i++) {
				if ((ruleWrapper.getCompilerName() != null)
						&& (ruleWrapper.getCompilerName().equals(scriptNames[i] + ".sc"))) {
					k = i;
				}
				scriptCB.add(scriptNames[i]);
			}
			scriptCB.select(k);
		} 
		else {
			// No rule given, so just default the Build Method list
			targetBasedOnCB.removeAll();
			targetBasedOnCB.add(new String("Final Target"));
			targetBasedOnCB.select(0);

			for (int i = 0; i < scriptNames.length; i++) {
				scriptCB.add(scriptNames[i]);
			}
			scriptCB.select(0);
		}
		
		// ToDir is matched by exact string; an unrecognised value leaves the combo's current
		// selection as it is.
		if(ruleWrapper.getToDir() != null){
			if(ruleWrapper.getToDir().equals("Final Target")) {
				targetCreateInCB.select(0);
			}
			else if(ruleWrapper.getToDir().equals("Intermediate")) {
				targetCreateInCB.select(1);
			}
			else if(ruleWrapper.getToDir().equals("Dependency")) {
				targetCreateInCB.select(2);
			}
			else if(ruleWrapper.getToDir().equals("Intermediate + Dependency")) {
				targetCreateInCB.select(3);
				
			}
		}
		else 
			targetCreateInCB.select(0);
		
		// Confirm that the Rule has been named.
		try {
			// An empty rule name marks the editor as needing a save; an EditCheckException from
			// the name check is reported on the extensions entry.
			if (ruleWrapper.getName(true).equals(""))
				fireSaveNeeded();
		} catch (EditCheckException ece) {
			addError(depExts, ece.getMessage());
		}
		Initialized = true;
	}

	/**
	 * Rebuilds the based-on list as Final Target followed by each trimmed extension, and selects
	 * the one equal to nameFrom, otherwise Final Target.
	 */
	protected void updateTargetBasedOn(String nameFrom, String exts) {
		targetBasedOnCB.removeAll();
		targetBasedOnCB.add(new String("Final Target"));

		if (exts == null) {
			targetBasedOnCB.select(0);
			return;
		}
		String[] extList;
		// Text from the entry is split on newlines; text already joined by commitDepExt is split
		// on spaces. An empty string still adds one empty item.
		if (exts.indexOf("\n") >= 0) {
			extList = exts.split("\n");
		} else {
			extList = exts.split(" ");
		}
		if (nameFrom == null) {
			nameFrom = "";
		}
		// The extensions start at index 1 because Final Target takes index 0; for example exts
		// "c\nh" with nameFrom "h" gives Final Target, c, h and k = 2.
		int k = 0;
		for (int i = 0; i < extList.length; i++) {
			targetBasedOnCB.add(extList[i].trim());
			if (extList[i].trim().equals(nameFrom.trim())) {
				k = i+1;
			}
		}
		if (k <= extList.length) {
			targetBasedOnCB.select(k);
		} else {
			targetBasedOnCB.select(0);
		}
	}

	/**
	 * Runs every field commit, including the makefile, which no listener commits, before the
	 * superclass commit.
	 */
	public void commit(boolean onSave) {
		commitTargetExt();
		commitDepExt();
		commitCompilerName();
		commitMakefileName();
		commitTargetBasedOn();
		commitTargetCreateIn();
		super.commit(onSave);
	}

	/**
	 * On success the entry is marked valid and its error is removed; on failure the message is
	 * shown on the entry and recorded.
	 */
	private void commitTargetExt() {
		try {
			ruleWrapper.setTargetExt(targetExtFE.getValue());
			targetExtFE.setValid();
			removeError(targetExtFE);
		} catch (EditCheckException ece) {
			targetExtFE.setInvalid(ece.getMessage());
			addError(targetExtFE, ece.getMessage());
		}
	}

	private void commitDepExt() {
		// Read before any edits, so a rule with no underlying Rule chooses the Final Target branch
		// below.
		Rule rule = ruleWrapper.getRule();
		try {
			String exts = depExts.getValue();
			// Line breaks, CRLF included, become single spaces, so the rule always stores a
			// single line.
			exts = exts.replaceAll("\r?\n", " ");
			// A lone carriage return becomes a space too; for example "c\r\nh\rcpp" becomes "c h
			// cpp".
			exts = exts.replaceAll("\r", " ");
			// The joined text is written back into the entry, and that stored value is then read
			// back for the rule and the change event.
			depExts.setValue(exts,true,true);
			
			ruleWrapper.setSourceExts(depExts.getValue());
			((DataParent) (((DataParent) ruleWrapper.getParent())
					.getParent()))
					.fireModelObjectChanged(ruleWrapper, 0,
							"SourceExts", "", depExts.getValue());
			depExts.setValid();
			removeError(depExts);
			
			// After the list is rebuilt from the space-joined text, the previous based-on choice
			// is reselected where it still exists.
			if (rule == null) {
				updateTargetBasedOn("Final Target", depExts.getValue());
			}

			else
				updateTargetBasedOn(NameFrom, depExts.getValue());
		} catch (EditCheckException ece) {
			depExts.setInvalid(ece.getMessage());
			addError(depExts, ece.getMessage());
		}

	}
	
	/**
	 * Errors from this and the remaining commit methods are all reported on the extensions entry.
	 */
	private void commitCompilerName() {
		try {
			ruleWrapper.setCompilerName(scriptCB.getSelectionString());
		} catch (EditCheckException ece) { 
			depExts.setInvalid(ece.getMessage());
			addError(depExts, ece.getMessage());
		}
	}

	/**
	 * The makefile is set to the build type's operating system, but only when the parent is a
	 * BuildTasksWrapper whose parent is a BuildTypeWrapper; otherwise nothing is written.
	 */
	private void commitMakefileName() {
		try {
			if (ruleWrapper.getParent() != null)
			{
				if (ruleWrapper.getParent() instanceof BuildTasksWrapper)
				{
					BuildTasksWrapper buildtask = (BuildTasksWrapper) ruleWrapper.getParent();
					if (buildtask.getParent() != null)
					{
						if (buildtask.getParent() instanceof BuildTypeWrapper)
						{
							BuildTypeWrapper bt = (BuildTypeWrapper) buildtask.getParent();
							ruleWrapper.setMakefile(bt.getOperatingSystem(false));
						}
					}
				}				
			}
		}
		catch (EditCheckException ece) { 
			depExts.setInvalid(ece.getMessage());
			addError(depExts, ece.getMessage());
		}
	}

	/**
	 * The selected text is stored on the rule and cached in NameFrom, so later edits to the
	 * extensions keep this choice.
	 */
	private void commitTargetBasedOn() {
		try{
			int pos = targetBasedOnCB.getSelectionIndex();
			targetBasedOnCB.select(pos);
			targetBasedOnCB.getSelection();
			ruleWrapper.setNameFrom(targetBasedOnCB.getSelectionString());
			NameFrom = targetBasedOnCB.getSelectionString();
		} catch (EditCheckException ece) {
			depExts.setInvalid(ece.getMessage());
			addError(depExts, ece.getMessage());
		}	
	}
	
	private void commitTargetCreateIn(){
		try{
			ruleWrapper.setToDir(targetCreateInCB.getSelectionString());
		} catch (EditCheckException ece) {
			depExts.setInvalid(ece.getMessage());
			addError(depExts, ece.getMessage());
		
		}
	}

}
