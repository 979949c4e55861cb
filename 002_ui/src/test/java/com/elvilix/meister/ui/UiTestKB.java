package com.elvilix.meister.ui;

import com.elvilix.core.SessionManager;
import com.elvilix.generated.Project;
import com.elvilix.generated.SearchPath;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.ProjectWrapper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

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
}
