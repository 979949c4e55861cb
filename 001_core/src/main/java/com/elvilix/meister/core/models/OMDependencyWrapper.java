package com.elvilix.meister.core.models;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.Option;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;
import com.elvilix.integration.OMDependency;
import com.elvilix.integration.OMUtils;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Wraps an OMDependency for editing; edits go to a dirty copy and reach the wrapped object only on
 * commit.
 */
public class OMDependencyWrapper extends TgtOptionsDataParent implements IEditorInput {

	//This is the underlying ElviLixDependency object that is being wrapped
	private OMDependency omDependency = null;

	//This is a dirty ElviLixDependency object or a copy of the omDependency object
	//That is changed by the user when it is non-null.  It overrides getters until
	//it is disposed of when null
	private OMDependency dirtyOMDependency = null;

	//this is our array of options that we maintain by ourselves because of our rule-level options
	public Option[] options = null;

	//the rules of our parent build task whose source extensions match our extension;
	//we need them to set our rule-level options
	ArrayList depRules = null;

	public OMDependencyWrapper(MeisterDataParent theParent,	OMDependency dependency) {
		super(theParent, dependency.getName());
		parent = theParent;
		omDependency = dependency;
		// options must be set before setRuleLevelOptions, which merges the rule options with them.
		options = dependency.getOptions();

		//we now want to get the options set by any extension matched dependency rules for 
		//our extension and put them on our options 
		setRuleLevelOptions();
	}

	//this is just a helper method to get our parent's applicable depedency rules for our extension if we have them
	private void setParentRules() {

		//initialize the array of relevant rules
		depRules = new ArrayList();

		OMBuildTaskWrapper parentBuildTask = null;
		//if we don't have a parent at all, we don't need to worry about rules
		if (getParent() instanceof OMBuildTaskWrapper) {
			parentBuildTask = (OMBuildTaskWrapper)getParent();
		} else
			if (getParent() instanceof TgtOptionGroupWrapper) {
				TgtOptionGroupWrapper oGroupWrapper = (TgtOptionGroupWrapper)getParent();
				parentBuildTask = (OMBuildTaskWrapper)oGroupWrapper.getParent();
			}

		// Rules only apply when the build task sits directly under a target; on every early return
		// depRules stays an empty list, which setRuleLevelOptions relies on.
		if (parentBuildTask != null) {
			if (parentBuildTask.getParent() == null) {
				return;
			} else if (!(parentBuildTask.getParent() instanceof OMTargetWrapper)) {
				return;
			}
		} else {
			return;
		}

		//our dep needs to be inside OMProject -> OMTarget -> OMBuildTask to have relevancy
		//we should always have a BuildType if it is inside an OMTarget to be in the TreeViewer
		BuildType bt = ((OMTargetWrapper)parentBuildTask.getParent()).getBuildType();

		//ask the build type for the rules of our parent build task
		Rule[] rules = bt.getRules(parentBuildTask.getName());

		//if we found any, get the exts
		if (rules != null && rules.length > 0) {
			String matchExt = OMUtils.trimExtension(getName(), 0);
			// A name with no extension matches no rule.
			if (matchExt == null || matchExt.compareTo("") == 0) {
				return;
			}
			//loop over our matching rules
			for (int i = 0; i < rules.length; i++) {
				//tokenize the source extensions
				java.util.StringTokenizer st =
					new java.util.StringTokenizer(rules[i].getSourceExts(), " ");

				//now loop over our source extensions
				while (st.hasMoreElements()) {
					//get the next tok
					String ext = st.nextToken();
					//test it to see if it matchs the dep.
					if (ext.compareTo(matchExt) == 0)
						depRules.add(rules[i]);
				}
			}
		}
	}

	private void setRuleLevelOptions() {

		//set our rules applicable to our parent and ourself
		setParentRules();

		//declare our temp list to hold the options
		//we'll convert this into an Option[] at the end
		// if we have any
		ArrayList ruleOptions = new ArrayList();

		//loop over our applicable rules and steal their options
		for (int i = 0; i < depRules.size(); i++) {
			OptionGroup oGroup = ((Rule)depRules.get(i)).getOptionGroup();
			if (oGroup != null && oGroup.getOptions() != null && oGroup.getOptions().length > 0){
				// A copy, so that this dependency's option types stay its own.
				oGroup = oGroup.deepCopy();
				for (int j = 0; j < oGroup.getOptions().length; j++){
					ruleOptions.add(oGroup.getOptions()[j]);
				}
			}
		}

		Option[] ruleOptionsA = null;
		//now create our optionsA from the list if we have any
		if (ruleOptions.size() > 0) {
			ruleOptionsA = (Option[]) ruleOptions.toArray(new Option[ruleOptions.size()]);
		}
		
		// ruleOptionsA is null when no rule supplied any options.
		collapseAndWrapOptionChildren(ruleOptionsA, options);
	}

	public String getName() {

		// Precedence: dirty name, then "" when nothing is wrapped, then a placeholder when the
		// wrapped name is null.
		if (dirtyOMDependency != null && dirtyOMDependency.getName() != null) {
			return dirtyOMDependency.getName();
		} else if (omDependency == null) {
			return "";
		} else if (omDependency.getName() == null) {
			return "New Dependency...";
		} else {
			return omDependency.getName();
		}
	}

	public boolean trackInheritedOptions() {
		return true;
	}

	public OMDependency getOMDependency() {
		return omDependency;
	}

	public OMDependency getDirtyOMDependency() {
		return dirtyOMDependency;
	}

	//determine if we're a task dependency on the fly
	public boolean isTaskDependency() {
		if ((omDependency.getType() & 2) == 2)
			return true;
		else
			return false;
	}

	private void checkDirtyOMDependency() {
		if (dirtyOMDependency == null) {
			dirtyOMDependency = new OMDependency();
			// Only Type is copied, since getType reads the dirty Type whenever a dirty copy
			// exists; other fields stay null so getters fall back to the wrapped dependency.
			dirtyOMDependency.Type = omDependency.Type;
		}
	}

	public void disposeDirty() {
		dirtyOMDependency = null;
	}

	public void setParentBuildTask(String ParentBuildTask)
		throws EditCheckException {
		checkDirtyOMDependency();
		dirtyOMDependency.ParentBuildTask = ParentBuildTask;
		// The old value reported is always the committed one, not an earlier unsaved edit.
		fireModelObjectChanged(this, 0,
			"ParentBuildTask", omDependency.ParentBuildTask, ParentBuildTask);
	}
	
	public void setName(String Name) throws EditCheckException {
		
		if (editCheckName(Name)) {

			// The old extension must be read before the dirty name is set, since getName returns
			// the dirty name once it exists.
			String oldExt = OMUtils.trimExtension(getName(), 0);
			String newExt = OMUtils.trimExtension(Name, 0);

			checkDirtyOMDependency();
			dirtyOMDependency.Name = Name;

			if (!oldExt.equals(newExt)) {
				//we have a new file so we have new rules that apply
				//set our options
				setRuleLevelOptions();
			}
			fireModelObjectChanged(this, 0,
				"Name", omDependency.Name, Name);
		}
	}

	public void setParentOptionGroup(String ParentOptionGroup)
		throws EditCheckException {
		checkDirtyOMDependency();
		dirtyOMDependency.ParentOptionGroup = ParentOptionGroup;
		fireModelObjectChanged(this, 0,
			"ParentOptionGroup", omDependency.ParentOptionGroup,
			ParentOptionGroup);
	}

	public void setType(int Type) throws EditCheckException {
		checkDirtyOMDependency();
		dirtyOMDependency.Type = Type;
		fireModelObjectChanged(this, 0,
			"Type", omDependency.Type, Type);
	}

	public void setOptions(Option[] Options) throws EditCheckException {
		checkDirtyOMDependency();
		dirtyOMDependency.Options = Options;
		fireModelObjectChanged(this, 0,
			"Options", omDependency.Options, Options);
	}
	
	public String getName(boolean editCheck) throws EditCheckException {
		String check = 
			dirtyOMDependency != null && dirtyOMDependency.Name != null ?
			dirtyOMDependency.Name :
			omDependency.Name;
		
		if (editCheck) editCheckName(check);
		
		return check;
	}

	public String getParentBuildTask(boolean editCheck)
		throws EditCheckException {
			
		String parentBuildTask = "";
		// The parent build task comes from this wrapper's position in the tree, not from any value
		// set through setParentBuildTask.
		if (getParent() instanceof OMBuildTaskWrapper) {
			parentBuildTask = ((OMBuildTaskWrapper)getParent()).getName(true);
		} else if (getParent() instanceof TgtOptionGroupWrapper) {
			TgtOptionGroupWrapper oGroupWrapper = (TgtOptionGroupWrapper)getParent();
			parentBuildTask = ((OMBuildTaskWrapper)oGroupWrapper.getParent()).getName(true);
		}
		
		return parentBuildTask;	
	}

	public String getParentOptionGroup(boolean editCheck)
		throws EditCheckException {
			
		String parentOptionGroup = "";
		if (getParent() instanceof OMBuildTaskWrapper) {
			parentOptionGroup = "Build Task Options";
		} else if (getParent() instanceof TgtOptionGroupWrapper) {
			parentOptionGroup = ((TgtOptionGroupWrapper)getParent()).getName(true);
		}
		
		return parentOptionGroup;

	}

	public int getType(boolean editCheck) throws EditCheckException {
		int check = 
			dirtyOMDependency != null ?
			dirtyOMDependency.Type :
			omDependency.Type;
		
		if (editCheck) editCheckType(check);
		
		return check;
	}	


	protected boolean editCheckName(String Name) throws EditCheckException {
		// Name must not be null; trim() is called on it before any check.
		EditCheckUtils.isNullOrEmpty(this, "Dependency Name", Name.trim());
		// A name containing ':' or starting with '/' counts as absolute and is rejected; "src/a.c"
		// passes, "/src/a.c" and "C:/a.c" do not.
		if (Name.trim().indexOf(":") < 0 && !Name.trim().startsWith("/")) {
			
			//if we're a dependency, check our extension to make sure
			//that it's valid
			if ((getType(false) & 1) == 1) { //dependency
				if (getParent() instanceof OMBuildTaskWrapper) {
					EditCheckUtils.doesNotContainExtension(this, "Dependency", 
					((OMBuildTaskWrapper)getParent()).getValidSourceExtensions(), OMUtils.trimExtension(Name, 0));
				}
			}
			
			return true;
		} else {
			throw new EditCheckException(
				this, "Dependency Name", "Name must be a relative path.");
		}
	}

	protected boolean editCheckType(int type) throws EditCheckException {
		return true;
	}

	protected void commit() throws EditCheckException {
		// Ensures a dirty copy exists so the getters below read from it; a new copy carries the
		// original Type, so an unedited type commits unchanged before the flip.
		checkDirtyOMDependency();
		omDependency.Name = getName(true);
		omDependency.ParentBuildTask = getParentBuildTask(true);
		omDependency.ParentOptionGroup = getParentOptionGroup(true);
		omDependency.Type = getType(true);
		//clear the 0x20 (new dependency) flag bit of the type
		omDependency.Type &= ~0x20;
		omDependency.Options = getCommittedOptions();
		disposeDirty();
	}
	
	/**
	 * THIS METHOD IS NOT IMPLEMENTED
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		return false;
	}

	/**
	 * THIS METHOD IS NOT IMPLEMENTED
	 */
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/**
	 * THIS METHOD IS NOT IMPLEMENTED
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

}
