// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.integration;

import com.elvilix.generated.BuildTask;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.Rule;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A target definition, read from and written to a .tgt file through the Castor mapping
 * clientmap.xml.
 */
public class OMTarget {

	public String Version;
	public String Name;
	public String Project;
	public String TargetDefinitionFile;
	public String OSPlatform;
	public String BuildType;
	public String IntDirectory;
	public String PhoneyTarget;
	public OMDependency[] Depends;
	public OMBuildTask[] BuildTasks;

	public OMTarget() {
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getProject() {
		return Project;
	}

	public void setProject(String project) {
		Project = project;
	}

	public String getTargetDefinitionFile() {
		return TargetDefinitionFile;
	}

	public void setTargetDefinitionFile(String targetDefinitionFile) {
		TargetDefinitionFile = targetDefinitionFile;
	}

	public String getOSPlatform() {
		return OSPlatform;
	}

	public void setOSPlatform(String platform) {
		OSPlatform = platform;
	}

	public String getBuildType() {
		return BuildType;
	}

	public void setBuildType(String buildType) {
		BuildType = buildType;
	}

	public String getIntDirectory() {
		return IntDirectory;
	}

	public void setIntDirectory(String intDirectory) {
		IntDirectory = intDirectory;
	}

	public String getPhoneyTarget() {
		return PhoneyTarget;
	}

	public void setPhoneyTarget(String phoneyTarget) {
		PhoneyTarget = phoneyTarget;
	}

	public void setDepends(OMDependency[] depends) {
		Depends = depends;
	}

	public OMBuildTask[] getBuildTasks() {
		return BuildTasks;
	}

	public void setBuildTasks(OMBuildTask[] buildTasks) {
		BuildTasks = buildTasks;
	}

	/**
	 * The file dependencies (type bit 1), or null when there is none.
	 */
	public OMDependency[] getFileDepends() {
		List found = new ArrayList();
		if (Depends != null) {
			for (int i = 0; i < Depends.length; i++) {
				if (Depends[i] != null && (Depends[i].Type & 1) == 1)
					found.add(Depends[i]);
			}
		}
		return found.isEmpty() ? null : (OMDependency[]) found.toArray(new OMDependency[found.size()]);
	}

	/**
	 * The dependencies with the type bit set, keyed by their parent build task: name to Vector.
	 */
	public Hashtable hashDependsByTask(int typeBit) {
		Hashtable byTask = new Hashtable();
		if (Depends == null)
			return byTask;
		for (int i = 0; i < Depends.length; i++) {
			OMDependency dep = Depends[i];
			if (dep == null || dep.ParentBuildTask == null || (dep.Type & typeBit) != typeBit)
				continue;
			Vector v = (Vector) byTask.get(dep.ParentBuildTask);
			if (v == null)
				byTask.put(dep.ParentBuildTask, v = new Vector());
			v.addElement(dep);
		}
		return byTask;
	}

	public OMTarget deepCopy() {
		OMTarget t = new OMTarget();
		t.Version = Version;
		t.Name = Name;
		t.Project = Project;
		t.TargetDefinitionFile = TargetDefinitionFile;
		t.OSPlatform = OSPlatform;
		t.BuildType = BuildType;
		t.IntDirectory = IntDirectory;
		t.PhoneyTarget = PhoneyTarget;
		if (Depends != null) {
			t.Depends = new OMDependency[Depends.length];
			for (int i = 0; i < Depends.length; i++)
				t.Depends[i] = Depends[i] == null ? null : Depends[i].copy();
		}
		if (BuildTasks != null) {
			t.BuildTasks = new OMBuildTask[BuildTasks.length];
			for (int i = 0; i < BuildTasks.length; i++)
				t.BuildTasks[i] = BuildTasks[i] == null ? null : BuildTasks[i].copy();
		}
		return t;
	}

	/**
	 * The task dependencies a new target of the build service starts with: a build task depends
	 * on "<other task> results" when one of its rules takes as source an extension that a rule of
	 * the other task makes. Type 6, in the task's "Build Task Options" group.
	 */
	public static Vector getTaskDependencies(BuildType bt) {
		Vector deps = new Vector();
		BuildTask[] tasks = bt.getBuildTasks();
		if (tasks == null)
			return deps;
		for (int i = 0; i < tasks.length; i++) {
			for (int k = 0; k < tasks.length; k++) {
				if (k != i && consumes(bt.getRules(tasks[i].getName()), bt.getRules(tasks[k].getName()))) {
					OMDependency dep = new OMDependency();
					dep.Name = tasks[k].getName() + " results";
					dep.ParentBuildTask = tasks[i].getName();
					dep.ParentOptionGroup = "Build Task Options";
					dep.Type = 6;
					deps.addElement(dep);
				}
			}
		}
		return deps;
	}

	private static boolean consumes(Rule[] rules, Rule[] producers) {
		for (int i = 0; i < rules.length; i++) {
			if (rules[i].getSourceExts() == null)
				continue;
			for (StringTokenizer st = new StringTokenizer(rules[i].getSourceExts()); st.hasMoreTokens();) {
				String ext = st.nextToken();
				for (int k = 0; k < producers.length; k++) {
					if (ext.equals(producers[k].getTargetExt()))
						return true;
				}
			}
		}
		return false;
	}
}
