/*
 * Opens the Add Dependency dialog without blocking, over a build type whose only rule is for
 * Compile with source extensions ".c .h". Typing into the first text field enables OK only for a
 * name ending in one of these extensions: "readme.txt" keeps it disabled and "src/main.c" enables
 * it. No dependency exists before OK. Pressing OK closes the dialog and yields a dependency that
 * carries the typed name and the task and option group given to the constructor.
 */
package com.elvilix.meister.ui.dialogs;

import static com.elvilix.meister.ui.UiTestKB.find;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.generated.BuildType;
import com.elvilix.generated.Rule;
import com.elvilix.integration.OMDependency;


import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The Add Dependency dialog of the Target Editor: OK only for a name with one of the task's source
 * extensions, and the typed name comes back as a new file dependency of the task.
 */
class EditDepDialogTest {

	@Test
	void typedNameBecomesDependencyOfTheTask() {
		Rule rule = new Rule();
		rule.setParentBuildTask("Compile");
		rule.setSourceExts(".c .h");
		BuildType bt = new BuildType();
		bt.setRules(new Rule[] { rule });

		Shell shell = new Shell();
		try {
			EditDepDialog dialog = new EditDepDialog(shell, "Compile", "Build Task Options", bt, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			Text name = find(dialog.getShell(), Text.class).get(0);
			// The button's text may carry a mnemonic "&", so it is stripped before comparing.
			Button ok = find(dialog.getShell(), Button.class).stream()
					.filter(b -> b.getText().replace("&", "").equals("OK")).findFirst().get();

			name.setText("readme.txt");
			assertFalse(ok.isEnabled());
			name.setText("src/main.c");
			assertTrue(ok.isEnabled());
			assertNull(dialog.getOMDependency());

			// The dialog is in this test's package, so its protected okPressed can be called
			// directly.
			dialog.okPressed();
			Display display = shell.getDisplay();
			// Events are pumped at most 100 times, so a dialog that never closes fails the next
			// assertion instead of hanging.
			for (int i = 0; i < 100 && dialog.getShell() != null; i++) {
				display.readAndDispatch();
			}
			assertNull(dialog.getShell());
			assertEquals(Window.OK, dialog.getReturnCode());

			OMDependency dep = dialog.getOMDependency();
			assertEquals("src/main.c", dep.getName());
			// The type must be 5, the value the dialog sets on a file dependency it makes.
			assertEquals(5, dep.getType());
			assertEquals("Compile", dep.getParentBuildTask());
			assertEquals("Build Task Options", dep.getParentOptionGroup());
		} finally {
			shell.dispose();
		}
	}
}
