/*
 * Wraps one directory entry under a SearchPathWrapper. It holds the entry's name and four flags
 * that mark it as a project, library, source or target directory. setName runs the EditCheckUtils
 * checks first (non-empty, no restricted characters, no duplicate among the parent's children) and
 * replaces the name only if they pass. Also implements IEditorInput so the entry can be opened in
 * an editor.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.models.EditCheckUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/*
 * This class wraps a SearchPathDiectory object around which remaining interface will
 * be implemented.
 */

public class SearchPathDirectoryWrapper extends DataParent implements IEditorInput 
{

    /**
     * getName and setName read and write this field.
     */
    private String name;
    private String dirtyName;
    
    /**
     * The flags are public and also reachable through the accessors. ProjectWrapper's
     * duplicateSearchPathWrapper copies all four of them onto each copied entry.
     */
    public boolean projDir;
    public boolean libDir;
    public boolean srcDir;
    public boolean tgtDir;
    
    
    public SearchPathDirectoryWrapper(SearchPathWrapper parent, String name) 
    {
    	// The constructor runs no edit checks, so any name, such as ".", is stored as given.
    	super(parent,name);
    	this.parent = parent;
        this.name = name;
    }
    
    protected void commit() throws EditCheckException 
    {
		// The name is not changed here, because setName already writes it directly.
		if (name != null)
		{
			 name = (name != null) ?  name : name; 
		}	
    }
    
    public String getName()
    {
        return name; 
    }

    // make sure that dirtyName is not null, if null then create 
    private void checkDirtyName()
    {
    	if (dirtyName == null)   	
    		dirtyName = new String();
    }
    
   	//-------------------------------------------------------------
   	// IEditorInput implementation and directory flags 
   	//-------------------------------------------------------------
	public boolean exists() 	{	return false;	}
	public ImageDescriptor getImageDescriptor() {	return null;	}
	public IPersistableElement getPersistable() {	return null;	}
	public String getToolTipText() {	return getName();	}
	public boolean isLibDir() {		return libDir;	}
	public boolean isProjDir() {		return projDir;	}
	public void setLibDir(boolean libDir) {		this.libDir = libDir;	}
	public boolean isSrcDir() {		return srcDir;	}
	public void setSrcDir(boolean srcDir) {		this.srcDir = srcDir;	}
	public boolean isTgtDir() {		return tgtDir;	}
	public void setTgtDir(boolean tgtDir) {		this.tgtDir = tgtDir;	}
	public void setProjDir(boolean projDir) {		this.projDir = projDir;	}
	
    protected boolean editCheckPathName(String name) throws EditCheckException 
    {
    	EditCheckUtils.isNullOrEmpty(this, "Dependency Directory Name", name);
    	EditCheckUtils.containsInvalidChars(this, "Dependency Directory Name", name, EditCheckUtils.restrictedSearchPathChars);
    	// The parent is cast to DataParent, and its children are the sibling entries the new name
    	// is compared with.
    	EditCheckUtils.containsDuplicateName(this, "Dependency Directory Name", ((DataParent)getParent()).getChildren() , name);
        return true;
    }
    

	public void setName(String name) throws EditCheckException {
        checkDirtyName();
        
        // If a check throws, the current name is kept.
        if (editCheckPathName(name))
            {
            	this.name = name;
            }
		
	}
 	          
}
