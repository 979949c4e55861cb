/*
 * Collects imported dependencies under a "dep_root" node and accepts only ImportDependency
 * children, so the casts elsewhere in the class hold. getChildren hands them out with duplicate
 * names removed. getOMDependencies converts that list into integration dependencies tagged with
 * the build task and option group given at construction. expandWildcards, by contrast, runs on
 * every stored child, duplicates included.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.models.DataParent;
import com.elvilix.integration.OMDependency;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

public class ImportDependencyParent extends DataParent {

	private final String parentBuildTask;
	private final String parentOptionGroup;
	
	LinkedHashSet depHash = new LinkedHashSet();
	
	public ImportDependencyParent(DataParent parent, String parentBuildTask, String parentOptionGroup) {
		super(parent, "dep_root");
		this.parentBuildTask = parentBuildTask;
		this.parentOptionGroup = parentOptionGroup;
	}

	@Override
	public void addChild(Object child) {
		if(!(child instanceof ImportDependency)){
			return;
		}
		
		super.addChild(child);
	}
	
	/**
	 * Keeps the first child seen for each name; for children a, b, a2 where a2 shares a's name,
	 * the result is [a, b], while a2 stays in children.
	 */
	public Object[] getChildren(){
		Vector uniqueDeps = new Vector();
		HashSet depNames = new HashSet();
		
		for(Iterator i = children.iterator(); i.hasNext();){
			ImportDependency atDep = (ImportDependency)i.next();
			if(!depNames.contains(atDep.getName())){
				uniqueDeps.addElement(atDep);
				depNames.add(atDep.getName());
			}
		}
		
		return uniqueDeps.toArray();
	}
	
	public OMDependency[] getOMDependencies(){
		Object[] childDeps = getChildren();
		
		// No children gives null rather than an empty array.
		if(childDeps == null || !(childDeps.length > 0)){
			return null;	// NO Deps
		}
		
		// ELSE
		OMDependency[] omDeps = new OMDependency[childDeps.length];
		for(int i=0;i<childDeps.length;i++){
			omDeps[i] = ((ImportDependency)childDeps[i]).getOMDependency(parentBuildTask, parentOptionGroup);
		}
		
		return omDeps;
	}
	
	public void expandWildcards(){
		for(Iterator i = children.iterator(); i.hasNext();){
			((ImportDependency)i.next()).expandWildcard();
		}		
	}
}
