// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.integration;

import com.elvilix.generated.OptionGroup;

/**
 * A build task as a target (.tgt) holds it: its name and the option groups the target uses.
 */
public class OMBuildTask {

	public String Name;
	public String Description;
	public OptionGroup[] OptionGroups;

	public OMBuildTask() {
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public OptionGroup[] getOptionGroups() {
		return OptionGroups;
	}

	public void setOptionGroups(OptionGroup[] optionGroups) {
		OptionGroups = optionGroups;
	}

	/**
	 * The group named "Build Task Options", or null.
	 */
	public OptionGroup getDefaultOptionGroup() {
		if (OptionGroups == null)
			return null;
		for (int i = 0; i < OptionGroups.length; i++) {
			if (OptionGroups[i] != null && "Build Task Options".equals(OptionGroups[i].GroupName))
				return OptionGroups[i];
		}
		return null;
	}

	OMBuildTask copy() {
		OMBuildTask t = new OMBuildTask();
		t.Name = Name;
		t.Description = Description;
		if (OptionGroups != null) {
			t.OptionGroups = new OptionGroup[OptionGroups.length];
			for (int i = 0; i < OptionGroups.length; i++)
				t.OptionGroups[i] = OptionGroups[i] == null ? null : OptionGroups[i].deepCopy();
		}
		return t;
	}
}
