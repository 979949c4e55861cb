/*
 * Each test points the KB at its own temporary folder, saves projects into it, and then builds an
 * expanded tree over freshly loaded projects with one filter. The tests read the items the tree
 * shows. The filters keep their choice through the session's data manager, so a project choice
 * made in the dialog or on the filter shows up there. One shell per test instance parents the tree
 * and the dialog and is disposed after each test.
 */
package com.elvilix.meister.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.core.SessionManager;
import com.elvilix.core.ui.OMContentProvider;
import com.elvilix.core.ui.controls.OMTreeViewer;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathDirectoryWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;
import com.elvilix.meister.ui.filters.DependencyDirectoryFilter;
import com.elvilix.meister.ui.filters.ProjectFilter;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tree of the Search Directories explorer over the project tree as it is loaded from the KB,
 * with the explorer's filter, and with the project filter of its toolbar.
 */
class SearchDirectoriesTreeTest {

	@TempDir
	Path kb;

	private final Shell shell = new Shell();

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	/** The explorer's tree, as it shows a loaded project root. */
	private OMTreeViewer tree(ViewerFilter filter) {
		OMTreeViewer tree = new OMTreeViewer(shell, SWT.NONE);
		tree.setContentProvider(new OMContentProvider());
		// The projects are loaded again on every call, so a tree built after a further save shows
		// that save.
		tree.setInput(UiTestKB.loadProjects().getProjectRoot(false));
		tree.addFilter(filter);
		// Expanding everything makes the viewer create child items, so getItems on a project item
		// returns its dependency directories.
		tree.expandAll();
		return tree;
	}

	@Test
	void projectsShowTheirDependencyDirectoriesAfterEachLoad() {
		UiTestKB.use(kb);
		// Of the two paths, the test expects the first to be wrapped as the project directory and
		// the second as the source directory.
		UiTestKB.project("Sample", "INCLUDES", "*.", "%src");
		TreeItem[] projects = tree(new DependencyDirectoryFilter()).getTree().getItems();
		assertEquals(1, projects.length);
		assertEquals(1, projects[0].getItemCount());
		SearchPathWrapper spw = (SearchPathWrapper) projects[0].getItems()[0].getData();
		assertEquals("INCLUDES", spw.getName());
		// These are model children of the dependency directory, in the order the paths were saved,
		// not tree items.
		SearchPathDirectoryWrapper src = (SearchPathDirectoryWrapper) spw.getChildren()[1];
		assertTrue(src.isSrcDir() && !src.isProjDir() && ((SearchPathDirectoryWrapper) spw.getChildren()[0]).isProjDir());

		// Reload: what was saved meanwhile is shown.
		UiTestKB.project("Other", "LIBS", "!lib");
		// The second save adds a project, and the newly built tree shows both.
		assertEquals(2, tree(new DependencyDirectoryFilter()).getTree().getItemCount());
	}

	@Test
	void chosenProjectsAreKeptAndShownAlone() {
		UiTestKB.use(kb);
		UiTestKB.project("Sample", "INCLUDES", ".");
		UiTestKB.project("Other", "LIBS", "!lib");
		// Not blocking on open lets the test drive the dialog's controls and then pump events
		// itself.
		FilterProjectDialog dialog = new FilterProjectDialog(shell);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List show = UiTestKB.find(dialog.getShell(), List.class).get(0);
		// The projects are expected in name order, not in the order they were saved.
		assertArrayEquals(new String[] { "Other", "Sample" }, show.getItems());
		show.setSelection(0);
		// Index 0 is "Other", and pressing ">" takes it out of this list, so only Sample remains
		// chosen; a bare Event is enough to run the button's selection listeners.
		UiTestKB.button(dialog.getShell(), ">").notifyListeners(SWT.Selection, new Event());
		dialog.okPressed();
		// okPressed closes the dialog, and its shell becomes null once the close has been
		// dispatched.
		while (dialog.getShell() != null) {
			shell.getDisplay().readAndDispatch();
		}
		assertArrayEquals(new String[] { "Sample" }, SessionManager.getSession().getDataManager().getMyProjects());

		// As FilterTreeViewerAction installs the filter on the explorer's tree.
		TreeItem[] projects = tree(new ProjectFilter()).getTree().getItems();
		assertEquals(1, projects.length);
		assertEquals("Sample", ((ProjectWrapper) projects[0].getData()).getName());
		assertEquals("INCLUDES", ((SearchPathWrapper) projects[0].getItems()[0].getData()).getName());
	}

	@Test
	void filterMadeWhileTheKbIsUnreachableHidesNothingAndKeepsTheChosenProjects() throws Exception {
		UiTestKB.use(kb);
		UiTestKB.project("Sample", "INCLUDES", ".");
		UiTestKB.project("Other", "LIBS", "!lib");
		// A path below a regular file cannot be a directory, so the filter is made while the KB
		// cannot be read.
		UiTestKB.use(Files.createFile(kb.resolve("file")).resolve("kb"));
		ProjectFilter filter = new ProjectFilter();
		UiTestKB.use(kb);
		// Both projects still show, so a filter that read nothing hides nothing.
		assertEquals(2, tree(filter).getTree().getItemCount());

		// As FilterTreeViewerAction passes on the projects chosen in its dialog.
		filter.setShowArray(new String[] { "Other" });
		// Setting the shown projects on the filter also stores them as the session's chosen
		// projects.
		assertArrayEquals(new String[] { "Other" }, SessionManager.getSession().getDataManager().getMyProjects());
		assertEquals("Other", ((ProjectWrapper) tree(filter).getTree().getItems()[0].getData()).getName());
	}
}
