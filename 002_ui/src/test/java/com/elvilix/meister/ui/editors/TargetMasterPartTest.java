/*
 * Wraps a GCC target from a temporary KB with three dependencies under its Compile build task and
 * builds the Target Editor's master part on a bare shell. It drives the dependency tree by firing
 * Expand and Selection events and pressing Up and Remove, then checks the order of the task
 * wrapper's children. The private addDependency is reached by reflection to check that duplicate
 * names are refused. A read-only wrapper subclass shows that both buttons are disabled without
 * write access. The master helper initialises the editor and page on a proxy site before
 * createContent.
 */
package com.elvilix.meister.ui.editors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.core.SessionManager;
import com.elvilix.core.privileges.ICanWriteActionFilter;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.generated.BuildType;
import com.elvilix.integration.OMDependency;
import com.elvilix.integration.OMTarget;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.OMBuildTaskWrapper;
import com.elvilix.meister.core.models.OMDependencyWrapper;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.ui.UiTestKB;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.ManagedForm;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dependency tree of the Target Editor: Up and Remove on the selected dependencies, only with
 * write access, and a dependency whose name is already under the build task is not added.
 */
class TargetMasterPartTest {

	@TempDir
	Path kb;

	@Test
	void dependenciesMoveUpAreRemovedAndDuplicateNamesAreRefused() throws Exception {
		OMTarget tgt = UiTestKB.gccTarget(kb);
		tgt.setDepends(new OMDependency[] { dep("src/a.c"), dep("src/b.c"), dep("src/c.c") });
		OMTargetWrapper target = new MeisterDataManager(SessionManager.getSession()).wrapTgt(tgt, kb.toString());
		OMBuildTaskWrapper compile = (OMBuildTaskWrapper) target.getChildren()[0];

		Shell shell = new Shell();
		OMFormToolkit toolkit = new OMFormToolkit(shell.getDisplay());
		try {
			TargetMasterPart master = master(shell, toolkit, target);
			Tree tree = UiTestKB.find(shell, Tree.class).get(0);
			TreeItem compileItem = tree.getItem(0);
			// Firing Expand with the item set lets the tree create the Compile node's child items,
			// which the selections below index into.
			tree.notifyListeners(SWT.Expand, event(compileItem));
			tree.setSelection(compileItem.getItem(2));
			// Tree.setSelection sends no event, so the Selection event is fired by hand for the
			// part to see the selection.
			tree.notifyListeners(SWT.Selection, event(compileItem.getItem(2)));
			// notifyListeners creates an empty Event when given null.
			UiTestKB.button(shell, "Up").notifyListeners(SWT.Selection, null);
			// Up on the third dependency, c.c, swaps it with b.c.
			assertArrayEquals(new String[] { "src/a.c", "src/c.c", "src/b.c" }, names(compile));
			tree.setSelection(compileItem.getItem(0));
			tree.notifyListeners(SWT.Selection, event(compileItem.getItem(0)));
			UiTestKB.button(shell, "Remove").notifyListeners(SWT.Selection, null);
			assertArrayEquals(new String[] { "src/c.c", "src/b.c" }, names(compile));

			// Names are compared with "/" for "\" and, on Linux, case-sensitively. The refusal's
			// warning needs the running workbench, so here it ends in IllegalStateException.
			Method add = TargetMasterPart.class.getDeclaredMethod("addDependency", OMDependency.class, boolean.class, boolean.class);
			add.setAccessible(true);
			tree.setSelection(compileItem);
			// "src\\b.c" becomes "src/b.c" and matches the second child, and "src/c.c" matches the
			// first, so both adds are refused.
			for (String name : new String[] { "src/c.c", "src\\b.c" }) {
				InvocationTargetException e = assertThrows(InvocationTargetException.class,
						() -> add.invoke(master, dep(name), true, true));
				assertTrue(e.getCause() instanceof IllegalStateException);
			}
			// "SRC/C.c" differs from "src/c.c" only in case, so it is accepted and appended; this
			// holds where names compare case-sensitively.
			add.invoke(master, dep("SRC/C.c"), true, true);
			assertArrayEquals(new String[] { "src/c.c", "src/b.c", "SRC/C.c" }, names(compile));
			// The added dependency ends with type 0x25, not the 5 that dep set, so addDependency
			// changes the type.
			assertEquals(0x25, ((OMDependencyWrapper) compile.getChildren()[2]).getOMDependency().getType());
		} finally {
			shell.dispose();
			toolkit.dispose();
		}
	}

	@Test
	void removeNeedsWriteAccessToTheTarget() throws Exception {
		OMTarget tgt = UiTestKB.gccTarget(kb);
		tgt.setDepends(new OMDependency[] { dep("src/a.c") });
		OMTargetWrapper target = new ReadOnlyTarget(SessionManager.getSession().getDataManager().getBuildType("Linux", "GCC"), tgt);

		Shell shell = new Shell();
		OMFormToolkit toolkit = new OMFormToolkit(shell.getDisplay());
		try {
			master(shell, toolkit, target);
			Tree tree = UiTestKB.find(shell, Tree.class).get(0);
			tree.notifyListeners(SWT.Expand, event(tree.getItem(0)));
			tree.setSelection(tree.getItem(0).getItem(0));
			tree.notifyListeners(SWT.Selection, event(tree.getItem(0).getItem(0)));
			// Both buttons stay disabled even with a dependency selected, because canWrite is
			// false.
			assertFalse(UiTestKB.button(shell, "Up").isEnabled());
			assertFalse(UiTestKB.button(shell, "Remove").isEnabled());
		} finally {
			shell.dispose();
			toolkit.dispose();
		}
	}

	/** A target the user may not write. */
	private static class ReadOnlyTarget extends OMTargetWrapper implements ICanWriteActionFilter {
		/**
		 * Passes a null parent and an empty last argument to the wrapper.
		 */
		ReadOnlyTarget(BuildType bt, OMTarget tgt) {
			super(null, bt, tgt, "");
		}

		public boolean canWrite() {
			return false;
		}
	}

	/** The master part on shell, joined as the editor's TargetPage joins it. */
	private TargetMasterPart master(Shell shell, OMFormToolkit toolkit, OMTargetWrapper target) throws Exception {
		// Every call on this site returns null.
		IEditorSite site = (IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEditorSite.class }, (p, m, a) -> null);
		UiTestKB.workbenchPreferences();
		TargetEditor editor = new TargetEditor();
		editor.init(site, target);
		TargetPage page = new TargetPage(editor);
		page.init(site, target);
		TargetMasterPart master = new TargetMasterPart(page, "", "", 2);
		master.createContent(new ManagedForm(toolkit, toolkit.createScrolledForm(shell)));
		return master;
	}

	/**
	 * Each dependency is placed under the Compile task and its "Build Task Options" group with
	 * type 5, matching the build service from gccTarget.
	 */
	private static OMDependency dep(String name) {
		OMDependency d = new OMDependency();
		d.setName(name);
		d.setParentBuildTask("Compile");
		d.setParentOptionGroup("Build Task Options");
		d.setType(5);
		return d;
	}

	private static Event event(TreeItem item) {
		Event e = new Event();
		e.item = item;
		return e;
	}

	/**
	 * Names in the order of the build task's children, which is the model order the Up and Remove
	 * checks compare against.
	 */
	private static Object[] names(OMBuildTaskWrapper task) {
		return Arrays.stream(task.getChildren()).map(c -> ((OMDependencyWrapper) c).getName()).toArray();
	}
}
