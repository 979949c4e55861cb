/*
 * Checks the perspective's initial layout by handing it proxy layouts that record every call into
 * one shared list, so the assertion checks both which calls are made and their order. The expected
 * sequence is one folder placed left of the editor area, then the four explorers added to it in a
 * fixed order.
 */
package com.elvilix.meister.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvilix.meister.ui.views.BuildMethodExplorer;
import com.elvilix.meister.ui.views.BuildTypeExplorer;
import com.elvilix.meister.ui.views.SearchDirectoriesExplorer;
import com.elvilix.meister.ui.views.TargetExplorer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.junit.jupiter.api.Test;

/**
 * The Meister perspective lays out the four explorers in one folder left of the editor area.
 */
class MeisterPerspectiveTest {

	@Test
	void layoutHoldsTheFourExplorers() {
		List<Object> calls = new ArrayList<>();
		// Every call on the folder is logged with its first argument, so any extra view or
		// placeholder added to the folder breaks the equality.
		IFolderLayout folder = (IFolderLayout) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IFolderLayout.class }, (p, m, a) -> {
					calls.add(m.getName() + " " + a[0]);
					return null;
				});
		IPageLayout layout = (IPageLayout) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPageLayout.class }, (p, m, a) -> {
					if (m.getName().equals("getEditorArea")) {
						// The perspective gets the editor area id back and must pass it as the
						// folder's reference part.
						return IPageLayout.ID_EDITOR_AREA;
					}
					if (m.getName().equals("createFolder")) {
						// createFolder takes the folder id, relationship, ratio and reference id,
						// so only the relationship and the reference are logged; the folder id and
						// ratio may change freely.
						calls.add("createFolder " + a[1] + " " + a[3]);
						return folder;
					}
					return null;
				});

		new MeisterPerspective().createInitialLayout(layout);

		assertEquals(List.of("createFolder " + IPageLayout.LEFT + " " + IPageLayout.ID_EDITOR_AREA,
				"addView " + TargetExplorer.ID, "addView " + BuildTypeExplorer.ID,
				"addView " + BuildMethodExplorer.ID, "addView " + SearchDirectoriesExplorer.ID), calls);
	}
}
