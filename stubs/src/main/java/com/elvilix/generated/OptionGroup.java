// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.generated;

/**
 * A named group of options. Type 1 = build task options, 2 = rule options.
 */
public class OptionGroup {

	public String GroupName;
	public String Description;
	public int Type;
	public Option[] Options;

	public OptionGroup() {
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public String getDescription() {
		return Description;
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

	public OptionGroup deepCopy() {
		OptionGroup g = new OptionGroup();
		g.GroupName = GroupName;
		g.Description = Description;
		g.Type = Type;
		g.Options = Option.copy(Options);
		return g;
	}

	/**
	 * A copy of each group in the array; null stays null.
	 */
	static OptionGroup[] copy(OptionGroup[] groups) {
		if (groups == null)
			return null;
		OptionGroup[] copy = new OptionGroup[groups.length];
		for (int i = 0; i < groups.length; i++)
			copy[i] = groups[i] == null ? null : groups[i].deepCopy();
		return copy;
	}

	/**
	 * The group named "Build Task Options", which every build task carries, or null.
	 */
	static OptionGroup getDefault(OptionGroup[] groups) {
		if (groups == null)
			return null;
		for (int i = 0; i < groups.length; i++) {
			if (groups[i] != null && "Build Task Options".equals(groups[i].GroupName))
				return groups[i];
		}
		return null;
	}
}
