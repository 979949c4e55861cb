package com.elvilix.meister.ui.editors;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.core.SessionManager;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.generated.BuildTask;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildTasksWrapper;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.RuleWrapper;
import com.elvilix.meister.ui.UiTestKB;
import com.elvilix.meister.ui.dialogs.NewTaskDialog;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Build Service editor run on its pages: a new build service saves once a rule gives it its
 * final extension; the Add Build Task dialog and the options section of a build task.
 */
class BuildTypeEditorTest {

	@TempDir
	Path kb;

	@Test
	void newBuildServiceSavesOnceARuleSetsItsFinalExtension() throws Exception {
		UiTestKB.use(kb);
		// As the New Build Service wizard makes it under its OS node.
		MeisterDataManager mdm = UiTestKB.loadBuildServices();
		BuildType bt = new BuildType();
		bt.Name = "COBOL Load Module";
		bt.OperatingSystem = "z/OS";
		BuildTypeWrapper btw = mdm.wrapBuildType((MeisterDataParent) mdm.getBuildTypeRoot(false).getChildNamed("z/OS"), bt);
		btw.setNewObject(true);

		UiTestKB.workbenchPreferences();
		Shell shell = new Shell();
		final List<String> saveErrors = new ArrayList<>();
		// The pages are made as the workbench shows them, without activating a site of their own;
		// the Save Errors dialog is recorded.
		BuildTypeEditor editor = new BuildTypeEditor() {
			protected void pageChange(int index) {
				IFormPage page = (IFormPage) pages.get(index);
				page.createPartControl(getContainer());
				setControl(index, page.getPartControl());
			}

			protected void DisplaySaveErrors() {
				saveErrors.add(getPartName());
			}
		};
		try {
			editor.init(UiTestKB.site(IEditorSite.class, shell), btw);
			editor.createPartControl(shell);
			// Add Build Task, then Add Rule with the final target's extension, as the master part
			// and the rule dialog do.
			BuildTasksWrapper link = UiTestKB.addBuildTask(btw, "Link");
			Rule rule = new Rule();
			rule.setParentBuildTask("Link");
			RuleWrapper rw = new RuleWrapper(link, rule);
			rw.setSourceExts(".obj ");
			rw.setTargetExt(".load");
			rw.setCompilerName("iewl");
			rw.setNameFrom("Final Target");
			rw.setToDir("Final Target");
			btw.setFinalTargetExt(".load", false);
			btw.fireModelObjectChanged(rw, 0, "TargetExts", "", ".load");
			((DataParent) link.getChildNamed("Rules")).addChild(rw);

			editor.doSave(null);
		} finally {
			shell.dispose();
		}
		assertEquals(new ArrayList<>(), saveErrors);
		BuildType saved = SessionManager.getSession().getDataManager().getBuildType("z/OS", "COBOL Load Module");
		assertEquals(".load", saved.getFinalTargetExt());
		assertEquals(".load", saved.getRules("Link")[0].getTargetExt());
	}

	@Test
	void addBuildTaskDialogTakesTheCorrectedNameAndGivesIt() {
		BuildTasksWrapper task = new BuildTasksWrapper(new MeisterDataParent(null, "GCC"), new BuildTask(), null);
		Shell shell = new Shell();
		try {
			NewTaskDialog dialog = new NewTaskDialog(shell, task, "Build Task");
			dialog.setBlockOnOpen(false);
			dialog.open();
			Text name = UiTestKB.find(dialog.getShell(), Text.class).get(0);
			Button ok = UiTestKB.button(dialog.getShell(), "OK");
			// A name with an invalid character keeps the dialog open; the corrected name is taken.
			name.setText("Pack|age");
			press(ok);
			assertFalse(dialog.getShell() == null || ok.isEnabled());
			name.setText("Package");
			assertTrue(ok.isEnabled());
			press(ok);

			assertEquals(Window.OK, dialog.getReturnCode());
			assertEquals("Package", task.getName());
			assertEquals("Package", dialog.getName());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void newOptionOfABuildTaskWithoutItsOptionGroupDoesNothing() {
		BuildTask bt = new BuildTask();
		bt.OptionGroups = new OptionGroup[0];
		BuildTasksWrapper task = new BuildTasksWrapper(new MeisterDataParent(null, "GCC"), bt, null);
		Shell shell = new Shell();
		OMFormToolkit toolkit = new OMFormToolkit(shell.getDisplay());
		try {
			ManagedForm form = new ManagedForm(toolkit, toolkit.createScrolledForm(shell));
			OptionSection options = new OptionSection(form, toolkit, form.getForm().getBody());
			options.update(task);

			assertDoesNotThrow(() -> UiTestKB.button(shell, "New").notifyListeners(SWT.Selection, new Event()));
		} finally {
			shell.dispose();
			toolkit.dispose();
		}
	}

	/** Presses the button and runs what its press queued. */
	private static void press(Button button) {
		Display display = button.getDisplay();
		button.notifyListeners(SWT.Selection, new Event());
		while (display.readAndDispatch()) {
		}
	}
}
