/*
 * Editor model that wraps an OMTarget and keeps edits in a second OMTarget until they are saved.
 * Each setter creates that buffer on first use, stores the new value there and fires a model
 * change whose old value comes from the wrapped target. getName prefers a buffered name. commit
 * copies every non-null buffered field onto the wrapped target, commits any OMBuildTaskWrapper
 * children and replaces the target's build tasks with theirs. doSave runs commit and then drops
 * the buffer. Children start as an empty list and are filled only through addChildren.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.IImageKeys;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataObject;
import com.elvilix.core.models.DataParent;
import com.elvilix.integration.OMBuildTask;
import com.elvilix.integration.OMDependency;
import com.elvilix.integration.OMTarget;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Serves as both a tree node and an Eclipse editor input for one build target.
 */
public class OMTargetWrapperOLD extends MeisterDataParent implements IEditorInput, IImageKeys
{
	/** The java model object this wrapper decorates */
	private OMTarget	target;
	
	/** This is the members of the OMTarget model that are dirty. */
	private OMTarget dirtyOMTargetInfo;
	
	/** This is the UI model's parent */
	private final DataParent parent;
	
	/**
	 * target must be non-null, because its name labels the node and its build task array is read
	 * here.
	 */
	public OMTargetWrapperOLD(final DataParent parent, final OMTarget target)
	{
		super(parent, target.getName());
		this.parent = parent;
		this.target = target;
		// Only sizes an empty child list; no build task is wrapped at this point.
		wrapChildren(target.getBuildTasks());
	}
	
	/**
	 * Swaps in a new wrapped target and resets the children, which discards wrappers added
	 * earlier. If the new target has null build tasks, the old children are kept. A pending buffer
	 * is left untouched and will be applied to the new target on commit.
	 */
	public void setOMTargetInfo(final OMTarget target)
	{
		this.target = target;		
		wrapChildren(target.getBuildTasks());		
	}
	
	public String getName()
	{
		// A buffered name wins only when it is non-null, so a buffer created by another setter
		// falls through to the wrapped target's name.
		if(dirtyOMTargetInfo != null && dirtyOMTargetInfo.getName() != null)
			return dirtyOMTargetInfo.getName();
		if(target == null) return "";
		return target.getName();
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
	 * Resets the children to an empty list sized for the given build tasks.
	 * The build tasks themselves are not wrapped.
	 */
	private void wrapChildren(final OMBuildTask[] buildtasks)
	{
		if(buildtasks == null) return;
		
		children = new ArrayList(buildtasks.length);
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
		    // An emptied list becomes null, so getChildren and commit both see it as having no
		    // children.
		    if(children.isEmpty()) children = null;
		}
    }
	
	public Object[] getChildren()
	{
		// Returns a fresh array each call; with no list it returns an empty array, not null.
		if(children != null)
			return children.toArray(new DataParent[children.size()]);
		else
			return new DataParent[0];
	}
	
	public OMTarget getOMTargetInfo()
	{
		return target;
	}
	
	private void checkDirtyOMTargetInfo()
	{
		if (dirtyOMTargetInfo == null)
			dirtyOMTargetInfo = new OMTarget();
	}

	public void disposeDirty()
	{
		dirtyOMTargetInfo = null;
	}
	
	public void setVersion(String Version) throws EditCheckException
	{
		checkDirtyOMTargetInfo();
	    dirtyOMTargetInfo.Version = Version;
	    // The old value is read from the wrapped target, not the buffer, so a second edit of the
	    // same field still reports the saved value as old. target must be non-null here.
	    fireModelObjectChanged(this, 3, "Version", target.Version, Version);
	}
	public void setName(String Name) throws EditCheckException
	{
		checkDirtyOMTargetInfo();
		dirtyOMTargetInfo.Name = Name;
		fireModelObjectChanged(this, 3, "Name", target.Name, Name);
	}
	
	public void setProject(String Project) throws EditCheckException
	{
		checkDirtyOMTargetInfo();
	    dirtyOMTargetInfo.Project = Project;
	    fireModelObjectChanged(this, 3, "Project", target.Project, Project);
	}
	public void setTargetDefinitionFile(String TargetDefinitionFile) throws EditCheckException
	{
		checkDirtyOMTargetInfo();
		dirtyOMTargetInfo.TargetDefinitionFile = TargetDefinitionFile;
		fireModelObjectChanged(this, 3, "TargetDefinitionFile", target.TargetDefinitionFile, TargetDefinitionFile);
	}
	
	public void setOSPlatform(String OSPlatform) throws EditCheckException
	{
		checkDirtyOMTargetInfo();
		dirtyOMTargetInfo.OSPlatform = OSPlatform;
		fireModelObjectChanged(this, 3, "OSPlatform", target.OSPlatform, OSPlatform);		
	}
	public void setBuildType(String BuildType) throws EditCheckException
	{
		checkDirtyOMTargetInfo();
		dirtyOMTargetInfo.BuildType = BuildType;
		fireModelObjectChanged(this, 3, "BuildType", target.BuildType, BuildType);		
	}
	
	public void setIntDirectory(String IntDirectory) throws EditCheckException
	{
		checkDirtyOMTargetInfo();
		dirtyOMTargetInfo.IntDirectory = IntDirectory;
		fireModelObjectChanged(this, 3, "IntDirectory", target.IntDirectory, IntDirectory);
	}
	public void setPhoneyTarget(String PhoneyTarget) throws EditCheckException
	{
		checkDirtyOMTargetInfo();
		dirtyOMTargetInfo.PhoneyTarget = PhoneyTarget;
		fireModelObjectChanged(this, 3, "PhoneyTarget", target.PhoneyTarget, PhoneyTarget);
	}
	
	public void setDepends(OMDependency[] Depends) throws EditCheckException
	{
		checkDirtyOMTargetInfo();
		dirtyOMTargetInfo.Depends = Depends;
		fireModelObjectChanged(this, 3, "Depends", target.Depends, Depends);
	}
	
	public void setBuildTasks(OMBuildTask[] BuildTasks) throws EditCheckException
	{
		checkDirtyOMTargetInfo();
		dirtyOMTargetInfo.BuildTasks = BuildTasks;
		fireModelObjectChanged(this, 3, "BuildTasks", target.BuildTasks, BuildTasks);
	}
	
	/**
	 * In the buffer, null means unchanged, so commit cannot clear a field to null. For example,
	 * after only setName("a"), Name becomes "a" and the other nine fields keep their values.
	 */
	protected void commit() throws EditCheckException
	{
		// Called with no pending edits, this creates an empty buffer, and commit copies nothing.
		checkDirtyOMTargetInfo();
		target.Version = dirtyOMTargetInfo.Version != null ? dirtyOMTargetInfo.Version : target.Version;
	    target.Name = dirtyOMTargetInfo.Name != null ? dirtyOMTargetInfo.Name : target.Name;
	    target.TargetDefinitionFile = dirtyOMTargetInfo.TargetDefinitionFile != null ? dirtyOMTargetInfo.TargetDefinitionFile : target.TargetDefinitionFile;
	    target.OSPlatform = dirtyOMTargetInfo.OSPlatform != null ? dirtyOMTargetInfo.OSPlatform : target.OSPlatform;
	    target.BuildType = dirtyOMTargetInfo.BuildType != null ? dirtyOMTargetInfo.BuildType : target.BuildType;
	    target.IntDirectory = dirtyOMTargetInfo.IntDirectory != null ? dirtyOMTargetInfo.IntDirectory : target.IntDirectory;
	    target.Project = dirtyOMTargetInfo.Project != null ? dirtyOMTargetInfo.Project : target.Project;
	    target.PhoneyTarget = dirtyOMTargetInfo.PhoneyTarget != null ? dirtyOMTargetInfo.PhoneyTarget : target.PhoneyTarget;
	    target.Depends = dirtyOMTargetInfo.Depends != null ? dirtyOMTargetInfo.Depends : target.Depends;
	    target.BuildTasks = dirtyOMTargetInfo.BuildTasks != null ? dirtyOMTargetInfo.BuildTasks : target.BuildTasks;
		
	    // Build tasks from committed child wrappers override any BuildTasks value applied just
	    // above. Children of other types are skipped. If no child is a wrapper, the target's tasks
	    // stay as set above.
	    if(children != null && children.size() > 0)
	    {
		    ArrayList buildTaskList = new ArrayList();
		    OMBuildTaskWrapper btw;
		    
		    for(int i = 0; i < children.size(); i ++ )
		    {
		    	if(children.get(i) instanceof OMBuildTaskWrapper)
		    {
			        btw = (OMBuildTaskWrapper)children.get(i);
			        // Each child applies its own buffer before its task is collected, so the
			        // gathered tasks include the child's edits.
			        btw.commit();
			        buildTaskList.add(btw.getOMBuildTask());
		    	}
		    }
		    
		    if(buildTaskList.size() > 0)
		    {
		    	OMBuildTask[] buildTasks = (OMBuildTask[])(buildTaskList.toArray(new OMBuildTask[buildTaskList.size()]));
		    	target.setBuildTasks(buildTasks);
		    }
		    }
	}
	
	/**
	 * Order matters: disposing first would leave commit with an empty buffer, and nothing would be
	 * applied.
	 */
	public void doSave() throws EditCheckException, DataException
	{
		commit();
		disposeDirty();
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists()
	{
		// Returning false keeps this input out of the workbench's list of recently opened editors.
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
		// A null persistable means the editor cannot be restored when the workbench restarts.
		return null;
	}


	/**
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText()
	{
		// The tooltip shows the current name, including an unsaved edit.
		return getName();
	}
	
}
