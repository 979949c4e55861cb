package com.elvilix.meister.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elvilix.core.SessionManager;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.generated.Project;
import com.elvilix.generated.SearchPath;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathDirectoryWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the project and dependency directory jobs rest on: the names a directory and a
 * dependency directory may take, and how a dependency directory is saved as new, updated or
 * deleted.
 */
class DependencyDirectoryRulesTest {

	@TempDir
	Path kb;

	private MeisterDataManager mdm;

	/** Project Demo with INCLUDES and LIBS, wrapped as modelSearchPathData wraps it. */
	private ProjectWrapper load() {
		mdm = TestKB.start(kb);
		Project saved = new Project();
		saved.Name = "Demo";
		saved.SearchPaths = new SearchPath[] { sp("INCLUDES", ".", "%src"), sp("LIBS", "!lib") };
		SessionManager.getSession().getDataManager().saveProject("", saved, 1);
		mdm.setProjectNamesToSearchPaths(SessionManager.getSession().getDataManager().getProjectAndSearchPaths(true));
		Project project = new Project();
		project.Name = "Demo";
		return new ProjectWrapper(new MeisterDataParent(null, "root"), project);
	}

	private static SearchPath sp(String name, String... paths) {
		SearchPath sp = new SearchPath();
		sp.Name = name;
		sp.Paths = paths;
		return sp;
	}

	@Test
	void namesMustBeGivenFreeOfRestrictedCharactersAndUnused() {
		ProjectWrapper pw = load();
		SearchPathWrapper includes = (SearchPathWrapper) pw.getChildNamed("INCLUDES");
		SearchPathDirectoryWrapper src = (SearchPathDirectoryWrapper) includes.getChildren()[1];
		for (String name : new String[] { "", " ", "*src", "#src", "%src", "src!", "a|b", "a\"b", "." }) {
			assertThrows(EditCheckException.class, () -> src.setName(name), name);
		}
		assertEquals("src", src.getName());
		src.setName("include/sys");
		assertEquals("include/sys", src.getName());

		// A name in use is refused in any case, as the KB finds names.
		for (String name : new String[] { "", "LIBS", "libs", "a|b", "a?" }) {
			assertThrows(EditCheckException.class, () -> includes.setName(name), name);
		}
		includes.setName("Headers");
	}

	@Test
	void newOnesTakeNoStoredNameUpdatesReplaceAndDeletesRemove() {
		ProjectWrapper pw = load();
		// New, as the dependency directory wizard makes it: closing its editor unsaved takes it
		// from the tree only.
		SearchPath empty = new SearchPath();
		empty.Name = "";
		SearchPathWrapper added = new SearchPathWrapper(pw, empty);
		pw.addChild(added);
		added.setName("Others");
		added.setNewObject(true);
		added.setSaveType(0);
		added.commit();
		added.endEdit();
		assertEquals(2, pw.getChildren().length);
		assertNull(mdm.getSearchPath(false, "Demo", "OTHERS"));

		// Update: renamed and saved twice, then deleted under its new name.
		SearchPathWrapper libs = (SearchPathWrapper) pw.getChildNamed("LIBS");
		libs.startEdit();
		libs.setSaveType(1);
		libs.setName("Externals");
		libs.doSave();
		libs.setSaveType(3);
		libs.doSave();
		assertNull(mdm.getSearchPath(false, "Demo", "LIBS"));
		assertArrayEquals(new String[] { "!lib" }, mdm.getSearchPath(false, "Demo", "EXTERNALS").getPaths());
		mdm.deleteSearchPathWrapper(libs);
		assertEquals(Arrays.asList("INCLUDES.xml"), Arrays.asList(kb.resolve("projects/Demo").toFile().list()));
	}

	@Test
	void oneThatIsNotStoredIsWrappedEmpty() {
		ProjectWrapper pw = load();
		SearchPathWrapper none = new SearchPathWrapper(pw, "NONE");
		none.retrieveKBSObject();
		assertEquals(0, none.getChildren().length);
		// Wrapped as an empty one: the "." entry alone.
		SearchPathWrapper empty = new SearchPathWrapper(pw, (SearchPath) null);
		assertEquals(".", ((SearchPathDirectoryWrapper) empty.getChildren()[0]).getName());
	}

	@Test
	void aProjectSaveThatIsRefusedKeepsEveryDependencyDirectory() {
		ProjectWrapper pw = load();
		// Duplicate, as the wizard does it: the copy is added, then its name is refused.
		SearchPathWrapper copy = pw.duplicateSearchPathWrapper((SearchPathWrapper) pw.getChildNamed("INCLUDES"));
		assertThrows(EditCheckException.class, () -> copy.setName("LIBS"));
		// Rename, as the project wizard does it: the nameless copy can't be saved.
		pw.rename("ZETA");
		pw.setSaveType(1);
		assertThrows(DataException.class, pw::doSave);

		assertArrayEquals(new String[] { ".", "%src" }, mdm.getSearchPath(false, "Demo", "INCLUDES").getPaths());
		assertArrayEquals(new String[] { "!lib" }, mdm.getSearchPath(false, "Demo", "LIBS").getPaths());
	}
}
