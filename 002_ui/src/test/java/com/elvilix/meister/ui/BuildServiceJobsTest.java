/*
 * Drives the build service parts of the UI on a throwaway KB. Setup saves one Linux service "GCC"
 * with Compile and Link tasks, writes flags/gcc.txt, and gives the manager's btroot a tree built
 * by load from the read-security labels. Tests edit BuildTypeWrapper nodes of that tree between
 * startEdit and endEdit, save with doSave, and check both the KB through the data manager and the
 * tree. Actions and the wizard get proxy workbench objects whose page records each editor input in
 * opened instead of opening an editor.
 */
package com.elvilix.meister.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvilix.core.DataManager;
import com.elvilix.core.SessionManager;
import com.elvilix.core.models.DataParent;
import com.elvilix.generated.BuildTask;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.Option;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildTasksWrapper;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.OptionGroupWrapper;
import com.elvilix.meister.core.models.OptionWrapper;
import com.elvilix.meister.core.models.RuleWrapper;
import com.elvilix.meister.ui.actions.DuplicateBuildTypeAction;
import com.elvilix.meister.ui.actions.EditBuildTypeAction;
import com.elvilix.meister.ui.filters.BuildTypeFilter;
import com.elvilix.meister.ui.wizards.NewBuildTypeWizard;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The build service jobs behind the licence check: the Build Type Explorer's tree, edit and save,
 * the New Build Service wizard, Duplicate and Delete, each on the tree the loader builds.
 */
class BuildServiceJobsTest {

	/**
	 * A fresh KB folder for each test.
	 */
	@TempDir
	Path kb;

	private DataManager dm;
	private MeisterDataParent root;
	/** The inputs the editors were opened on. */
	private final List<Object> opened = new ArrayList<>();

	@BeforeEach
	void kbWithGccForLinux() throws Exception {
		// The KB folder is set before the data manager is fetched and anything is saved.
		System.setProperty("elvilix.kb.dir", kb.toString());
		Files.createDirectories(kb.resolve("flags"));
		// Two reusable flags, one per line; the edit test takes the second, -fPIC.
		Files.writeString(kb.resolve("flags/gcc.txt"), "-O2\n-fPIC\n");
		dm = SessionManager.getSession().getDataManager();
		dm.saveBuildType("", "", gcc());
		new MeisterDataManager(SessionManager.getSession()) {
			{
				// The test's root and the manager's btroot field get the same freshly loaded tree.
				btroot = root = load();
			}
		};
	}

	@Test
	void explorerShowsEveryOsGroupItKnowsWithItsBuildServices() {
		// A copy of GCC renamed and moved to z/OS, so a second OS group appears after reloading.
		BuildType cobol = gcc();
		cobol.Name = "COBOL";
		cobol.OperatingSystem = "z/OS";
		dm.saveBuildType("", "", cobol);
		root = load();
		DataParent zos = (DataParent) root.getChildNamed("z/OS");
		BuildTypeFilter filter = new BuildTypeFilter();

		// The filter keeps OS groups under the root and services under their group.
		assertTrue(filter.select(null, root, zos));
		assertTrue(filter.select(null, zos, zos.getChildNamed("COBOL")));
		assertTrue(filter.select(null, root, root.getChildNamed("Linux")));
		// A node named "Option Groups" directly under the root is filtered out.
		assertFalse(filter.select(null, root, new MeisterDataParent(root, "Option Groups")));
		// The OS node's image is the very descriptor the session hands out for
		// os_buildservices.png.
		assertSame(SessionManager.getImageDescriptor("os_buildservices.png"),
				((IWorkbenchAdapter) new AdapterFactory().getAdapter(zos, IWorkbenchAdapter.class)).getImageDescriptor(zos));
		assertEquals(7, root.getChildren().length);
	}

	@Test
	void editedBuildServiceIsSavedAndMovesToItsNewOs() {
		// Double click: the node is loaded and the editor opens on it.
		BuildTypeWrapper btw = (BuildTypeWrapper) ((DataParent) root.getChildNamed("Linux")).getChildNamed("GCC");
		// The node is loaded from the KB before the edit starts.
		btw.retrieveKBSObject();
		btw.startEdit();
		// Overview page.
		btw.setName("GCC 13");
		btw.setOperatingSystem("Windows");
		btw.setDescription("gcc 13");
		// Add Build Task.
		BuildTasksWrapper pack = UiTestKB.addBuildTask(btw, "Package");
		// Add Option Group to Compile.
		BuildTasksWrapper compile = (BuildTasksWrapper) btw.getChildNamed("Compile");
		// Extra is saved as the second group of Compile, after Build Task Options.
		OptionGroupWrapper extra = new OptionGroupWrapper(compile, new OptionGroup());
		extra.setGroupName("Extra");
		((DataParent) compile.getChildNamed("Option Groups")).addChild(extra);
		// Add Rule to Package, its result the final target.
		Rule rule = new Rule();
		rule.setParentBuildTask("Package");
		RuleWrapper rw = new RuleWrapper(pack, rule);
		// The trailing space typed here is not in the saved value, which the assertion below
		// expects as ".tgz < .so".
		rw.setSourceExts(".so ");
		rw.setTargetExt(".tgz");
		rw.setCompilerName("tar");
		rw.setNameFrom("Final Target");
		rw.setToDir("Final Target");
		// The final target extension matches the new rule's target and is saved as .tgz.
		btw.setFinalTargetExt(".tgz", false);
		((DataParent) pack.getChildNamed("Rules")).addChild(rw);
		// A new option of a rule, named from the reusable options of its build method.
		RuleWrapper gccRule = (RuleWrapper) ((DataParent) compile.getChildNamed("Rules")).getChildren()[0];
		// Index 1 is -fPIC, the second line of flags/gcc.txt, as the assertion on the Compile
		// rule's options shows.
		String reusable = MeisterDataManager.getInstance().getReusableCompilerOptions(gccRule.getCompilerName())[1];
		// The rule's option group is wrapped and added as the rule's child before an option goes
		// into it.
		OptionGroupWrapper ruleOptions = new OptionGroupWrapper(gccRule, gccRule.getOptionGroup());
		gccRule.addChild(ruleOptions);
		// -fPIC ends up second in the rule's group, after -g.
		addOption(ruleOptions, reusable, 8);
		// A new option of the Compile task.
		addOption((OptionGroupWrapper) ((DataParent) compile.getChildNamed("Option Groups")).getChildNamed("Build Task Options"), "-Wextra", 0x18);
		btw.doSave();
		btw.endEdit();

		// Changing the name and the OS removes the old Linux/GCC entry instead of leaving a copy.
		assertNull(dm.getBuildType("Linux", "GCC"));
		BuildType saved = dm.getBuildType("Windows", "GCC 13");
		assertEquals(".tgz", saved.getFinalTargetExt());
		assertEquals("gcc 13", saved.getDescription());
		assertEquals(Arrays.asList("Compile", "Link", "Package"), Arrays.stream(saved.getBuildTasks()).map(BuildTask::getName).toList());
		assertEquals("Extra", saved.getBuildTasks()[0].getOptionGroups()[1].getGroupName());
		assertEquals("-Wextra", saved.getBuildTasks()[0].getOptionGroups()[0].getOptions()[1].getFlag());
		Rule tar = saved.getRules("Package")[0];
		// The compiler name typed as "tar" is saved with the .sc ending.
		assertEquals("tar.sc", tar.getCompilerName());
		assertEquals(".tgz < .so", tar.getTargetExt() + " < " + tar.getSourceExts());
		assertEquals("-fPIC", saved.getRules("Compile")[0].getOptionGroup().getOptions()[1].getFlag());
		// The same wrapper now hangs under the Windows node of the tree.
		assertSame(root.getChildNamed("Windows"), btw.getParent());
		assertNull(((DataParent) root.getChildNamed("Linux")).getChildNamed("GCC"));
	}

	@Test
	void editFromTheContextMenuOpensAServiceNotLoadedBefore() {
		BuildTypeWrapper gcc = (BuildTypeWrapper) ((DataParent) root.getChildNamed("Linux")).getChildNamed("GCC");
		EditBuildTypeAction action = new EditBuildTypeAction();
		action.init(window());
		// As the workbench runs the explorer's popup entry on the selected node.
		action.selectionChanged(null, new StructuredSelection(gcc));
		action.run(null);

		// The editor is opened on the tree node itself.
		assertSame(gcc, opened.get(0));
		// What the editor's overview shows first.
		assertEquals("Linux", gcc.getOperatingSystem(false));
		gcc.startEdit();
		gcc.setDescription("edited");
		gcc.doSave();
		assertEquals("edited", dm.getBuildType("Linux", "GCC").getDescription());
	}

	@Test
	void newBuildServiceIsStoredOnItsFirstSaveAndGoneWhenClosedUnsaved() {
		Shell shell = new Shell();
		try {
			// Nothing selected: the OS chosen on the page, one without build services yet.
			BuildTypeWrapper btw = finishWizard(shell, StructuredSelection.EMPTY, "Clang", "AIX");
			// The service stays new until its first save.
			assertTrue(btw.isNewObject());
			btw.startEdit();
			btw.setFinalTargetExt(".so", false);
			btw.setDescription("clang");
			btw.doSave();
			assertEquals("clang", dm.getBuildType("AIX", "Clang").getDescription());
			// A tree freshly loaded from the read-security labels already lists Clang under AIX
			// after the first save.
			assertEquals("Clang", ((BuildTypeWrapper) ((DataParent) load().getChildNamed("AIX")).getChildren()[0]).getName());
			btw.setDescription("clang 18");
			// A second save on the same wrapper updates the same KB entry.
			btw.doSave();
			btw.endEdit();
			assertEquals("clang 18", dm.getBuildType("AIX", "Clang").getDescription());
			// The wizard's node sits in the setup tree under AIX.
			assertSame(btw, ((DataParent) root.getChildNamed("AIX")).getChildNamed("Clang"));

			// From the Linux node, closed without saving.
			DataParent linux = (DataParent) root.getChildNamed("Linux");
			// With os null the combo is left as it is, and the service goes under the selected
			// Linux node.
			BuildTypeWrapper scratch = finishWizard(shell, new StructuredSelection(linux), "Scratch", null);
			assertSame(linux, scratch.getParent());
			scratch.startEdit();
			// Ending the edit without a save drops the new service from the tree, and nothing
			// reaches the KB.
			scratch.endEdit();
			assertNull(linux.getChildNamed("Scratch"));
			assertNull(dm.getBuildType("Linux", "Scratch"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void duplicateIsStoredUnderItsNewName() {
		BuildTypeWrapper gcc = (BuildTypeWrapper) ((DataParent) root.getChildNamed("Linux")).getChildNamed("GCC");
		DuplicateBuildTypeAction action = new DuplicateBuildTypeAction();
		action.init(window());
		action.setInput(gcc);
		action.run();
		// The action opens the copy, not the original, as the editor input.
		BuildTypeWrapper copy = (BuildTypeWrapper) opened.get(0);
		copy.startEdit();
		copy.setName("GCC copy");
		copy.doSave();
		copy.endEdit();

		// The copy carries the original's tasks, Link being the second.
		assertEquals("Link", dm.getBuildType("Linux", "GCC copy").getBuildTasks()[1].getName());
		// The original is left unchanged under its own name.
		assertEquals("GCC", dm.getBuildType("Linux", "GCC").getName());
		assertSame(copy, ((DataParent) root.getChildNamed("Linux")).getChildNamed("GCC copy"));
	}

	@Test
	void deletedBuildServiceIsGoneFromTheKbAndTheTree() {
		DataParent linux = (DataParent) root.getChildNamed("Linux");
		BuildTypeWrapper gcc = (BuildTypeWrapper) linux.getChildNamed("GCC");
		// Its editor is open with an unsaved rename, and closed without saving first.
		gcc.retrieveKBSObject();
		gcc.startEdit();
		gcc.setName("Renamed");
		gcc.endEdit();
		MeisterDataManager.getInstance().deleteBuildTypeWrapper(gcc);

		assertNull(dm.getBuildType("Linux", "GCC"));
		assertEquals(0, linux.getChildren().length);
		// The service's "Linux|GCC" label is gone from the read-security list that load reads.
		assertFalse(Arrays.asList(SessionManager.getSession().getOMServerInterface().getReadSecurity(1)).contains("Linux|GCC"));
	}

	/** As the option dialog's OK adds an option to the group. */
	private static void addOption(OptionGroupWrapper group, String flag, int type) {
		Option option = new Option();
		option.setFlag(flag);
		OptionWrapper ow = new OptionWrapper(group, option);
		group.addChild(ow);
		ow.setFlag(flag);
		ow.setParameter("");
		ow.setType(type);
		// setOptions runs last, after the new option wrapper is a child of the group and holds its
		// flag, parameter and type.
		group.setOptions();
	}

	/** Runs the New Build Service wizard to its Finish and returns the build service it opened. */
	private BuildTypeWrapper finishWizard(Shell shell, IStructuredSelection selection, String name, String os) {
		NewBuildTypeWizard wizard = new NewBuildTypeWizard();
		// Every workbench method answers the same recording window.
		wizard.init(proxy(IWorkbench.class, (m, a) -> window()), selection);
		wizard.addPages();
		Composite page = new Composite(shell, 0);
		wizard.getPages()[0].createControl(page);
		find(page, Text.class).setText(name);
		if (os != null) {
			Combo combo = find(page, Combo.class);
			// indexOf gives -1 for a name the combo lacks, and SWT's select ignores an
			// out-of-range index, so the combo keeps its choice.
			combo.select(combo.indexOf(os));
		}
		assertTrue(wizard.performFinish());
		// The last recorded input is the service this wizard opened.
		return (BuildTypeWrapper) opened.get(opened.size() - 1);
	}

	/** A workbench window whose page records the inputs editors are opened on. */
	private IWorkbenchWindow window() {
		// Records the first argument of every openEditor call and answers null to everything.
		IWorkbenchPage page = proxy(IWorkbenchPage.class, (m, a) -> {
			if (m.getName().equals("openEditor"))
				opened.add(a[0]);
			return null;
		});
		// Every window method answers this page; all pages from window() record into the same
		// opened list.
		return proxy(IWorkbenchWindow.class, (m, a) -> page);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> answer) {
		// An unchecked cast; the proxy implements only the given interface.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> answer.apply(m, a));
	}

	private static <T> T find(Composite parent, Class<T> type) {
		return UiTestKB.find(parent, type).get(0);
	}

	/** The build service tree as modelBuildTypeData builds it from the read-security labels. */
	private static MeisterDataParent load() {
		MeisterDataParent root = new MeisterDataParent(null, "root");
		for (Object label : SessionManager.getSession().getOMServerInterface().getReadSecurity(1)) {
			// The -1 limit keeps a trailing empty part: "AIX|" gives ["AIX", ""], so index 1
			// exists. Every label must hold a bar.
			String[] osAndName = ((String) label).split("\\|", -1);
			MeisterDataParent os = (MeisterDataParent) root.getChildNamed(osAndName[0]);
			if (os == null)
				root.addChild(os = new MeisterDataParent(root, osAndName[0]));
			// An empty name makes an OS group with no build services.
			if (osAndName[1].length() > 0)
				os.addChild(new BuildTypeWrapper(os, osAndName[1]));
		}
		return root;
	}

	/** Linux "GCC": Compile (.o from .c with gcc) and Link (.so from .o). */
	private static BuildType gcc() {
		BuildType bt = new BuildType();
		bt.Name = "GCC";
		bt.Version = "6.3";
		bt.OperatingSystem = "Linux";
		bt.FinalTargetExt = ".so";
		bt.BuildTasks = new BuildTask[] { task("Compile", "-Wall"), task("Link", "-shared") };
		bt.Rules = new Rule[] { rule("Compile", ".o", ".c", "gcc.sc"), rule("Link", ".so", ".o", "ld.sc") };
		return bt;
	}

	private static BuildTask task(String name, String flag) {
		BuildTask t = new BuildTask();
		t.Name = name;
		t.OptionGroups = new OptionGroup[] { group("Build Task Options", 1, flag) };
		return t;
	}

	private static Rule rule(String task, String target, String sources, String method) {
		Rule r = new Rule();
		r.ParentBuildTask = task;
		r.TargetExt = target;
		r.SourceExts = sources;
		r.CompilerName = method;
		r.OptionGroup = group("Rule Options", 2, "-g");
		return r;
	}

	private static OptionGroup group(String name, int type, String flag) {
		Option o = new Option();
		o.Flag = flag;
		o.Parameter = "";
		// Every option gets type 8, whatever group it is in, including the rules' -g.
		o.Type = 8;
		OptionGroup g = new OptionGroup();
		g.GroupName = name;
		g.Type = type;
		g.Options = new Option[] { o };
		return g;
	}
}
