// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.generated;

/**
 * A project with its dependency directories.
 */
public class Project {

	public String Name;
	public SearchPath[] SearchPaths;

	public Project() {
	}
}
