/*
 * Builds and keeps the in-memory tree models a Meister client shows: projects with their search
 * paths, build types grouped by operating system, build methods (script names) and target files,
 * each under its own MeisterDataParent root. The project, build type and build method roots are
 * built lazily by the getXRoot methods, which call the matching model method on first use or when
 * forceReload is set. Each model method first checks the license expiry and then pulls data
 * through the session's data manager. Side hashtables index wrappers by composite keys so callers
 * can look them up without walking the trees, and the add, delete and reparent methods keep tree
 * and index in step. Target wrappers are indexed by file path, written and read as XML with Castor
 * using a lazily loaded client mapping, and receive every registered model change listener.
 */
package com.elvilix.meister.core;

import com.elvilix.core.SessionManager;
import com.elvilix.core.Utils;
import com.elvilix.core.events.IModelChangedListener;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.models.DataObject;
import com.elvilix.core.models.DataParent;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.LicenseInfo;
import com.elvilix.generated.Project;
import com.elvilix.generated.SearchPath;
import com.elvilix.integration.OMHashtable;
import com.elvilix.integration.OMTarget;
import com.elvilix.integration.OMUtils;
import com.elvilix.meister.core.models.BuildMethodWrapper;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;

import java.awt.event.WindowAdapter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class MeisterDataManager extends WindowAdapter implements IMeisterConstants {

	/**
	 * Set by each constructor call, so the most recently created manager is the one getInstance
	 * and the static mapping methods use; it stays null until a manager is constructed.
	 */
	static MeisterDataManager MEISTER_MGR = null;

	 SessionManager session;
	
    /**
     * The three lazy roots are null until first modelled and are replaced by a fresh root on each
     * reload; their getters reset them to null when modelling fails so the next call tries again.
     */
    protected MeisterDataParent projectRoot = null;
    protected MeisterDataParent btroot = null;
    protected MeisterDataParent bmroot = null;
    /**
     * Created once with the manager and never replaced, so target wrappers accumulate here until
     * deleted.
     */
    protected MeisterDataParent tgtRoot = new MeisterDataParent(null, "root");
    /**
     * Key is projectName + "|" + search path name, e.g. "Core|lib"; rebuilt only when modelling
     * finds project data.
     */
    private Hashtable projSpToSpWrapper;
    /**
     * Key is os + "|" + build type name; created on first store and kept across reloads, with
     * entries overwritten by new wrappers for the same key.
     */
    private Hashtable osBtToBtWrapper;
    private Mapping clientMapping;    
    public Hashtable projectNamesToSearchPaths;
    public boolean spDataRetrieved = false;
    public String[] BuildMethods;
    private Hashtable pathToTgtWrapper; //path to tgt file with a forward slash separator
    /**
     * Maps a compiler name (script name without its last extension) to its cached String[] of
     * reusable options; created on first use by checkScriptsToReusableFlags.
     */
    public OMHashtable scriptsToReusableFlags;
    /**
     * Listeners attached to each indexed target wrapper: to existing ones at registration and to
     * later ones when they are stored.
     */
    private java.util.List tgtListeners;

    public MeisterDataManager(SessionManager session) {
    	MEISTER_MGR = this;
    	this.session = session;
    }
    
    public static MeisterDataManager getInstance() {
    	return MEISTER_MGR;
    }

    /**
     * When the license is expired the method returns before touching projectRoot, so an earlier
     * tree, or null, stays in place and spDataRetrieved is not set; if the date fails to parse,
     * the stack trace is printed and modelling proceeds.
     */
    public void modelSearchPathData(boolean forceReload, IProgressMonitor monitor) throws DataException {
		LicenseInfo li = session.getOMServerInterface().getLicenseInfo();
    	
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    	try {
			// The expiry is read from the license's getWindows value in month/day/year form and
			// compared to the current time in milliseconds.
			Date expire = dateFormat.parse(li.getWindows());
			Date now = new Date();
			if(expire.getTime() < now.getTime())
			{
		    	MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR | SWT.OK);
		    	messageBox.setMessage("Your license has expired for Meister.  A new license is needed in order to use the Meister functionallity of the Dynamic DevOps Suite.");
		    	messageBox.open();
		    	return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
    	
    	// Progress advances 200 units after each of three phases, 600 in all when the license
    	// check passes.
    	Utils.subTask(monitor, "Preparing for data...");
       // The root is replaced before data is fetched, so a failed fetch still leaves an empty tree
       // rather than the old one.
       projectRoot = new MeisterDataParent(null,   "root");
       Utils.worked(monitor, 200);
       Utils.subTask(monitor, "Retrieving data...");
       try {
      	    // If this throws, the error is only logged and projectNamesToSearchPaths keeps
      	    // whatever value it had, which the loop below then models.
      	    projectNamesToSearchPaths = session.getDataManager().getProjectAndSearchPaths(forceReload);
       } catch (Exception e) {
    	   Activator.log("Unable to get Projects and Dependency Directories: " + e.getMessage(), IStatus.ERROR, e);
       }
       Utils.worked(monitor, 200);
       Utils.subTask(monitor, "Modeling data...");
       if (projectNamesToSearchPaths != null && projectNamesToSearchPaths.size() > 0) {
    	   // The index is rebuilt from scratch only here, so stale keys disappear on reload; with
    	   // no project data the previous index is left as it was.
    	   projSpToSpWrapper = new Hashtable();
    	   for (Enumeration en = projectNamesToSearchPaths.keys(); en.hasMoreElements();) {
    		   String projectName = (String) en.nextElement();
    		   // Null names or null search path lists are skipped, so such projects get no node.
    		   if (projectName == null) {
    			   continue;
    		   }
    		   ArrayList searchPaths = (ArrayList) projectNamesToSearchPaths.get(projectName);
    		   if (searchPaths == null) {
    			   continue;
    		   }
    		   Project proj = new Project();
    		   proj.Name = projectName;
    		   // Only the name is set on the Project; its children are read back right after
    		   // construction and each is cast to SearchPathWrapper, so the wrapper is expected to
    		   // have created its search path nodes itself.
    		   ProjectWrapper projectGrp = new ProjectWrapper(projectRoot, proj);
    		   projectRoot.addChild(projectGrp, false);
    		   for (int spI = 0; spI < projectGrp.getChildren().length; spI++) {
    			   SearchPathWrapper spWrapper = (SearchPathWrapper) projectGrp.getChildren()[spI];
    			   // For project "Core" and search path "lib" the key is "Core|lib", matching the
    			   // lookup in getSearchPathWrapper.
    			   projSpToSpWrapper.put(projectName + "|" + spWrapper.getName(), spWrapper);
    		   }
    	   }
       }
       // Set after every pass that gets past the license check, even if the fetch failed.
       spDataRetrieved = true;
       Utils.worked(monitor, 200);
    }
    /**
     * Looks up by the same composite key; the index exists only once modelSearchPathData has
     * modelled at least one project.
     */
    public SearchPathWrapper getSearchPathWrapper(String projectName, String spName) {
    	if (projSpToSpWrapper.containsKey(projectName + "|" + spName)) {
    		 return (SearchPathWrapper) projSpToSpWrapper.get(projectName + "|" + spName);
    	} else {
    		return null;
    	}
    }
    
    /**
     * Fetches straight from the data manager, bypassing the tree; failures are logged and give
     * null.
     */
    public SearchPath getSearchPath(boolean forceReload, String projectName, String spName) {
    	SearchPath sp = null;
    	try {
    		sp = session.getDataManager().getSearchPath(forceReload, projectName, spName);
    	} catch (Exception e) {
    		Activator.log("Unable to get specified Dependency Directories: " + e.getMessage(), IStatus.ERROR, e);
    	}
    	return sp;
    }

    public MeisterDataParent getProjectRoot(boolean forceReload) throws DataException {
       return getProjectRoot(forceReload,null);
    }

    /**
     * Models only when there is no tree yet or a reload is asked for; otherwise the cached root is
     * returned. On failure the root is cleared so the next call retries, and the exception is
     * rethrown as a DataException.
     */
    public MeisterDataParent getProjectRoot(boolean forceReload, IProgressMonitor monitor) throws DataException {
       try {
          if ( projectRoot == null || forceReload  )
             modelSearchPathData(forceReload,monitor);
       } catch ( Exception e ) {
          projectRoot = null;
          throw (DataException)e;
        }
       return projectRoot;
    }
    /**
     * Follows the same license check and three-phase progress as modelSearchPathData, but the
     * middle 200 units are reported only when security labels exist, so progress totals 400
     * without them.
     */
    public void modelBuildTypeData(boolean forceReload, IProgressMonitor monitor) throws DataException {
    	LicenseInfo li = session.getOMServerInterface().getLicenseInfo();
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    	try {
			Date expire = dateFormat.parse(li.getWindows());
			Date now = new Date();
			if(expire.getTime() < now.getTime())
			{
		    	MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR | SWT.OK);
		    	messageBox.setMessage("Your license has expired for Meister.  A new license is needed in order to use the Meister functionallity of the Dynamic DevOps Suite.");
		    	messageBox.open();
		    	return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
    	Utils.subTask(monitor, "Preparing for data...");
       btroot = new MeisterDataParent(null,   "root");
       Utils.worked(monitor, 200);
       Utils.subTask(monitor, "Retrieving data...");
       // On reload, user security for the session's user is requested first, with any failure
       // ignored, before the read security labels are fetched.
       if (forceReload) {
          try {
        	 session.getOMServerInterface().getUserSecurity(session.getUserName());
          } catch (Exception e) {
        	  
          }
       }
       Object[] readLabels = session.getOMServerInterface().getReadSecurity(1);
       Object[] nodeLabels = null;
       if (readLabels != null) {
    	   nodeLabels = readLabels;
       }
       if (nodeLabels != null && nodeLabels.length > 0) {
          String atLabel = "";
          String os = "";
          String buildtype = "";
          int pipe = -1;
          Hashtable BuildTypes = new Hashtable();
          // Each label must contain a pipe: "Windows|Debug" yields OS "Windows" with build type
          // "Debug", while "Linux|" yields OS "Linux" with no build type added, so an OS group can
          // appear with no build types under it.
          for (int i = 0; i < nodeLabels.length; i++) {
             atLabel = (String) nodeLabels[i];
             pipe = atLabel.indexOf("|");
             os = atLabel.substring(0, pipe);
             buildtype = atLabel.substring(pipe + 1);
             ArrayList bt = null;
             if ((bt = (ArrayList) BuildTypes.get(os)) == null) {
                bt = new ArrayList();
             }
             if (buildtype.length() > 0) {
                bt.add(buildtype);
             }
             // Put back on every label so a list created for a new OS is kept in the table.
             BuildTypes.put(os, bt);
          }
          Utils.worked(monitor, 200);
          Utils.subTask(monitor, "Modeling data...");
          Set OSes = null;
          if ((OSes = BuildTypes.keySet()) != null && OSes.size() > 0) {
              for (Enumeration en = BuildTypes.keys(); en.hasMoreElements();) {
                 String OS = (String) en.nextElement();
                 if (OS == null) {
                    continue;
                 }
                 // One group node per OS, then one BuildTypeWrapper per name beneath it, each
                 // indexed so getBuildTypeWrapper finds it by OS and name.
                 MeisterDataParent osGrp = new MeisterDataParent(btroot, OS);
                 btroot.addChild(osGrp);
                 ArrayList buildtypes = (ArrayList) BuildTypes.get(OS);
                 BuildTypeWrapper btWrapper = null;
                 for (int i = 0; i < buildtypes.size(); i++) {
                	btWrapper = new BuildTypeWrapper(osGrp, (String) buildtypes.get(i));
                    osGrp.addChild(btWrapper); 
                    storeBuildTypeWrapper(OS, (String) buildtypes.get(i), btWrapper);                   
                 }
              }
          }
       }
       Utils.worked(monitor, 200);
    }
    /**
     * Adds a wrapper for a full BuildType object under the given OS node and indexes it under the
     * build type's own OS and name.
     */
    public BuildTypeWrapper wrapBuildType(MeisterDataParent osParent, BuildType bt) {
    	BuildTypeWrapper btWrapper = new BuildTypeWrapper(osParent, bt);
    	osParent.addChild(btWrapper);
    	storeBuildTypeWrapper(bt.getOperatingSystem(), bt.getName(), btWrapper);
    	return btWrapper;
    }
    public MeisterDataParent getBuildTypeRoot(boolean forceReload) throws DataException {
        return getBuildTypeRoot(forceReload,null);
    }
 
    /**
     * Same lazy pattern as getProjectRoot: model when absent or forced, clear and rethrow on
     * DataException.
     */
    public MeisterDataParent getBuildTypeRoot(boolean forceReload, IProgressMonitor monitor) throws DataException {
       try {
          if ( btroot == null || forceReload )
             modelBuildTypeData(forceReload,monitor);
       } catch ( DataException de ) {
          btroot = null;
          throw de;
       }
       return btroot;
   }
    /**
     * Returns null both before any build type has been stored and when the os|name key is absent.
     */
    public BuildTypeWrapper getBuildTypeWrapper(String os, String name) {
    	if (osBtToBtWrapper == null) {
    		return null;
    	}
    	if (osBtToBtWrapper.containsKey(os + "|" + name)) {
    		return (BuildTypeWrapper) osBtToBtWrapper.get(os + "|" + name);
        } else {
    		return null;
        }
    }
    public BuildType getBuildType(String os, String name) {
    	return session.getDataManager().getBuildType(os, name);
    }
    /**
     * Creates the index lazily; storing a second wrapper with the same OS and name replaces the
     * first.
     */
    private void storeBuildTypeWrapper(String osName, String btName, BuildTypeWrapper btWrapper) {
    	if (osBtToBtWrapper == null) {
    		osBtToBtWrapper = new Hashtable(); 
    	}
    	osBtToBtWrapper.put(osName + "|" + btName, btWrapper);
    }
    private void unstoreBuildTypeWrapper(String osName, String btName) {
    	if (osBtToBtWrapper == null) {
    		return;
    	}
    	if (osBtToBtWrapper.containsKey(osName + "|" + btName)) {
    		osBtToBtWrapper.remove(osName + "|" + btName);
    	} else {
    		return;
    	}
    }
    
    /**
     * Names come from the data manager without forcing a reload and are sorted with
     * OMUtils.objectCmp; a null list is returned unsorted, and a DataException is logged and
     * turned into null.
     */
    public String[] getScriptNames() {
    	try {
    		String[] s = session.getDataManager().getScripts(false);
    	 	if (s != null) {
    		Arrays.sort(s, OMUtils.objectCmp);
    	 	}
    	 	return  s;
    	} catch (DataException de) {
    		Activator.log("Unable to get Build Methods: " + de.getMessage(), IStatus.ERROR,de);
    		return null;
    	}
    }

    public String getScript(String ScriptName) {
      return session.getDataManager().getScript(ScriptName);
    }

    public void setScript(String ScriptName,String data) {
    	session.getDataManager().setScript(ScriptName,data);
    }

    /**
     * The build method's stored script is named after the wrapper with ".sc" appended; it is
     * deleted first, so if that throws, the model node is kept.
     */
    public void deleteBuildMethodWrapper(BuildMethodWrapper bmWrapper) throws DataException {
    	//delete the BM in the database/filesystem 
    	session.getDataManager().delScript(bmWrapper.getName() + ".sc");
        //remove from model
    	((DataParent)bmWrapper.getParent()).removeChild(bmWrapper);
    }
    
    /**
     * Deletes only the stored script, leaving any wrapper in the model tree untouched.
     */
    public void deleteBuildMethodWrapper(String name) throws DataException {
        //delete the BM in the database/filesystem 
    	session.getDataManager().delScript(name + ".sc");
     }
    /**
     * Objects marked new were never persisted, so only existing ones are deleted through the data
     * manager before the node and its index entry are removed.
     */
    public void deleteBuildTypeWrapper(BuildTypeWrapper btWrapper) throws DataException {
    	if (btWrapper.isNewObject() == false) {
    		session.getDataManager().deleteBuildType(btWrapper.getBuildType());
        }
        //remove from model
    	((DataParent)btWrapper.getParent()).removeChild(btWrapper);
    	unstoreBuildTypeWrapper(btWrapper.getBuildType().getOperatingSystem(), btWrapper.getBuildType().getName());
    }
   /**
    * Moves a build type node to the OS group named newOs, which must already be a DataParent child
    * of the build type root; if it isn't, nothing changes. getBuildTypeRoot(false) may build the
    * tree first if it was never modelled.
    */
   public void reparentBuildTypeWrapper(BuildTypeWrapper btWrapper, String newOs) throws DataException {
    	//get the new parent, setup to reparent
        DataParent btRoot = getBuildTypeRoot(false);
        DataObject newParent = btRoot.getChildNamed(newOs);
        if (newParent != null && newParent instanceof DataParent) {
           ((DataParent)btWrapper.getParent()).removeChild(btWrapper);
           // The old index key is taken from the build type's operating system before the move,
           // and the new key uses newOs with the same name.
           unstoreBuildTypeWrapper(btWrapper.getBuildType().getOperatingSystem(), btWrapper.getBuildType().getName());
           btWrapper.setParent((DataParent)newParent);
           ((DataParent)newParent).addChild(btWrapper);
           storeBuildTypeWrapper(newOs, btWrapper.getBuildType().getName(), btWrapper);
        }
    }
    /**
     * Persisted search paths are removed through saveSp before the node leaves its project; new
     * ones exist only in the model. Listeners are notified after the removal.
     */
    public void deleteSearchPathWrapper(SearchPathWrapper spWrapper) throws DataException {
         ProjectWrapper pw = (ProjectWrapper) spWrapper.getParent();
    	 if (spWrapper.isNewObject() == false) {       	
        	 SessionManager.getSession().getDataManager().saveSp(spWrapper.getName(), pw.getName(), spWrapper.getSearchPath(), 2);
         }
    	 pw.removeChild(spWrapper);
    	 spWrapper.fireModelObjectChanged(spWrapper, 4, null, null, null);
    }
    /**
     * The project wrapper's addProjectPaths runs before the project is deleted in the data
     * manager, and the tree node is removed last, only if both calls succeed.
     */
    public void deleteProjectWrapper(ProjectWrapper projWrapper) throws DataException {
    	projWrapper.addProjectPaths();
    	session.getDataManager().deleteProject(projWrapper.getProject());
    	projectRoot.removeChild(projWrapper);
    }
    /**
     * Each script name returned by the data manager becomes one BuildMethodWrapper under a fresh
     * root; the raw names stay in the public BuildMethods array.
     */
    public void modelBuildMethodData(boolean forceReload, IProgressMonitor monitor) throws DataException {
    	LicenseInfo li = session.getOMServerInterface().getLicenseInfo();
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    	try {
			Date expire = dateFormat.parse(li.getWindows());
			Date now = new Date();
			if(expire.getTime() < now.getTime())
			{
		    	MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR | SWT.OK);
		    	messageBox.setMessage("Your license has expired for Meister.  A new license is needed in order to use the Meister functionallity of the Dynamic DevOps Suite.");
		    	messageBox.open();
		    	return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
       Utils.subTask(monitor, "Preparing for data...");
       bmroot = new MeisterDataParent(null,   "root");
       Utils.worked(monitor, 200);
       Utils.subTask(monitor, "Retrieving data...");
       BuildMethods = session.getDataManager().getScripts(forceReload);
       Utils.worked(monitor, 200);
       Utils.subTask(monitor, "Modeling data...");
       if (BuildMethods != null && BuildMethods.length > 0) {   
    	  BuildMethodWrapper bmw = null;
          for (int i = 0; i < BuildMethods.length; i++) {
        	 bmw = new BuildMethodWrapper(bmroot, BuildMethods[i]);
             bmroot.addChild(bmw);
          }
       }
       Utils.worked(monitor, 200);
   }
    public MeisterDataParent getBuildMethodRoot(boolean forceReload) throws DataException {
       return getBuildMethodRoot(forceReload,null);
    }
 
    /**
     * Same lazy and retry pattern as the other root getters.
     */
    public MeisterDataParent getBuildMethodRoot(boolean forceReload, IProgressMonitor monitor) throws DataException {
       try {
          if ( bmroot == null || forceReload )
             modelBuildMethodData(forceReload,monitor);
       } catch ( DataException de ) {
          bmroot = null;
          throw de;
       }
       return bmroot;
   }
     
     /*
      * Wraps the passed in the OMTarget in an OMTargetWrapper. The tgt must have a
      * valid build type (os, bt).
      * 
      * The OS/BUildtype is used to retrieve the tgts assigned BuildType from omserver
      * 
      */
     public OMTargetWrapper wrapTgt(OMTarget tgt, String path)
         throws DataException {
    	// For path "/work" and definition file "app.tgt", fullPath becomes "/work/app.tgt"; a path
    	// already ending in .tgt or .TGT, or a null or empty one, is used as is.
    	String fullPath = path;
    	if (path != null && !path.equals("") && (!path.endsWith(".tgt") && !path.endsWith(".TGT"))) {
    		fullPath = fullPath + "/" + tgt.getTargetDefinitionFile();
    	}
        BuildTypeWrapper btWrapper = null;
        //For now - a tgt is only required to be associated to a buildType;  so get the associated buildtypes
        BuildType bt = null;
        if (btWrapper != null) {
        	bt =  btWrapper.getBuildType();
        } else {
        	// The build type is looked up by the target's OS platform and build type name; a
        	// missing one is logged and thrown as a DataException, and nothing is added to the
        	// tree.
        	bt =  getBuildType(tgt.getOSPlatform(), tgt.getBuildType());
        }
        if (bt == null) {
        	Activator.log("OMTarget model creation failed: Unable to retrieve TGT's BuildType: " + tgt.getOSPlatform() + " - " + tgt.getBuildType(), IStatus.ERROR);
        	throw new DataException( "OMTarget model creation failed: Unable to retrieve TGT's BuildType: " + tgt.getOSPlatform() + " - " + tgt.getBuildType());
        }
        // The wrapper is given the result of deepCopy rather than the BuildType the data manager
        // returned.
        bt = bt.deepCopy(); 

        //wrap the tgt under the buildType        
        OMTargetWrapper tgtWrapper = null;
        // The wrapper keeps the path as passed while the index uses fullPath; with a null or empty
        // path the wrapper joins the tree but is neither indexed nor given listeners.
        tgtRoot.addChild((tgtWrapper = new OMTargetWrapper(tgtRoot, bt, tgt, path)));
        storeOMTargetWrapper(tgtWrapper, fullPath);
        return tgtWrapper;
     }
		/**
		 * Lookups turn backslashes into forward slashes, e.g. "C:\work\app.tgt" into
		 * "C:/work/app.tgt", but do not append the definition file, so callers must pass the full
		 * .tgt path. A path starting with a backslash is left unchanged.
		 */
		public OMTargetWrapper getStoredOMTargetWrapper(String path) {
			if (path == null) {
				return null;
			}
	        if (path.indexOf("\\") > 0) {
	            path = path.replace('\\', '/');
	        }
			if (pathToTgtWrapper != null && pathToTgtWrapper.containsKey(path)) {
				return (OMTargetWrapper) pathToTgtWrapper.get(path);
			} else {
				return null;
			}
		}
	    /**
	     * Applies the same .tgt completion as wrapTgt and the same slash handling as lookups, so
	     * stored keys and lookup keys agree; storing also attaches every registered listener.
	     */
	    private void storeOMTargetWrapper(OMTargetWrapper tgtWrapper, String path) {
	    	if (tgtWrapper == null || path == null || path.equals("")) {
	    		return;
	    	}
	    	if (pathToTgtWrapper == null) {
	    		pathToTgtWrapper = new Hashtable();
	    	}
			if (!path.endsWith(".tgt") && !path.endsWith(".TGT")) {
				path = path + "/" + tgtWrapper.getOMTarget().getTargetDefinitionFile();
			}
	        if (path.indexOf("\\") > 0) {
	            path = path.replace('\\', '/');
	        }
	    	pathToTgtWrapper.put(path, tgtWrapper);
	    	addListenersToOMTargetWrapper(tgtWrapper);
	    }
	    /**
	     * Expects the same form of key that was stored; only backslashes are converted here.
	     */
	    private void unstoreOMTargetWrapper(String path) {
	    	if (path == null || pathToTgtWrapper == null ) {
	    		return;
	    	}
	        if (path.indexOf("\\") > 0) {
	            path = path.replace('\\', '/');
	        }
	        if (pathToTgtWrapper.containsKey(path)) {
	        	pathToTgtWrapper.remove(path);
	        }
	    }
	     public MeisterDataParent getTargetRoot() {
	         return tgtRoot;
	    }
	     public void deleteOMTargetWrapper(OMTargetWrapper tgtWrapper) throws DataException {
	    	 // The wrapper's index key is the path of its file; a target never saved has none.
	    	 if (pathToTgtWrapper != null) {
	    		 // The index is scanned by identity, so only the first key holding this wrapper is
	    		 // handled.
	    		 for (Enumeration en = pathToTgtWrapper.keys(); en.hasMoreElements();) {
	    			 String atPath = (String) en.nextElement();
	    			 if (pathToTgtWrapper.get(atPath) == tgtWrapper) {
	    				 File delTgt = new File(atPath);
	    				 // If the file exists but cannot be deleted, the exception leaves both the
	    				 // index entry and the tree node in place.
	    				 if (delTgt.exists() && !delTgt.delete())
	    					 throw new DataException("Unable to delete TGT: " + atPath);
	    				 unstoreOMTargetWrapper(atPath);
	    				 break;
	    			 }
	    		 }
	    	 }
	    	 // Removed from the tree whether or not it was ever indexed.
	    	 tgtRoot.removeChild(tgtWrapper);
	     }
	    
	     /**
	      * Deletes a workspace file with force set and no progress monitor; a CoreException is
	      * logged, not thrown.
	      */
	     public void deleteIFile(IFile ifile) throws DataException {
	    	 try {
				ifile.delete(true, null);
			} catch (CoreException ce) {
	    		Activator.log("Unable to delete IFile: " + ce.getMessage(), IStatus.ERROR, ce);
			}
	     }
	// Save the TGT to a path and unstore from hashmap
	 public void saveOMTargetWrapper(OMTargetWrapper tgtWrapper, String path, String originalTGTName) throws DataException {	    
		 	// When the definition file was renamed, e.g. from "old.tgt" to "new.tgt" under "/p",
		 	// "/p/old.tgt" is deleted, ignoring the result, before the target is written;
		 	// otherwise the file is just rewritten.
		 	String newTGTName = tgtWrapper.getTargetDefinitionFile(false);
		 	if (originalTGTName != null && !originalTGTName.equals(newTGTName) && !originalTGTName.equals("")) {
		 		//delete original
		 		File delTgt = new File(path + "/" + originalTGTName);
		 		if (delTgt.exists()) delTgt.delete();
		 	
		 		//write new
		 		marshallTgtFile(tgtWrapper.getOMTarget(), path);
		 	} else {
		     	marshallTgtFile(tgtWrapper.getOMTarget(), path);
		     }
		 	 // Any earlier index entry for this wrapper is dropped and it is re-indexed under the
		 	 // new path, so a rename or move leaves no stale key; the re-store also attaches the
		 	 // registered listeners again.
		 	 if (pathToTgtWrapper != null) {
				for (Enumeration en = pathToTgtWrapper.keys(); en.hasMoreElements();) {
					String atPath = (String) en.nextElement();
					if (pathToTgtWrapper.get(atPath) == tgtWrapper) {
						unstoreOMTargetWrapper(atPath);
						break;
					}
				}
			 }
		 	 storeOMTargetWrapper(tgtWrapper, path);
	 }
	 
	 /**
	  * A null or empty path gives null instead of an exception; any read or mapping failure is
	  * logged and rethrown as a DataException, and the reader is closed in every case.
	  */
	 public static OMTarget unmarshallTgtFile(String path) throws DataException {
		 if (path == null || path.equals("")) {
			 return null;
		 }
	    	try {
	    		Unmarshaller unmar = new Unmarshaller(getClientMapping());
	    		FileReader fr = new FileReader(path);
	    		try {
	    			return (OMTarget) unmar.unmarshal(new InputSource(fr));
	    		} finally {
	    			fr.close();
	    		}
	    	} catch (Exception ex) {
	    		Activator.log("Unable to unmarshall TGT: " + path + ". " + ex.getMessage(), IStatus.ERROR, ex);
	    		throw new DataException("Unable to unmarshall TGT: " + path + ". " + ex.getMessage());
	    	}

	 }
	    public static void marshallTgtFile(OMTarget tgt, String path) throws DataException {
	    	if (path == null || path.equals("")) {
	    		Activator.log("Unable to marshall the TGT file, " + tgt.getTargetDefinitionFile() + ", at an empty path." , IStatus.ERROR);
	    		throw new DataException("Unable to marshall the TGT file, " + tgt.getTargetDefinitionFile() + ", at an empty path.");
	    	}
	    	try {
	    		// A path that already names the file is cut back to its directory: "/p/app.tgt"
	    		// minus the 7 characters of "app.tgt" and the separator gives "/p".
	    		if (path.endsWith(tgt.getTargetDefinitionFile())) {
	    			path = path.substring(0, path.length() - tgt.getTargetDefinitionFile().length() - 1);
	    		}
	    		File dir = new File(path);
	    		// Missing directories are created before the file is opened, and the writer is
	    		// closed even when marshalling fails.
	    		dir.mkdirs();
	    		FileWriter fw = new FileWriter(path + "/" + tgt.getTargetDefinitionFile());
	    		try {
	    			Marshaller marshaller = new Marshaller(fw);
	    			marshaller.setMapping(getClientMapping());
	    			marshaller.marshal(tgt); 
	    		} finally {
	    			fw.close();
	    		}
	    	} catch(Exception ex) {
	    		Activator.log("Unable to marshall TGT: " + path + ". " + ex.getMessage(), IStatus.ERROR, ex);
	    		throw new DataException("Unable to marshall TGT: " + path + ". " + ex.getMessage());
	    	}

	    }

	    /**
	     * Static, but reads the mapping field of the current singleton, so a manager must have
	     * been constructed first. The mapping is loaded once from the core resource and cached;
	     * later calls reuse it until setClientMapping replaces it.
	     */
	    public static Mapping getClientMapping() throws DataException {

	        //Obtain a mapping file instance to marshall the object
	        if(MeisterDataManager.getInstance().clientMapping == null){
	            
	            try {
	        	    //Get our client mapping
	                URL clientMapUrl = Utils.getCoreResource( "/clientmap.xml" );
	                if ( clientMapUrl == null )
	                    throw new DataException( "The clientmap file used for TGT marshalling and unmarshalling could not be retrieved." );
	                 	    
	        	    Mapping mapping = new Mapping();
	        	    mapping.loadMapping(clientMapUrl);

		            //cache the mapping for future use
		            setClientMapping(mapping);
		        }catch (Exception e) {
		            // A missing resource and any load failure both end here, rethrown with the
		            // cause's message appended.
		            throw new DataException("The clientmap file used for TGT marshalling and unmarshalling could not be retrieved: " + e.getMessage());
		        }
	        }
	                        
	        return MeisterDataManager.getInstance().clientMapping;
	    }  	    

	    public static void setClientMapping(Mapping mapping) {
	        
	        MeisterDataManager.getInstance().clientMapping = mapping;
	        
	    }
		/**
		 * A listener is kept once in the list but added to every target wrapper indexed at this
		 * moment; wrappers stored later get it through addListenersToOMTargetWrapper.
		 */
		public void registerTGTModelChangeListener(IModelChangedListener listener) {
			if (tgtListeners == null) {
				tgtListeners = new ArrayList();
			}
			if (!tgtListeners.contains(listener)) {
				tgtListeners.add(listener);
			}
			if (pathToTgtWrapper != null && pathToTgtWrapper.size() > 0) {
				Collection tgts = pathToTgtWrapper.values();
				for (Iterator i = tgts.iterator(); i.hasNext();) {
					((OMTargetWrapper) i.next()).addModelChangedListener(listener);
				}
			}

		}
		/**
		 * Removes the listener from the list and from every indexed wrapper; unindexed wrappers
		 * keep whatever listeners they had.
		 */
		public void unregisterTGTModelChangeListener(IModelChangedListener listener) {
			if (tgtListeners == null) {
				return;
			}
			tgtListeners.remove(listener);
			if (pathToTgtWrapper != null && pathToTgtWrapper.size() > 0) {
				Collection tgts = pathToTgtWrapper.values();
				for (java.util.Iterator i = tgts.iterator(); i.hasNext();) {
					((OMTargetWrapper) i.next()).removeModelChangedListener(listener);
				}
			}
		}
		/**
		 * Only IModelChangedListener entries are attached.
		 */
		private void addListenersToOMTargetWrapper(OMTargetWrapper tgtWrapper) {
			if (tgtWrapper == null || tgtListeners == null || tgtListeners.size() < 0) {
				return;
			}
			for (java.util.Iterator i = tgtListeners.iterator(); i.hasNext();) {
				Object listener;
				if ((listener = i.next()) instanceof IModelChangedListener) {
					tgtWrapper.addModelChangedListener((IModelChangedListener) listener);
				}
			}
		}

		/**
		 * The copy's child list is a new ArrayList but holds the same child objects as the
		 * original, and the copy is always placed under projectRoot; a node named "Core" gets the
		 * name "Core- 1".
		 */
		public void duplicateMeisterDataParent(
				MeisterDataParent originalW) {
				// A new node holding the original's children, under a new name.
				MeisterDataParent duplicateW = new MeisterDataParent(projectRoot, originalW.getName());
				if (originalW.getChildrenAsList() != null)
					duplicateW.setChildren(new ArrayList(originalW.getChildrenAsList()));
				duplicateW.rename(originalW.getName() + "- 1");			
				projectRoot.addChild(duplicateW);
				
			}

		/**
		 * Access method for the projectNamesToSearchPaths property.
		 * 
		 * @return the current value of the projectNamesToSearchPaths property
		 */
		public Hashtable getProjectNamesToSearchPaths() {
			// Never returns null: an empty table is created and kept when nothing has been loaded.
			if ( projectNamesToSearchPaths == null ) {
			    projectNamesToSearchPaths = new Hashtable();
			}
			return projectNamesToSearchPaths;
		}

		/**
		 * Sets the value of the projectNamesToSearchPaths property.
		 * 
		 */
		public void setProjectNamesToSearchPaths(Hashtable projectNamesToSearchPaths) {
		    
		    this.projectNamesToSearchPaths = projectNamesToSearchPaths;
		    
		}

		public Vector getPerlModules() throws DataException {
			return session.getDataManager().getPerlModules();
		}

		/**
		 * The script name must contain a dot: "gcc.sc" becomes compiler name "gcc". A cached entry
		 * answers true without asking the data manager; otherwise the data manager decides, and
		 * its answer is not cached here.
		 */
		public boolean containsReusableOptions(String scriptName) {
			if (scriptName == null || scriptName.equals("")) {
				return false;
			}
			 String compilerName = scriptName.substring(0, scriptName.lastIndexOf("."));
			 checkScriptsToReusableFlags();
             if (scriptsToReusableFlags.get(compilerName) != null) {
            	 return true;
             }
             return session.getDataManager().containsReusableOptions(compilerName);
		}

		/**
		 * Checks the cache first, then the data manager; only non-empty results are cached, so a
		 * compiler with no options is asked for again on each call and gets an empty array, never
		 * null.
		 */
		public String[] getReusableCompilerOptions(String scriptName) {
			 String compilerName = scriptName.substring(0, scriptName.lastIndexOf("."));
			 checkScriptsToReusableFlags();
			 String[] reusableOptions = (String[]) scriptsToReusableFlags.get(compilerName);
			 if (reusableOptions == null || reusableOptions.length < 1) {
				 reusableOptions = session.getDataManager().getReusableFlags(compilerName);
			 }
			 if (reusableOptions == null || reusableOptions.length < 1) {
				 return new String[] {};
			 }
			 scriptsToReusableFlags.put(compilerName, reusableOptions);
			 return reusableOptions;
		}
		private void checkScriptsToReusableFlags() {
			if (scriptsToReusableFlags == null) {
				scriptsToReusableFlags = new OMHashtable();
			}
		}

}
