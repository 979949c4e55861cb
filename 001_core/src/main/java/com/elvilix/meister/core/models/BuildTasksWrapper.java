/*
 * Wraps a BuildTask for editing and builds a two-branch tree under it: an "Option Groups" node
 * holding OptionGroupWrapper children and a "Rules" node holding RuleWrapper children. Name and
 * description edits go into a dirty BuildTask until commit, which copies them onto the wrapped
 * task, commits each child wrapper, and writes the collected option groups back to the task and
 * the collected rules into this wrapper's rules array. getName prefers the dirty name, then the
 * task's.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataObject;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.generated.BuildTask;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BuildTasksWrapper extends MeisterDataParent implements IEditorInput {

	/**
	 * The wrapped task reference is fixed for the wrapper's life; only its fields change on
	 * commit.
	 */
	private final BuildTask task;
	private BuildTask dirtyBuildTask;
	private final DataObject parent;
	/**
	 * The two group nodes are created once in the constructor and are the only children added
	 * there.
	 */
	MeisterDataParent optiongroupParent;
	MeisterDataParent ruleParent;

	private OptionGroup[] optionGroup;

	private Rule[] rules;

	public BuildTasksWrapper(MeisterDataParent parent, BuildTask task, Rule[] rules) {
		// task must not be null, since its name is read before any other step.
		super(parent, task.getName());
		this.parent = parent;
		this.task = task;
		this.optionGroup = task.getOptionGroups();
		this.rules = rules;

		// Create the Option Groups MeisterDataParent
		optiongroupParent = new MeisterDataParent(this, "Option Groups");
		// Group nodes are added before they are filled; the option groups node comes first in
		// children.
		addChild(optiongroupParent);

		// Create the Rules MeisterDataParent
		ruleParent = new MeisterDataParent(this, "Rules");
		addChild(ruleParent);

		wrapChildren(optiongroupParent, this.optionGroup);
		wrapChildren(ruleParent, this.rules);
	}

	@Override
	public String getName() {
		// Dirty name wins, then the task's name; when both are absent the result is "".
		if (dirtyBuildTask != null && dirtyBuildTask.getName() != null) {
			return dirtyBuildTask.getName();
		} else if (task != null && task.getName() != null) {
			return task.getName();
		}
		return "";
	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	public void addChildren(Object entry) {
		if (children == null)
			children = new ArrayList<>(1);

		children.add(entry);
	}

	public void removeChild(DataObject entry) {
		if (children == null)
			return;

		children.remove(entry);
		if (children.isEmpty())
			children = null;
	}

	private void wrapChildren(MeisterDataParent optiongroupParent, OptionGroup[] optionGroup) {
		// A null array leaves the node empty.
		if (optionGroup == null)
			return;
		for (int i = 0; i < optionGroup.length; i++) {
			// Each wrapper gets this task wrapper as its parent, while the group node holds it as
			// a child.
			OptionGroupWrapper optionGroupW = new OptionGroupWrapper(this, optionGroup[i]);
			optiongroupParent.addChild(optionGroupW);
		}
	}

	private void wrapChildren(MeisterDataParent parent, Rule[] rules) {
		if (rules == null)
			return;
		for (int i = 0; i < rules.length; i++) {
			RuleWrapper ruleW = new RuleWrapper(this, rules[i]);
			parent.addChild(ruleW);
		}
	}

	public Object[] getChildren() {
		if (children != null) {
			return children.toArray(new Object[children.size()]);
		}
		return new Object[0];
	}

	public BuildTask getTask() {
		return this.task;
	}

	public Rule[] getRules() {
		return this.rules;
	}

	private void checkDirtyBuildTask() {
		if (dirtyBuildTask == null) {
			// Created lazily on the first edit; commit treats its null fields as untouched.
			dirtyBuildTask = new BuildTask();
		}
	}

	public void disposeDirty() {
		dirtyBuildTask = null;
	}

	public void setName(String Name) throws EditCheckException {
		checkDirtyBuildTask();
		dirtyBuildTask.Name = Name;
		// The reported old value is the task's committed name, not an earlier pending one.
		fireModelObjectChanged(this, 0, "Name", this.task.Name,
				Name);
	}

	public void setDescription(String Description) throws EditCheckException {
		checkDirtyBuildTask();
		dirtyBuildTask.Description = Description;
		fireModelObjectChanged(this, 0, "Description",
				this.task.Description, Description);
	}

	protected boolean editCheckName(String Name) throws EditCheckException {
		EditCheckUtils.isNullOrEmpty(this, "Name", Name);
		return true;
	}

	protected void commit() throws EditCheckException {
		// Ensures a dirty task exists so the field copies below can read it even when nothing was
		// edited.
		checkDirtyBuildTask();
		this.task.Name = dirtyBuildTask.Name != null ? dirtyBuildTask.Name
				: this.task.Name;
		this.task.Description = dirtyBuildTask.Description != null ? dirtyBuildTask.Description
				: this.task.Description;
		ArrayList<OptionGroup> optiongrps = null;
		OptionGroup[] optgrpArray = null;
		ArrayList<Rule> ruleList = new ArrayList<Rule>();
		Rule[] ruleArray = null;

		if (children != null && children.size() > 0) {
			for (int k = 0; k < children.size(); k++) {
				// Skips any child that is not a group node.
				if (!(children.get(k) instanceof MeisterDataParent)) {
					continue;
				}
				List list = ((MeisterDataParent) children.get(k))
						.getChildrenAsList();
				if (list != null && list.size() > 0) {
					// A fresh list for each non-empty group node; option groups reach the task
					// only from a node that produced some.
					optiongrps = new ArrayList<OptionGroup>();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i) instanceof OptionGroupWrapper) {
							((OptionGroupWrapper) list.get(i)).commit();
							if (((OptionGroupWrapper) list.get(i))
									.getOptionGroup() != null) {
								optiongrps
										.add(((OptionGroupWrapper) list.get(i))
												.getOptionGroup());
							}
						} else if (list.get(i) instanceof RuleWrapper) {
							((RuleWrapper) list.get(i)).commit();
							if (((RuleWrapper) list.get(i)).getRule() != null) {
								ruleList.add(((RuleWrapper) list.get(i))
										.getRule());
							}
						}
					}
					// For the rules node this list stays empty, so setOptionGroups is not called
					// from it; if no option group wrapper yields a group, the task keeps its
					// previous groups.
					if (optiongrps.size() > 0) {
						optgrpArray = optiongrps
								.toArray(new OptionGroup[optiongrps.size()]);
						this.task.setOptionGroups(optgrpArray);
					}
				}
			}
		}
		// Rules from all nodes are collected together; with none collected, this.rules keeps its
		// earlier array.
		if (ruleList.size() > 0) {
			ruleArray = ruleList.toArray(new Rule[ruleList.size()]);
			this.rules = ruleArray;
		}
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

}
