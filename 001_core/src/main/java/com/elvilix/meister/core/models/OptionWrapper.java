/*
 * Editor model for one Option that keeps edits in a second Option until commit. Each getter
 * returns a buffered value when one was set and otherwise the wrapped option's value. Setters
 * create the buffer on first use, store the value and fire a change event whose old value comes
 * from the wrapped option. commit copies the set fields onto the wrapped option and drops the
 * buffer. OptionGroupWrapper and OptionsDataParent create these wrappers as children.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.IImageKeys;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.generated.OMOptionConstants;
import com.elvilix.generated.Option;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor model wrapping a single Option.
 */
public class OptionWrapper extends MeisterDataParent implements IEditorInput, IImageKeys, OMOptionConstants
{
    /** The java model object this wrapper decorates */
    protected Option option;

    /** This is the members of the Option model that are dirty. */
    protected Option dirtyOption;

    /**
     * option must be non-null, because its flag labels the node. The parent goes to the
     * superclass, and getParent returns the inherited parent field.
     */
    public OptionWrapper(final MeisterDataParent parent, final Option option)
    {
        super(parent, option.getFlag());
        this.option = option;   
    }

    /**
     * The node's name is the option's flag, looked up the same way as in getFlag.
     */
    public String getName()
    {
        if(dirtyOption != null && dirtyOption.getFlag() != null)
            return dirtyOption.getFlag();

        if(option == null) return "";
        return option.getFlag();
    }

    public String getParameter()
    {
        if(dirtyOption != null && dirtyOption.getParameter() != null)
            return dirtyOption.getParameter();

        if(option == null) return "";
        return option.getParameter();
    }

    public String getDescription()
    {
        if(dirtyOption != null && dirtyOption.getDescription() != null)
            return dirtyOption.getDescription();

        if(option == null) return "";
        return option.getDescription();
    }    

    public String getFlag()
    {
        if(dirtyOption != null && dirtyOption.getFlag() != null)
            return dirtyOption.getFlag();

        if(option == null) return "";
        return option.getFlag();
    }

    public int getType()
    {
        // -1 in the buffer means Type was not edited, so the wrapped value is used. With no
        // wrapped option at all, the result is -1.
        if(dirtyOption != null && dirtyOption.getType() != -1)
            return dirtyOption.getType();

        if(option == null) return -1;
        
        return option.getType();
    }    

    public Object getParent()
    {
        return parent;
    }

    /**
     * A buffer holds only the fields set so far: unset strings are null and Type is -1.
     */
    public Option getOption()
    {
        if(dirtyOption != null)
        {
            return dirtyOption;
        }
        return option;

    }
    
    /**
     * Replaces the wrapped option but keeps any pending buffer, which commit then applies to the
     * new option.
     */
    public void setOption(Option opt)
    {
        option = opt;
    }

    private void checkDirtyOption()
    {
        if (dirtyOption == null)
        {
            dirtyOption = new Option();
            dirtyOption.Type = -1;
            // Inherited is a boolean with no unset value, so the buffer starts from the current
            // flag. Otherwise, editing only Flag and then committing would reset Inherited to
            // false.
            dirtyOption.Inherited = option.Inherited;
        }
    }

    public void disposeDirty()
    {
        dirtyOption = null;
    }

    public void setType(int Type) throws EditCheckException
    {
        checkDirtyOption();
        dirtyOption.Type = Type;
        // Boxes the int values because the change event takes objects.
        fireModelObjectChanged(this, 0, "Type", new Integer(option.Type), new Integer(Type));
    }

    public void setFlag(String Flag) throws EditCheckException
    {
        checkDirtyOption();
        dirtyOption.Flag = Flag;
        fireModelObjectChanged(this, 0, "Flag", option.Flag, Flag);
    }

    public void setParameter(String Parameter) throws EditCheckException
    {
        checkDirtyOption();
        dirtyOption.Parameter = Parameter;
        fireModelObjectChanged(this, 0, "Parameter", option.Parameter, Parameter);
    }    

    public void setDescription(String Description) throws EditCheckException
    {
        checkDirtyOption();
        dirtyOption.Description = Description;
        fireModelObjectChanged(this, 0, "Description", option.Description, Description);
    }
    
     public void setInherited(boolean  Inherited) throws EditCheckException
    {
        checkDirtyOption();
        dirtyOption.Inherited = Inherited;
        fireModelObjectChanged(this, 0, "Inherited", new Boolean(option.Inherited), new Boolean(Inherited));

    }   
    
    /**
     * Example: a buffer with only Flag "-O" sets Flag and leaves Parameter, Description and Type
     * unchanged. Inherited is always copied from the buffer. Called without edits, commit seeds a
     * buffer from the option, so nothing changes.
     */
    protected void commit() throws EditCheckException
    {
        checkDirtyOption();
        option.Flag = dirtyOption.Flag != null ? dirtyOption.Flag : option.Flag;
        option.Parameter = dirtyOption.Parameter != null ? dirtyOption.Parameter : option.Parameter;
        option.Description = dirtyOption.Description != null ? dirtyOption.Description : option.Description;
        option.Type = dirtyOption.Type != -1 ? dirtyOption.Type : option.Type;
        option.Inherited = dirtyOption.Inherited;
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
    
    public boolean isRequiredOption() 
    { 
        // Tests the lowest bit of the effective type, so a type of 3 counts as required and 2 does
        // not.
        if((getType() & 1) == 1) return true;
        return false;
    }
    
}
