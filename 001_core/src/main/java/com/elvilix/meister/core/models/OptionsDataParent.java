/*
 * Base for editor models that hold their options as OptionWrapper children of a StackedDataParent
 * and track whether those options changed. wrapOptionChildren builds that holder. When the
 * subclass opts into inherited-option tracking, it stacks the parent's custom and regular option
 * holders beneath it, then wraps each option. addOption, removeOption and setOption raise a dirty
 * flag, which disposeDirtyOptions clears.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.models.StackedDataParent;
import com.elvilix.generated.Option;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorInput;

public abstract class OptionsDataParent extends MeisterDataParent implements IEditorInput, IOptionsWrapper, ICustomOptionsWrapper
{
	/**
	 * Null until wrapOptionChildren runs, which getOptionsDataParent triggers on first access.
	 */
	protected StackedDataParent optionsDataParent;
	
	protected boolean dirtyOptions;
	
	/**
	 * This is set from the abstract method while the superclass is being built, before the
	 * subclass constructor body runs. Implementations therefore must not depend on subclass fields
	 * assigned there.
	 */
	protected boolean trackInheritedOptions = trackInheritedOptions();
	
	public OptionsDataParent(final DataParent parent, String name)
	{
		super(parent, name);
	}
	
	/**
	 * Set if the inherited options should be dealt with on the same level as <code>this</code>
	 */
	public abstract boolean trackInheritedOptions();
	
	protected void wrapOptionChildren(Option[] options)
	{
		List stackedParents = null;
		
		// The parent's holders are stacked only when tracking is on and the parent is also an
		// OptionsDataParent. The custom holder goes into the list first, then the regular one.
		if(trackInheritedOptions && getParent() instanceof OptionsDataParent)
			if(((OptionsDataParent)getParent()).getOptionsDataParent() != null)
			{
				if(stackedParents == null) stackedParents = new ArrayList();
				stackedParents.add(((OptionsDataParent)getParent()).getCustomOptionsDataParent());
				stackedParents.add(((OptionsDataParent)getParent()).getOptionsDataParent());
			}
		
			
		DataParent[] stackedParentsA = null;
		
		if(stackedParents != null)
			stackedParentsA = (DataParent[]) stackedParents.toArray(new DataParent[stackedParents.size()]);
		
		// Each call replaces the holder, which discards any options wrapped before.
		optionsDataParent = new StackedDataParent(this, "", stackedParentsA);
		
		// A null option array still leaves an empty holder in place.
		if(options == null) return;
		
		for(int i = 0; i < options.length; i ++)
		{
			wrapOption(options[i]);
		}
	}
	
	protected void wrapOption(final Option option)
	{
			// Each option gets this object as its parent.
			optionsDataParent.addChild(new OptionWrapper(this, option));
	}
	
	public DataParent getOptionsDataParent()
	{
		// Builds an empty holder on first access so callers never get null.
		if(optionsDataParent == null) wrapOptionChildren(null);
		return optionsDataParent;
	}

	public boolean hasDirtyOptions()
	{
		return dirtyOptions;
	}
	
	public Option[] getCommittedOptions() throws EditCheckException
	{
		// Reads the field directly, so a holder must already exist before this call. With no
		// children, it returns null rather than an empty array.
		List opList = optionsDataParent.getChildrenAsList();
	    		
		if(opList != null && opList.size() > 0)
	    {
	    	return (Option[]) opList.toArray(new Option[opList.size()]);
	    }

		return null;
	}
	
	protected void disposeDirtyOptions()
	{
		dirtyOptions = false;
	}
	
	public void setOption(final Option option)
	{
		// Only marks the options as changed.
		dirtyOptions = true;
	}
	
	public void addOption(final Option option)
    {			      	
		// Adds the Option object itself, while wrapOption adds an OptionWrapper.
		optionsDataParent.addChild(option);
		dirtyOptions = true;
    }
    
	public void removeOption(Option option)
    {
		optionsDataParent.removeChild(option);
		dirtyOptions = true;
    }

}
