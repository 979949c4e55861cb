/*
 * Wraps a stored build target (OMTarget) so an Eclipse editor can edit it against its build type.
 * At construction, init() merges matching rule options into each file dependency, then builds one
 * OMBuildTaskWrapper child per build-type task. Setters write into a lazily created dirty copy,
 * and getters prefer its non-null fields. doSave() runs commit() to copy the dirty values and
 * children into the target, strips rule-supplied options that were not changed, writes through
 * MeisterDataManager and resets the original name and file. endEdit() discards unsaved edits and
 * rebuilds the children from the saved target.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.IImageKeys;
import com.elvilix.core.SessionManager;
import com.elvilix.core.Utils;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataObject;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.core.models.ISaveableWrapper;
import com.elvilix.generated.BuildTask;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.Option;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;
import com.elvilix.integration.OMBuildTask;
import com.elvilix.integration.OMDependency;
import com.elvilix.integration.OMTarget;
import com.elvilix.meister.core.Activator;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.MeisterDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class OMTargetWrapper extends MeisterDataParent implements IEditorInput, ISaveableWrapper, IImageKeys, IActionFilter
{
	 
	
	/**
	 * The committed target; only commit() writes the edited values into it.
	 */
	private OMTarget			omTarget;
	/**
	 * Holds pending edits; created by checkDirtyTgt() and set back to null by disposeDirtyTgt().
	 */
	private OMTarget dirtyOMTarget;
	private boolean isNewObject;
	private String tgtFilePath;
	private BuildType buildType;
	/**
	 * Stays true if commit() in doSave() throws, so callers can tell that the last save did not
	 * pass its checks.
	 */
	public boolean hasErrors;
	/**
	 * Set by doSave() and cleared when a new dirty target is started; endEdit() restores the
	 * original only while it is false.
	 */
	private boolean wasSaved;
	private String selectedDir;
	

	/**
	 * The committed name and definition file seen at the last setOriginalObject(); doSave()
	 * compares the name to detect a rename and passes the file name to the data manager.
	 */
	String originalName;
	String originalTGTName;
	
	public OMTargetWrapper(DataObject parent, BuildType buildType, OMTarget tgt, String tgtFilePath)
	{
		// The target definition file name is handed to the parent as this wrapper's name.
		super((DataParent) parent, tgt.getTargetDefinitionFile());
		this.buildType = buildType;
		this.tgtFilePath = tgtFilePath;
		setOriginalObject(tgt);
		// init() needs buildType, omTarget and tgtFilePath, so it must run after the three lines
		// above.
		init();
	}
	
	public void init()
	{
		
		/**
		 *  NOTE: there is a self repair lack of compiled information
		 *  of rule based depdencies.  That is: if there is no entry in the depnedency array
		 * we add it from the rule
		 */
		
		//need file index from bt
		Rule[] rules = getBuildType().getRules();
		OMDependency fileDeps[] = getOMTarget().getFileDepends(); 
		if (fileDeps != null && rules!=null)
		{
				/**
				 * Compiler grossness - repairing dependenies in the DOM
				 */
				for (int i=0;i<fileDeps.length;i++)
				{
					OMDependency dep = fileDeps[i];
					/**
					 * Problem - we can't store what the depndency options are
					 * can store what they are for the tool
					 */
					
					String depName = dep.getName();
					// Dependency names without a dot are matched with this extension instead, e.g.
					// "Makefile" → ".noext", "main.c" → ".c".
					String ext = ".noext";
					
					int pos = 0;
					if ((pos = depName.lastIndexOf('.')) >=0)
					{
						ext =  depName.substring(pos);
					}
					
					BuildType buildtype = getBuildType();
					BuildTask buildTask = buildtype.getBuildTask(dep.getParentBuildTask());
					if (buildTask == null)
					{
						// Dependencies whose parent task is not in the build type are left
						// untouched.
						continue;
					}
										
					// Read once before the rule loop, so each matching rule merges onto these same
					// options and the last rule that matches and has options sets the final list.
					Option[] tgtOpts = dep.getOptions();
					
					//check all the rules
					for (int k=0;k<rules.length;k++)
					{
						//search params. add a trailing space for now..
						if ((rules[k].SourceExts+" ").indexOf(ext+" ") >=0)
						{
							//current options, copied for this dependency alone
							Option[] opts = rules[k].getOptionGroup().deepCopy().getOptions();
							if (opts !=null)
							{
								int tgtLen = 0;
								if (tgtOpts!=null)
								{
									tgtLen = tgtOpts.length; 
								}
								int len = opts.length;
								
								if (len+tgtLen > 0)
								{
									boolean found;
									// Merge order: the dependency's own options first, then rule
									// options whose flag is not already present. Example:
									// dependency has -O2, rule has -O2 and -g, giving -O2 and -g
									// with 0x80 set on -g.
									Vector newOpts = new Vector();
									int count=0;
									for (int j=0;j<tgtLen;j++)
									{
										newOpts.add(tgtOpts[j]);
										count++;
									}
									//match options
									for (int j=0;j<len;j++)
									{
										found = false;
										// count grows as rule options are added, so a flag
										// repeated inside the rule is added only once.
										for (int y=0;y<count;y++)
										{
											if (opts[j].getFlag().equals(((Option)newOpts.get(y)).getFlag()))
											{
												found = true;
												break;
											}
										}
										if (!found)
										{
											// doSave drops options with 0x80 unless bit 2 is
											// also set.
											newOpts.add(opts[j]);
											//lock and rule
											((Option)newOpts.get(count)).setType(((Option)newOpts.get(count)).getType()|0x80);
											count++;
										}
									}
									
									//now we get a new deps list of options
									Option[] optionArray;
									try {
										optionArray = new Option[newOpts.size()];
										newOpts.copyInto( optionArray );
										dep.setOptions( optionArray );
									} catch (Exception ex) {
									}
								} 
							}
						}
	
					}
				}
		}
		
		// Passes the two dependency tables from hashDependsByTask, keyed by task name, as the task
		// and file dependencies for each child.
		wrapChildren(buildType.getBuildTasks(), omTarget.getBuildTasks(), buildType, omTarget.hashDependsByTask(2), omTarget.hashDependsByTask(1));
	}
	
	public void retrieveKBSObject()
	{
	}
	
	public void setOriginalObject(Object object)
	{
		// A null argument gives an empty target, so omTarget is never null afterwards.
		omTarget = object == null ? new OMTarget() : (OMTarget) object;
		originalName = omTarget.Name != null ? omTarget.Name :"";
		originalTGTName = omTarget.getTargetDefinitionFile();
		
		// Also clears isNewObject, so after a save endEdit() no longer deletes the target.
		this.setNewObject(false);
	}
	
	/**
	 * 
	 * @param btBuildTasks
	 * @param tgtBuildTasks
	 * @param bt
	 * @param taskDepsHash
	 * @param fileDepsHash
	 */
	private void wrapChildren(BuildTask[] btBuildTasks, OMBuildTask[] tgtBuildTasks,BuildType bt, Hashtable taskDepsHash, Hashtable fileDepsHash)
	{
		if(btBuildTasks == null) //then nothing to wrap
		{
			return;
		}
		
		// Replaces the child list with one wrapper per build type task, in build type order; tasks
		// the target lacks still get a wrapper.
		children = new ArrayList(btBuildTasks.length);
		Vector fileDeps;
		Vector taskDeps;
		for(int i = 0; i < btBuildTasks.length; i++)
		{
			//deps setup
			fileDeps = null;
			taskDeps = null;
			if (taskDepsHash != null)
			{
				// A task with no entry in a table gets null dependencies rather than an empty
				// Vector.
				taskDeps = taskDepsHash.containsKey(btBuildTasks[i].getName()) ? (Vector)taskDepsHash.get(btBuildTasks[i].getName()) :null; 
			}				
			if (fileDepsHash != null)
			{
				fileDeps = fileDepsHash.containsKey(btBuildTasks[i].getName()) ? (Vector)fileDepsHash.get(btBuildTasks[i].getName()) :null;
			}				
			wrapChild(btBuildTasks[i], findOMBuildTask(btBuildTasks[i].getName(), tgtBuildTasks), bt.getRules(btBuildTasks[i].getName()),taskDeps,fileDeps);
		}
	}
	
	
	/**
	 * find the task that is saved in the TGT file that corresponds to the TGT from the service
	 * @param taskName - string name of the task to look for
	 * @param tgtBuildTasks - BTs from the TGT
	 * @return OMBuildTask
	 */
	private OMBuildTask findOMBuildTask(String taskName, OMBuildTask[] tgtBuildTasks)
	{
		// Returns the first stored task whose name equals taskName, or null when none matches.
		if(tgtBuildTasks == null || tgtBuildTasks.length <= 0)
		{
			return null;
		}
		
		for(int i = 0; i < tgtBuildTasks.length; i++)
		{
			if(tgtBuildTasks[i].getName().equals(taskName))
			{
				return tgtBuildTasks[i];
			}
		}
		return null;
	}
	
	private void wrapChild(BuildTask btBuildTask, OMBuildTask tgtBuildTask, Rule[] rules,Vector taskDeps,Vector fileDeps)
	{
		if(btBuildTask == null) 
		{
			return;
		}
		//create it if it didn't exist
		if(tgtBuildTask == null) 
		{
			// A task present in the build type but not in the target gets an empty task with one
			// option group named "Build Task Options".
			tgtBuildTask = new OMBuildTask();
			tgtBuildTask.setName(btBuildTask.getName());
			OptionGroup[] oGroups = new OptionGroup[1];
			oGroups[0] = new OptionGroup();
			oGroups[0].setGroupName("Build Task Options");
			tgtBuildTask.setOptionGroups(oGroups);
		}
		addChild(new OMBuildTaskWrapper(this, btBuildTask, tgtBuildTask, taskDeps,fileDeps));
	}	
	
	public void startEdit()
	{
		this.fireModelObjectChanged(this, -1, "", null, null);
	}
	
	public void endEdit()
	{
		// Changes were cancelled so "roll back" the dirty model.
		disposeDirtyTgt();
		
		if(!wasSaved)
		{
			this.restoreOriginalObject();
		}
		
		if(this.isNewObject())
		{
			try
			{
				// A new target that is cancelled is removed from the data manager; a failure there
				// is only logged as a warning.
				MeisterDataManager.getInstance().deleteOMTargetWrapper(this);
			}
			
			catch(DataException de)
			{
				Activator.log("Caught a DataException while attempting to delete an new Target Definition that was not saved.", IStatus.WARNING, de);
			}
		}
		this.fireModelObjectChanged(this, -2, "", null, null);
	}
	
	public boolean isNewObject()
	{
		return isNewObject;
	}
	
	public void setNewObject(boolean newObject)
	{
		/* Clear the original name.  We don't want a prefab
		 * name masked as a value.
		 */
		if(newObject)
		{
			// An empty original name makes the first save always count as a rename in doSave().
			originalName = "";
		}
		isNewObject = newObject;
	}

	public void restoreOriginalObject()
	{
		// children are removed manually so init() can rebuild them, with the build type of the
		// target as it was saved
		this.removeAllChildren(); 
		// Clearing buildType makes getBuildType() fetch it again from the session's data manager
		// for the current platform and build type.
		buildType = null;
		init();
		this.fireModelObjectChanged(this, 5, null, null, null);
	}

	/**
	 * 
	 * @throws EditCheckException
	 */
	public void doSave() throws EditCheckException, DataException 
	{
		
		// Set before commit() so that an EditCheckException leaves hasErrors true.
		hasErrors = true;
		commit();  
		hasErrors = false;
		
		/**
		 * Repair dependencies before save
		 */
		OMDependency[] fileDeps = getOMTarget().getFileDepends(); 
		if (fileDeps != null)
		{
				// Strips options before writing: type bit 1 drops an option; a 0x80 option is kept
				// only with bit 2. Example: 0x00 kept, 0x82 kept, 0x80 dropped, 0x81 dropped.
				for (int i=0;i<fileDeps.length;i++)
				{
					OMDependency dep = fileDeps[i];
					Option[] tgtOpts = dep.getOptions();
					if (tgtOpts!=null)
					{
						Vector newOpts = new Vector();
							for (int j=0;j<tgtOpts.length;j++)
							{
									//skip options marked as not to be saved
									if ((tgtOpts[j].getType()&1)==1)
									{
										continue;
									}
									//if we've got a RULE plug, save if it is changed
									if ((tgtOpts[j].getType()&0x80)==0x80)
									{
										if ((tgtOpts[j].getType()&2)==2)
										{
											newOpts.add(tgtOpts[j]);
										}
									}
									else
									{
										newOpts.add(tgtOpts[j]);
									}
							}
							
							Option[] optionArray;
							try {
								if (newOpts.size()==0) //no options
								{
									// A dependency left with no options stores null instead of an
									// empty array.
									dep.setOptions( null );
								}
								else
								{
									optionArray = new Option[newOpts.size()];
									newOpts.copyInto( optionArray );
									dep.setOptions( optionArray );
								}
							} catch (Exception ex) {
								
							}
			            };
						} 
			}
		
		// The previous definition file name is passed along with the current path.
		MeisterDataManager.getInstance().saveOMTargetWrapper(this,this.getTgtFilePath(),originalTGTName);
		
		// for eclipse
		if(!omTarget.Name.equals(originalName))
		{
			this.fireModelObjectChanged(this, 0, "Name", null, null);
		}
		// Resets originalName and originalTGTName to the saved values, so the next save compares
		// against them.
		setOriginalObject(omTarget);
		this.wasSaved = true;
		this.fireModelObjectChanged(this, 3, null, null, null);
	}
		
	/**
	 * Update dirty model data into the business object
	 * @throws EditCheckException
	 */
	private void commit() throws EditCheckException
	{
		// stuff in values
		omTarget.setVersion(IMeisterConstants.TGT_OBJECT_VERSION);
		// Each value comes from the dirty target when set there, else from the committed one, and
		// name, project, platform and build type are edit-checked; a failed check throws before
		// later fields are written.
		omTarget.setName(getFullName(true));
		omTarget.setTargetDefinitionFile(getTargetDefinitionFile(true));
		omTarget.setProject(getProject(true));
		omTarget.setOSPlatform(getOSPlatform(true));
		omTarget.setBuildType(getBuildType(true));
		omTarget.setIntDirectory(getIntDirectory(true));
		omTarget.setPhoneyTarget(getPhoneyTarget(true));
		
		// Check for read only since they can overwrite
		File tgtFile = new File(getTgtFilePath() + File.separator + getTargetDefinitionFile(false));
		// These checks run after the fields above are set, so a read-only failure leaves omTarget
		// holding the new values while the dirty copy is kept.
		File dir = new File(getTgtFilePath());
		
		if(!dir.canWrite())
		{
			throw new EditCheckException(this, "Target Definition File Name", "The file system is read only");

		}
		if(tgtFile.exists())
		{
			if(!tgtFile.canWrite())
			{
				throw new EditCheckException(this, "Target Definition File Name", "The existing file is read only");
		
			}
		}
		
			
		if(children == null || children.size() <= 0)
		{
			disposeDirtyTgt();
			return; //nothing to collect
		}
		// Each child commits first, then its task and dependencies are collected in child order;
		// all children's dependencies are flattened into one array on the target.
		OMBuildTask[] buildTasksA = new OMBuildTask[this.children.size()];
		List omDependencyList;
		Vector deps = new Vector(); 
		for(int i = 0; i < children.size(); i++)
		{
			((OMBuildTaskWrapper)children.get(i)).commit();

			buildTasksA[i] = ((OMBuildTaskWrapper)children.get(i)).getOMBuildTask();
			omDependencyList = ((OMBuildTaskWrapper)children.get(i)).getDependencies();
			if (omDependencyList !=null)
			{
				deps.addAll(omDependencyList);
			}
		}

		omTarget.setBuildTasks(buildTasksA);
		if (deps.size()>=0)
		{
			OMDependency [] depsA = new OMDependency[deps.size()];
			omTarget.setDepends((OMDependency[])deps.toArray(depsA));
		}
		disposeDirtyTgt();
	}
	
	
	public String getTgtFilePath()
	{
		return tgtFilePath;
	}

	public void setTgtFilePath(String tgtFilePath) throws EditCheckException
	{
		// A path ending in ".tgt" or ".TGT" is split: e.g. "/work/app.tgt" stores "/work" as the
		// path and "app.tgt" as the target definition file.
		if(tgtFilePath.endsWith(".tgt") || tgtFilePath.endsWith(".TGT"))
		{
			String oldValue = getTargetDefinitionFile(false);
			File tgtFile = new File(tgtFilePath);
			tgtFilePath = tgtFile.getParent();
			setTargetDefinitionFile(tgtFile.getName());
			this.fireModelObjectChanged(this, 0, "TgtFilePath", oldValue, getTargetDefinitionFile(false));
		} 
		this.tgtFilePath = tgtFilePath;
	}
	
	/**
	 * helper method 
	 * @return BuildType wrapper
	 * 
	 **/
	public BuildTypeWrapper getBuildTypeWrapper() throws DataException, EditCheckException
	{
		// Uses the possibly edited build type and platform, not the cached BuildType.
		return MeisterDataManager.getInstance().getBuildTypeWrapper(this.getBuildType(false), this.getOSPlatform(false));
	}
	
	/**
	 * This function retrieves the build type description from the build type. 
	 * 
	 * @return A String.
	 **/
	public String getBuildTypeDescription() 
	{
		String description;
		
		if (buildType == null)
			description = "";
		else if (buildType.getDescription() == null)
			description = "" ;
		else
			description = buildType.getDescription();
		
		return description;
	}
	
	/**
	 * This function retrieves the build type from the DataManager if it is not
	 * already set.
	 * 
	 * @return the build type.
	 **/
	public BuildType getBuildType()
	{
		if(buildType == null)
		{
			try {
				// Lookup failures are logged and leave buildType null, so the next call tries
				// again.
				buildType = SessionManager.getSession().getDataManager().getBuildType(getOSPlatform(false),getBuildType(false));
			}
			catch (Exception e)
			{
				Activator.log("Caught an exception while attempting to get a Build Service.", IStatus.WARNING, e);
			}					
		}
		return buildType;
	}	

	public OMTarget getOMTarget()
	{
		return omTarget;
	}
	
	/**
	 * Returns the target name including its directory.
	 */
	private String getFullName(boolean editCheck) throws EditCheckException
	{
		// The dirty name wins only when it is non-null, as in each getter below.
		String check = dirtyOMTarget != null && dirtyOMTarget.getName() != null ? dirtyOMTarget.getName()
				: omTarget.getName();
		if(editCheck)
		{
			editCheckName(check);
		}
		return check;

	}

	public String getName(boolean editCheck) throws EditCheckException
	{
		String check = getFullName(false);
		// Splits the full name with Utils.splitFilename and checks only part 0; getTargetDirectory
		// takes part 1.
		String name = Utils.splitFilename(check, 0);
		if(editCheck)
		{
			editCheckName(name);
		}
		return name;
	}
	
	public String getTargetDirectory(boolean editCheck) throws EditCheckException
	{
		String check = getFullName(false);
		String tgtDir = Utils.splitFilename(check, 1);
		if(editCheck)
		{
			editCheckTargetDirectory(tgtDir);
		}
		return tgtDir;
	}
	public String getProject(boolean editCheck) throws EditCheckException
	{
		String check = dirtyOMTarget != null && dirtyOMTarget.getProject() != null ? dirtyOMTarget.getProject()
				: omTarget.getProject();
		if(editCheck)
		{
			editCheckProject(check);
		}
		return check;
	}
	public String getOSPlatform(boolean editCheck) throws EditCheckException
	{
		String check = dirtyOMTarget != null && dirtyOMTarget.getOSPlatform() != null ? dirtyOMTarget.getOSPlatform()
				: omTarget.getOSPlatform();
		if(editCheck)
		{
			editCheckOSPlatform(check);
		}
		return check;
	} 
	public String getBuildType(boolean editCheck) throws EditCheckException
	{
		String check = dirtyOMTarget != null && dirtyOMTarget.getBuildType() != null ? dirtyOMTarget.getBuildType()
				: omTarget.getBuildType();
		if(editCheck)
		{
			editCheckBuildType(check);
		}
		return check;
	}
	public String getIntDirectory(boolean editCheck) throws EditCheckException
	{
		String check = dirtyOMTarget != null && dirtyOMTarget.getIntDirectory() != null ? dirtyOMTarget.getIntDirectory()
				: omTarget.getIntDirectory();
		if(editCheck)
		{
			editCheckIntDirectory(check);
		}
		return check;
	}
	
	public String getTargetDefinitionFile(boolean editCheck) throws EditCheckException
	{
		String check = dirtyOMTarget != null && dirtyOMTarget.getTargetDefinitionFile() != null ? dirtyOMTarget.getTargetDefinitionFile()
				: omTarget.getTargetDefinitionFile();
		if(editCheck)
		{
			editCheckTargetDefinitionFile(check);
		}
		return check;
	}
	
	public String getPhoneyTarget(boolean editCheck) throws EditCheckException
	{
		// Null becomes "false".
		String check = dirtyOMTarget != null && dirtyOMTarget.PhoneyTarget != null ? dirtyOMTarget.PhoneyTarget
				: omTarget.PhoneyTarget;
		if(check == null)
		{
			check = "false";
		}
		if(editCheck)
		{
			editCheckPhoneyTarget(check);
		}
		return check;
	}	
	
	/**
	 * Ensures that the dirty target is created.
	 */
	private void checkDirtyTgt()
	{
		if(dirtyOMTarget == null)
		{
			dirtyOMTarget = new OMTarget();
			dirtyOMTarget.setVersion(IMeisterConstants.TGT_OBJECT_VERSION);
			// A fresh edit after a save counts as unsaved, so cancelling it restores the original.
			wasSaved = false;
		}
	}
	/**
	 * Sets the dirty model to null and disposes all dirty children.
	 */
	private void disposeDirtyTgt()
	{
		dirtyOMTarget = null;
		// Each child's dirty state is disposed too, so child edits are dropped with the target's.
		if(children == null || children.size() <= 0)
		{
			return; //nothing to collect
		}
				
		for(int i = 0; i < children.size(); i++)
		{
			((OMBuildTaskWrapper)children.get(i)).disposeDirty();
		}
	}
	public void setName(String name) throws EditCheckException
	{
		checkDirtyTgt();
		// Input is trimmed before checking, so name must not be null; the event's old value is the
		// committed name, not an earlier pending one.
		name = name.trim();
		if(editCheckName(name))
		{
			String oldValue = omTarget.getName();
			dirtyOMTarget.setName(name);
			this.fireModelObjectChanged(this, 0, "Name", oldValue, name);
		}
	}
	
	public void setName(String targetDir, String filename) throws EditCheckException
	{	
		
		// The separator follows the style already in the directory: "src/lib" and "a.out" give
		// "src/lib/a.out", "C:\out" and "x" give "C:\out\x", and an empty or null directory gives
		// just the filename.
		if(targetDir != null && !targetDir.equals(""))
		{
			if(targetDir.indexOf("/") >= 0)
			{
				targetDir += "/";
			}
			else
			{
				targetDir += "\\";
			}
		}
		else
		{
			targetDir = "";
		}
		setName(targetDir+filename);
	}
	public void setOSPlatform(String os) throws EditCheckException
	{
		checkDirtyTgt();
		os = os.trim();
		if(editCheckOSPlatform(os))
		{
			String oldValue = omTarget.getOSPlatform();
			dirtyOMTarget.setOSPlatform(os);
			this.fireModelObjectChanged(this, 0, "OSPlatform", oldValue, os);
			// Dropping the cached BuildType makes the next getBuildType() look up the build type
			// for the new platform.
			this.buildType = null;
		}
	}
	public void setProject(String project) throws EditCheckException
	{
		checkDirtyTgt();
		project = project.trim();
		if(editCheckProject(project))
		{
			String oldValue = omTarget.getProject();
			dirtyOMTarget.setProject(project);
			this.fireModelObjectChanged(this, 0, "Project", oldValue, project);
		}
	}
	
	public void setBuildType(String buildType) throws EditCheckException
	{
		checkDirtyTgt();
		buildType = buildType.trim();
		if(editCheckBuildType(buildType))
		{
			String oldValue = omTarget.getBuildType();
			dirtyOMTarget.setBuildType(buildType);
			this.fireModelObjectChanged(this, 0, "BuildType", oldValue, buildType);
			// The parameter shadows the field here, so this. is needed to clear the cached
			// BuildType.
			this.buildType = null;
		}
	}
	public void setIntDirectory(String intDirectory) throws EditCheckException
	{
		checkDirtyTgt();
		intDirectory = intDirectory.trim();
		if(editCheckIntDirectory(intDirectory))
		{
			String oldValue = omTarget.getIntDirectory();
			dirtyOMTarget.setIntDirectory(intDirectory);
			this.fireModelObjectChanged(this, 0, "IntDirectory", oldValue, intDirectory);
		}
	}
	public void setTargetDefinitionFile(String targetDefinitionFile) throws EditCheckException
	{
		checkDirtyTgt();
		targetDefinitionFile = targetDefinitionFile.trim();
		if(editCheckTargetDefinitionFile(targetDefinitionFile))
		{
			// Unlike the other setters, this one fires no change event.
			dirtyOMTarget.setTargetDefinitionFile(targetDefinitionFile);
		} 
	}	
	public void setPhoneyTarget(boolean phoneyTarget) throws EditCheckException
	{
		checkDirtyTgt();
		String phoneyTargetStr = "false";
		if(phoneyTarget)
		{
			phoneyTargetStr = "true";
		}
		if(editCheckPhoneyTarget(phoneyTargetStr))
		{
			String oldValue = omTarget.getPhoneyTarget();
			dirtyOMTarget.setPhoneyTarget(phoneyTargetStr);
			this.fireModelObjectChanged(this, 0, "phoneyTarget", oldValue, phoneyTargetStr);
		}
	}

	protected boolean editCheckName(String name) throws EditCheckException
	{
		// Each edit check either throws EditCheckException or returns true; none returns false, so
		// the setters' if-blocks always run when no exception is thrown.
		EditCheckUtils.isNullOrEmpty(this, "Name", name);
		return true;
	}
	protected boolean editCheckOSPlatform(String os) throws EditCheckException
	{
		if(os != null)
		{
			// A null platform or build type passes; only a non-null value is checked for invalid
			// characters.
			EditCheckUtils.containsInvalidChars(this,"OSPlatform", os);
		}
		return true;
	}
	protected boolean editCheckProject(String project) throws EditCheckException
	{
		EditCheckUtils.isNullOrEmpty(this,"Project", project);
		EditCheckUtils.containsInvalidChars(this, "Project", project);
		return true;
	}
	protected boolean editCheckBuildType(String buildType) throws EditCheckException
	{
		if(buildType != null)
		{
			EditCheckUtils.containsInvalidChars(this, "BuildType", buildType);
		}
		return true;
	}
	protected boolean editCheckTargetDirectory(String tgtDirectory) throws EditCheckException
	{
		return true;
	}
	protected boolean editCheckIntDirectory(String intDirectory) throws EditCheckException
	{
		return true;
	}
	protected boolean editCheckTargetDefinitionFile(String targetDefinitionFile) throws EditCheckException
	{
		return true;
	}
	protected boolean editCheckPhoneyTarget(String phoneyTarget) throws EditCheckException
	{
		return true;
	}
	

	@Override
	public boolean exists() 
	{
		// Returning false keeps Eclipse from listing this input among recently opened editors.
		return false;
	}
	
	public ImageDescriptor getImageDescriptor() 
	{
		return SessionManager.getImageDescriptor("workflow.png");
	}
	
	public IPersistableElement getPersistable() 
	{
		// With no persistable element, the editor is not restored on the next workbench start.
		return null;
	}
	
	public String getToolTipText() 
	{
		// Falls back to an empty string when the inherited name is null.
		return getName() != null ? getName() : "";
	}

	public boolean testAttribute(Object target, String name, String value) 
	{
		// Every action filter attribute test passes.
		return true;
	}
	
	/**
	 * For making a list of available dependency parents
	 * @param depWrapper
	 * @return the names of the possible parents, or null if there are no children
	 */
	public String[] getPossibleDependencyParents(OMDependencyWrapper depWrapper)
	{
		if(children == null || children.size() <= 0)
		{
			return null; //nothing to collect
		}
		List possibleParents = new ArrayList();
		
		Iterator i = children.iterator(), groupIt;
		Object child;
		List oGroupChildren;
		while(i.hasNext())
		{
			// Skips only the dependency's own parent; option groups of that parent task are still
			// scanned and offered.
			if((child = i.next()) != depWrapper.getParent())
			{
				possibleParents.add(((OMBuildTaskWrapper)child).getName());
			}
			if((oGroupChildren = ((OMBuildTaskWrapper)child).getOptionGroupWrapperChildren()) == null)
			{
				continue;
			}
			else
			{
				groupIt = oGroupChildren.iterator();
				while(groupIt.hasNext())
				{
					if((child = groupIt.next()) != depWrapper.getParent())
					{
						possibleParents.add(((TgtOptionGroupWrapper)child).getName());
					} 
				} 
			} 
		}
				
		String[] parents = null;
		if(possibleParents.size() >= 0)
		{
			parents = new String[possibleParents.size()];
			possibleParents.toArray(parents);
		}
		return parents; 
	}

	public void setSelectedDir(String dir)
	{
		selectedDir = dir;
	}
	
	public String getSelectedDir()
	{
		return selectedDir;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Equality and hash use the same two fields, the inherited name and tgtFilePath, so equal
		// wrappers hash alike.
		result = prime * result + ( ( name == null ) ? 0 : name.hashCode() );
		result = prime * result
				+ ( ( tgtFilePath == null ) ? 0 : tgtFilePath.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		if ( getClass() != obj.getClass() )
			return false;
		OMTargetWrapper other = (OMTargetWrapper) obj;
		if ( name == null )
		{
			if ( other.name != null )
				return false;
		}
		else if ( !name.equals( other.name ) )
			return false;
		if ( tgtFilePath == null )
		{
			if ( other.tgtFilePath != null )
				return false;
		}
		else if ( !tgtFilePath.equals( other.tgtFilePath ) )
			return false;
		return true;
	}
}
