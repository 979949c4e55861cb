package com.elvilix.meister.core.models;

import com.elvilix.core.SessionManager;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.privileges.IPrivilegeActionFilter;
import com.elvilix.generated.Project;
import com.elvilix.generated.SearchPath;
import com.elvilix.meister.core.MeisterDataManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Wraps a generated Project for editing. Its children are SearchPathWrapper objects, which
 * addProjectPaths and doSave cast without checking.
 */
public class ProjectWrapper extends DataParent implements IPrivilegeActionFilter 
{
	private Project proj;
	private int saveType = 0;
	private String origName;
	private boolean isNewObject;
	
	//A project wrapper and a project are created
	//This constructor is used to create an existing copy
	public ProjectWrapper(DataParent parent, com.elvilix.generated.Project proj)
	{
		// The wrapper name and origName are upper-cased, but the search path lookup below uses
		// proj.Name unchanged, so the map keys must match its exact case.
		super(parent, proj.Name.toUpperCase());
		this.proj  = proj;
		this.origName = proj.Name.toUpperCase();
		setNewObject(false);
		//wrap project search paths
		Hashtable projSps = MeisterDataManager.getInstance().getProjectNamesToSearchPaths();

		if(projSps.size() > 0)
		{
			//Creates a new project wizard, new search paths are copied over
			ArrayList sps = (ArrayList) projSps.get(proj.Name);

			if(sps != null && sps.size() > 0)
				wrapChildren(sps);
		}
		
	}

	//Creates a duplicate project
	public ProjectWrapper(DataParent parent, Project duplicateProj, Project origProj)
	{
		// The duplicate keeps its name as given while origName is upper-cased. It starts with
		// wrappers of origProj's search paths, looked up by origProj's name.
		super(parent, duplicateProj.Name);
		this.proj = duplicateProj;		
		this.origName = proj.Name.toUpperCase();

		Hashtable projSps = MeisterDataManager.getInstance().getProjectNamesToSearchPaths();
		ArrayList sps = (ArrayList) projSps.get(origProj.Name);
		if(sps != null && sps.size() > 0)
		{
			//Creates wrappers around the search paths of the original project
			wrapChildren(sps);
		}
	

	}
	
	/**
	 * Rebuilds proj.SearchPaths from the children in child order. With no children, the project's
	 * existing search paths are left untouched.
	 */
	public void addProjectPaths()
	{
		if(children == null || children.size() == 0)
			return;
		
		SearchPath[] searchPaths = new SearchPath[children.size()];
		for(int i = 0; i < children.size(); i++)
		{
			SearchPathWrapper spw =  (SearchPathWrapper)children.get(i);
			searchPaths[i] = spw.getSearchPath();
		}
		
		proj.SearchPaths = searchPaths;			
		
	}
	
	public Project getProject()
	{
		return proj;
	}
	
	/**
	 * The change event always reports origName as the old value. That is the name at load time or
	 * at the last save, or "" for a new object.
	 */
	public void rename(String newName)
	{
		this.name = newName;
		proj.Name = name;
		fireModelObjectChanged(this, 0, "name", origName,
				name);
	}
	
	public String getName()
	{
		return proj.Name;
	}
	public void setChildren(ArrayList children)
	{
		this.children = children;
	}
	
	public void setSaveType(int saveType)
	{
		this.saveType = saveType;
	}
	
	
	/**
	 * Null entries are skipped. Anything that is not a SearchPath is cast to String, so any other
	 * type throws ClassCastException.
	 */
	public void wrapChildren(ArrayList sps)
	{
		
		if(sps == null || sps.size() == 0)
			return;
		
		for(int i = 0; i < sps.size(); i++)
		{
			if(!(sps.get(i) == null))
			{
				if(sps.get(i) instanceof SearchPath)
				{
					//existing search paths are wrapped for local viewing
					addChild(new SearchPathWrapper(this,(SearchPath)sps.get(i)), false);
				}
				else
				{
					//This catches the search path duplicate
					//Local ArrayList's containing Strings, used to 
					//create new search path wrappers for displaying
					//copies on the fly
					addChild(new SearchPathWrapper(this, (String)sps.get(i)), false);
				}
			}
		}
		
	}
	
	/**
	 * The copy gets fresh directory entries with the same four flags. Nested SearchPathWrapper
	 * children are added by reference, so they are shared with the original.
	 */
	public SearchPathWrapper duplicateSearchPathWrapper(SearchPathWrapper originalSpw)
	{
		//Create a unique search path for the duplicate
		SearchPath duplicateSp = new SearchPath();
		SearchPathWrapper duplicateSpw = new SearchPathWrapper((DataParent)originalSpw.getParent(), duplicateSp);
		
		//Iterate over the children of the original searchPathWrapper
		//add the same children to the duplicate search path wrapper
		Object[] originalChildren = originalSpw.getChildren();
		for(int i = 0; i < originalChildren.length; i++)
		{
			//Create and initialized duplicate child SearchPathDirectoryWrapper from the  
			//simple by setting the boolean values
			if(originalChildren[i] instanceof SearchPathDirectoryWrapper)
			{
				//grab the original
				SearchPathDirectoryWrapper originalChildSpd = (SearchPathDirectoryWrapper)originalChildren[i];
				SearchPathDirectoryWrapper duplicateChildSpd;
				
				//If it's not the "." create a new
				if(!originalChildSpd.getName().equals("."))
				{
					duplicateChildSpd = new SearchPathDirectoryWrapper(duplicateSpw,originalChildSpd.getName());
				}
				else //It is an ".", get and initialize the existing dup SearchPathDirectoryWrapper
				{
					// The "." entry is not created here. It must already exist in the new wrapper,
					// or the flag copying below throws NullPointerException.
					duplicateChildSpd = (SearchPathDirectoryWrapper)duplicateSpw.getChildNamed(".");
				}
				duplicateChildSpd.setProjDir(originalChildSpd.isProjDir());
				duplicateChildSpd.setTgtDir(originalChildSpd.isTgtDir());
				duplicateChildSpd.setSrcDir(originalChildSpd.isSrcDir());
				duplicateChildSpd.setLibDir(originalChildSpd.isLibDir());
				
				//add the duplicate to it's parent (duplicateSpw)
				duplicateSpw.addChild(duplicateChildSpd); 
			}
			else if(originalChildren[i] instanceof SearchPathWrapper)
			{
				//grab the original
				SearchPathWrapper originalChildSpw = (SearchPathWrapper)originalChildren[i];
				//add SearchPathWrapper children to Duplicate at it's original root
				//from the top level search paths node down
				duplicateSpw.addChild(originalChildSpw); 	
			}
		}
		//Top level search paths are added to the ProjectWrapper so it can be added to the actural project
		addChild(duplicateSpw);
		return duplicateSpw;
		
	}
	
	public void addChild(Object child)
	{
		super.addChild(child);
	}
	
	public boolean isNewObject()
	{
		return isNewObject;
	}
	/**
	 * Marking an object new clears origName, so a later save passes "" as the old name.
	 */
	public void setNewObject(boolean newObject)
	{
		if(newObject)
			origName = "";
		
		isNewObject = newObject;
	}
	
	/**
	 * Search paths are pushed into proj first. saveType 1 saves the whole project under origName,
	 * and 0 saves every search path as a new object. Any other value only updates proj.
	 */
	public void doSave() throws EditCheckException, DataException
	{
		addProjectPaths();
		if(saveType == 1)
		{
			SessionManager.getSession().getDataManager().saveProject(origName, proj, saveType);					
			origName = proj.Name.toUpperCase();
		}
		else if(saveType == 0)
		{
			for(int i = 0; i < children.size(); i++)
			{ 
				SearchPathWrapper spw = (SearchPathWrapper)children.get(i);
				spw.setSaveType(0);
				spw.setNewObject(true);
				spw.doSave();	
			}
		}
	}
	
	public boolean testAttribute(Object target, String name, String value)
	{
		return EnablementFactory.testAttribute(target, name, value);
	}

	/**
	 * This overload grants every attribute.
	 */
	public boolean testAttribute(String attributeName, String attributeValue)
	{
		return true;
	}
	
	public int getObjectType()
	{
		return 3;
	}

	public String getSecurityLabel()
	{
		return getName();
	}
	
	public String toString()
	{
		return getName();
	}
}
