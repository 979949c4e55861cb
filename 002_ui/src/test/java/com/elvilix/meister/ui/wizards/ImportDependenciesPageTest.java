/*
 * Writes five empty files, two of them in a sub folder, into a temporary source folder and builds
 * the import page offering .c and .h. It checks the dependencies that finish returns for the
 * Compile task. The page is invalid until a folder is entered. With .h unticked, each .c file is
 * named relative to the folder; after every radio button is inverted, the page gives one wildcard
 * per folder instead.
 */
package com.elvilix.meister.ui.wizards;

import static com.elvilix.meister.ui.UiTestKB.find;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.elvilix.integration.OMDependency;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Import Dependencies page turns the files of the chosen types under a source folder into
 * dependencies named relative to it, one by one or as wildcards by extension.
 */
class ImportDependenciesPageTest {

	@Test
	void filesOfCheckedTypesBecomeDependencies(@TempDir Path source) throws Exception {
		Files.createDirectories(source.resolve("sub"));
		for (String f : new String[] { "a.c", "b.h", "notes.txt", "sub/c.c", "sub/d.c" }) {
			Files.writeString(source.resolve(f), "");
		}

		Shell shell = new Shell();
		try {
			ImportDependenciesPage page = new ImportDependenciesPage(null, null, List.of(".c", ".h"));
			page.createControl(shell);
			// Not valid while the source folder text is still empty.
			assertFalse(page.validateSourceGroup());

			find(shell, Text.class).get(0).setText(source.toString());
			List<Button> buttons = find(shell, Button.class);
			// Unticking .h leaves only the .c files, and notes.txt was never offered. get throws
			// if no .h check box exists.
			buttons.stream().filter(b -> b.getText().equals(".h")).findFirst().get().setSelection(false);

			OMDependency[] deps = page.finish("Compile", "Build Task Options");
			// Names use File.separator, so on Windows the sub files read sub\c.c and sub\d.c.
			assertArrayEquals(new String[] { "a.c", "sub" + File.separator + "c.c", "sub" + File.separator + "d.c" },
					Arrays.stream(deps).map(OMDependency::getName).toArray());
			assertEquals(5, deps[0].getType());
			assertEquals("Compile", deps[0].getParentBuildTask());
			assertEquals("Build Task Options", deps[0].getParentOptionGroup());

			for (Button b : buttons) {
				// Inverts each radio button's selection, which switches the page to wildcard
				// names, as the next finish shows.
				if ((b.getStyle() & SWT.RADIO) != 0) {
					b.setSelection(!b.getSelection());
				}
			}
			deps = page.finish("Compile", "Build Task Options");
			// One wildcard per folder holding .c files: "*.c" for the root and "sub" + separator +
			// "*.c" for the sub folder.
			assertArrayEquals(new String[] { "*.c", "sub" + File.separator + "*.c" },
					Arrays.stream(deps).map(OMDependency::getName).toArray());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void wildcardsPageIsNotValidWithoutSelectedDependencies() {
		Shell shell = new Shell();
		try {
			DependencyWildcardsPage page = new DependencyWildcardsPage(null, "Wildcards");
			page.createControl(shell);
			// A new wildcards page with no dependencies selected reports itself invalid.
			assertFalse(page.validatePage());
		} finally {
			shell.dispose();
		}
	}
}
