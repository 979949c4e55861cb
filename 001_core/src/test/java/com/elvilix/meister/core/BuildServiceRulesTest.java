/*
 * Each test starts from the same edit: the stored test build service is loaded as GCC under a
 * Linux group of a two-group tree, then opened with startEdit, and the shared fields dm and gcc
 * hold the KB and that wrapper. The tests then drive the wrapper's checked setters, which throw
 * EditCheckException and keep the old value, and its doSave, endEdit and sortRules. They read the
 * outcome back through dm.getBuildType(os, name), so each assertion shows what reached the KB
 * rather than the wrapper. The tree must exist and retrieveKBSObject must run before startEdit, or
 * there is nothing to edit or move.
 */
package com.elvilix.meister.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elvilix.core.DataManager;
import com.elvilix.core.SessionManager;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.generated.BuildTask;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;
import com.elvilix.meister.core.models.BuildTasksWrapper;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.OptionGroupWrapper;
import com.elvilix.meister.core.models.RuleWrapper;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the build service jobs rest on: the checks of names, extensions, rules and option
 * groups, the move to another OS group on save, and the dirty copy that keeps unsaved edits out
 * of the KB.
 */
class BuildServiceRulesTest {

	/**
	 * JUnit makes a fresh folder for each test, and TestKB.start uses it as the KB, so a service
	 * saved or moved in one test is never seen by another.
	 */
	@TempDir
	Path kb;

	private DataManager dm;
	private BuildTypeWrapper gcc;

	/**
	 * Runs before each test, so every test gets a newly stored GCC and a fresh edit.
	 */
	@BeforeEach
	void gccLoadedFromTheTree() {
		MeisterDataManager mdm = TestKB.start(kb);
		dm = SessionManager.getSession().getDataManager();
		// Stores the test build service, so that retrieveKBSObject below finds a Linux/GCC entry
		// to load.
		dm.saveBuildType("", "", TestKB.buildType());
		// The tree as modelBuildTypeData builds it: an OS group for each "OS|" label.
		mdm.btroot = new MeisterDataParent(null, "root");
		// Both groups are needed: the move test looks up z/OS in this same tree and expects the
		// wrapper to be re-parented there.
		for (String os : new String[] { "Linux", "z/OS" })
			mdm.btroot.addChild(new MeisterDataParent(mdm.btroot, os));
		MeisterDataParent linux = (MeisterDataParent) mdm.btroot.getChildNamed("Linux");
		gcc = new BuildTypeWrapper(linux, "GCC");
		linux.addChild(gcc);
		// Loads the stored service into the wrapper before the edit starts, so the edit copy holds
		// the rules, tasks and extension that the tests read back.
		gcc.retrieveKBSObject();
		gcc.startEdit();
	}

	@Test
	void nameAndFinalExtensionMustBeFilledWithoutReservedCharacters() {
		// Each bad value is tried on both setters: empty, blank, and names holding |, " or *.
		for (String bad : new String[] { "", " ", "a|b", "a\"b", "a*b" }) {
			assertThrows(EditCheckException.class, () -> gcc.setName(bad));
			assertThrows(EditCheckException.class, () -> gcc.setFinalTargetExt(bad));
		}
		// The refused setters left the loaded values in place.
		assertEquals("GCC", gcc.getName());
		assertEquals(".so", gcc.getFinalTargetExt(false));

		// Set unchecked, as a rule marked final sets it, an empty extension still stops the save.
		gcc.setFinalTargetExt("", false);
		assertThrows(EditCheckException.class, () -> gcc.doSave());
		assertEquals(".so", dm.getBuildType("Linux", "GCC").getFinalTargetExt());
	}

	@Test
	void rulesNeedTheirExtensionsAndOptionGroupsTheirNames() {
		BuildTasksWrapper compile = (BuildTasksWrapper) gcc.getChildNamed("Compile");
		// A rule wrapped from an empty Rule, so every value it shows comes from the setters below.
		RuleWrapper rule = new RuleWrapper(compile, new Rule());
		assertThrows(EditCheckException.class, () -> rule.setTargetExt(" "));
		assertThrows(EditCheckException.class, () -> rule.setSourceExts(null));
		assertThrows(EditCheckException.class, () -> rule.setNameFrom(""));
		// Values are trimmed: " .c .h " becomes ".c .h" and ".o " becomes ".o", and the rule's
		// name is built as target, " < ", sources, giving ".o < .c .h".
		rule.setSourceExts(" .c .h ");
		rule.setTargetExt(".o ");
		// A compiler name without ".sc" gets it appended, so "cc" is kept as "cc.sc".
		rule.setCompilerName("cc");
		assertEquals(".o < .c .h", rule.getName());
		assertEquals("cc.sc", rule.getCompilerName());

		OptionGroupWrapper group = new OptionGroupWrapper(compile, new OptionGroup());
		assertThrows(EditCheckException.class, () -> group.setGroupName("  "));
		group.setGroupName(" Warnings ");
		assertEquals("Warnings", group.getName());
	}

	@Test
	void changedOsMovesTheBuildServiceToItsGroupAndFolder() {
		// The old parent is kept to prove afterwards that the node left it.
		DataParent linux = (DataParent) gcc.getParent();
		gcc.setOperatingSystem("z/OS");
		gcc.doSave();
		DataParent zos = (DataParent) MeisterDataManager.getInstance().getBuildTypeRoot(false).getChildNamed("z/OS");
		assertSame(zos, gcc.getParent());
		assertNull(linux.getChildNamed("GCC"));
		assertNull(dm.getBuildType("Linux", "GCC"));
		// The stored copy is found only under z/OS, and the Makefile field of its first rule now
		// holds the new OS name.
		assertEquals("z/OS", dm.getBuildType("z/OS", "GCC").getRules()[0].Makefile);

		// Moved back, and renamed, in the same editor: no copy stays behind.
		gcc.setOperatingSystem("Linux");
		// A rename in the same edit as the move back: the save has to remove the z/OS entry and
		// write the new name under Linux.
		gcc.setName("GCC 13");
		gcc.doSave();
		assertSame(linux, gcc.getParent());
		assertNull(dm.getBuildType("z/OS", "GCC"));
		assertEquals("GCC 13", dm.getBuildType("Linux", "GCC 13").getName());
	}

	@Test
	void sortingKeepsEveryRuleAndAddsNone() {
		// Link makes the .so from the .o that its second rule makes from the .c.
		BuildTasksWrapper link = (BuildTasksWrapper) gcc.getChildNamed("Link");
		DataParent linkRules = (DataParent) link.getChildNamed("Rules");
		RuleWrapper compile = (RuleWrapper) ((DataParent) ((DataParent) gcc.getChildNamed("Compile"))
				.getChildNamed("Rules")).getChildren()[0];
		linkRules.addChild(compile);
		// Link's own first rule, the one that makes the final .so.
		RuleWrapper so = (RuleWrapper) linkRules.getChildren()[0];
		// Compile's rules node is left with an empty list.
		((DataParent) ((DataParent) gcc.getChildNamed("Compile")).getChildNamed("Rules")).removeChild(compile);

		// Sorting by the final extension ".so" puts the rule making .so first and then the rule
		// making its .o input.
		gcc.sortRules(gcc.getChildrenAsList(), ".so");

		assertArrayEquals(new Object[] { so, compile }, linkRules.getChildren());
		// Sorting only reorders within each Rules node; it does not move the rule back to Compile.
		assertEquals(0, ((DataParent) ((DataParent) gcc.getChildNamed("Compile")).getChildNamed("Rules")).getChildren().length);
	}

	@Test
	void unsavedEditsDoNotReachTheStoredBuildService() {
		gcc.setName("GCC 13");
		gcc.setDescription("changed");
		BuildTasksWrapper compile = (BuildTasksWrapper) gcc.getChildNamed("Compile");
		compile.setName("Build");
		RuleWrapper rule = (RuleWrapper) ((DataParent) compile.getChildNamed("Rules")).getChildren()[0];
		rule.setTargetExt(".obj");
		BuildTask task = new BuildTask();
		task.Name = "Package";
		gcc.addChild(new BuildTasksWrapper(gcc, task, null));
		// Closing the edit without a save throws away every change above, including the added
		// Package task.
		gcc.endEdit();

		BuildType stored = dm.getBuildType("Linux", "GCC");
		assertEquals("C library", stored.getDescription());
		assertEquals(".o", stored.getRules()[0].getTargetExt());
		assertEquals("GCC", gcc.getName());
		// Two tasks, Compile and Link: the added task is gone.
		assertEquals(2, gcc.getChildren().length);
		compile = (BuildTasksWrapper) gcc.getChildNamed("Compile");
		assertEquals(".o", ((RuleWrapper) ((DataParent) compile.getChildNamed("Rules")).getChildren()[0]).getTargetExt());

		// Once saved, an edit made after the save and closed unsaved is dropped as well.
		gcc.startEdit();
		gcc.setDescription("saved");
		gcc.doSave();
		// Added after the save, then closed unsaved, so it must not reach the next save.
		gcc.addChild(new BuildTasksWrapper(gcc, task, null));
		gcc.endEdit();
		gcc.startEdit();
		gcc.setDescription("saved again");
		gcc.doSave();
		// The later save writes only the two tasks, so the dropped Package never came back.
		assertEquals(2, dm.getBuildType("Linux", "GCC").getBuildTasks().length);
	}
}
