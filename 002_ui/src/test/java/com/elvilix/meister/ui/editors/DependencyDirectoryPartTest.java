/*
 * Builds a temporary KB with two projects and opens the dependency-directory part on the Demo
 * project's search path inside a managed form. It drives the part's table through its buttons, the
 * directory-properties dialog and the reuse tree dialog, then saves and reads the stored path list
 * back from the data manager. The shared fields shell, toolkit and mdm are filled by open, or by
 * the test itself, and the helpers and the AfterEach disposal use them. Rows are matched by name
 * without their prefix characters, so "%src" is the row named src.
 */
package com.elvilix.meister.ui.editors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.core.SessionManager;
import com.elvilix.core.models.DataObject;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.generated.SearchPath;
import com.elvilix.meister.core.Activator;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathDirectoryWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;
import com.elvilix.meister.ui.UiTestKB;
import com.elvilix.meister.ui.dialogs.BrowseTreeDialog;
import com.elvilix.meister.ui.dialogs.DirPropertiesDialog;
import com.elvilix.meister.ui.dialogs.Messages;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The Dependency Directory editor's part on a dependency directory of the project tree: its table
 * of directories edited with the part's buttons and its name, saved to the KB folder.
 */
class DependencyDirectoryPartTest {

	@TempDir
	Path kb;

	private Shell shell;
	private OMFormToolkit toolkit;
	private MeisterDataManager mdm;

	/**
	 * Relies on each test having assigned shell and toolkit, either through open or directly as
	 * refusedSaveIsShownAndCancelsTheSave does.
	 */
	@AfterEach
	void dispose() {
		shell.dispose();
		toolkit.dispose();
	}

	/** The part on the project's first dependency directory, as the editor opens it. */
	private DependencyDirectoryPart open(String... paths) {
		UiTestKB.use(kb);
		UiTestKB.project("Demo", "INCLUDES", paths);
		UiTestKB.project("Other", "LIBS", "%/opt/src");
		mdm = UiTestKB.loadProjects();
		// The first child of Demo is its only dependency directory, INCLUDES. Other's LIBS,
		// holding "%/opt/src", is the source that the reuse steps pick from.
		SearchPathWrapper spw = (SearchPathWrapper) ((ProjectWrapper) mdm.getProjectRoot(false).getChildNamed("Demo")).getChildren()[0];
		// As EditDependencyDirectoryAction and the editor's init do.
		spw.initModel();
		spw.startEdit();
		shell = new Shell();
		toolkit = new OMFormToolkit(shell.getDisplay());
		ManagedForm form = new ManagedForm(toolkit, toolkit.createScrolledForm(shell));
		DependencyDirectoryPart part = new DependencyDirectoryPart(spw);
		// ManagedForm.addPart hands the part this form through initialize. The tests then use the
		// part's table, input and buttons directly.
		form.addPart(part);
		return part;
	}

	/** Selects the rows of the named directories and presses the button. */
	private static void press(DependencyDirectoryPart part, Button button, String... dirs) {
		// A raw List lets the Object rows go straight into StructuredSelection. Rows are collected
		// in table order, and every row whose name equals any of dirs is taken, so two rows both
		// named lib are both selected. With no dirs the selection is empty.
		List selected = new ArrayList();
		for (Object row : part.input.getChildren()) {
			for (String dir : dirs) {
				if (((DataObject) row).getName().equals(dir))
					selected.add(row);
			}
		}
		part.spTableViewer.setSelection(new StructuredSelection(selected));
		// Only the button's selection listeners run, and no display loop is pumped here.
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Fills in the dialog that New... or Edit... opens on the directories (a name with a restricted
	 * character is refused), ticks a flag and presses OK.
	 */
	private void dirDialog(DataParent dir, String name, String flag) {
		DirPropertiesDialog dialog = new DirPropertiesDialog(shell, new DataParent[] { dir });
		dialog.setBlockOnOpen(false);
		dialog.open();
		Text text = UiTestKB.find(dialog.getShell(), Text.class).get(0);
		// Appending % gives an invalid name, and OK must be disabled before the valid name is put
		// back.
		text.setText(name + "%");
		assertFalse(UiTestKB.button(dialog.getShell(), "OK").isEnabled());
		text.setText(name);
		// flag is a check-box label. In the save test, "Library Directory" adds ! and "TGT
		// Directory" gives #, as the saved "#!obj" and "#bin" show.
		UiTestKB.button(dialog.getShell(), flag).setSelection(true);
		close(dialog, UiTestKB.button(dialog.getShell(), "OK"));
	}

	/**
	 * Fires the button, then pumps the display until the dialog's shell is null, so it returns
	 * only once the dialog has closed.
	 */
	private void close(Dialog dialog, Button button) {
		button.notifyListeners(SWT.Selection, new Event());
		while (dialog.getShell() != null) {
			shell.getDisplay().readAndDispatch();
		}
	}

	/** Picks the element in the dialog that Reuse Dep... or Reuse Dir... opens, and presses OK. */
	private void reuse(DependencyDirectoryPart part, boolean dependencies, Object pick) {
		BrowseTreeDialog dialog = new BrowseTreeDialog(shell, mdm.getProjectRoot(false), part.input, null, dependencies, "Reuse");
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The same flag picks both the dialog's mode and which of its two viewers receives the
		// pick. The second argument true also reveals the picked element.
		dialog.getViewer(dependencies ? Messages.BrowseTreeDialog_REUSABLE_DEPENDENCIES : Messages.BrowseTreeDialog_REUSABLE_DEPENDENCY_DIRS)
				.setSelection(new StructuredSelection(pick), true);
		close(dialog, UiTestKB.button(dialog.getShell(), "OK"));
	}

	/**
	 * Reads the stored path strings of Demo's dependency directory with that name. getSearchPath
	 * gives null once no directory has that name, as the INCLUDES check after the rename shows.
	 */
	private String[] saved(String name) {
		return mdm.getSearchPath(false, "Demo", name).getPaths();
	}

	@Test
	void editedDirectoriesAndNameAreSaved() {
		// Start with "*.", "%src", "!lib", "#out". Up on out gives "*.", "%src", "#out", "!lib".
		// Deleting src and duplicating lib gives "*.", "#out", "!lib", "lib".
		DependencyDirectoryPart part = open("*.", "%src", "!lib", "#out");
		press(part, part.upBT, "out");
		press(part, part.delBT, "src");
		press(part, part.duplicateBT, "lib");
		// Renaming out to obj with the library flag gives "#!obj". The new directory bin with the
		// TGT flag is appended as "#bin", which produces the array checked below.
		dirDialog((DataParent) part.input.getChildNamed("out"), "obj", "Library Directory");
		SearchPathDirectoryWrapper added = new SearchPathDirectoryWrapper(part.input, "");
		dirDialog(added, "bin", "TGT Directory");
		part.input.addChild(added);
		// The typed name reaches the wrapper only through commit(true). It is stored uppercased as
		// HEADERS, and INCLUDES is gone afterwards.
		part.spDirNameFE.getText().setText("Headers");
		part.getManagedForm().commit(true);
		part.input.doSave();

		assertNull(mdm.getSearchPath(false, "Demo", "INCLUDES"));
		assertArrayEquals(new String[] { "*.", "#!obj", "!lib", "lib", "#bin" }, saved("HEADERS"));

		// Reuse of another project's dependency directory, and of one of its directories.
		SearchPathWrapper libs = (SearchPathWrapper) ((ProjectWrapper) mdm.getProjectRoot(false).getChildNamed("Other")).getChildren()[0];
		reuse(part, true, libs);
		reuse(part, false, libs.getChildren()[0]);
		// Both "!lib" and the duplicate "lib" are named lib, so both rows go. The reused directory
		// and its path stay at the end.
		press(part, part.delBT, "lib");
		part.input.doSave();
		assertArrayEquals(new String[] { "*.", "#!obj", "#bin", "REUSABLE SP: \"Other\" \"LIBS\"", "%/opt/src" }, saved("HEADERS"));
	}

	@Test
	void dependencyDirectoryWithoutEntriesOpensAndButtonsWithoutSelectionChangeNothing() {
		DependencyDirectoryPart part = open();
		// With no paths given, the table still shows one row, and the child count stays 1 through
		// the presses and the empty reuse.
		assertEquals(1, part.spTableViewer.getTable().getItemCount());
		// After a Remove the buttons stay enabled with nothing selected.
		press(part, part.duplicateBT);
		press(part, part.upBT);
		press(part, part.downBT);
		// OK in Reuse Dep... without a pick in the tree.
		BrowseTreeDialog dialog = new BrowseTreeDialog(shell, mdm.getProjectRoot(false), part.input, null, true, "Reuse");
		dialog.setBlockOnOpen(false);
		dialog.open();
		close(dialog, UiTestKB.button(dialog.getShell(), "OK"));
		assertEquals(1, part.input.getChildren().length);
	}

	@Test
	void refusedSaveIsShownAndCancelsTheSave() throws Exception {
		UiTestKB.use(kb);
		// The core plug-in started as the workbench starts it, for its log.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.ID : null);
		new Activator().start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
				(p, m, a) -> m.getName().equals("getBundle") ? bundle : null));
		UiTestKB.project("Demo", "INCLUDES", ".");
		mdm = UiTestKB.loadProjects();
		SearchPathWrapper spw = (SearchPathWrapper) ((ProjectWrapper) mdm.getProjectRoot(false).getChildNamed("Demo")).getChildren()[0];
		spw.initModel();
		// Meanwhile the KB got a dependency directory of that name from elsewhere.
		SearchPath libs = new SearchPath();
		libs.Name = "LIBS";
		// The LIBS directory is saved straight into the KB, so renaming the edited directory to
		// Libs collides with it once the name is uppercased.
		SessionManager.getSession().getDataManager().saveSp("", "Demo", libs, 0);
		UiTestKB.workbenchPreferences();
		shell = new Shell();
		toolkit = new OMFormToolkit(shell.getDisplay());
		final List<String> saveErrors = new ArrayList<String>();
		// pageChange only creates the page's control and places it in the container.
		// DisplaySaveErrors records the exception message instead of showing it.
		DependencyDirectoryEditor editor = new DependencyDirectoryEditor() {
			protected void pageChange(int index) {
				IFormPage page = (IFormPage) pages.get(index);
				page.createPartControl(getContainer());
				setControl(index, page.getPartControl());
			}

			protected void DisplaySaveErrors(String property, Exception e) {
				saveErrors.add(e.getMessage());
			}
		};
		editor.init(UiTestKB.site(IEditorSite.class, shell), spw);
		editor.createPartControl(shell);
		spw.setName("Libs");
		NullProgressMonitor monitor = new NullProgressMonitor();
		editor.doSave(monitor);
		assertEquals(List.of("Dependency Directory LIBS of Project Demo already exists."), saveErrors);
		// The refused save cancels the monitor and leaves the editor dirty, so the edit is still
		// pending.
		assertTrue(monitor.isCanceled());
		assertTrue(editor.isDirty());
	}

	@Test
	void upAndDownKeepTheSelectedRowsWithinTheTable() {
		// Up on the first two rows and Down on the last two change nothing, because a block
		// already at the table's edge stays put. Down on a and c in ., a, b, c, d then gives ., b,
		// a, d, c.
		DependencyDirectoryPart part = open(".", "a", "b", "c", "d");
		press(part, part.upBT, ".", "a");
		press(part, part.downBT, "c", "d");
		part.input.doSave();
		assertArrayEquals(new String[] { ".", "a", "b", "c", "d" }, saved("INCLUDES"));
		press(part, part.downBT, "a", "c");
		part.input.doSave();
		assertArrayEquals(new String[] { ".", "b", "a", "d", "c" }, saved("INCLUDES"));
	}
}
