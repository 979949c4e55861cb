// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.generated;

import java.util.ArrayList;
import java.util.List;

/**
 * A build service: build tasks and rules for one operating system.
 */
public class BuildType {

	public String Name;
	public String Version;
	public String OperatingSystem;
	public String TaskType;
	public String Description;
	public String FinalTargetExt;
	public BuildTask[] BuildTasks;
	public Rule[] Rules;

	public BuildType() {
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getOperatingSystem() {
		return OperatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		OperatingSystem = operatingSystem;
	}

	public String getDescription() {
		return Description;
	}

	public String getFinalTargetExt() {
		return FinalTargetExt;
	}

	public BuildTask[] getBuildTasks() {
		return BuildTasks;
	}

	public void setBuildTasks(BuildTask[] buildTasks) {
		BuildTasks = buildTasks;
	}

	/**
	 * The build task with that name, or null.
	 */
	public BuildTask getBuildTask(String taskName) {
		if (BuildTasks == null || taskName == null)
			return null;
		for (int i = 0; i < BuildTasks.length; i++) {
			if (BuildTasks[i] != null && taskName.equals(BuildTasks[i].Name))
				return BuildTasks[i];
		}
		return null;
	}

	public Rule[] getRules() {
		return Rules;
	}

	/**
	 * The rules whose parent build task is taskName; an empty array when there is none.
	 */
	public Rule[] getRules(String taskName) {
		List found = new ArrayList();
		if (Rules != null) {
			for (int i = 0; i < Rules.length; i++) {
				if (Rules[i] != null && taskName != null && taskName.equals(Rules[i].ParentBuildTask))
					found.add(Rules[i]);
			}
		}
		return (Rule[]) found.toArray(new Rule[found.size()]);
	}

	public void setRules(Rule[] rules) {
		Rules = rules;
	}

	public BuildType deepCopy() {
		BuildType bt = new BuildType();
		bt.Name = Name;
		bt.Version = Version;
		bt.OperatingSystem = OperatingSystem;
		bt.TaskType = TaskType;
		bt.Description = Description;
		bt.FinalTargetExt = FinalTargetExt;
		if (BuildTasks != null) {
			bt.BuildTasks = new BuildTask[BuildTasks.length];
			for (int i = 0; i < BuildTasks.length; i++)
				bt.BuildTasks[i] = BuildTasks[i] == null ? null : BuildTasks[i].copy();
		}
		if (Rules != null) {
			bt.Rules = new Rule[Rules.length];
			for (int i = 0; i < Rules.length; i++)
				bt.Rules[i] = Rules[i] == null ? null : Rules[i].copy();
		}
		return bt;
	}
}
