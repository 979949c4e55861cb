/*
 * Saves a one-rule GCC build service for Linux to a temporary KB and loads it into a build-type
 * wrapper as the explorer would. It then shows the rule through a RulesPart registered as the
 * details page of a master/details form. Selecting the rule fills the details part; the test finds
 * the text holding ".o" and types ".obj". The wrapper is saved only after the widgets are
 * disposed, so the typed value has to reach the rule model while the text is edited.
 */
package com.elvilix.meister.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvilix.core.DataManager;
import com.elvilix.core.SessionManager;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.generated.BuildTask;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.RuleWrapper;

import java.nio.file.Path;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rule details of the Build Service editor: a Results Extension typed for the selected rule is
 * saved to the KB with the build service.
 */
class RulesPartTest {

	@TempDir
	Path kb;

	@Test
	void typedResultsExtensionIsSavedWithTheBuildService() {
		// Sets the KB folder before the data manager is created. The property stays set after the
		// test.
		System.setProperty("elvilix.kb.dir", kb.toString());
		new MeisterDataManager(SessionManager.getSession());
		DataManager dm = SessionManager.getSession().getDataManager();
		dm.saveBuildType("", "", buildType());
		// As the Build Type Explorer builds the node and a double click loads it.
		MeisterDataParent os = new MeisterDataParent(new MeisterDataParent(null, "Build Services"), "Linux");
		BuildTypeWrapper btw = new BuildTypeWrapper(os, "GCC");
		os.addChild(btw, false);
		btw.retrieveKBSObject();
		// The loaded wrapper's first child holds a Rules node, whose first child is the single
		// rule built by buildType.
		DataParent rules = (DataParent) ((DataParent) btw.getChildren()[0]).getChildNamed("Rules");
		RuleWrapper rule = (RuleWrapper) rules.getChildren()[0];

		Shell shell = new Shell();
		OMFormToolkit toolkit = new OMFormToolkit(shell.getDisplay());
		try {
			// Joined as BuildTypeMasterPart joins its details.
			ManagedForm form = new ManagedForm(toolkit, toolkit.createScrolledForm(shell));
			SectionPart master = new SectionPart(form.getForm().getBody(), toolkit, Section.TITLE_BAR);
			form.addPart(master);
			DetailsPart details = new DetailsPart(form, form.getForm().getBody(), SWT.NONE);
			form.addPart(details);
			RulesPart rulesPart = new RulesPart(1);
			// Registering the part for RuleWrapper makes DetailsPart show it when a RuleWrapper is
			// selected. It is also added to the form as a part of its own.
			details.registerPage(RuleWrapper.class, rulesPart);
			form.addPart(rulesPart);
			// ManagedForm passes the selection to each part that listens for part selections,
			// including DetailsPart, with master as the source.
			form.fireSelectionChanged(master, new StructuredSelection(rule));

			// If no text shows ".o", find returns null and this line fails the test.
			find(shell, ".o").setText(".obj");
		} finally {
			shell.dispose();
			toolkit.dispose();
		}
		btw.doSave();

		assertEquals(".obj", dm.getBuildType("Linux", "GCC").getRules()[0].getTargetExt());
	}

	/**
	 * One Compile task with one option group, and one rule turning ".c" into ".o" under Compile;
	 * the final target extension is ".so".
	 */
	private static BuildType buildType() {
		BuildTask task = new BuildTask();
		task.Name = "Compile";
		OptionGroup options = new OptionGroup();
		options.GroupName = "Build Task Options";
		options.Type = 1;
		task.OptionGroups = new OptionGroup[] { options };
		Rule rule = new Rule();
		rule.ParentBuildTask = "Compile";
		rule.TargetExt = ".o";
		rule.SourceExts = ".c";
		rule.CompilerName = "gcc.sc";
		BuildType bt = new BuildType();
		bt.Name = "GCC";
		bt.Version = "6.3";
		bt.OperatingSystem = "Linux";
		bt.FinalTargetExt = ".so";
		bt.BuildTasks = new BuildTask[] { task };
		bt.Rules = new Rule[] { rule };
		return bt;
	}

	/** The text showing the given value. */
	private static Text find(Composite parent, String value) {
		// Searches depth-first in child order and returns the first Text whose content equals
		// value exactly, or null if none does.
		for (Control c : parent.getChildren()) {
			if (c instanceof Text && ((Text) c).getText().equals(value)) {
				return (Text) c;
			}
			if (c instanceof Composite) {
				Text found = find((Composite) c, value);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
