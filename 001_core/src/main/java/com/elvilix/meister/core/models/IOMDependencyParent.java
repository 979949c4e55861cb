/*
 * Implemented by nodes that own dependencies: they add and remove them and report the enclosing
 * task and option group names, the root task wrapper and the valid source extensions.
 */
package com.elvilix.meister.core.models;

import com.elvilix.integration.OMDependency;

import java.util.List;

public interface IOMDependencyParent {

	public void addDependency(OMDependency dependency);
	public void removeDependencyWrapper(OMDependencyWrapper dependencyWrapper);
	
	public String getParentBuildTaskName();
	public String getParentOptionGroupName();
	
	public boolean containsTaskDependencyChildNamed(String taskDepName);
	
	public OMBuildTaskWrapper getRootDependencyParent();
	
	public List getValidSourceExtensions();
}
