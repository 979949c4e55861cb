// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.generated;

/**
 * A dependency directory of a project: a name and its ordered paths.
 */
public class SearchPath {

	public String Name;
	public String[] Paths;

	public SearchPath() {
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String[] getPaths() {
		return Paths;
	}

	public void setPaths(String[] paths) {
		Paths = paths;
	}

	public SearchPath deepCopy() {
		SearchPath sp = new SearchPath();
		sp.Name = Name;
		sp.Paths = Paths == null ? null : (String[]) Paths.clone();
		return sp;
	}
}
