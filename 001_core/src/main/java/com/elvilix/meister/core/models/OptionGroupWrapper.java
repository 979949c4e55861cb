/*
 * Editor model for an OptionGroup that keeps edits in a buffered OptionGroup and builds one
 * OptionWrapper child per option. Setters create the buffer on first use, with Type set to -1 to
 * mean unset. Each setter writes the value and fires a change event whose old value comes from the
 * wrapped group. setOptions gathers each child's current option into the buffer. commit copies set
 * fields to the wrapped group, commits every child, rebuilds the group's option array from the
 * children and then discards the buffer.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataObject;
import com.elvilix.generated.Option;
import com.elvilix.generated.OptionGroup;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor model wrapping an OptionGroup and its options.
 */
public class OptionGroupWrapper extends MeisterDataParent implements IEditorInput
{
	private OptionGroup optionGroup;
	
	/**
	 * Pending edits; null when nothing has been edited since the last commit.
	 */
	private OptionGroup dirtyOptionGroup;

	/** This is the UI model's parent */
	private final DataObject parent;
    
    /**
     * The options read from the group at construction, used only to build the first children.
     */
    private Option[] opts;
	
	/**
	 * optionGroup must be non-null, because its group name labels the node.
	 */
	public OptionGroupWrapper(final MeisterDataParent parent, final OptionGroup optionGroup)
	{
		super(parent, optionGroup.getGroupName());
		this.parent = parent;
		this.optionGroup = optionGroup;
		opts = optionGroup.getOptions();
		wrapChildren(opts);
	}
	
	private void wrapChildren(Option[] opts)
	{
		// A null option array leaves children null, which getChildren reports as empty.
		if(opts == null) return;
		
		children = new ArrayList(opts.length);
		for(int i=0;i<opts.length;i++)
		{
			OptionWrapper ow = new OptionWrapper(this,opts[i]);
			children.add(ow);
		}
	}
	
	public String getName()
	{
		// Lookup order is the buffered name first, then the group's name. A missing group or a
		// null name gives an empty string.
		if(dirtyOptionGroup != null && dirtyOptionGroup.getGroupName() != null)
			return dirtyOptionGroup.getGroupName();
		
		if(optionGroup == null) 
			return "";
		
		if(optionGroup.getGroupName() != null && optionGroup.getGroupName() != "") 
			return optionGroup.getGroupName();
		else 
			return "";
	}

	public Object getParent()
	{
		return parent;
	}
	
	public void addChildren(Object entry)
    {
	    // The list is created on demand because removeChild sets it back to null when it empties.
	    if(children == null) children = new ArrayList(1);
	    children.add(entry);
    }
	
	
    
	/**
	 * Remove a tasks.
	 * @param entry
	 */
	public void removeChild(DataObject entry)
    {
		if(children != null)
		{
			children.remove(entry);
		    // An emptied list becomes null; commit then writes null options to the group.
		    if(children.isEmpty()) children = null;
		}
    }
	
	public Object[] getChildren()
	{
		if(children != null)
			return children.toArray(new Object[children.size()]);
		else
			return new Object[0];
	}
	
    public OptionGroup getOptionGroup()
	{
		// The buffer is returned when present, so callers see pending edits. A buffer holds only
		// the fields that were set; the others are null and Type is -1.
		if(dirtyOptionGroup != null) return dirtyOptionGroup;
		return optionGroup;
	}

	
	private void checkDirtyOptionGroup()
	{
		if (dirtyOptionGroup == null)
		{
			dirtyOptionGroup = new OptionGroup();
            // -1 marks Type as not edited, and commit keeps the wrapped group's Type when it sees
            // it.
            dirtyOptionGroup.Type = -1;
        }
	}

	public void disposeDirty()
	{
		dirtyOptionGroup = null;
	}
	
	public void setType(int Type) throws EditCheckException
    {
		checkDirtyOptionGroup();
	    dirtyOptionGroup.Type = Type;
	    fireModelObjectChanged(this, 0, "Type", new Integer(optionGroup.Type), new Integer(Type));

	}

	public void setGroupName(String GroupName) throws EditCheckException
    {
		checkDirtyOptionGroup();
        // The name is trimmed before checking, so a blank name is checked as empty. A null
        // GroupName fails here on trim.
        GroupName = GroupName.trim();
        if(editCheckGroupName(GroupName))
        {
		    dirtyOptionGroup.GroupName = GroupName;
            // Updating the inherited name keeps the node label in step with the pending edit
            // before commit.
            name = GroupName;
		    fireModelObjectChanged(this, 0, "GroupName", optionGroup.GroupName, GroupName);
        }
    }
    
	public void setDescription(String Description) throws EditCheckException
    {
		checkDirtyOptionGroup();
	    dirtyOptionGroup.Description = Description;
	    fireModelObjectChanged(this, 0, "Description", optionGroup.Description, Description);
    }
	
	/**
	 * Every child must be an OptionWrapper or the cast fails. With no children, the method returns
	 * after creating the buffer and leaves the buffered options unchanged.
	 */
	public void setOptions() throws EditCheckException
    {
		checkDirtyOptionGroup();
        
        if(children == null) return;
    	if(children.size() <= 0 ) return;
        
        Option[] options = new Option[children.size()];
        
        for(int i=0;i<children.size();i++)
        {
            // getOption returns a child's buffer when it has one, so uncommitted option edits are
            // captured too.
            options[i] = ((OptionWrapper)children.get(i)).getOption();    
        }

        dirtyOptionGroup.setOptions(options);
	    fireModelObjectChanged(this, 0, "Options", optionGroup.getOptions(), options);
    }
    
    /**
     * Always returns true; the caller stores the name only if the utility call returns normally.
     */
    protected boolean editCheckGroupName(String GroupName) throws EditCheckException
    {
        com.elvilix.core.models.EditCheckUtils.isNullOrEmpty(this, "Group Name", GroupName);
        return true;
    }
    
	public void commit() throws EditCheckException {
		checkDirtyOptionGroup();
	    optionGroup.GroupName = dirtyOptionGroup.GroupName != null ? dirtyOptionGroup.GroupName : optionGroup.GroupName;
	    optionGroup.Description = dirtyOptionGroup.Description != null ? dirtyOptionGroup.Description : optionGroup.Description;
        optionGroup.Type = dirtyOptionGroup.Type != -1 ? dirtyOptionGroup.Type : optionGroup.Type;
	    
        
        // Unlike setOptions, commit writes null options when there are no children, so removing
        // every child clears the group's options.
        if(children != null && children.size() > 0)
        {
            Option[] options = new Option[children.size()];
            
            for(int i=0;i<children.size();i++)
            {
                ((OptionWrapper)children.get(i)).commit();
                options[i] = ((OptionWrapper)children.get(i)).getOption();    
            }

            optionGroup.setOptions(options);
        }
        else
        {
            optionGroup.setOptions(null);
        }
        
        // Discarding the buffer here means callers need no separate dispose step after commit.
        disposeDirty();
	}
	
	/**
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists()
	{
		return false;
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable()
	{
		return null;
	}


	/**
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText()
	{
		return getName();
	}
	
}
