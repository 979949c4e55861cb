/*
 * Merges a build task's options with a target's options and places them in two containers: a
 * stacked one for regular options and a plain one for custom options, marked by type bit 0x20.
 * Options are matched on flag and parameter, with null treated as "", and the merged Option
 * objects are changed in place. getCommittedOptions commits every wrapper and returns the regular
 * options followed by the custom ones. The getUsed methods filter either container by
 * isOptionUsed.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.models.StackedDataParent;
import com.elvilix.generated.Option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public abstract class TgtOptionsDataParent extends OptionsDataParent {
	
	private DataParent customOptionsDataParent;
	
	public TgtOptionsDataParent(DataParent parent, String name) {
		super(parent,name);
	}
	
	protected void collapseAndWrapOptionChildren(Option[] btOptions, Option[] tgtOptions) {
		List allOptions;
		// The list holds the same Option objects as btOptions, so the type and parameter updates
		// below also change the build task's options.
		if (btOptions == null)
			allOptions = new ArrayList();
		else
			allOptions = new ArrayList(Arrays.asList(btOptions));
		if ((tgtOptions != null) && tgtOptions.length > 0) {
			for (int i = 0; i < tgtOptions.length; i++) {
				boolean matchingBtOption = false;
				for (int k = 0; k < allOptions.size(); k++) {
					Option atOption = (Option) allOptions.get(k);
					// check for null because of possibility of '=' sign options
					// flag can == null
					// param can be == "" (no '=')
					if (atOption.Parameter == null)
						atOption.Parameter = "";
					if (atOption.Flag == null)
						atOption.Flag = "";
					String flag = tgtOptions[i].getFlag();
					String param = tgtOptions[i].getParameter();
					if (flag == null)
						flag = "";
					if (param == null)
						param = "";
					// if flag and parameter are both equal
					if (flag.compareTo(atOption.getFlag()) == 0 && param.compareTo(atOption.getParameter()) == 0) {
						atOption.setType(tgtOptions[i].getType());
						atOption.setParameter(param);
						matchingBtOption = true;
						break;
					}
				}
				if (!matchingBtOption) {
					// mark options from the target that are not in the BT's
					// option list as custom (0x20)
					tgtOptions[i].setType(tgtOptions[i].getType() | 0x20);
					allOptions.add(tgtOptions[i]);
				}
			}
		}
		wrapOptionChildren((Option[]) allOptions.toArray(new Option[allOptions.size()]));
	}

	protected void wrapOptionChildren(Option[] options) {
		List stackedParents = null;
		// Inherited options are stacked only when tracking is on and the parent has a regular
		// container. The parent's custom container is stacked before its regular one.
		if ( trackInheritedOptions && (getParent() instanceof OptionsDataParent) &&
			 ( ((OptionsDataParent)getParent()).getOptionsDataParent() != null)) {
			if (stackedParents == null)
				stackedParents =  new ArrayList();
			stackedParents.add(((OptionsDataParent)getParent()).getCustomOptionsDataParent());
			stackedParents.add(((OptionsDataParent)getParent()).getOptionsDataParent());
		}
		DataParent[] stackedParentsA = null;
		if(stackedParents != null)
			stackedParentsA = (DataParent[]) stackedParents.toArray(new DataParent[stackedParents.size()]);
		
		// Both containers are recreated on every call, so earlier wrappers are dropped. With null
		// options they stay empty.
		optionsDataParent = new StackedDataParent(this, "", stackedParentsA);
		customOptionsDataParent = new DataParent(this, "");
		if (options == null)
			return;
		for (int i = 0; i < options.length; i++)
			wrapOption(options[i]);
	}

	protected void wrapOption(Option option) {
		// Placement follows the option's own bits, so addCustomOption puts an option without 0x20
		// among the regular options.
		if ((option.getType() & 0x20) == 0x20) {
			checkCustomOptionsDataParent();
			customOptionsDataParent.addChild(new TgtOptionWrapper(this, option));
		}
		else {
			optionsDataParent.addChild(new TgtOptionWrapper(this, option));
		}
	}
	
	public Option[] getCommittedOptions() throws EditCheckException {
		List opList = (optionsDataParent != null ? optionsDataParent.getChildrenAsList() : null);
		List customOpList = (customOptionsDataParent != null ? customOptionsDataParent.getChildrenAsList() : null);
		List allOps = null;
		// Returns null, not an empty array, when both containers are empty or missing.
		if ((opList != null && opList.size() > 0) || (customOpList != null && customOpList.size() > 0)) {
			allOps = new ArrayList();
			if(opList != null)
				allOps.addAll(opList);
			if(customOpList != null)
				allOps.addAll(customOpList);
			Option[] opsA = new Option[allOps.size()];
			for (int i = 0; i < allOps.size(); i++) {
				((OptionWrapper) allOps.get(i)).commit();
				opsA[i] = ((OptionWrapper) allOps.get(i)).getOption();
			}
			return opsA;
		}
		return null;
	}

	private void checkCustomOptionsDataParent() {
		if (customOptionsDataParent == null)
			customOptionsDataParent = new DataParent(this, "");
	}
	
	public DataParent getCustomOptionsDataParent() {
		checkCustomOptionsDataParent();
		return customOptionsDataParent;
	}

	public void setCustomOptionWrapper(TgtOptionWrapper customOptionWrapper) {
		// Only marks the options dirty; the wrapper itself is not stored.
		if (customOptionWrapper != null)
			dirtyOptions = true;
	}

	public void addCustomOption(Option option) {
		wrapOption(option);
		dirtyOptions = true;
	}
	
	public void removeCustomOptionWrapper(TgtOptionWrapper option) {
		if(customOptionsDataParent == null)
			return;
		customOptionsDataParent.removeChild(option);
		dirtyOptions = true;
	}
	
	public void setOption(TgtOptionWrapper optionWr) {
		super.setOption(optionWr.getOption());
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
		return null;
	}
	
	public TgtOptionWrapper[] getUsedOptions() {
		return getUsedOptions(optionsDataParent);
	}
	
	public TgtOptionWrapper[] getUsedCustomOptions() {
		return getUsedOptions(customOptionsDataParent);
	}
	
	private TgtOptionWrapper[] getUsedOptions(DataParent dp) {
		// A missing container gives null, and children that are not TgtOptionWrapper are skipped.
		if(dp == null)
			return null;
		Object[] childObjs;
		if ((childObjs = dp.getChildren()) != null) {
			List usedOptions = new ArrayList();
			for (int i = 0; i < childObjs.length; i++) {
				if (childObjs[i] instanceof TgtOptionWrapper) {
					if( ((TgtOptionWrapper)childObjs[i]).isOptionUsed())
						usedOptions.add(childObjs[i]);
				}
			}
			return (TgtOptionWrapper[]) usedOptions.toArray(new TgtOptionWrapper[usedOptions.size()]);
		}
		return null;
		
	}

}
