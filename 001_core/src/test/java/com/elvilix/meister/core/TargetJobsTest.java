/*
 * Writes a demo .tgt with two dependencies and wraps it as the Target Explorer does, then checks
 * each target editor job against the file it saves. openDemoTarget stores the test build service,
 * marshals the target to a targets folder, unmarshals it and wraps it with wrapTgt, then opens an
 * edit. The wrapper's children are build task wrappers, Compile then Link, which hold dependency,
 * option group and option wrappers. Edits go through these wrappers and doSave writes the .tgt
 * again, which saved() reads back fresh. The fields mdm, file and target hold that state for each
 * test, and startEdit must come before the edits.
 */
package com.elvilix.meister.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.core.SessionManager;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.generated.BuildTask;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.Option;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;
import com.elvilix.integration.OMBuildTask;
import com.elvilix.integration.OMDependency;
import com.elvilix.integration.OMTarget;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.EditCheckUtils;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.OMBuildTaskWrapper;
import com.elvilix.meister.core.models.OMDependencyWrapper;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.core.models.OMTargetWrapperOLD;
import com.elvilix.meister.core.models.TgtOptionGroupWrapper;
import com.elvilix.meister.core.models.TgtOptionWrapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The target editor's jobs on the model it edits: a .tgt file opened as the Target Explorer opens
 * it, edited, saved, duplicated and deleted; then the rules they rest on.
 */
class TargetJobsTest {

	/**
	 * One fresh folder per test holds both the KB and the targets folder, so files never carry
	 * over.
	 */
	@TempDir
	Path tmp;

	private MeisterDataManager mdm;
	private Path file;
	private OMTargetWrapper target;

	/** demo.tgt of the Linux GCC service, with src/a.c for Compile and Compile's results for Link. */
	@BeforeEach
	void openDemoTarget() throws Exception {
		// The KB lives in its own subfolder, apart from the .tgt files.
		mdm = TestKB.start(tmp.resolve("kb"));
		SessionManager.getSession().getDataManager().saveBuildType("", "", TestKB.buildType());
		OMTarget tgt = new OMTarget();
		tgt.setName("out/libdemo.so");
		tgt.setProject("DEMO");
		tgt.setTargetDefinitionFile("demo.tgt");
		tgt.setOSPlatform("Linux");
		tgt.setBuildType("GCC");
		// src/a.c is a type 5 dependency of Compile, and "Compile results" a type 6 dependency of
		// Link; dep puts both in the "Build Task Options" group.
		tgt.setDepends(new OMDependency[] { dep("src/a.c", "Compile", 5), dep("Compile results", "Link", 6) });
		Path dir = tmp.resolve("targets");
		// The file takes its name from the target definition file, so this writes
		// targets/demo.tgt, the path kept in file.
		MeisterDataManager.marshallTgtFile(tgt, dir.toString());
		file = dir.resolve("demo.tgt");
		// Wrapped with its folder, so doSave writes back to the same file.
		target = mdm.wrapTgt(MeisterDataManager.unmarshallTgtFile(file.toString()), dir.toString());
		target.startEdit();
	}

	private static OMDependency dep(String name, String task, int type) {
		OMDependency d = new OMDependency();
		d.setName(name);
		d.setParentBuildTask(task);
		d.setParentOptionGroup("Build Task Options");
		d.setType(type);
		return d;
	}

	/**
	 * The target's children are its build task wrappers in order: 0 is Compile and 1 is Link.
	 */
	private OMBuildTaskWrapper task(int i) {
		return (OMBuildTaskWrapper) target.getChildren()[i];
	}

	/**
	 * Unmarshals the file on each call, so it always shows the last save.
	 */
	private OMTarget saved() {
		return MeisterDataManager.unmarshallTgtFile(file.toString());
	}

	@Test
	void overviewEditsAreSavedAndSavingAgainWritesTheSameFile() throws Exception {
		target.setProject("LIB");
		// Folder and file are joined with "/", giving "out/lib/libx.so".
		target.setName("out/lib", "libx.so");
		target.setIntDirectory("build");
		target.setPhoneyTarget(true);
		target.doSave();

		OMTarget read = saved();
		assertEquals("out/lib/libx.so", read.getName());
		assertEquals("LIB", read.getProject());
		assertEquals("build", read.getIntDirectory());
		assertEquals("true", read.getPhoneyTarget());
		// Overview edits leave the dependency types as they were.
		assertEquals(5, read.Depends[0].getType());
		byte[] first = Files.readAllBytes(file);
		target.startEdit();
		// A second save with nothing edited writes byte-for-byte the same file.
		target.doSave();
		assertArrayEquals(first, Files.readAllBytes(file));
	}

	@Test
	void saveAsKeepsTheTargetExcludedFromAFullBuild() throws Exception {
		// The Overview's box ticked and saved, then Save As to another file.
		target.setPhoneyTarget(true);
		target.doSave();
		Path other = tmp.resolve("other.tgt");
		target.setTgtFilePath(other.toString());
		// Save As: the path now names other.tgt, and the target is renamed to that file name
		// before the save writes it there.
		target.rename(target.getTargetDefinitionFile(false));
		target.doSave();

		assertEquals("true", MeisterDataManager.unmarshallTgtFile(other.toString()).getPhoneyTarget());
	}

	@Test
	void eachDependencyKeepsItsOwnOptionsOfItsRule() throws Exception {
		// src/b.c has its own -g of the Compile rule; src/a.c and src/c.c have none.
		OMDependency b = dep("src/b.c", "Compile", 5);
		b.setOptions(new Option[] { TestKB.option("-g", 10) });
		OMTarget tgt = saved();
		// Adds b and c around a and rewraps, so the wrapper loads per-dependency options from the
		// file.
		tgt.setDepends(new OMDependency[] { tgt.Depends[0], b, dep("src/c.c", "Compile", 5), tgt.Depends[1] });
		MeisterDataManager.marshallTgtFile(tgt, file.getParent().toString());
		target = mdm.wrapTgt(MeisterDataManager.unmarshallTgtFile(file.toString()), file.getParent().toString());
		target.startEdit();
		target.doSave();

		OMDependency[] read = saved().Depends;
		// Only b keeps options: one dependency's own options don't spread to others of the same
		// rule.
		assertNull(read[0].getOptions());
		assertEquals(10, read[1].getOptions()[0].getType());
		assertNull(read[2].getOptions());
	}

	@Test
	void dependenciesAreAddedReorderedExcludedAndRemoved() {
		assertArrayEquals(new String[] { "Link results" }, task(0).getAvailableBuildTaskDeps());
		// Only Compile can take the Link results as a task dependency; Link has none to offer, and
		// gets null.
		assertNull(task(1).getAvailableBuildTaskDeps());
		// As Add Task Dep and Add Dep add them: marked new (0x20).
		task(0).addDependency(dep("Link results", "Compile", 6 | 0x20));
		task(0).addDependency(dep("src/b.c", "Compile", 5 | 0x20));
		task(0).addDependency(dep("src/c.c", "Compile", 5 | 0x20));
		Object[] deps = task(0).getChildren();
		// Moves src/c.c up above src/b.c; the children are then Link results, src/a.c, src/b.c and
		// src/c.c, as the saved order bears out.
		task(0).upChild(deps[3]);
		// Exclude, as the dependency details commit it.
		OMDependencyWrapper a = (OMDependencyWrapper) deps[1];
		// With 5 this gives 5 | 8 = 13, and 13 & ~4 = 9.
		a.setType((a.getType(false) | 8) & ~4);
		task(0).removeDependencyWrapper((OMDependencyWrapper) deps[2]);
		target.doSave();

		OMDependency[] read = saved().Depends;
		assertArrayEquals(new String[] { "Link results", "src/a.c", "src/c.c", "Compile results" },
				Arrays.stream(read).map(OMDependency::getName).toArray());
		// The save cleared the new flag 0x20: 6 | 0x20 was written as 6 and 5 | 0x20 as 5.
		assertArrayEquals(new int[] { 6, 9, 5, 6 }, Arrays.stream(read).mapToInt(OMDependency::getType).toArray());
	}

	@Test
	void aDependencyOfATaskTheServiceLacksLeavesTheRestWhole() {
		OMTarget tgt = saved();
		tgt.setDepends(new OMDependency[] { dep("src/x.c", "Package", 5), tgt.Depends[0], tgt.Depends[1] });
		// src/x.c names a Package task that the GCC service lacks.
		OMTargetWrapper wrapped = mdm.wrapTgt(tgt, file.getParent().toString());

		assertEquals(2, wrapped.getChildren().length);
		// Only the two known tasks are wrapped, and wrapping still gave src/a.c the -g of its
		// Compile rule in the unmarshalled target.
		assertEquals("-g", tgt.Depends[1].getOptions()[0].getFlag());
	}

	@Test
	void renamedDependencyTakesTheRuleOptionsOfItsNewExtension() {
		// Compile also makes .o from .cpp, with -std.
		BuildType gcc = TestKB.buildType();
		Rule cpp = new Rule();
		cpp.ParentBuildTask = "Compile";
		cpp.TargetExt = ".o";
		cpp.SourceExts = ".cpp";
		cpp.CompilerName = "g++.sc";
		cpp.OptionGroup = TestKB.group("Rule Options", 2, TestKB.option("-std", 0x10));
		gcc.Rules = new Rule[] { gcc.Rules[0], gcc.Rules[1], cpp };
		// Replaces the stored GCC with the three-rule version, then wraps the saved target again
		// so it sees the new rule.
		SessionManager.getSession().getDataManager().saveBuildType("GCC", "Linux", gcc);
		target = mdm.wrapTgt(saved(), file.getParent().toString());

		OMDependencyWrapper a = (OMDependencyWrapper) task(0).getChildren()[0];
		a.setName("src/a.cpp");
		// Renaming to a .cpp source picks the rule that matches the new extension and swaps in its
		// -std option.
		assertEquals("-std", ((TgtOptionWrapper) a.getOptionsDataParent().getChildren()[0]).getFlag());
	}

	@Test
	void dependenciesWrappedAgainReplaceTheOldOnes() {
		Regrouped group = new Regrouped(TestKB.group("Warnings", 0));
		// The second call must replace the first set, not add to it.
		group.rewrap(dep("Link results", "Compile", 6), dep("src/a.c", "Compile", 5));
		group.rewrap(dep("src/b.c", "Compile", 5), dep("Other results", "Compile", 6));

		assertArrayEquals(new String[] { "Other results", "src/b.c" },
				Arrays.stream(group.getChildren()).map(c -> ((OMDependencyWrapper) c).getName()).toArray());
		assertEquals(2, group.getAllDepsCount());
		assertFalse(group.containsTaskDependencyChildNamed("Link results"));
	}

	/** An option group whose dependencies can be wrapped again. */
	private static class Regrouped extends TgtOptionGroupWrapper {
		Regrouped(OptionGroup group) {
			super(null, group, group, null);
		}

		/**
		 * Opens the protected wrapOMDependencyChildren to the test.
		 */
		void rewrap(OMDependency... deps) {
			wrapOMDependencyChildren(new Vector<>(Arrays.asList(deps)));
		}
	}

	@Test
	void renamedOptionGroupIsSaved() {
		BuildTask bt = new BuildTask();
		bt.Name = "Package";
		bt.OptionGroups = new OptionGroup[] { TestKB.group("Build Task Options", 1), TestKB.group("Warnings", 0) };
		OMBuildTask ot = new OMBuildTask();
		ot.Name = "Package";
		ot.OptionGroups = new OptionGroup[] { TestKB.group("Build Task Options", 1), TestKB.group("Warnings", 0) };
		// The task's definition and its target copy are built alike, so the wrapper finds the same
		// groups in both.
		OMBuildTaskWrapper pack = new OMBuildTaskWrapper(target, bt, ot, null, null);
		target.addChild(pack);
		((TgtOptionGroupWrapper) pack.getChildren()[0]).setGroupName("Checks");
		target.doSave();

		// Compile and Link come first, so Package is the third task; the renamed group is its
		// second option group.
		assertEquals("Checks", saved().getBuildTasks()[2].getOptionGroups()[1].getGroupName());
	}

	@Test
	void changedBuildServiceIsTheOneLookedUpUntilTheEditIsCancelled() {
		BuildType clang = TestKB.buildType();
		clang.Name = "CLANG";
		SessionManager.getSession().getDataManager().saveBuildType("", "", clang);
		// While the edit is open, getBuildType looks up the service by the new name.
		target.setBuildType("CLANG");
		assertEquals("CLANG", target.getBuildType().getName());
		// Cancelling the edit returns the lookup to GCC and keeps the two task children.
		target.endEdit();
		assertEquals("GCC", target.getBuildType().getName());
		assertEquals(2, target.getChildren().length);
	}

	@Test
	void editsOfTheOlderTargetWrapperAreSaved() {
		OMTarget plain = new OMTarget();
		plain.setName("libold.so");
		OMTargetWrapperOLD old = new OMTargetWrapperOLD(new MeisterDataParent(null, "root"), plain);
		old.addChild(task(0));
		old.setProject("LIB");
		old.setPhoneyTarget("true");
		// The older wrapper writes its edits and build tasks straight into the OMTarget it wraps.
		old.doSave();

		assertEquals("LIB", plain.getProject());
		assertEquals("true", plain.getPhoneyTarget());
		assertArrayEquals(new Object[] { task(0).getOMBuildTask() }, plain.getBuildTasks());
	}

	@Test
	void usedAndCustomOptionsAreSavedAndReadBack() {
		((TgtOptionWrapper) task(0).getOptionsDataParent().getChildren()[0]).setTgtUsed(true);
		Option custom = TestKB.option("-DX", 0x122 | 0x40 | 8);
		custom.Parameter = "1";
		task(0).addCustomOption(custom);
		target.doSave();

		Option[] read = saved().getBuildTasks()[0].getDefaultOptionGroup().getOptions();
		// The used flag is stored by adding 0x100, so type 8 is written as 0x108.
		assertEquals(0x108, read[0].getType());
		assertEquals("-DX", read[1].getFlag());
		// Wrapping the saved file again gives back the used flag and the custom option's
		// parameter.
		OMTargetWrapper again = mdm.wrapTgt(saved(), file.getParent().toString());
		OMBuildTaskWrapper compile = (OMBuildTaskWrapper) again.getChildren()[0];
		assertTrue(((TgtOptionWrapper) compile.getOptionsDataParent().getChildren()[0]).isOptionUsed());
		assertEquals("1", ((TgtOptionWrapper) compile.getCustomOptionsDataParent().getChildren()[0]).getParameter());
	}

	@Test
	void deletedTargetLosesItsFileItsIndexEntryAndItsNode() {
		// The delete removes the .tgt file, the manager's stored wrapper for that path and the
		// target's node.
		mdm.deleteOMTargetWrapper(target);

		assertFalse(Files.exists(file));
		assertNull(mdm.getStoredOMTargetWrapper(file.toString()));
		assertFalse(Arrays.asList(mdm.getTargetRoot().getChildren()).contains(target));
		// A new target closed unsaved has no file: only its node goes.
		OMTargetWrapper fresh = mdm.wrapTgt(target.getOMTarget().deepCopy(), "");
		fresh.setNewObject(true);
		fresh.endEdit();
		assertEquals(0, mdm.getTargetRoot().getChildren().length);
	}

	@Test
	void duplicateIsSavedWhereSaveAsPointsAndTheOriginalStays() throws Exception {
		byte[] original = Files.readAllBytes(file);
		// As Duplicate makes the copy: no name, "Copy of" file, no path yet.
		OMTarget copy = target.getOMTarget().deepCopy();
		copy.setName("");
		copy.setTargetDefinitionFile("Copy of demo.tgt");
		OMTargetWrapper dup = mdm.wrapTgt(copy, "");
		// With no folder given, the copy has an empty path until Save As sets one.
		assertEquals("", dup.getTgtFilePath());

		// Save As to a .tgt path: its folder is the path, its name the file.
		dup.startEdit();
		Path other = Files.createDirectories(tmp.resolve("other"));
		// A path ending in .tgt is split: its folder becomes the path and its last part the
		// definition file.
		dup.setTgtFilePath(other.resolve("dup.tgt").toString());
		assertEquals(other.toString(), dup.getTgtFilePath());
		assertEquals("dup.tgt", dup.getTargetDefinitionFile(false));
		// An empty folder part leaves the target name as the bare file name.
		dup.setName("", "libdup.so");
		dup.doSave();

		OMTarget read = MeisterDataManager.unmarshallTgtFile(other.resolve("dup.tgt").toString());
		assertEquals("libdup.so", read.getName());
		assertEquals(2, read.Depends.length);
		// The original file is untouched by the duplicate's save.
		assertArrayEquals(original, Files.readAllBytes(file));
		// Any other path is taken as the folder.
		dup.setTgtFilePath(other.toString());
		assertEquals("dup.tgt", dup.getTargetDefinitionFile(false));
	}

	@Test
	void targetNameMustEndInTheExtensionOfItsBuildService() {
		// As the loader builds it, under an OS group.
		MeisterDataParent os = new MeisterDataParent(new MeisterDataParent(null, "root"), "Linux");
		BuildTypeWrapper gcc = new BuildTypeWrapper(os, "GCC");

		// The name must end in the service's final extension ".so" and hold no "; an empty name is
		// refused too.
		EditCheckUtils.isValidTargetName(this, "libx.so", gcc);
		for (String name : new String[] { "libx.a", "libx", "lib\"x\".so", "" }) {
			assertThrows(EditCheckException.class, () -> EditCheckUtils.isValidTargetName(this, name, gcc), name);
		}
	}

	@Test
	void typeBitsOfOptionsAndDependencies() {
		TgtOptionWrapper wall = (TgtOptionWrapper) task(0).getOptionsDataParent().getChildren()[0];
		wall.setTgtUsed(true);
		// Marking an optional option used adds 0x100, and unmarking takes it away again.
		assertEquals(8 | 0x100, wall.getType());
		wall.setTgtUsed(false);
		assertEquals(8, wall.getType());
		assertFalse(wall.isOptionUsed());
		// A required option is always used and never marked.
		wall.setType(1);
		wall.setTgtUsed(true);
		assertEquals(1, wall.getType());
		assertTrue(wall.isOptionUsed());

		// Options under a new dependency (0x20) count as used until it is saved, which clears the flag.
		OMDependencyWrapper b = (OMDependencyWrapper) task(0).getChildren()[0];
		// Added with the new flag 0x20, so its options count as used while b's, of the stored
		// dependency, don't.
		task(0).addDependency(dep("src/b.c", "Compile", 5 | 0x20));
		OMDependencyWrapper added = (OMDependencyWrapper) task(0).getChildren()[1];
		assertTrue(((TgtOptionWrapper) added.getOptionsDataParent().getChildren()[0]).isOptionUsed());
		assertFalse(((TgtOptionWrapper) b.getOptionsDataParent().getChildren()[0]).isOptionUsed());
		target.doSave();
		// The save cleared 0x20, leaving 5 | 0x20 as 5.
		assertEquals(5, added.getOMDependency().getType());
	}
}
