package com.elvilix.meister.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.core.DataManager;
import com.elvilix.core.SessionManager;
import com.elvilix.meister.core.models.BuildMethodWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the build method jobs rest on: what a save does with the old name, and the cache of
 * reusable compiler options.
 */
class BuildMethodRulesTest {

	@TempDir
	Path kb;

	@Test
	void onlyASaveOfANamedMethodRemovesItsOldName() {
		TestKB.start(kb);
		DataManager dm = SessionManager.getSession().getDataManager();
		dm.setScript("gcc.sc", "gcc -c");
		MeisterDataParent root = new MeisterDataParent(null, "root");
		BuildMethodWrapper gcc = new BuildMethodWrapper(root, "gcc");
		root.addChild(gcc);
		gcc.setText(dm.getScript("gcc.sc"));

		// Save type 0: the editor's choice while the method has no name yet.
		gcc.setSaveType(0);
		gcc.setName("gcc12");
		gcc.doSave();
		assertArrayEquals(new String[] { "gcc", "gcc12" }, dm.getScripts(true));

		// Save type 1, once it has one: a rename.
		gcc.setSaveType(1);
		gcc.setName("gcc13");
		gcc.doSave();
		assertArrayEquals(new String[] { "gcc", "gcc13" }, dm.getScripts(true));
		assertEquals("gcc -c", dm.getScript("gcc13.sc"));
	}

	@Test
	void aSaveKeepsTheNameAndTextThatWereNotEdited() {
		TestKB.start(kb);
		DataManager dm = SessionManager.getSession().getDataManager();
		MeisterDataParent root = new MeisterDataParent(null, "root");
		BuildMethodWrapper gcc = new BuildMethodWrapper(root, "gcc");
		root.addChild(gcc);
		gcc.setText("gcc -c");
		gcc.doSave();
		assertEquals("gcc", gcc.getName());
		assertEquals("gcc -c", dm.getScript("gcc.sc"));

		// Saved again with nothing edited.
		gcc.doSave();
		assertEquals("gcc -c", dm.getScript("gcc.sc"));
		assertArrayEquals(new String[] { "gcc" }, dm.getScripts(true));
	}

	@Test
	void reusableOptionsAreCachedOnceFound() throws Exception {
		MeisterDataManager mdm = TestKB.start(kb);
		Files.createDirectories(kb.resolve("flags"));
		Path gcc = Files.writeString(kb.resolve("flags/gcc.txt"), "-O2\n-g\n");

		assertTrue(mdm.containsReusableOptions("gcc.sc"));
		assertArrayEquals(new String[] { "-O2", "-g" }, mdm.getReusableCompilerOptions("gcc.sc"));
		assertFalse(mdm.containsReusableOptions("cl.sc"));
		assertEquals(0, mdm.getReusableCompilerOptions("cl.sc").length);

		// Found options stay; a compiler found without options is asked again.
		Files.delete(gcc);
		Files.writeString(kb.resolve("flags/cl.txt"), "/W4\n");
		assertTrue(mdm.containsReusableOptions("gcc.sc"));
		assertArrayEquals(new String[] { "-O2", "-g" }, mdm.getReusableCompilerOptions("gcc.sc"));
		assertArrayEquals(new String[] { "/W4" }, mdm.getReusableCompilerOptions("cl.sc"));
	}
}
