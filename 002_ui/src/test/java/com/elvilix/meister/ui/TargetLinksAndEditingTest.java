/*
 * Covers targets reached outside the editor's tree: the adapter factory's answers for a target
 * wrapper, removing a link directory from the stored preference string, the Edit action opening
 * the target view for an in-memory target, and OK in the option dialog. target() saves the GCC
 * service into the temporary KB and wraps a target of it the way the loader does. Proxy
 * implementations of workbench interfaces answer only the calls each test needs and record some of
 * them.
 */
package com.elvilix.meister.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elvilix.core.SessionManager;
import com.elvilix.core.ui.ITableWorkbenchAdapter;
import com.elvilix.generated.Option;
import com.elvilix.integration.OMTarget;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.core.models.TgtOptionWrapper;
import com.elvilix.meister.ui.actions.EditTgtAction;
import com.elvilix.meister.ui.dialogs.EditTgtOptionDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Targets outside the editor's tree: their adapter in the views, the stored TGT link directories,
 * the Edit action on a target given in memory, and the Edit Option dialog on a required option.
 */
class TargetLinksAndEditingTest {

	@TempDir
	Path kb;

	@Test
	void targetHasItsWorkbenchAdapterAndNoTableAdapter() throws Exception {
		AdapterFactory factory = new AdapterFactory();
		OMTargetWrapper target = target();
		// No table adapter is given for a target, so a table view cannot use it.
		assertNull(factory.getAdapter(target, ITableWorkbenchAdapter.class));
		IWorkbenchAdapter adapter = (IWorkbenchAdapter) factory.getAdapter(target, IWorkbenchAdapter.class);
		// assertSame needs the factory's descriptor to be the very object SessionManager hands out
		// for that image, not just an equal one.
		assertSame(SessionManager.getImageDescriptor("tgt_definition.png"), adapter.getImageDescriptor(target));
	}

	@Test
	void removedLinkLeavesAnEarlierDirectoryItPrefixes() {
		PreferenceStore store = new PreferenceStore();
		// The instance is not kept; the test depends on making it being enough for MeisterUtils to
		// read this store.
		new Activator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		// The value holds two entries separated by "&&"; /builds/app is a prefix of /builds/app2,
		// and only the exact entry may go, which leaves "&&/builds/app2&&".
		store.setValue("tgt_link_dirs", "&&/builds/app2&&/builds/app&&");
		// The folder answers getLocation with the path to remove and isLinked with false; every
		// other call returns null.
		MeisterUtils.removeTgtLinkDirectory((IFolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IFolder.class }, (p, m, a) -> m.getName().equals("getLocation")
						? new org.eclipse.core.runtime.Path("/builds/app") : m.getName().equals("isLinked") ? false : null));
		assertEquals("&&/builds/app2&&", store.getString("tgt_link_dirs"));
	}

	@Test
	void editActionOpensATargetGivenWithoutPath() throws Exception {
		OMTargetWrapper target = target();
		List<Object> shown = new ArrayList<>();
		IWorkbenchPage page = (IWorkbenchPage) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchPage.class }, (p, m, a) -> {
					if (m.getName().equals("showView"))
						shown.add(a[0]);
					return null;
				});
		// The target's definition file demo.tgt is set but never written to the KB folder.
		EditTgtAction action = new EditTgtAction(target.getOMTarget());
		// Every window method returns the page, including getActivePage.
		action.init((IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (p, m, a) -> page));
		// Opening the editor then needs the running workbench.
		assertThrows(IllegalStateException.class, action::run);
		// The target explorer is shown exactly once, before opening the editor fails.
		assertEquals(List.of("com.elvilix.meister.ui.views.TargetExplorer"), shown);
	}

	@Test
	void okOnARequiredReadOnlyOptionKeepsItsFlagAndParameter() throws Exception {
		Option option = new Option();
		option.setFlag("-static");
		option.setParameter("yes");
		// The type combines bits 1 and 4, and the dialog is opened with true as its third
		// argument.
		option.setType(1 | 4);
		TgtOptionWrapper wrapper = new TgtOptionWrapper(null, option);
		Shell shell = new Shell();
		try {
			EditTgtOptionDialog dialog = new EditTgtOptionDialog(shell, wrapper, true);
			dialog.setBlockOnOpen(false);
			dialog.open();
			// okPressed is protected and this test is in another package, so it is called through
			// reflection.
			Method ok = EditTgtOptionDialog.class.getDeclaredMethod("okPressed");
			ok.setAccessible(true);
			ok.invoke(dialog);
		} finally {
			shell.dispose();
		}
		// OK must not clear or change the flag or the parameter the option had.
		assertEquals("-static", wrapper.getOption().getFlag());
		assertEquals("yes", wrapper.getOption().getParameter());
	}

	/** A GCC target read from the KB folder, as the loader wraps it. */
	private OMTargetWrapper target() throws Exception {
		OMTarget tgt = UiTestKB.gccTarget(kb);
		// The KB folder path is given with the target, as the loader wraps a target read from that
		// folder.
		return new MeisterDataManager(SessionManager.getSession()).wrapTgt(tgt, kb.toString());
	}
}
