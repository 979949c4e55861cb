/*
 * Drives the New Target wizard without a running workbench, against a KB in a temporary folder.
 * The GCC build service is saved and the build services are loaded before any page is created,
 * because the service page lists the services as loaded. Workbench, window, page and folder are
 * dynamic proxies that answer the few calls that matter and return null otherwise, so Finish can
 * open an editor and the test can capture its input. The first test walks the service page, the
 * name page and Finish, then saves the opened target and reads the file back. The second test
 * checks that changing the operating system drops the service choice.
 */
package com.elvilix.meister.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.core.SessionManager;
import com.elvilix.generated.BuildType;
import com.elvilix.integration.OMTarget;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.OMBuildTaskWrapper;
import com.elvilix.meister.core.models.OMDependencyWrapper;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.ui.UiTestKB;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The New Target wizard, behind the licence check: the build service picked from the tree as the
 * loader builds it, a name with its extension, and Finish opens the new target in the editor,
 * unsaved until Save As gives it a place.
 */
class NewTargetWizardTest {

	/**
	 * JUnit gives each test a new empty directory, which each test hands to UiTestKB.use as the
	 * KB.
	 */
	@TempDir
	Path kb;

	@Test
	void finishOpensATargetOfTheChosenServiceThatIsSavedWhereAsked() throws Exception {
		UiTestKB.use(kb);
		UiTestKB.saveGcc();
		UiTestKB.loadBuildServices();
		// Collects the first argument of each openEditor call, which is the editor input that
		// Finish produces.
		List<Object> opened = new ArrayList<>();
		IWorkbenchPage page = proxy(IWorkbenchPage.class, (m, a) -> {
			if (m.getName().equals("openEditor"))
				opened.add(a[0]);
			// Methods that return arrays get an empty array of their component type instead of
			// null, so a caller that loops over the result finds nothing to loop over.
			return m.getReturnType().isArray() ? Array.newInstance(m.getReturnType().getComponentType(), 0) : null;
		});
		IWorkbenchWindow window = proxy(IWorkbenchWindow.class, (m, a) -> m.getName().equals("getActivePage") ? page : null);
		// The selected folder only reports its location, the KB path, which becomes the new
		// target's directory (see getSelectedDir below).
		IFolder folder = proxy(IFolder.class, (m, a) -> m.getName().equals("getLocation") ? new org.eclipse.core.runtime.Path(kb.toString()) : null);

		Shell shell = new Shell();
		try {
			NewTargetWizard wizard = new NewTargetWizard();
			// Every workbench call returns the window, so asking for the active window leads to
			// the recording page.
			wizard.init(proxy(IWorkbench.class, (m, a) -> window), new StructuredSelection(folder));
			wizard.addPages();
			Composite servicePage = new Composite(shell, 0);
			wizard.buildServicePage.createControl(servicePage);
			for (org.eclipse.swt.widgets.List list : UiTestKB.find(servicePage, org.eclipse.swt.widgets.List.class)) {
				// Math.max(0, ...) falls back to the first item when a list has no Linux entry
				// (indexOf gives -1), so each list gets a selection. select() sends no event, so
				// Selection is fired by hand.
				list.select(Math.max(0, list.indexOf("Linux")));
				list.notifyListeners(SWT.Selection, null);
			}
			assertTrue(wizard.buildServicePage.isPageComplete());
			Composite namePage = new Composite(shell, 0);
			wizard.tgtNamePage.createControl(namePage);
			assertTrue(wizard.getNextPage(wizard.buildServicePage) == wizard.tgtNamePage);
			Text name = UiTestKB.find(namePage, Text.class).get(0);
			name.setText("libnew.a");
			// Of the two names, only libnew.so completes the page; libnew.a leaves an error
			// message.
			assertFalse(wizard.tgtNamePage.isPageComplete());
			assertNotNull(wizard.tgtNamePage.getErrorMessage());
			name.setText("libnew.so");
			assertTrue(wizard.tgtNamePage.isPageComplete());
			assertTrue(wizard.performFinish());
		} finally {
			// Disposing in finally frees the widgets even when an assertion fails.
			shell.dispose();
		}

		OMTargetWrapper target = (OMTargetWrapper) opened.get(0);
		// Finish leaves the target unsaved: it has no file path, only the directory taken from the
		// folder.
		assertEquals("", target.getTgtFilePath());
		assertEquals(kb.toString(), target.getSelectedDir());
		assertEquals("Compile results", ((OMDependencyWrapper) ((OMBuildTaskWrapper) target.getChildren()[1]).getChildren()[0]).getName());
		// The project typed on the overview, then Save As gives it its place.
		target.startEdit();
		target.setProject("DEMO");
		// Setting the path is what lets doSave write the file; unmarshallTgtFile then reads it
		// from disk, not from the wrapper.
		target.setTgtFilePath(kb.resolve("libnew.tgt").toString());
		target.doSave();
		OMTarget saved = MeisterDataManager.unmarshallTgtFile(kb.resolve("libnew.tgt").toString());
		assertEquals("libnew.so", saved.getName());
		assertEquals("Linux", saved.getOSPlatform());
		assertEquals("GCC", saved.getBuildType());
		assertEquals("Link", saved.getBuildTasks()[1].getName());
		assertEquals("Compile results", saved.Depends[0].getName());
	}

	@Test
	void anotherOperatingSystemLeavesThePageIncompleteUntilAServiceIsPicked() {
		UiTestKB.use(kb);
		UiTestKB.saveGcc();
		BuildType msvc = new BuildType();
		msvc.Name = "MSVC";
		msvc.OperatingSystem = "Windows";
		// Saved with an empty original name and OS, which makes it a new build service.
		SessionManager.getSession().getDataManager().saveBuildType("", "", msvc);
		UiTestKB.loadBuildServices();

		Shell shell = new Shell();
		try {
			NewTargetWizard wizard = new NewTargetWizard();
			wizard.init(null, new StructuredSelection());
			wizard.addPages();
			wizard.buildServicePage.createControl(shell);
			List<org.eclipse.swt.widgets.List> lists = UiTestKB.find(shell, org.eclipse.swt.widgets.List.class);
			for (int i = 0; i < 2; i++) {
				// List 0 holds the operating systems and list 1 the services of the selected one;
				// list 1 gets its first entry.
				lists.get(i).select(i == 0 ? lists.get(0).indexOf("Linux") : 0);
				lists.get(i).notifyListeners(SWT.Selection, null);
			}
			assertTrue(wizard.buildServicePage.isPageComplete());
			lists.get(0).select(lists.get(0).indexOf("Windows"));
			lists.get(0).notifyListeners(SWT.Selection, null);
			// Selecting another operating system leaves no service chosen until list 1 is selected
			// again.
			assertFalse(wizard.buildServicePage.isPageComplete());
			lists.get(1).select(0);
			lists.get(1).notifyListeners(SWT.Selection, null);
			assertEquals("MSVC", wizard.buildServicePage.getBtWrapper().getName());
		} finally {
			shell.dispose();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, java.util.function.BiFunction<java.lang.reflect.Method, Object[], Object> answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> answer.apply(m, a));
	}
}
