// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.integration;

import com.elvilix.generated.Option;

/**
 * A dependency of a target's build task. Type bits: 1 file dependency, 2 task dependency
 * ("<task> results"), 4 imported, 0x20 custom.
 */
public class OMDependency {

	public String Name;
	public String ParentBuildTask;
	public String ParentOptionGroup;
	public int Type;
	public Option[] Options;

	public OMDependency() {
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getParentBuildTask() {
		return ParentBuildTask;
	}

	public void setParentBuildTask(String parentBuildTask) {
		ParentBuildTask = parentBuildTask;
	}

	public String getParentOptionGroup() {
		return ParentOptionGroup;
	}

	public void setParentOptionGroup(String parentOptionGroup) {
		ParentOptionGroup = parentOptionGroup;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public Option[] getOptions() {
		return Options;
	}

	public void setOptions(Option[] options) {
		Options = options;
	}

	OMDependency copy() {
		OMDependency d = new OMDependency();
		d.Name = Name;
		d.ParentBuildTask = ParentBuildTask;
		d.ParentOptionGroup = ParentOptionGroup;
		d.Type = Type;
		if (Options != null) {
			d.Options = new Option[Options.length];
			for (int i = 0; i < Options.length; i++) {
				Option o = Options[i];
				if (o == null)
					continue;
				d.Options[i] = new Option();
				d.Options[i].Flag = o.Flag;
				d.Options[i].Parameter = o.Parameter;
				d.Options[i].Description = o.Description;
				d.Options[i].Type = o.Type;
				d.Options[i].Inherited = o.Inherited;
			}
		}
		return d;
	}
}
