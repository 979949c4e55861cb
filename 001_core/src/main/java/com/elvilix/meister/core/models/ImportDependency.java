/*
 * Describes a file picked for import as a dependency path relative to a source root, optionally
 * widened to a wildcard pattern, and turns it into an OMDependency. The name is recomputed
 * whenever the current file is set, so expandWildcard changes what getName and getOMDependency
 * return.
 */
package com.elvilix.meister.core.models;

import com.elvilix.integration.OMDependency;
import com.elvilix.integration.OMUtils;

import java.io.File;

public class ImportDependency {
	
	private File origFile;
	private String sourceRoot;
	private File currentFile;
	private String currentName;
	private String currentRelativePath;
	private String depExt;
	private boolean wildcard;
	
	public ImportDependency(String sourceRoot, File fileObj) {
		this.origFile = fileObj;
		this.sourceRoot = sourceRoot;
		resetCurrent();
	}
	
	public String getName() {
		return getCurrentName();
	}
	
	private String getCurrentName() {
		return currentName;
	}
	
	private void resetCurrent() {
		this.wildcard= false;
		setCurrent(this.origFile);
	}
	
	private void setCurrent(File currentFile) {
		this.currentFile = currentFile;
		this.currentName = getRelativeDep();
	}
	
	/**
	 * Example with root /src: /src/lib/a.c gives lib/a.c, the root itself gives an empty string,
	 * and a path outside the root stays absolute.
	 */
	public String getRelativeDep() {
		if (currentFile == null)
			return null;
		// For a wild card dependency the filename is truncated off and
		// a wild card string pattern is appended.
		String dep = currentFile.getAbsolutePath();
		if (dep.equals(sourceRoot)) {
			dep = ""; //$NON-NLS-1$
		} else if (dep.startsWith(sourceRoot + File.separatorChar)) {
			dep = dep.substring(sourceRoot.length()+1);
		}
		if (!wildcard)
			return dep;
		else {
			// Wildcard form: lib/a.c becomes lib, a separator, *, then the extension; for a file
			// directly under the root, the leading separator is dropped.
			String s = getRelativePath(dep) + File.separatorChar + "*" + getExtension(); //$NON-NLS-1$
			if (s.startsWith(File.separatorChar + "*")) //$NON-NLS-1$
				return s.substring(1);
			else 
				return s;
		}
	}
	
	private String getRelativePath(String path) {
		if (path == null)
			return null;
		String relativePath = new String(path);
		int idx;
		// A separator only at index 0, or none at all, leaves an empty directory part.
		if ((idx = relativePath.lastIndexOf(File.separatorChar)) > 0)
			relativePath = relativePath.substring(0, idx);
		else 
			relativePath = ""; //$NON-NLS-1$
		return relativePath;
	}
	
	public String getExtension() {
		// Computed once from the original file's name and cached, so expanding the wildcard does
		// not change it.
		if (depExt == null)
			depExt = OMUtils.trimExtension(origFile.getName(), 0);
		return depExt;
	}
	
	public void expandWildcard() {
		this.wildcard = true;
		setCurrent(currentFile);
	}

	public OMDependency getOMDependency(String parentBuildTask, String parentOptionGroup) {
		OMDependency dep = new OMDependency();
		dep.setType(5);
		dep.setParentBuildTask(parentBuildTask);
		dep.setParentOptionGroup(parentOptionGroup);
		dep.setName(getCurrentName());
		return dep;
	}
}
