/*
 * Drives the build method parts of the UI on a throwaway KB. Before each test the KB gets the
 * scripts gcc.sc and ld.sc and two Perl modules, and an anonymous MeisterDataManager puts a tree
 * with one BuildMethodWrapper per script into its bmroot field. Actions, the editor and the wizard
 * are started by hand with proxy workbench objects from fake. Every editor they open goes through
 * open, sits on the test's shell and is recorded in editors, which is how tests reach it. Widgets
 * are found by type through UiTestKB.find.
 */
package com.elvilix.meister.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.elvilix.core.DataManager;
import com.elvilix.core.SessionManager;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.models.DataParent;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildMethodWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.ui.actions.DuplicateBuildMethodAction;
import com.elvilix.meister.ui.actions.EditBuildMethodAction;
import com.elvilix.meister.ui.editors.BuildMethodEditor;
import com.elvilix.meister.ui.editors.PerlDocPage;
import com.elvilix.meister.ui.views.BuildMethodExplorer;
import com.elvilix.meister.ui.wizards.BuildMethodWizardPage;
import com.elvilix.meister.ui.wizards.NewBuildMethodWizard;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The build method jobs behind the licence check, on the tree the loader builds: the explorer's
 * tree, edit and save in the Build Method Editor, the Perl Doc page, the New Build Method wizard,
 * Duplicate and Delete; then the name checks and the write right they rest on. The editors open on
 * a window of this test (the workbench itself cannot run here).
 */
class BuildMethodJobsTest {

	/**
	 * A fresh KB folder for each test.
	 */
	@TempDir
	Path kb;

	private DataManager dm;
	private MeisterDataParent root;
	private Shell shell;
	/**
	 * Editors opened in the current test, in opening order. JUnit makes a new test instance per
	 * test, so the list starts empty each time.
	 */
	private final List<BuildMethodEditor> editors = new ArrayList<>();

	@BeforeAll
	static void workbenchPreferences() {
		UiTestKB.workbenchPreferences();
	}

	@BeforeEach
	void kbWithTwoMethodsAndPerlModules() throws Exception {
		// The KB is switched to this test's folder first, so the scripts below are written into
		// it.
		UiTestKB.use(kb);
		dm = SessionManager.getSession().getDataManager();
		dm.setScript("ld.sc", "ld -shared\n");
		dm.setScript("gcc.sc", "gcc -c $(SOURCE)\n");
		Files.createDirectories(kb.resolve("perl"));
		// Elvilix.pm carries a POD NAME section whose text the Perl Doc test looks for; Base.pm
		// has no documentation.
		Files.writeString(kb.resolve("perl/Elvilix.pm"), "package Elvilix;\n\n=head1 NAME\n\nElvilix - build helpers\n\n=cut\n\n1;\n");
		Files.writeString(kb.resolve("perl/Base.pm"), "package Base;\n1;\n");
		// The tree as modelBuildMethodData builds it from getScripts.
		new MeisterDataManager(SessionManager.getSession()) {
			{
				// The test's root and the manager's bmroot field get the same tree, so assertions
				// can compare what the UI shows with it by identity. getScripts(true) gives the
				// names without .sc, e.g. gcc and ld, as the assertions below show.
				bmroot = root = new MeisterDataParent(null, "root");
				for (String name : dm.getScripts(true))
					root.addChild(new BuildMethodWrapper(root, name));
			}
		};
		// A new shell per test, disposed after it.
		shell = new Shell();
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	@Test
	void explorerShowsTheKbsBuildMethods() {
		// The subclass adds a load method that calls getRootDataParent(false, null) on the
		// explorer.
		var explorer = new BuildMethodExplorer() {
			DataParent load() {
				return getRootDataParent(false, null);
			}
		};
		DataParent shown = explorer.load();

		// The explorer shows the manager's tree itself, not a rebuilt one.
		assertSame(root, shown);
		AdapterFactory labels = new AdapterFactory();
		// Labels come through the IWorkbenchAdapter that AdapterFactory hands out, as the
		// explorer's viewer would show them.
		assertEquals(List.of("gcc", "ld"), Arrays.stream(shown.getChildren())
				.map(o -> ((IWorkbenchAdapter) labels.getAdapter(o, IWorkbenchAdapter.class)).getLabel(o)).toList());
	}

	@Test
	void editedBuildMethodIsSavedUnderItsNewName() {
		BuildMethodWrapper gcc = method("gcc");
		EditBuildMethodAction edit = new EditBuildMethodAction();
		edit.init(fake(IWorkbenchWindow.class));
		edit.setInput(gcc);
		edit.run();
		BuildMethodEditor editor = editors.get(0);
		Text name = find(shell, Text.class);
		assertEquals("gcc", name.getText());
		// The form of the selected page starts with an empty heading.
		assertEquals("", ((IFormPage) editor.getSelectedPage()).getManagedForm().getForm().getText());

		name.setText("gcc12");
		assertTrue(editor.isDirty());
		editor.doSave(null);

		assertFalse(editor.isDirty());
		assertEquals("gcc12", editor.getPartName());
		assertEquals("gcc -c $(SOURCE)\n", dm.getScript("gcc12.sc"));
		// Only gcc12 and ld remain, so the rename moved the script rather than copying it, and the
		// tree keeps the same wrapper under its new name.
		assertArrayEquals(new String[] { "gcc12", "ld" }, dm.getScripts(true));
		assertSame(gcc, root.getChildNamed("gcc12"));

		// Renamed and saved again in the same editor: the text goes along.
		name.setText("gcc13");
		editor.doSave(null);
		assertEquals("gcc -c $(SOURCE)\n", dm.getScript("gcc13.sc"));
		assertArrayEquals(new String[] { "gcc13", "ld" }, dm.getScripts(true));
	}

	@Test
	void storedScriptIsLoadedWhenTheTextIsAnEmptyStringOfItsOwn() {
		BuildMethodWrapper gcc = method("gcc");
		// new String() equals "" but is not the same object. Whatever way the editor compares the
		// text, the save must still carry the script from the KB.
		gcc.setText(new String());
		BuildMethodEditor editor = open(gcc);
		find(shell, Text.class).setText("gcc12");
		editor.doSave(null);

		assertEquals("gcc -c $(SOURCE)\n", dm.getScript("gcc12.sc"));
	}

	@Test
	void perlDocPageListsTheKbsModulesAndShowsTheirDoc() throws Exception {
		BuildMethodEditor editor = open(method("gcc"));
		editor.setActivePage(PerlDocPage.ID);
		Combo modules = find(shell, Combo.class);

		// Module names come without .pm and in alphabetical order, although Elvilix.pm was written
		// first.
		assertArrayEquals(new String[] { "Base", "Elvilix" }, modules.getItems());
		assertEquals("Elvilix", modules.getText());
		// The rest needs a working perldoc; without one the test is skipped, not failed.
		assumeTrue(new ProcessBuilder("perldoc", "-V").start().waitFor() == 0, "perldoc does not run on this machine");
		// perldoc run by root reads as nobody, who must reach the KB folder.
		Files.setPosixFilePermissions(kb, PosixFilePermissions.fromString("rwxr-xr-x"));
		// The first button beside the combo runs perldoc on the selected module.
		find(modules.getParent(), Button.class).notifyListeners(SWT.Selection, new Event());
		// The doc text is the first child of the second child of the combo's grandparent, so this
		// line depends on the page's layout.
		Text doc = (Text) ((Composite) modules.getParent().getParent().getChildren()[1]).getChildren()[0];
		assertTrue(doc.getText().contains("Elvilix - build helpers"), doc.getText());
	}

	/** The New Build Method wizard with its page built and the name typed in. */
	private NewBuildMethodWizard newWizard(String name) {
		NewBuildMethodWizard wizard = new NewBuildMethodWizard();
		wizard.init(fake(IWorkbench.class), StructuredSelection.EMPTY);
		wizard.addPages();
		Composite page = new Composite(shell, 0);
		// The page's controls go on a composite of the test's shell, so find can reach the name
		// field.
		wizard.getPages()[0].createControl(page);
		find(page, Text.class).setText(name);
		return wizard;
	}

	@Test
	void newBuildMethodIsStoredOnItsFirstSave() {
		NewBuildMethodWizard wizard = newWizard("javac");
		// Finish opens the editor through the fake openEditor, so the editor is editors.get(0).
		assertTrue(wizard.performFinish());
		BuildMethodWrapper javac = (BuildMethodWrapper) root.getChildNamed("javac");
		assertTrue(javac.isNewObject());
		assertTrue(editors.get(0).isDirty());
		// Nothing is in the KB before the first save.
		assertNull(dm.getScript("javac.sc"));

		editors.get(0).doSave(null);

		assertEquals("", dm.getScript("javac.sc"));
		assertFalse(javac.isNewObject());
	}

	@Test
	void newBuildMethodWizardSaysWhyWhenTheMethodsCannotBeRead() {
		// Only constructed, not kept. Its getBuildMethodRoot throws a DataException whose message
		// the error dialog must show.
		new MeisterDataManager(SessionManager.getSession()) {
			public MeisterDataParent getBuildMethodRoot(boolean forceReload) {
				throw new DataException("KB server unreachable");
			}
		};
		NewBuildMethodWizard wizard = newWizard("javac");
		List<String> shown = new ArrayList<>();
		// Queued before Finish, this runs only once the display's event loop turns, e.g. inside
		// the modal error dialog. It reads that dialog's labels and closes it, so performFinish
		// can return.
		shell.getDisplay().asyncExec(() -> {
			for (Shell s : shell.getDisplay().getShells()) {
				if ("Error".equals(s.getText())) {
					UiTestKB.find(s, Label.class).forEach(l -> shown.add(l.getText()));
					s.close();
				}
			}
		});

		assertFalse(wizard.performFinish());
		assertTrue(shown.stream().anyMatch(t -> t.contains("KB server unreachable")), shown.toString());
		// After the failure no editor was opened.
		assertTrue(editors.isEmpty());
	}

	@Test
	void duplicateIsStoredUnderTheNameItIsGiven() {
		DuplicateBuildMethodAction duplicate = new DuplicateBuildMethodAction();
		duplicate.init(fake(IWorkbenchWindow.class));
		duplicate.setInput(method("gcc"));
		// The action opens its editor through the fake window, so the duplicate's editor is
		// editors.get(0).
		duplicate.run();
		Text name = find(shell, Text.class);
		// The duplicate's name field starts empty, so the user must give a name.
		assertEquals("", name.getText());
		name.setText("gcc-debug");
		editors.get(0).doSave(null);

		assertEquals("gcc -c $(SOURCE)\n", dm.getScript("gcc-debug.sc"));
		assertEquals("gcc -c $(SOURCE)\n", dm.getScript("gcc.sc"));
		// The editor's input is the node that now stands in the tree under the new name.
		assertSame(editors.get(0).getEditorInput(), root.getChildNamed("gcc-debug"));
	}

	@Test
	void deletedBuildMethodIsGoneAndItsEditorEndsItsEdit() {
		BuildMethodWrapper ld = method("ld");
		BuildMethodEditor editor = open(ld);
		find(shell, Text.class).setText("ld2");
		List<Integer> events = new ArrayList<>();
		// Records the change type of every model event the wrapper sends from here on.
		ld.addModelChangedListener(e -> events.add(e.getChangeType()));
		// DeleteBuildMethodAction after its confirmation: the workbench closes (disposes) the
		// editor, then the delete.
		editor.dispose();
		MeisterDataManager.getInstance().deleteBuildMethodWrapper(ld);

		// -2 must be among the recorded types, and the unsaved rename to ld2 is dropped, so the
		// wrapper keeps its name.
		assertTrue(events.contains(-2), events.toString());
		assertEquals("ld", ld.getName());
		assertNull(dm.getScript("ld.sc"));
		assertNull(root.getChildNamed("ld"));
		assertArrayEquals(new String[] { "gcc" }, dm.getScripts(true));
	}

	@Test
	void nameChecksOfTheNewBuildMethodPage() {
		BuildMethodWizardPage page = new BuildMethodWizardPage("page");
		page.createControl(shell);
		Text name = find(shell, Text.class);
		// A blank name, one with a bar and one with quotes must each leave the page incomplete,
		// with an error shown.
		for (String bad : new String[] { " ", "gcc|ld", "\"gcc\"" }) {
			name.setText(bad);
			assertFalse(page.isPageComplete(), bad);
			assertNotNull(page.getErrorMessage(), bad);
		}
		// A space and a dot inside the name are accepted.
		name.setText("gcc 12.sc");
		assertTrue(page.isPageComplete());
		assertNull(page.getErrorMessage());
	}

	@Test
	void theAdminMayAddAndWriteBuildMethods() {
		NewBuildMethodWizard wizard = new NewBuildMethodWizard();
		// No init here: addPages alone is enough to build the page.
		wizard.addPages();
		assertTrue(wizard.getPages()[0] instanceof BuildMethodWizardPage);
		assertEquals("Build Method", ((WizardPage) wizard.getPages()[0]).getTitle());

		BuildMethodEditor editor = open(method("gcc"));
		assertEquals("gcc", editor.getPartName());
		// The name field is enabled, so the method can be written.
		assertTrue(find(shell, Text.class).isEnabled());
	}

	private BuildMethodWrapper method(String name) {
		return (BuildMethodWrapper) root.getChildNamed(name);
	}

	/** Opens the Build Method Editor on the input as the workbench does, on the test's shell. */
	private BuildMethodEditor open(BuildMethodWrapper input) {
		BuildMethodEditor editor = new BuildMethodEditor();
		try {
			// init declares checked exceptions; any of them is turned into an AssertionError, so
			// callers need no throws clause.
			editor.init(fake(IEditorSite.class), input);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		editor.createPartControl(new Composite(shell, SWT.NONE));
		editors.add(editor);
		return editor;
	}

	/**
	 * The workbench pieces the editor, actions and wizard reach: getShell answers the test's
	 * shell, openEditor opens the Build Method Editor; the rest answers nothing (empty arrays,
	 * or more of these).
	 */
	private <T> T fake(Class<T> type) {
		// Each getter of an interface type answers a new proxy, so two calls give two distinct
		// objects; equals and hashCode go by identity to match.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "getShell":
				return shell;
			case "openEditor":
				// The first argument is cast to BuildMethodWrapper, so any other editor input
				// fails with a ClassCastException.
				return open((BuildMethodWrapper) a[0]);
			case "equals":
				return p == a[0];
			case "hashCode":
				return System.identityHashCode(p);
			}
			// getService(Class) answers a proxy of the type asked for, not of its declared return
			// type.
			Class<?> r = m.getName().equals("getService") ? (Class<?>) a[0] : m.getReturnType();
			// A key binding service is answered with a proxy of the nestable subinterface, which
			// is also an IKeyBindingService.
			if (r == IKeyBindingService.class)
				r = INestableKeyBindingService.class;
			if (r.isInterface())
				return fake(r);
			if (r.isArray())
				return Array.newInstance(r.getComponentType(), 0);
			// boolean gives false and int gives 0; every other class, and void, gives null.
			return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : null;
		}));
	}

	/**
	 * The first widget of the type, in UiTestKB.find's order.
	 */
	private static <T> T find(Composite parent, Class<T> type) {
		return UiTestKB.find(parent, type).get(0);
	}
}
