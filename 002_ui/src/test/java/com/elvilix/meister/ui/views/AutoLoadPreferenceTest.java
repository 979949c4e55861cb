/*
 * Creates an anonymous Activator whose getPreferenceStore returns an in-memory store, and the page
 * and explorers read and write that store in this test. It checks that all three explorers start
 * with auto-load off, then builds the preference page, ticks every check box and calls performOk.
 * Each explorer must then report auto-load on, which ties the keys the page writes to the keys the
 * explorers read.
 */
package com.elvilix.meister.ui.views;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.meister.ui.Activator;
import com.elvilix.meister.ui.preferences.MeisterPreferencePage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * What the preference page stores turns on the auto-load of the three explorers that load from the
 * KB.
 */
class AutoLoadPreferenceTest {

	@Test
	void pageStoresTheKeysTheExplorersRead() {
		PreferenceStore store = new PreferenceStore();
		new Activator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		BuildTypeExplorer buildTypes = new BuildTypeExplorer();
		BuildMethodExplorer buildMethods = new BuildMethodExplorer();
		SearchDirectoriesExplorer directories = new SearchDirectoriesExplorer();
		assertFalse(buildTypes.getAutoLoadPreference() || buildMethods.getAutoLoadPreference()
				|| directories.getAutoLoadPreference());

		Shell shell = new Shell();
		try {
			MeisterPreferencePage page = new MeisterPreferencePage();
			page.createControl(shell);
			check(shell);
			page.performOk();
		} finally {
			shell.dispose();
		}

		assertTrue(buildTypes.getAutoLoadPreference());
		assertTrue(buildMethods.getAutoLoadPreference());
		assertTrue(directories.getAutoLoadPreference());
	}

	/** Ticks every check box, as the user does on the page. */
	private static void check(Composite parent) {
		// Recurses depth-first into every composite and ticks only buttons with the SWT.CHECK
		// style; radio and push buttons are left alone.
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && (c.getStyle() & SWT.CHECK) != 0) {
				((Button) c).setSelection(true);
			} else if (c instanceof Composite) {
				check((Composite) c);
			}
		}
	}
}
