/*
 * Runs the project and dependency directory wizards in real dialogs that do not block. The test
 * types into the first text field of the shown page and presses dialog buttons by firing Selection
 * events. It then checks the result through the MeisterDataManager, the OM client and the project
 * tree. Each test loads a KB in a temporary folder with project Sample, which has one dependency
 * directory INCLUDES whose paths are "*." and "%src". A single proxy acts as workbench, window and
 * page, and records the input of every editor opened. Project names typed in lower case are
 * checked in upper case.
 */
package com.elvilix.meister.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.core.SessionManager;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;
import com.elvilix.meister.ui.UiTestKB;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project and dependency directory wizards on the project tree, run in their dialogs: what
 * they finish with is in the KB folder and in the tree.
 */
class ProjectWizardsTest {

	@TempDir
	Path kb;

	/**
	 * JUnit makes one instance per test method, so each test gets its own shell as the parent of
	 * its dialogs; dispose() frees it afterwards.
	 */
	private final Shell shell = new Shell();
	/** The input of each editor the wizards open. */
	private final List<Object> opened = new ArrayList<Object>();

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	/** A workbench that only records the editors opened in its window. */
	private IWorkbench workbench() {
		Class<?>[] types = { IWorkbench.class, IWorkbenchWindow.class, IWorkbenchPage.class };
		return (IWorkbench) Proxy.newProxyInstance(getClass().getClassLoader(), types, (proxy, method, args) -> {
			if (method.getName().equals("openEditor"))
				opened.add(args[0]);
			// Every getActive... call returns the proxy itself, so
			// getActiveWorkbenchWindow().getActivePage() ends at the same object; every other call
			// returns null.
			return method.getName().startsWith("getActive") ? proxy : null;
		});
	}

	private MeisterDataManager load() {
		UiTestKB.use(kb);
		// Project Sample with dependency directory INCLUDES holding "*." and "%src", as the
		// assertions below expect, then the project tree loaded from it.
		UiTestKB.project("Sample", "INCLUDES", "*.", "%src");
		return UiTestKB.loadProjects();
	}

	/** Opens the wizard's dialog as File > New and the explorer's actions do. */
	private WizardDialog open(IWizard wizard) {
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// Not blocking makes open() return at once, so the test can drive the open dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Types into the first text of the page shown. */
	private static void type(WizardDialog dialog, String text) {
		// setText sends a Modify event, so the page validates as if the user had typed.
		UiTestKB.find((Composite) dialog.getCurrentPage().getControl(), Text.class).get(0).setText(text);
	}

	private static void press(WizardDialog dialog, String label) {
		// The Selection event runs the dialog's Next or Finish handling, as a click would.
		UiTestKB.button(dialog.getShell(), label).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void newProjectIsSavedWithItsFirstDependencyDirectoryAndOpened() {
		MeisterDataManager mdm = load();
		NewProjectWizard wizard = new NewProjectWizard();
		wizard.init(workbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = open(wizard);
		// The first page takes the project name; the second takes the name of its first dependency
		// directory.
		type(dialog, "web app");
		press(dialog, "Next");
		type(dialog, "Headers");
		press(dialog, "Finish");

		assertArrayEquals(new String[] { "." }, mdm.getSearchPath(false, "WEB APP", "HEADERS").getPaths());
		ProjectWrapper project = (ProjectWrapper) mdm.getProjectRoot(false).getChildNamed("WEB APP");
		// The editor opened on Finish is the project's first child, its new dependency directory,
		// as the same object.
		assertSame(project.getChildren()[0], opened.get(0));
	}

	@Test
	void projectIsRenamedAndDuplicatedWithItsDependencyDirectories() {
		MeisterDataManager mdm = load();
		MeisterDataParent root = mdm.getProjectRoot(false);
		ProjectWrapper sample = (ProjectWrapper) root.getChildren()[0];
		// Edit on a project opens the wizard in mode 3, Duplicate in mode 2.
		for (String name : new String[] { "demo", "final" }) {
			// Both renames go through the same wrapper, so the second starts from the first: DEMO
			// is gone and only FINAL remains.
			WizardDialog dialog = open(new NewProjectWizard(sample, NewProjectWizard.RENAME));
			type(dialog, name);
			press(dialog, "Finish");
		}
		// The duplicate copies the dependency directories of the project as it is now, after the
		// renames.
		WizardDialog dialog = open(new NewProjectWizard(sample, NewProjectWizard.DUPLICATE));
		type(dialog, "copy");
		press(dialog, "Finish");

		assertArrayEquals(new String[] { "COPY", "FINAL" }, SessionManager.getSession().getOmClient().getProjectNames());
		assertArrayEquals(new String[] { "*.", "%src" }, mdm.getSearchPath(false, "FINAL", "INCLUDES").getPaths());
		assertArrayEquals(new String[] { "*.", "%src" }, mdm.getSearchPath(false, "COPY", "INCLUDES").getPaths());
		assertEquals("FINAL", sample.getName());
		// The copy has exactly one child, its copy of INCLUDES.
		assertEquals(1, ((ProjectWrapper) root.getChildNamed("COPY")).getChildren().length);
	}

	@Test
	void newDependencyDirectoryWizardTakesTheSelectedProjectAndAValidName() {
		MeisterDataManager mdm = load();
		ProjectWrapper sample = (ProjectWrapper) mdm.getProjectRoot(false).getChildren()[0];
		NewDependencyDirectoryWizard wizard = new NewDependencyDirectoryWizard();
		wizard.init(workbench(), new StructuredSelection(sample));
		WizardDialog dialog = open(wizard);
		DependencyDirectoryWizardPage page = (DependencyDirectoryWizardPage) dialog.getCurrentPage();
		// The page takes its project from the selection given to init.
		assertSame(sample, page.getProjectWrapper());
		type(dialog, "Lib|s");
		// A name containing "|" keeps Finish disabled; without it, Finish is enabled.
		assertFalse(UiTestKB.button(dialog.getShell(), "Finish").isEnabled());
		type(dialog, "Libs");
		assertTrue(UiTestKB.button(dialog.getShell(), "Finish").isEnabled());

		// Its finish needs the running workbench; for a duplicate (type 2) it then does this.
		SearchPathWrapper copy = sample.duplicateSearchPathWrapper((SearchPathWrapper) sample.getChildren()[0]);
		copy.setName(page.getDependencyDirectoryName());
		copy.setNewObject(true);
		// Save type 0, together with the object being marked new, adds the copy under the typed
		// name and leaves INCLUDES in place, as the two lookups below show.
		copy.setSaveType(0);
		copy.commit();
		copy.doSave();
		assertArrayEquals(new String[] { "*.", "%src" }, mdm.getSearchPath(false, "Sample", "LIBS").getPaths());
		assertArrayEquals(new String[] { "*.", "%src" }, mdm.getSearchPath(false, "Sample", "INCLUDES").getPaths());
	}
}
