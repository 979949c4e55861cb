/*
 * Manages the dependency children of a node. Each OMDependency is wrapped in an
 * OMDependencyWrapper and inserted so that build-task dependencies (type bit 2) come before file
 * dependencies. depCount counts all wrapped dependencies, and taskDepList holds the task
 * dependency names from which the task and file counts are derived. Removal must go through
 * removeDependencyWrapper to keep both in step.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.models.DataParent;
import com.elvilix.integration.OMDependency;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class OMDependencyDataParent extends TgtOptionsDataParent implements IOMDependencyParent {

	private List taskDepList; 
	private int depCount = 0;
	
	public OMDependencyDataParent(DataParent parent, String name) {
		super(parent, name);
	}
	
	public void addDependency(com.elvilix.integration.OMDependency dep){
		wrapOMDependency(dep);
	}

	private void storeTaskDep(com.elvilix.integration.OMDependency dep) {
		// type bit 2 marks a build task dependency
		if((dep.getType() & 2) != 2) {
			return;
		}
		
		if(taskDepList == null) { taskDepList = new ArrayList(1); }
		
		taskDepList.add(dep.getName());
	}

	public void removeDependencyWrapper(OMDependencyWrapper depWrapper) {
		this.removeChild(depWrapper);
		unstoreTaskDep(depWrapper.getOMDependency()); 
		
		// Decremented unconditionally, so removing a wrapper that was never added skews the
		// counts.
		depCount--;
	}
	
	private void unstoreTaskDep(com.elvilix.integration.OMDependency dep) {
		if(taskDepList == null){ return; }
		if((dep.getType() & 2) != 2) {
			return;
		}
		
		// List.remove drops only one occurrence, so a name added twice still counts once.
		taskDepList.remove(dep.getName());
	}

	public boolean containsTaskDependencyChildNamed(String taskDepName) {
		if(taskDepList == null){ return false; }
		
		if(taskDepList.contains(taskDepName)){
			return true;
		} else {
			return false;
		}
	}
	
	protected void wrapOMDependencyChildren(Vector deps) {
		if(deps == null){ return; }
		
		// Replaces any existing children, and the counts and names kept for them.
		this.children = new ArrayList(deps.size());
		depCount = 0;
		taskDepList = null;
		
		for(int i=0;i<deps.size();i++){
			wrapOMDependency((com.elvilix.integration.OMDependency)deps.elementAt(i));
		}
	}
	
	protected void wrapOMDependency(com.elvilix.integration.OMDependency dep){
		if((dep.getType() & 2) == 2){
			// The index is the task count before this one is stored, counted from the front of
			// children. For [T1, F1], a new task goes to index 1, giving [T1, T2, F1], and a new
			// file dependency goes to index depCount, after all existing dependencies.
			this.addChild(new OMDependencyWrapper(this, dep), getTaskDepsCount(), true);
			
			storeTaskDep(dep);
		} else {
			this.addChild(new OMDependencyWrapper(this, dep), getAllDepsCount(), true);
		}
		
		depCount++;
	}

	public List getOMDependencyChildren() {
		List omDepsList = new ArrayList();

		if(this.children != null && this.children.size() > 0){
			Object child;
			for(Iterator i= this.children.iterator(); i.hasNext();){
				if((child = i.next()) instanceof OMDependencyWrapper){
					omDepsList.add(((OMDependencyWrapper)child).getOMDependency());
				}
			}
		}
		
		return omDepsList;
	}
	
	public int getAllDepsCount() {
		return this.depCount;
	}
	
	public int getFileDepsCount() {
		// Without stored task names, every counted dependency is a file dependency.
		if(taskDepList == null){ return this.depCount; }

		return this.depCount - taskDepList.size();
	}
	
	public int getTaskDepsCount() {
		if(taskDepList == null){ return 0; }

		return taskDepList.size();
	}
	
}
