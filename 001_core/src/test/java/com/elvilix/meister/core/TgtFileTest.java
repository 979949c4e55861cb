/*
 * Round-trips target definition files through MeisterDataManager. target() builds an OMTarget with
 * a file dependency of Compile, a dependency of Link and one Compile build task. marshallTgtFile
 * writes it into a folder under its target definition file name, and unmarshallTgtFile reads it
 * back. The second test first saves a build service, so that wrapTgt can wrap the read target
 * against it, then edits through the wrapper and reads the saved file again.
 */
package com.elvilix.meister.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.core.SessionManager;
import com.elvilix.generated.OptionGroup;
import com.elvilix.integration.OMBuildTask;
import com.elvilix.integration.OMDependency;
import com.elvilix.integration.OMTarget;
import com.elvilix.meister.core.models.OMBuildTaskWrapper;
import com.elvilix.meister.core.models.OMTargetWrapper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Target definition files: written and read back, wrapped against their build service, saved
 * through the wrapper.
 */
class TgtFileTest {

	@TempDir
	Path tmp;

	/**
	 * The file dependency's option has type 8|2, which is 10, and the task option has type 0x108.
	 * The first test reads back the -O2 flag and the 0x108 type.
	 */
	private static OMTarget target() {
		OMTarget tgt = new OMTarget();
		tgt.setVersion("6.3");
		tgt.setName("out/libdemo.so");
		tgt.setProject("Demo");
		tgt.setTargetDefinitionFile("demo.tgt");
		tgt.setOSPlatform("Linux");
		tgt.setBuildType("GCC");
		tgt.setIntDirectory("obj");
		tgt.setPhoneyTarget("false");
		OMDependency file = dependency("src/a.c", "Compile", 1);
		file.setOptions(new com.elvilix.generated.Option[] { TestKB.option("-O2", 8 | 2) });
		tgt.setDepends(new OMDependency[] { file, dependency("Compile results", "Link", 6) });
		OMBuildTask task = new OMBuildTask();
		task.setName("Compile");
		task.setOptionGroups(new OptionGroup[] { TestKB.group("Build Task Options", 1, TestKB.option("-Wall", 0x108)) });
		tgt.setBuildTasks(new OMBuildTask[] { task });
		return tgt;
	}

	private static OMDependency dependency(String name, String task, int type) {
		OMDependency d = new OMDependency();
		d.setName(name);
		d.setParentBuildTask(task);
		d.setParentOptionGroup("Build Task Options");
		d.setType(type);
		return d;
	}

	@Test
	void tgtFileReadsBackWithDependenciesAndOptions() throws Exception {
		TestKB.start(tmp.resolve("kb"));
		Path dir = tmp.resolve("targets");
		// The test does not create the targets folder. The file is then looked for as
		// targets/demo.tgt, named after setTargetDefinitionFile and not after the target name.
		MeisterDataManager.marshallTgtFile(target(), dir.toString());
		OMTarget read = MeisterDataManager.unmarshallTgtFile(dir.resolve("demo.tgt").toString());

		assertEquals("out/libdemo.so", read.getName());
		assertEquals("Demo", read.getProject());
		assertEquals("obj", read.getIntDirectory());
		assertEquals("false", read.getPhoneyTarget());
		assertEquals("src/a.c", read.Depends[0].getName());
		assertEquals("-O2", read.Depends[0].getOptions()[0].getFlag());
		assertEquals(6, read.Depends[1].getType());
		// The Compile task's only group comes back as its default option group.
		assertEquals(0x108, read.getBuildTasks()[0].getDefaultOptionGroup().getOptions()[0].getType());
		// Written again, the file is the same: nothing was lost on the way.
		MeisterDataManager.marshallTgtFile(read, tmp.resolve("again").toString());
		assertArrayEquals(Files.readAllBytes(dir.resolve("demo.tgt")), Files.readAllBytes(tmp.resolve("again/demo.tgt")));
	}

	@Test
	void wrappedTargetSavesItsFile() throws Exception {
		MeisterDataManager mdm = TestKB.start(tmp.resolve("kb"));
		// The .tgt file names only the Compile task, so the two children asserted below come from
		// this saved build service.
		SessionManager.getSession().getDataManager().saveBuildType("", "", TestKB.buildType());
		// As the target explorer opens a .tgt file.
		Path dir = tmp.resolve("targets");
		MeisterDataManager.marshallTgtFile(target(), dir.toString());
		String path = dir.resolve("demo.tgt").toString();
		OMTargetWrapper wrapper = mdm.wrapTgt(MeisterDataManager.unmarshallTgtFile(path), dir.toString());

		// One child a build task of the build service, in its order.
		Object[] tasks = wrapper.getChildren();
		assertEquals(2, tasks.length);
		assertEquals("Link", ((OMBuildTaskWrapper) tasks[1]).getName());
		// wrapTgt keeps the wrapper under the file's path, and the lookup by that path gives back
		// the very same object.
		assertTrue(wrapper == mdm.getStoredOMTargetWrapper(path));

		// The dependency is added between startEdit and endEdit, and doSave writes the file before
		// the edit ends.
		wrapper.startEdit();
		((OMBuildTaskWrapper) tasks[0]).addDependency(dependency("src/b.c", "Compile", 1));
		wrapper.doSave();
		wrapper.endEdit();

		OMTarget saved = MeisterDataManager.unmarshallTgtFile(path);
		assertEquals("GCC", saved.getBuildType());
		// The target now holds three dependencies, of which two count as file dependencies, and
		// the added src/b.c is the second of them.
		assertEquals(2, saved.getFileDepends().length);
		assertEquals("src/b.c", saved.getFileDepends()[1].getName());
		// Both tasks of the build service are written, although the file that was read in held
		// only one.
		assertEquals(2, saved.getBuildTasks().length);
	}
}
