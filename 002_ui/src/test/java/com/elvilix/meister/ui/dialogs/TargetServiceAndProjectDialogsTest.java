/*
 * Opens the build service and project picker dialogs without blocking over a temporary KB that
 * holds a GCC build service and two projects. It sets the viewer selections directly, calls
 * okPressed and reads back what each dialog returns. The Linux node comes from the loaded
 * build-service tree, so the second viewer can be given its GCC child. The shell is disposed in
 * finally, so a failed assertion does not leave it open.
 */
package com.elvilix.meister.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvilix.core.models.DataParent;
import com.elvilix.meister.ui.UiTestKB;

import java.nio.file.Path;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The target overview's Build Service link and Projects... button, behind the licence check: the
 * dialogs over the trees as the loaders build them give back the build service and project picked.
 */
class TargetServiceAndProjectDialogsTest {

	@TempDir
	Path kb;

	@Test
	void pickedBuildServiceAndProjectComeBack() {
		UiTestKB.use(kb);
		UiTestKB.saveGcc();
		UiTestKB.project("DEMO", "INC", "src");
		UiTestKB.project("TOOLS", "INC", "src");
		DataParent linux = (DataParent) UiTestKB.loadBuildServices().getBuildTypeRoot(false).getChildNamed("Linux");
		Shell shell = new Shell();
		try {
			SelectBuildMethodDialog services = new SelectBuildMethodDialog(shell);
			services.setBlockOnOpen(false);
			services.open();
			// The OS viewer is set first because GCC is looked up as a child of the selected Linux
			// node.
			services.getViewer(SelectBuildMethodDialog.OS_LBL).setSelection(new StructuredSelection(linux));
			services.getViewer(SelectBuildMethodDialog.BUILDTYPE_LBL).setSelection(new StructuredSelection(linux.getChildNamed("GCC")));
			services.okPressed();
			assertEquals("Linux", services.getOs());
			assertEquals("GCC", services.getBuildType());

			DataParent projectRoot = UiTestKB.loadProjects().getProjectRoot(false);
			SelectProjectDialog projects = new SelectProjectDialog(shell, projectRoot);
			projects.setBlockOnOpen(false);
			projects.open();
			// TOOLS is the second of the two projects, so a TOOLS result follows the selection and
			// not the tree's first entry.
			projects.getViewer(Messages.SelectProjectDialog_TGT_PROJECT).setSelection(new StructuredSelection(projectRoot.getChildNamed("TOOLS")));
			projects.okPressed();
			assertEquals("TOOLS", projects.getProject());
		} finally {
			shell.dispose();
		}
	}
}
