/*
 * Wraps one build task of a target as an editor input, pairing the build type's task definition,
 * which supplies option groups and a description, with the target's task instance. Construction
 * sorts the given task and file dependencies by option group name. It then wraps the default
 * group's options and dependencies directly on this node and adds a TgtOptionGroupWrapper for each
 * other group the target also has. Name and description edits go into a lazily created dirty
 * OMBuildTask and are announced through fireModelObjectChanged. commit checks them and writes them
 * and all children's state into the target task, building the list returned by getDependencies;
 * disposeDirty discards them instead.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.generated.BuildTask;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;
import com.elvilix.integration.OMBuildTask;
import com.elvilix.integration.OMDependency;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class OMBuildTaskWrapper extends OMDependencyDataParent implements IEditorInput {

	/** Use for labeling temp dep names (which are just task outputs) */
	private final static String TASK_LBL = " results";
	
	private BuildTask buildTypeBuildTask;
	private OMBuildTask omBuildTask;
	
	private OMBuildTask dirtyOMBuildTask;
	
	private OptionGroup btDefaultOptionGroup; 
	private OptionGroup tgtDefaultOptionGroup;
	
	private List omDependencyList;
	
	public OMBuildTaskWrapper(OMTargetWrapper parent, 
							  BuildTask btTask,
							  OMBuildTask tgtTask, 
							  Vector taskDeps, Vector fileDeps){
		// Both btTask and tgtTask are dereferenced here and below, so neither may be null.
		super(parent, btTask.getName());
		
		this.buildTypeBuildTask = btTask;
		
		this.omBuildTask = tgtTask;
		
		this.btDefaultOptionGroup = btTask.getDefaultOptionGroup();
		this.tgtDefaultOptionGroup = tgtTask.getDefaultOptionGroup();
		
		wrapChildren(btTask.getOptionGroups(), tgtTask.getOptionGroups(), taskDeps, fileDeps);
	}
	
	/**
	 * Precedence: the dirty name, then "" when there is no target task, then a placeholder when
	 * the target task has no name, otherwise the committed name.
	 */
	public String getName(){
		if(this.dirtyOMBuildTask != null && this.dirtyOMBuildTask.getName() != null){
			return this.dirtyOMBuildTask.getName();
		}

		// ELSE
		if(this.omBuildTask == null){
			return "";
		} 
		
		if(this.omBuildTask.getName() == null){
			return "New Build Task...";
		}
		
		// ELSE
		return this.omBuildTask.getName();
	}
	
	private void wrapChildren(OptionGroup[] btOptionGroups, OptionGroup[] tgtOptionGroups, Vector taskDeps, Vector fileDeps){

		// Without build-type option groups no children are created at all, not even the default
		// group's options or dependencies; when groups exist, btDefaultOptionGroup must be
		// non-null because the next step reads it.
		if(btOptionGroups == null){ return; }
		
		// Sort all task and file deps into their relevant OptionGroups
		java.util.Hashtable oGroupHash = hashDependsByOptionGroup(taskDeps, fileDeps);
		
		collapseAndWrapOptionChildren(this.btDefaultOptionGroup.getOptions(), 
				 					 (this.tgtDefaultOptionGroup != null ? this.tgtDefaultOptionGroup.getOptions() : null));
		
		// Then add the OMDependencyWrappers
		wrapOMDependencyChildren(this.tgtDefaultOptionGroup != null && oGroupHash.containsKey(this.tgtDefaultOptionGroup.getGroupName()) ? 
								 (Vector)oGroupHash.get(this.tgtDefaultOptionGroup.getGroupName()) : null); 
		
		for(int i=0;i<btOptionGroups.length;i++){
			// Identity check: the default group is skipped because its content is already wrapped
			// on this node itself.
			if(btOptionGroups[i] != this.btDefaultOptionGroup){
				Vector optionGroupDeps = oGroupHash.containsKey(btOptionGroups[i].getGroupName()) ? (Vector)oGroupHash.get(btOptionGroups[i].getGroupName()) : null;
				// A build-type group the target lacks gets no wrapper (see wrapOptionGroup), so
				// any dependencies sorted under its name are not shown.
				wrapOptionGroup(btOptionGroups[i], findOptionGroup(btOptionGroups[i].getGroupName(), tgtOptionGroups), optionGroupDeps);
			}
		} // end of for
			 
	}
	
	private void wrapOptionGroup(OptionGroup btOptionGroup, OptionGroup tgtOptionGroup, Vector deps){
		if(tgtOptionGroup != null){ 
			this.addChild(new TgtOptionGroupWrapper(this, btOptionGroup, tgtOptionGroup, deps)); 
		}
	}
	
	/**
	 * Keys are each dependency's parent option group name, which must be non-null because
	 * Hashtable rejects null keys; an equal dependency is listed once per group. For example,
	 * taskDeps [a] and fileDeps [b, a], all in group G, give G -> [a, b].
	 */
	private java.util.Hashtable hashDependsByOptionGroup(Vector taskDeps, Vector fileDeps){
		java.util.Hashtable depHash = new java.util.Hashtable();
		if(taskDeps == null && fileDeps == null){ return depHash; }
		
		Vector allDeps = new Vector();
		if(taskDeps != null){ allDeps.addAll(taskDeps); }
		if(fileDeps != null){ allDeps.addAll(fileDeps); }
		
		for(int i=0;i<allDeps.size();i++){
			OMDependency atDep = (OMDependency)allDeps.elementAt(i);
			String atParentOGroup = atDep.getParentOptionGroup();
			if(!depHash.containsKey(atParentOGroup)){
				java.util.Vector v = new java.util.Vector();
				v.addElement(atDep);
				depHash.put(atParentOGroup, v);
			} else {
				java.util.Vector v = (java.util.Vector)depHash.get(atParentOGroup);
				if(!v.contains(atDep)){
					v.addElement(atDep);
					depHash.put(atParentOGroup, v);
				}
			}
		}
		
		return depHash;
	}
	
	public boolean trackInheritedOptions(){
		return false;
	}
	
	
	
	/**
	 * Exact, case-sensitive match on group name; the first match wins, and a null or empty array
	 * gives null.
	 */
	private OptionGroup findOptionGroup(String groupName, OptionGroup[] tgtOptionGroups){
		if(tgtOptionGroups == null || !(tgtOptionGroups.length > 0)){ return null; }
		
		for(int i=0;i<tgtOptionGroups.length;i++){
			if(tgtOptionGroups[i].getGroupName().equals(groupName)){ return tgtOptionGroups[i]; }
		}
		return null;
	}
	
	/**
	 * The name is edit-checked before anything is written, so an empty name throws with
	 * omBuildTask unchanged; tgtDefaultOptionGroup must be non-null.
	 */
	protected void commit() throws EditCheckException {
		this.omBuildTask.Name = getName(true);
		this.omBuildTask.Description = getDescription(true);
		
		List optionGroups = new ArrayList();
		List omDeps = new ArrayList();
		
		this.tgtDefaultOptionGroup.Options = getCommittedOptions();
		// The default group always comes first in the committed array, followed by each group
		// wrapper's group in child order; dependencies are gathered in the same child order.
		optionGroups.add(this.tgtDefaultOptionGroup);
		
		if(this.children != null && this.children.size() > 0){
			Object child;
			for(int i=0;i<this.children.size();i++){
				child = this.children.get(i);

				if(child instanceof TgtOptionGroupWrapper){
					((TgtOptionGroupWrapper)child).commit();
					optionGroups.add(((TgtOptionGroupWrapper)child).getOptionGroup());
					omDeps.addAll(((TgtOptionGroupWrapper)child).getOMDependencyChildren());
					
				} else if (child instanceof OMDependencyWrapper){
					((OMDependencyWrapper)child).commit();
					omDeps.add(((OMDependencyWrapper)child).getOMDependency());
				}
			}
		}
		
		OptionGroup[] oGroups = new OptionGroup[optionGroups.size()];
		this.omBuildTask.setOptionGroups((OptionGroup[])optionGroups.toArray(oGroups));
		
		// Replaces what getDependencies returns; it stays null until the first commit.
		this.omDependencyList = omDeps;
	}

	
	public String getParentBuildTaskName(){
		return getName();
	}
	
	/**
	 * Fixed group label reported for this node, which holds the default group's dependencies
	 * directly.
	 */
	public String getParentOptionGroupName(){
		return "Build Task Options";
	}
	
	public OMBuildTaskWrapper getRootDependencyParent(){
		return this;
	}
	
	public List getDependencies(){
		return omDependencyList;
	}
	
	public OMBuildTask getOMBuildTask(){
		return this.omBuildTask;
	}
	
	
	
	/**
	 * Reads the field directly: the dirty name wins when non-null, otherwise the committed one,
	 * with no placeholder, unlike getName(); omBuildTask must be non-null.
	 */
	public String getName(boolean editCheck) throws EditCheckException {
		String check = (this.dirtyOMBuildTask != null && this.dirtyOMBuildTask.Name != null ? this.dirtyOMBuildTask.Name : this.omBuildTask.Name);
		
		if (editCheck) {
			editCheckName(check);
		}
		return check;
	}
	
	public String getDescription(boolean editCheck) throws EditCheckException {
		String check = (this.dirtyOMBuildTask != null && this.dirtyOMBuildTask.Description != null ? this.dirtyOMBuildTask.Description : this.omBuildTask.Description);
		
		if (editCheck) {
			editCheckDescription(check);
		}
		return check;
	}
	
	/**
	 * Created on the first edit; fields left null mean "not edited", and the getters then fall
	 * back to omBuildTask.
	 */
	private void checkDirtyOMBuildTask(){
		if(this.dirtyOMBuildTask == null){
			this.dirtyOMBuildTask = new OMBuildTask();
		}
	}
	
	/**
	 * Clears this node's dirty task and uncommitted options; group wrappers drop only their
	 * uncommitted options, and dependency wrappers drop their own dirty state.
	 */
	public void disposeDirty(){
		this.dirtyOMBuildTask = null;
		disposeDirtyOptions();
		
		if(this.children != null && this.children.size() > 0){
			Object child;
			for(int i=0;i<this.children.size();i++){
				child = this.children.get(i);
				// OptionGroups
				if(child instanceof TgtOptionGroupWrapper){
					((TgtOptionGroupWrapper)child).disposeDirtyOptions();
					
				} else if (child instanceof OMDependencyWrapper){
					((OMDependencyWrapper)child).disposeDirty();
				}
			}
		}
	}
	
	public void setName(String Name) throws EditCheckException 
	{		
		checkDirtyOMBuildTask();
		
		this.dirtyOMBuildTask.Name = Name;
		
		// The old value sent is the committed name, even when an earlier uncommitted edit exists.
		fireModelObjectChanged(this, 3, "Name", this.omBuildTask.Name, Name);
	}

	public void setDescription(String Description) throws EditCheckException 
	{		
		checkDirtyOMBuildTask();
		
		this.dirtyOMBuildTask.Description = Description;
		
		fireModelObjectChanged(this, 3, "Description", this.omBuildTask.Description, Description);
	}
	
	protected boolean editCheckName(String Name) throws EditCheckException {
        // Any EditCheckException thrown by isNullOrEmpty propagates out of getName(true) and
        // therefore out of commit.
        com.elvilix.core.models.EditCheckUtils.isNullOrEmpty(this, "Name", Name);
		
		return true;
	}
	
	protected boolean editCheckDescription(String Description) throws EditCheckException {
		return true;
	}
	
	
	
/* (non-Javadoc)
 * @see org.eclipse.ui.IEditorInput#exists()
 */
public boolean exists() {
	return false;
}

/* (non-Javadoc)
 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
 */
public ImageDescriptor getImageDescriptor() {
	return null;
}

/* (non-Javadoc)
 * @see org.eclipse.ui.IEditorInput#getPersistable()
 */
public IPersistableElement getPersistable() {
	return null;
}

/* (non-Javadoc)
 * @see org.eclipse.ui.IEditorInput#getToolTipText()
 */
public String getToolTipText() {
	return getName();
}

	/**
	 * Offers "<name> results" for each sibling build task that this node does not already hold as
	 * a direct task dependency. For example, with siblings compile, link and this task already
	 * depending on "compile results", the result is ["link results"]; null when nothing is left.
	 */
	public String[] getAvailableBuildTaskDeps(){
		Object[] siblings = ((OMTargetWrapper)getParent()).getChildren();
		
		// One or no siblings means the only task could be this one, so there is nothing to offer.
		if(!(siblings != null && siblings.length > 1)){ return null; }
		
		Vector availableTaskDeps = null;

		for(int i=0;i<siblings.length;i++){ 
			// skip this build task, dups and non-build tasks
			if(siblings[i] == this || 
			   !(siblings[i] instanceof OMBuildTaskWrapper) || 
			    containsTaskDependencyChildNamed(((OMBuildTaskWrapper)siblings[i]).getName()+TASK_LBL)){ continue; }
				
			if(availableTaskDeps == null) {availableTaskDeps = new Vector();}
				
			availableTaskDeps.addElement(((OMBuildTaskWrapper)siblings[i]).getName()+TASK_LBL);
		}

		if(availableTaskDeps == null) {return null;}
		
		String[] avail = new String[availableTaskDeps.size()];
		return (String[])availableTaskDeps.toArray(avail);
	}

	/**
	 * Returns null rather than an empty list when there are no group wrappers.
	 */
	public List getOptionGroupWrapperChildren(){
		List oGroupWrappers = null;
		
		if(children != null && children.size() > 0){
			Object child;
			for(Iterator i = children.iterator(); i.hasNext();){
				if((child = i.next()) instanceof TgtOptionGroupWrapper){
					if(oGroupWrappers == null){ oGroupWrappers = new ArrayList(); }
					oGroupWrappers.add(child);
				}
			}
		}
		
		return oGroupWrappers;
	}
	
	/**
	 * Merges the whitespace-separated source extensions of every rule for this task name, in
	 * first-seen order without repeats; rules "c cpp" and "cpp h" give [c, cpp, h]. The result is
	 * an empty list when there are no rules, and null when the parent is not an OMTargetWrapper.
	 */
	public List getValidSourceExtensions() {
		// go up to the targetWrapper and get the BuildType
		// from there -- then get the rules for this 
		// buildTaskName -- then parse the sources ext

		List srcExts = null;
		
		if(getParent() instanceof OMTargetWrapper){ // should be
			BuildType buildtype = ((OMTargetWrapper)getParent()).getBuildType();
			Rule[] rules = buildtype.getRules(getName());
			
			srcExts = new ArrayList(1);
			
			String extsString = "";
			if((rules != null) && (rules.length > 0)) {
				for(int i = 0; i < rules.length; i++){
					extsString += "\n"+rules[i].getSourceExts();
					StringTokenizer checkSt = new StringTokenizer(rules[i].getSourceExts());
					while(checkSt.hasMoreTokens()){
						String s = checkSt.nextToken();
						if(!srcExts.contains(s)){
							srcExts.add(s);
						}
					}
				}
			} else {
				return srcExts;
			}
		}
		
		return srcExts;
	}
	
	/**
	 * Unlike getDescription(boolean), which reads the target task, this returns the build type's
	 * description, or "" when there is none.
	 */
	public String getDescription(){
		return this.buildTypeBuildTask != null && this.buildTypeBuildTask.getDescription() != null ? this.buildTypeBuildTask.getDescription() : "";
	}

}
