package com.elvilix.meister.ui;

import com.elvilix.core.SessionManager;
import com.elvilix.generated.BuildTask;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Project;
import com.elvilix.generated.Rule;
import com.elvilix.generated.SearchPath;
import com.elvilix.integration.OMTarget;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildTasksWrapper;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.ProjectWrapper;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.util.PrefUtil;

/**
 * A KB folder of its own for a test of the ui classes, the data manager over it, and the controls of
 * a dialog or page under test.
 */
public class UiTestKB {

	/**
	 * Makes kb the KB folder.
	 */
	public static void use(Path kb) {
		System.setProperty("elvilix.kb.dir", kb.toString());
	}

	/**
	 * Saves a project with one dependency directory of the given paths into the KB folder.
	 */
	public static void project(String name, String depDir, String... paths) {
		SearchPath sp = new SearchPath();
		sp.Name = depDir;
		sp.Paths = paths;
		Project project = new Project();
		project.Name = name;
		project.SearchPaths = new SearchPath[] { sp };
		SessionManager.getSession().getDataManager().saveProject("", project, 1);
	}

	/**
	 * The data manager over the KB folder, with the project tree built behind the licence check as
	 * modelSearchPathData builds it from getProjectAndSearchPaths.
	 */
	public static MeisterDataManager loadProjects() {
		MeisterDataManager mdm = new MeisterDataManager(SessionManager.getSession()) {
			{
				projectRoot = new MeisterDataParent(null, "root");
			}
		};
		mdm.setProjectNamesToSearchPaths(SessionManager.getSession().getDataManager().getProjectAndSearchPaths(true));
		MeisterDataParent root = mdm.getProjectRoot(false);
		for (Iterator i = mdm.getProjectNamesToSearchPaths().keySet().iterator(); i.hasNext();) {
			Project project = new Project();
			project.Name = (String) i.next();
			root.addChild(new ProjectWrapper(root, project), false);
		}
		mdm.spDataRetrieved = true;
		return mdm;
	}

	/**
	 * Saves the build service "GCC" for Linux into the KB folder: Compile makes .o from .c, Link
	 * makes the final .so from .o.
	 */
	public static void saveGcc() {
		BuildType bt = new BuildType();
		bt.Name = "GCC";
		bt.OperatingSystem = "Linux";
		bt.FinalTargetExt = ".so";
		bt.BuildTasks = new BuildTask[2];
		bt.Rules = new Rule[2];
		String[][] tasks = { { "Compile", ".o", ".c" }, { "Link", ".so", ".o" } };
		for (int i = 0; i < 2; i++) {
			OptionGroup group = new OptionGroup();
			group.GroupName = "Build Task Options";
			bt.BuildTasks[i] = new BuildTask();
			bt.BuildTasks[i].Name = tasks[i][0];
			bt.BuildTasks[i].OptionGroups = new OptionGroup[] { group };
			bt.Rules[i] = new Rule();
			bt.Rules[i].ParentBuildTask = tasks[i][0];
			bt.Rules[i].TargetExt = tasks[i][1];
			bt.Rules[i].SourceExts = tasks[i][2];
			bt.Rules[i].OptionGroup = new OptionGroup();
		}
		SessionManager.getSession().getDataManager().saveBuildType("", "", bt);
	}

	/**
	 * Adds a build task with its "Build Task Options", as Add Build Task does.
	 */
	public static BuildTasksWrapper addBuildTask(BuildTypeWrapper btw, String name) {
		BuildTask task = new BuildTask();
		task.OptionGroups = new OptionGroup[] { new OptionGroup() };
		task.OptionGroups[0].setGroupName("Build Task Options");
		task.OptionGroups[0].setType(1);
		BuildTasksWrapper wrapper = new BuildTasksWrapper(btw, task, null);
		wrapper.setName(name);
		btw.addChild(wrapper);
		return wrapper;
	}

	/**
	 * The data manager over the KB folder, with the build service tree built behind the licence
	 * check as modelBuildTypeData builds it from the read-security labels "OS|name".
	 */
	public static MeisterDataManager loadBuildServices() {
		final MeisterDataParent root = new MeisterDataParent(null, "root");
		Object[] labels = SessionManager.getSession().getOMServerInterface().getReadSecurity(1);
		for (int i = 0; i < labels.length; i++) {
			String[] osAndName = ((String) labels[i]).split("\\|", -1);
			MeisterDataParent os = (MeisterDataParent) root.getChildNamed(osAndName[0]);
			if (os == null)
				root.addChild(os = new MeisterDataParent(root, osAndName[0]));
			if (osAndName[1].length() > 0)
				os.addChild(new BuildTypeWrapper(os, osAndName[1]));
		}
		return new MeisterDataManager(SessionManager.getSession()) {
			{
				btroot = root;
			}
		};
	}

	/**
	 * Lets a form editor be made without the workbench: the workbench preferences it reads come
	 * from an empty store. The platform takes this once a JVM, so later calls keep the first.
	 */
	public static synchronized void workbenchPreferences() {
		try {
			PrefUtil.getAPIPreferenceStore();
		} catch (AssertionFailedException notSetYet) {
			PrefUtil.setUICallback(new PrefUtil.ICallback() {
				public IPreferenceStore getPreferenceStore() {
					return new PreferenceStore();
				}

				public void savePreferences() {
				}
			});
		}
	}

	/**
	 * The controls of the type below parent, in the order they were made.
	 */
	public static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]))
				found.add(type.cast(children[i]));
			if (children[i] instanceof Composite)
				found.addAll(find((Composite) children[i], type));
		}
		return found;
	}

	/**
	 * The first button below parent whose text, without its mnemonic, starts with label.
	 */
	public static Button button(Composite parent, String label) {
		List<Button> buttons = find(parent, Button.class);
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).getText().replace("&", "").startsWith(label))
				return buttons.get(i);
		}
		return null;
	}

	/** A workbench part of the type on the shell whose services do nothing. */
	public static <T> T site(Class<T> type, Shell shell) {
		return type.cast(Proxy.newProxyInstance(UiTestKB.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			Class<?> r = m.getName().equals("getService") ? (Class<?>) a[0] : m.getReturnType();
			if (r == Shell.class)
				return shell;
			if (r == boolean.class)
				return false;
			return r.isInterface() ? site(r, shell) : null;
		}));
	}

	/**
	 * Uses the folder as the KB with "GCC" saved in it, and gives a target of that service in
	 * demo.tgt, not yet wrapped.
	 */
	public static OMTarget gccTarget(Path kb) {
		use(kb);
		saveGcc();
		OMTarget tgt = new OMTarget();
		tgt.setTargetDefinitionFile("demo.tgt");
		tgt.setOSPlatform("Linux");
		tgt.setBuildType("GCC");
		return tgt;
	}
}
