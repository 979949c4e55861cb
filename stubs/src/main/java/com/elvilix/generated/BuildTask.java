// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.generated;

/**
 * A build task of a build service with its option groups.
 */
public class BuildTask {

	public String Name;
	public String Description;
	public OptionGroup[] OptionGroups;

	public BuildTask() {
	}

	public String getName() {
		return Name;
	}

	public String getDescription() {
		return Description;
	}

	public OptionGroup[] getOptionGroups() {
		return OptionGroups;
	}

	public void setOptionGroups(OptionGroup[] optionGroups) {
		OptionGroups = optionGroups;
	}

	public OptionGroup getDefaultOptionGroup() {
		return OptionGroup.getDefault(OptionGroups);
	}

	BuildTask copy() {
		BuildTask t = new BuildTask();
		t.Name = Name;
		t.Description = Description;
		t.OptionGroups = OptionGroup.copy(OptionGroups);
		return t;
	}
}
