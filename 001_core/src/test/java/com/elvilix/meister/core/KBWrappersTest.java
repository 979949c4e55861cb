/*
 * Builds build services, build methods, dependency directories and projects as the loaders build
 * them, edits them through their wrappers, and reads the result back from the KB. Each test starts
 * its own KB with TestKB.start on a fresh folder and gets the MeisterDataManager it returns. It
 * then hand-builds the parent nodes, wraps the KB object, edits it in startEdit/doSave/endEdit
 * order and checks the stored data and the tree. The deletes go through the manager's delete
 * methods, which clear both the KB entry and the wrapper's node.
 */
package com.elvilix.meister.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.core.DataManager;
import com.elvilix.core.SessionManager;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.Project;
import com.elvilix.generated.SearchPath;
import com.elvilix.meister.core.models.BuildMethodWrapper;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathDirectoryWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Build services, build methods, dependency directories and projects saved and deleted through
 * their wrappers, built as the loaders build them, and read back from the KB folder.
 */
class KBWrappersTest {

	/**
	 * A fresh folder per test, used as the KB, so stored services, scripts and projects never
	 * carry over.
	 */
	@TempDir
	Path kb;

	/**
	 * Reads the DataManager of the session that TestKB.start opened, so it can be called only
	 * after start.
	 */
	private DataManager dm() {
		return SessionManager.getSession().getDataManager();
	}

	@Test
	void buildServiceSavedThroughItsWrapperReadsBack() {
		MeisterDataManager mdm = TestKB.start(kb);
		// Stores the test service, so the wrapper below has a Linux/GCC entry to load.
		dm().saveBuildType("", "", TestKB.buildType());
		// The wrapper's parent is the Linux group, the OS under which the service is looked up and
		// saved again.
		MeisterDataParent os = new MeisterDataParent(new MeisterDataParent(null, "root"), "Linux");
		BuildTypeWrapper wrapper = new BuildTypeWrapper(os, "GCC");
		os.addChild(wrapper);
		wrapper.retrieveKBSObject();

		wrapper.startEdit();
		// The rename is saved as a move of the entry: the old name is gone after the save.
		wrapper.setName("GCC 12");
		wrapper.setDescription("C library, gcc 12");
		wrapper.doSave();
		// endEdit after a save keeps the saved state.
		wrapper.endEdit();

		assertNull(mdm.getBuildType("Linux", "GCC"));
		BuildType saved = mdm.getBuildType("Linux", "GCC 12");
		assertEquals("C library, gcc 12", saved.getDescription());
		// The saved service keeps the loaded tasks, option groups and rules, not only the edited
		// fields.
		assertEquals("Link", saved.getBuildTasks()[1].getName());
		assertEquals("-shared", saved.getBuildTasks()[1].getDefaultOptionGroup().getOptions()[0].getFlag());
		assertEquals("ld.sc", saved.getRules("Link")[0].getCompilerName());
		// The save also records the service as "OS|name" in the read security list for 1.
		assertTrue(Arrays.asList(SessionManager.getSession().getOMServerInterface().getReadSecurity(1)).contains("Linux|GCC 12"));

		// A second save of the renamed service updates it.
		wrapper.startEdit();
		// A second edit of the renamed service must update the "GCC 12" entry, not make another.
		wrapper.setDescription("again");
		wrapper.doSave();
		assertEquals("again", mdm.getBuildType("Linux", "GCC 12").getDescription());
	}

	@Test
	void buildMethodIsSavedReadAndDeleted() {
		MeisterDataManager mdm = TestKB.start(kb);
		MeisterDataParent root = new MeisterDataParent(null, "root");
		BuildMethodWrapper wrapper = new BuildMethodWrapper(root, "gcc");
		root.addChild(wrapper);
		// Marked new, so the first save creates the script rather than replacing one.
		wrapper.setNewObject(true);

		// The editor commits the name field and the text.
		wrapper.startEdit();
		wrapper.setName("gcc");
		wrapper.setText("gcc -c $(SOURCE)");
		wrapper.doSave();
		wrapper.endEdit();

		// The method is stored as a script named after it plus ".sc", and getScriptNames lists it
		// without that suffix.
		assertEquals("gcc -c $(SOURCE)", mdm.getScript("gcc.sc"));
		assertArrayEquals(new String[] { "gcc" }, mdm.getScriptNames());

		mdm.deleteBuildMethodWrapper(wrapper);
		assertNull(mdm.getScript("gcc.sc"));
		assertEquals(0, mdm.getScriptNames().length);
		// The delete also takes the node out of the tree.
		assertEquals(0, root.getChildren().length);
	}

	@Test
	void dependencyDirectoryIsSavedReadAndDeleted() {
		MeisterDataManager mdm = TestKB.start(kb);
		Project project = new Project();
		project.Name = "Demo";
		ProjectWrapper pw = new ProjectWrapper(new MeisterDataParent(null, "root"), project);
		// As the dependency directory wizard makes a new one.
		SearchPath sp = new SearchPath();
		// The wizard's steps in its order: an empty name, added to the project, named, marked new,
		// save type 0, commit.
		sp.Name = "";
		SearchPathWrapper spw = new SearchPathWrapper(pw, sp);
		pw.addChild(spw);
		spw.setName("Includes");
		spw.setNewObject(true);
		spw.setSaveType(0);
		spw.commit();

		SearchPathDirectoryWrapper src = new SearchPathDirectoryWrapper(spw, "src");
		// A directory marked as a source directory is stored with a leading "%", after the "."
		// entry that every dependency directory starts with.
		src.setSrcDir(true);
		spw.addChild(src);
		spw.doSave();

		// The entered name "Includes" is stored in capitals.
		SearchPath saved = mdm.getSearchPath(false, "Demo", "INCLUDES");
		assertEquals("INCLUDES", saved.getName());
		assertArrayEquals(new String[] { ".", "%src" }, saved.getPaths());

		mdm.deleteSearchPathWrapper(spw);
		assertNull(mdm.getSearchPath(false, "Demo", "INCLUDES"));
		// The delete also removes the node from the project wrapper.
		assertEquals(0, pw.getChildren().length);
	}

	@Test
	void duplicatedProjectNodeIsACopy() {
		MeisterDataManager mdm = TestKB.start(kb);
		// The manager's project root is set by hand so the duplicate lands in a tree the test can
		// read.
		mdm.projectRoot = new MeisterDataParent(null, "root");
		MeisterDataParent demo = new MeisterDataParent(mdm.projectRoot, "Demo");
		mdm.projectRoot.addChild(demo);
		MeisterDataParent libs = new MeisterDataParent(demo, "LIBS");
		demo.addChild(libs);

		mdm.duplicateMeisterDataParent(demo);

		Object[] nodes = mdm.projectRoot.getChildren();
		assertEquals(2, nodes.length);
		assertEquals("Demo", demo.getName());
		// The copy is added after the original with "- 1" added to the name, and the original
		// keeps its name.
		assertEquals("Demo- 1", ((MeisterDataParent) nodes[1]).getName());
		// The copy's children are equal to the original's LIBS node.
		assertArrayEquals(new Object[] { libs }, ((MeisterDataParent) nodes[1]).getChildren());
	}

	@Test
	void projectIsDeleted() {
		MeisterDataManager mdm = TestKB.start(kb);
		SearchPath sp = new SearchPath();
		sp.Name = "LIBS";
		sp.Paths = new String[] { "!lib" };
		Project saved = new Project();
		saved.Name = "Demo";
		saved.SearchPaths = new SearchPath[] { sp };
		dm().saveProject("", saved, 1);
		// Loads the project-to-dependency-directory index, from which the ProjectWrapper below
		// builds its children.
		mdm.setProjectNamesToSearchPaths(dm().getProjectAndSearchPaths(true));
		// The project tree as modelSearchPathData builds it.
		mdm.projectRoot = new MeisterDataParent(null, "root");
		Project project = new Project();
		project.Name = "Demo";
		ProjectWrapper pw = new ProjectWrapper(mdm.projectRoot, project);
		mdm.projectRoot.addChild(pw, false);
		// The wrapper built its LIBS child from the stored project, though the Project passed in
		// has no dependency directories.
		assertEquals("LIBS", ((SearchPathWrapper) pw.getChildren()[0]).getName());

		mdm.deleteProjectWrapper(pw);

		// The delete removes the project from the project name list of the client, from the KB
		// index and from the tree.
		assertFalse(Arrays.asList(SessionManager.getSession().getOmClient().getProjectNames()).contains("Demo"));
		assertTrue(dm().getProjectAndSearchPaths(true).isEmpty());
		assertEquals(0, mdm.getProjectRoot(false).getChildren().length);
	}
}
