/*
 * Wraps a target's option group and merges it with the matching build-task option group into
 * option children, adding dependency children from groupDeps. Name, description and type edits go
 * to a dirtyOptionGroup created on first edit, and reads check the pending value first. commit
 * writes the name and committed options into the target group, drops the pending state and then
 * commits each dependency child.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataObject;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.generated.EnvVar;
import com.elvilix.generated.OptionGroup;

import java.util.List;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class TgtOptionGroupWrapper extends OMDependencyDataParent {

	private OptionGroup tgtOptionGroup;
	private OptionGroup dirtyOptionGroup;

	/**
	 * Build-task group; only its options and description are read.
	 */
	private OptionGroup btOptionGroup;

	public TgtOptionGroupWrapper(DataObject parent, OptionGroup btOptionGroup, OptionGroup tgtOptionGroup, Vector groupDeps) {
		// The name is read from tgtOptionGroup before any null check, so the target group must not
		// be null.
		super((DataParent) parent, tgtOptionGroup.getGroupName());
		this.tgtOptionGroup = tgtOptionGroup;
		this.btOptionGroup = btOptionGroup;
		// Either group may supply no options, in which case the merge receives null for that side.
		collapseAndWrapOptionChildren((btOptionGroup != null ? btOptionGroup.getOptions() : null), (tgtOptionGroup != null ? tgtOptionGroup.getOptions() : null));
		wrapOMDependencyChildren(groupDeps);
	}

	public String getName() {
		if (tgtOptionGroup == null)
			return "";
		return tgtOptionGroup.getGroupName();
	}

	/**
	 * Commits the name and options to the option group and then commits each
	 * dependency child.
	 */
	protected void commit() throws EditCheckException {
		// getName(true) checks the pending or stored name before anything is written, so a failing
		// check leaves the group unchanged.
		tgtOptionGroup.GroupName = getName(true);
		tgtOptionGroup.Options = getCommittedOptions();
		// Pending state is dropped before the children commit, so a child that fails does not undo
		// the group's own changes.
		disposeDirtyOptionGroup();
		if ((children == null) || (children.size() <= 0))
			return;
		for (int i = 0; i < children.size(); i++) {
			((OMDependencyWrapper) children.get(i)).commit();
		}
	}

	public boolean trackInheritedOptions() {
		return false;
	}

	public String getParentBuildTaskName() {
		return ((DataParent) getParent()).getName();
	}

	public String getParentOptionGroupName() {
		return this.getName();
	}

	public OMBuildTaskWrapper getRootDependencyParent() {
		// Requires the parent to be an OMBuildTaskWrapper; the valid source extensions also come
		// from it.
		return (OMBuildTaskWrapper) getParent();
	}
	
	public List getValidSourceExtensions() {
		return getRootDependencyParent().getValidSourceExtensions();
	}

	// getter/setters

	public OptionGroup getOptionGroup() {
		return tgtOptionGroup;
	}

	public String getName(boolean editCheck) throws EditCheckException {
		// A pending value is returned when one is set; otherwise the stored value is returned.
		String check = (dirtyOptionGroup != null && dirtyOptionGroup.GroupName != null ? dirtyOptionGroup.GroupName : tgtOptionGroup.GroupName);
		if (editCheck)
			editCheckGroupName(check);
		return check;
	}

	public String getDescription(boolean editCheck) throws EditCheckException {
		String check = (dirtyOptionGroup != null && dirtyOptionGroup.Description != null ? dirtyOptionGroup.Description : tgtOptionGroup.Description);
		if (editCheck)
			editCheckDescription(check);
		return check;
	}

	public int getType(boolean editCheck) throws EditCheckException {
		// The pending Type starts as a copy of the stored type, so it comes back unchanged until
		// edited. A negative pending type falls back to the stored one.
		int check = (dirtyOptionGroup != null && dirtyOptionGroup.Type >= 0 ? dirtyOptionGroup.Type : tgtOptionGroup.Type);
		if (editCheck)
			editCheckType(check);
		return check;
	}

	/**
	 * A call to this method must return a non-null dirtyOptionGroup attribute,
	 * initialised with the type of the target option group.
	 */
	private void checkDirtyOptionGroup() {
		if (dirtyOptionGroup == null) {
			dirtyOptionGroup = new OptionGroup();
			dirtyOptionGroup.Type = this.tgtOptionGroup.Type;
		}
	}

	/**
	 * Sets the dirtyOptionGroup to null and discards the dirty options.
	 */
	private void disposeDirtyOptionGroup() {
		dirtyOptionGroup = null;
		disposeDirtyOptions();
	}

	/**
	 * Sets group name on the dirty option group if it passes the edit checks.
	 */
	public void setGroupName(String groupName) throws EditCheckException {
		checkDirtyOptionGroup();
		// The trimmed name is checked before it is stored as pending. The event reports the stored
		// name as the old value, not an earlier pending one.
		groupName = groupName.trim();
		this.editCheckGroupName(groupName);
		String oldValue = tgtOptionGroup.getGroupName();
		dirtyOptionGroup.setGroupName(groupName);
		fireModelObjectChanged(this, 0, "GroupName", oldValue, groupName);
	}

	protected String editCheckGroupName(String groupName) throws EditCheckException {
		EditCheckUtils.isNullOrEmpty(this, "Group Name", groupName);
		return groupName;
	}

	protected String editCheckDescription(String description) throws EditCheckException {
		return description;
	}

	protected boolean editCheckType(int type) throws EditCheckException {
		return true;
	}

	protected EnvVar[] editCheckEnvVars(EnvVar[] envVars) throws EditCheckException {
		return envVars;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public String getDescription() {
		// Unlike getDescription(boolean), this reads the build-task group and yields "" when the
		// group or its description is missing.
		return (btOptionGroup != null && btOptionGroup.getDescription() != null ? btOptionGroup.getDescription() : "");
	}
}
