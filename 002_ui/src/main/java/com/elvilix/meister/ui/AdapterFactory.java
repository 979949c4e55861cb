package com.elvilix.meister.ui;

import com.elvilix.core.IImageKeys;
import com.elvilix.core.SessionManager;
import com.elvilix.core.models.DataObject;
import com.elvilix.core.ui.ITableWorkbenchAdapter;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.models.BuildMethodWrapper;
import com.elvilix.meister.core.models.BuildTasksWrapper;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.ImportDependency;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.OMBuildTaskWrapper;
import com.elvilix.meister.core.models.OMDependencyWrapper;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.core.models.OptionGroupWrapper;
import com.elvilix.meister.core.models.OptionWrapper;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.RuleWrapper;
import com.elvilix.meister.core.models.SearchPathDirectoryWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;
import com.elvilix.meister.core.models.TgtOptionWrapper;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * One shared adapter instance serves every object of its wrapper type. The adapters therefore keep
 * no per-object state and read everything from the object passed in.
 */
public class AdapterFactory implements IAdapterFactory, IImageKeys, IMeisterConstants {

	// method to create the correct object based on the object passed in
	// and the interface to be implemented
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// check to see the rule adapter has been requested and that
		// object passed in is a rule
		if (adapterType == IWorkbenchAdapter.class
				&& adaptableObject instanceof RuleWrapper) {
			return ruleAdapter;
		} // check to see the option group adapter has been requested and that
		// object passed in is an option group
		else if (adapterType == IWorkbenchAdapter.class
				&& adaptableObject instanceof OptionGroupWrapper) {
			return optiongroupAdapter;
		} // check to see the build tasks adapter has been requested and that
		// object passed in is a build task
		else if (adapterType == IWorkbenchAdapter.class
				&& adaptableObject instanceof BuildTasksWrapper) {
			return buildtasksAdapter;
		} // check to see the build type adapter has been requested and that
		// object passed in is a build type
		else if (adapterType == IWorkbenchAdapter.class
				&& adaptableObject instanceof BuildTypeWrapper) {
			return buildtypeAdapter;
		} // check to see the search path adapter has been requested and that
		// object passed in is a search path
		else if ((adapterType == ITableWorkbenchAdapter.class ||
				adapterType == IWorkbenchAdapter.class)
				&& adaptableObject instanceof SearchPathWrapper) {
			return searchpathAdapter;
		} // check to see the search path directory adapter has been requested
		// and that object passed in is a search path directory
		else if (adapterType == ITableWorkbenchAdapter.class
				&& adaptableObject instanceof SearchPathDirectoryWrapper) {
			// A search path directory has only a table adapter; a request for IWorkbenchAdapter
			// falls through to null.
			return searchpathDirectoryAdapter;
		} else if ((adapterType == ITableWorkbenchAdapter.class ||
				adapterType == IWorkbenchAdapter.class)
				&& adaptableObject instanceof TgtOptionWrapper) {
			// Branches are tried in order and the first match wins. If one wrapper type extends
			// another, the more specific type must stay above the general one, as TgtOptionWrapper
			// stays above OptionWrapper.
			return tgtOptionAdapter;
		} else if ((adapterType == ITableWorkbenchAdapter.class ||
				adapterType == IWorkbenchAdapter.class)
				&& adaptableObject instanceof OptionWrapper) {
			return optionAdapter;
		} else if ( adapterType == IWorkbenchAdapter.class
				&& adaptableObject instanceof OMBuildTaskWrapper) {
			return omBuildTasksAdapter;
		} else if ( adapterType == IWorkbenchAdapter.class
				&& adaptableObject instanceof OMDependencyWrapper) {
			return omDependencyAdapter;
		} else if (adapterType == IWorkbenchAdapter.class
				&& adaptableObject instanceof OMTargetWrapper) {
			return omTargetAdapter;
		} else if (adapterType == IWorkbenchAdapter.class
				&& adaptableObject instanceof ImportDependency) {
			return importDependencyAdapter;
		} else if (adapterType == IWorkbenchAdapter.class
				&& adaptableObject instanceof ProjectWrapper) {
			return projectAdapter;
		} else if (adapterType == IWorkbenchAdapter.class
				&& adaptableObject instanceof BuildMethodWrapper) {
			return buildmethodAdapter;
		} else if (adapterType == IWorkbenchAdapter.class
				&& adaptableObject instanceof MeisterDataParent ) {
			return dataParentAdapter;
		}
		// Null tells the caller that no adapter exists for this object and type pair.
		return null;
	}

	/**
	 * Only IWorkbenchAdapter is declared here, although getAdapter also answers
	 * ITableWorkbenchAdapter requests.
	 */
	public Class[] getAdapterList() {
		return new Class[] { IWorkbenchAdapter.class };
	}

	/**
	 * Adapter that will be returned for a data parent
	 */
	private IWorkbenchAdapter dataParentAdapter = new IWorkbenchAdapter() {
		public Object getParent(Object o) {
			return ((MeisterDataParent) o).getParent();
		}

		public String getLabel(Object o) {
			return ((MeisterDataParent) o).getName();
		}

		/**
		 * Operating system parents get the build services image, all others a folder
		 */
		public ImageDescriptor getImageDescriptor(Object o) {
			// Names are compared exactly and case-sensitively, so "linux" or "Z/OS" get the folder
			// image. A null name throws NullPointerException.
			if ( ((MeisterDataParent) o).getName().equals("AIX") ||
				 ((MeisterDataParent) o).getName().equals("HP-UX")|| 
				 ((MeisterDataParent) o).getName().equals("Java") ||
				 ((MeisterDataParent) o).getName().equals("Windows") ||
				 ((MeisterDataParent) o).getName().equals("Linux")||
				 ((MeisterDataParent) o).getName().equals("Solaris")||
				 ((MeisterDataParent) o).getName().equals("z/OS")) {
                return SessionManager.getImageDescriptor("os_buildservices.png");
            }
            else  {
            	return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_OBJ_FOLDER");
            }
		}

		public Object[] getChildren(Object o) {
			return ((MeisterDataParent)o).getChildren();
		}
	};

	/**
	 * Adapter that will be returned for a project
	 */
	private IWorkbenchAdapter projectAdapter = new IWorkbenchAdapter() {
		public Object getParent(Object o) {
			return ((ProjectWrapper) o).getParent();
		}

		public String getLabel(Object o) {
			return ((ProjectWrapper) o).getName();
		}

		public ImageDescriptor getImageDescriptor(Object o) {
			return SessionManager.getImageDescriptor("proj_dir.png");
		}

		public Object[] getChildren(Object o) {
			return ((ProjectWrapper) o).getChildren();
		}
	};

	/**
	 * Adapter that will be returned for a Search Path
	 */
	private ITableWorkbenchAdapter searchpathAdapter = new ITableWorkbenchAdapter() {

		public boolean canModify(Object element, String property) {
			return false;
		}

		public ImageDescriptor getImageDescriptor(Object object, int colIndex) {
			ImageDescriptor result=null;
			// Only column 0 has an image; every other column gets null.
			switch (colIndex){
				case 0: result=SessionManager.getImageDescriptor("dep_dir.png");
				break;
			}
			return result;
		}

		public String getLabel(Object o, int colIndex) {
			// Columns other than 0 show an empty string.
			String result="";
			switch (colIndex){
				case 0: result=((SearchPathWrapper)o).getReusableSpName();
				break;
			}			
			return result;
		}		
		
		public Object getValue(Object element, String property) {
			return null;
		}

		public void modify(Object element, String property, Object value) {
		}

		public Object getParent(Object o) {
			return ((SearchPathWrapper) o).getParent();
		}

		public String getLabel(Object o) {
			return ((SearchPathWrapper)o).getName();
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return SessionManager.getImageDescriptor("dep_dir.png");
		}

		public Object[] getChildren(Object o) {
			return ((SearchPathWrapper) o).getChildren();
		}
	};

	/**
	 * Adapter that will be returned for a SearchPathDirectory
	 */
	private ITableWorkbenchAdapter searchpathDirectoryAdapter = new ITableWorkbenchAdapter() {

		public boolean canModify(Object element, String property) {
			return false;
		}

		public Object getValue(Object element, String property) {
			return null;
		}

		public void modify(Object element, String property, Object value) {
		}

		public Object getParent(Object o) {
			//if a column view can only have one parent so assignment is at creation time
			return "";
		}

		public String getLabel(Object o) {
			//assume root directory name
			return ((SearchPathDirectoryWrapper) o).getName();
		}

		public String getLabel(Object o,int colIndex) {
			String result="";			
			switch (colIndex){
				case 0: 
					result=getLabel(o);
				break;
			}
			return result;
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return null;
		}

		// Column 0 shows the directory icon. Columns 1 to 4 show a check for the project, target,
		// source and library flags in that order, and null where the flag is unset or the column
		// is unknown.
		public ImageDescriptor getImageDescriptor(Object object, int colIndex) {
			ImageDescriptor result=null;
			switch (colIndex){
				case 0: result=SessionManager.getImageDescriptor("src_dep_dir.png");
				break;
				case 1: if (((SearchPathDirectoryWrapper)object).isProjDir()){
							result=SessionManager.getImageDescriptor("generic_element.gif");
						}
				break;
				case 2: if (((SearchPathDirectoryWrapper)object).isTgtDir()){
							result=SessionManager.getImageDescriptor("generic_element.gif");
						}
				break;
				case 3: if (((SearchPathDirectoryWrapper)object).isSrcDir()){
							result=SessionManager.getImageDescriptor("generic_element.gif");
						}
				break;
				case 4: if (((SearchPathDirectoryWrapper)object).isLibDir()){
							result=SessionManager.getImageDescriptor("generic_element.gif");
						}
				break;
			}			
			return result;
		}

		// Returns an empty array, never null, so tree code can iterate without a check.
		public Object[] getChildren(Object o) {
			//no children, return an empty object array
			return new DataObject[0];
		}
	};

	/**
	 * Adapter that will be returned for a build type
	 */
	private IWorkbenchAdapter buildtypeAdapter = new IWorkbenchAdapter() {
		public Object getParent(Object o) {
			return ((BuildTypeWrapper) o).getParent();
		}

		public String getLabel(Object o) {
			return ((BuildTypeWrapper)o).getName();
		}

		public ImageDescriptor getImageDescriptor(Object object) {			
			return SessionManager.getImageDescriptor("build_method.png");
		}

		public Object[] getChildren(Object o) {
			return ((BuildTypeWrapper) o).getChildren();
		}
	};

	/**
	 * Adapter that will be returned for a build rule
	 */
	private IWorkbenchAdapter ruleAdapter = new IWorkbenchAdapter() {
		public Object getParent(Object o) {
			return ((RuleWrapper) o).getParent();
		}

		public String getLabel(Object o) {
			return ((RuleWrapper)o).getName();
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return SessionManager.getImageDescriptor("build_rule_3.png");
		}

		public Object[] getChildren(Object o) {
			return ((RuleWrapper) o).getChildren();
		}
	};

	/**
	 * Adapter that will be returned for an option group
	 */
	private IWorkbenchAdapter optiongroupAdapter = new IWorkbenchAdapter() {
		public Object getParent(Object o) {
			return ((OptionGroupWrapper) o).getParent();
		}

		public String getLabel(Object o) {
			return ((OptionGroupWrapper)o).getName();
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return SessionManager.getImageDescriptor("option_group_2.png");
		}

		public Object[] getChildren(Object o) {
			return ((OptionGroupWrapper) o).getChildren();
		}
	};

	/**
	 * Adapter that will be returned for an option
	 */
	private ITableWorkbenchAdapter optionAdapter = new ITableWorkbenchAdapter() {

		public boolean canModify(Object element, String property) {
			return false;
		}

		public Object getValue(Object element, String property) {
			return null;
		}

		public void modify(Object element, String property, Object value) {
		}

		public Object getParent(Object o) {
			//if a column view can only have one parent so assignment is at creation time
			return "";
		}

		public String getLabel(Object o) {
			return ((OptionWrapper) o).getFlag();
		}

		public String getLabel(Object o, int colIndex) {
			String result="";			
			// Only columns 0, 1 and 7 carry text; columns 2 to 6 are image columns and get "".
			switch (colIndex){
				case OPT_NAME_COL_IDX:
					result=((OptionWrapper)o).getFlag();
					break;
				case PARAM_COL_IDX:
					result=((OptionWrapper)o).getParameter();
					break;	
				case DESC_COL_IDX:
					result=((OptionWrapper)o).getDescription();
					break;

			}
			return result;
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return null;
		}

		public ImageDescriptor getImageDescriptor(Object object, int colIndex) {
			ImageDescriptor result=null;
			int Type;
			// Column-to-bit map: 2 uses bit 2, 3 uses bit 8, 4 uses bit 0x10, 5 uses bit 1, 6 uses
			// bit 4. These are the same bits tgtOptionAdapter reads for use-param, release, debug,
			// required and read-only. Example: type 9 (1|8) shows checks in columns 3 and 5 only.
			Type=((OptionWrapper)object).getType();
			// each column shows a check image when its bit is set in the option type
			switch (colIndex){			
				case USE_PARAM_COL_IDX:
					result=((Type & 2)==2)?
															SessionManager.getImageDescriptor("generic_element.gif"):
															null;
					break;
				case REL_COL_IDX:
					result=((Type & 8)==8)?
															SessionManager.getImageDescriptor("generic_element.gif"):
															null;
					break;
				case DEBUG_COL_IDX:
					result=((Type & 0x10)==16)?
															SessionManager.getImageDescriptor("generic_element.gif"):
															null;
					break;
				case REQ_COL_IDX:
					result=((Type & 1)==1)?
															SessionManager.getImageDescriptor("generic_element.gif"):
															null;
					break;
				case READ_ONLY_COL_IDX:
					result=((Type & 4)==4)?
															SessionManager.getImageDescriptor("generic_element.gif"):
															null;
					break;
			}
			
			return result;
		}

		public Object[] getChildren(Object o) {
			//no children, return an empty object array
			return new DataObject[0];
		}
	};

	/**
	 * Adapter that will be returned for a target option
	 */
	private ITableWorkbenchAdapter tgtOptionAdapter = new ITableWorkbenchAdapter() {

		public boolean canModify(Object element, String property) {
			return false;
		}

		public Object getValue(Object element, String property) {
			return null;
		}

		public void modify(Object element, String property, Object value) {
		}

		public Object getParent(Object o) {
			//if a column view can only have one parent so assignment is at creation time
			return "";
		}

		public String getLabel(Object o) {
			// Flag and parameter are joined with no separator; flag "-o" with parameter "out"
			// gives "-oout". A null part appears as the text "null".
			return (((OptionWrapper) o).getFlag() + ((OptionWrapper) o).getParameter());
		}

		public String getDescription(Object o) {
			return ((OptionWrapper) o).getDescription();
		}

		public String getReadOnly(Object o) {
			int Type;
			Type=((OptionWrapper)o).getType();
			// Returns "X" when the bit is set and "" otherwise. The other get* helpers follow the
			// same rule with their own bit.
			return ((Type & 4)==4)?"X":"";
		}

		public String getRequired(Object o) {
			int Type;
			Type=((OptionWrapper)o).getType();
			return ((Type & 1)==1)?"X":"";
		}

		public String getUseParam(Object o) {
			int Type;
			Type=((OptionWrapper)o).getType();
			return ((Type & 2)==2)?"X":"";
		}

		public String getRelease(Object o) {
			int Type;
			Type=((OptionWrapper)o).getType();
			return ((Type & 8)==8)?"X":"";
		}

		public String getDebug(Object o) {
			int Type;
			Type=((OptionWrapper)o).getType();
			return ((Type & 0x10)==16)?"X":"";
		}

		public String getParameter(Object o) {
			return ((OptionWrapper)o).getParameter();
		}

		// Column 0 and columns past 4 stay empty. Columns 3 and 4 show the "X" markers.
		public String getLabel(Object o, int colIndex) {
			String result="";			
			switch (colIndex){			
				case TGT_OPT_NAME_COL_IDX:
						// flag only; the parameter has its own column
						result=((OptionWrapper)o).getFlag();
						break;
				case TGT_PARAM_COL_IDX:
						result=getParameter(o);
						break;
				case TGT_REL_COL_IDX:
						result=getRelease(o);
						break;
				case TGT_DEBUG_COL_IDX:
						result=getDebug(o);
						break;
			}
			// Flag or parameter can come back null; the table always receives "" in that case.
			if (result==null)
				result="";
			return result;
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return null;
		}

		// No column of this table shows an image.
		public ImageDescriptor getImageDescriptor(Object object, int colIndex) {
			return null;
		}

		public Object[] getChildren(Object o) {
			//no children, return an empty object array
			return new DataObject[0];
		}
	};

	/**
	 * Adapter that will be returned for a build task
	 */
	private IWorkbenchAdapter buildtasksAdapter = new IWorkbenchAdapter() {
		public Object getParent(Object o) {
			return ((BuildTasksWrapper) o).getParent();
		}

		public String getLabel(Object o) {
			return ((BuildTasksWrapper)o).getName();
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return SessionManager.getImageDescriptor("build_task_3.png");
		}

		public Object[] getChildren(Object o) {
			return ((BuildTasksWrapper) o).getChildren();
		}
	};

	/**
	 * Adapter that will be returned for omBuildTask
	 */
	private IWorkbenchAdapter omBuildTasksAdapter = new IWorkbenchAdapter() {
		public Object getParent(Object o) {
			return ((OMBuildTaskWrapper) o).getParent();
		}

		public String getLabel(Object o) {
			return ((OMBuildTaskWrapper)o).getName();
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return SessionManager.getImageDescriptor("build_task_3.png");
		}

		public Object[] getChildren(Object o) {
			return ((OMBuildTaskWrapper) o).getChildren();
		}
	};

	/**
	 * Adapter that will be returned for omDependency
	 */
	private IWorkbenchAdapter omDependencyAdapter = new IWorkbenchAdapter() {
		public Object getParent(Object o) {
			return ((OMDependencyWrapper) o).getParent();
		}

		public String getLabel(Object o) {
			return ((OMDependencyWrapper)o).getName();
		}

		public ImageDescriptor getImageDescriptor(Object o) {
			OMDependencyWrapper omdw = (OMDependencyWrapper)o;
			
			// type bit 8 marks an excluded dependency
			if (((OMDependencyWrapper) o).isTaskDependency()) {
				return SessionManager.getImageDescriptor("task_dependency.png");
			} else if (omdw.getDirtyOMDependency() != null){
				if (omdw.getDirtyOMDependency().getType()!=0) {
					if ((omdw.getDirtyOMDependency().getType() & 8) == 8 ) {
						 return SessionManager.getImageDescriptor("file_exclude_dependency.png");
					} else {
						return SessionManager.getImageDescriptor("file_dependency.png");
					}
				}
			} 
			// Reached whenever the dependency is not a task dependency and no dirty type decided
			// the icon, so getOMDependency() must be non-null here.
			if ((omdw.getOMDependency().getType() & 8) == 8 ) {
				return SessionManager.getImageDescriptor("file_exclude_dependency.png");
			} 
			return SessionManager.getImageDescriptor("file_dependency.png");
			
		}

		public Object[] getChildren(Object o) {
			return ((OMDependencyWrapper) o).getChildren();
		}
	};

	/**
	 * Adapter that will be returned for omTarget
	 */
	private IWorkbenchAdapter omTargetAdapter = new IWorkbenchAdapter() {
		public Object getParent(Object o) {
			return ((OMTargetWrapper) o).getParent();
		}

		public String getLabel(Object o) {
			return ((OMTargetWrapper)o).getName();
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return SessionManager.getImageDescriptor("tgt_definition.png");
		}

		public Object[] getChildren(Object o) {
			return ((OMTargetWrapper) o).getChildren();
		}
	};

	/**
	 * Adapter that will be returned for an import dependency
	 */
	private IWorkbenchAdapter importDependencyAdapter = new IWorkbenchAdapter() {
		// An import dependency has no parent, no image and no children. Unlike the other adapters,
		// getChildren returns null, so callers must handle null.
		public Object getParent(Object o) {
			return null;
		}

		public String getLabel(Object o) {
			return ((ImportDependency)o).getName();
		}

		public ImageDescriptor getImageDescriptor(Object object) {	
			return null;
		}

		public Object[] getChildren(Object o) {	
			return null;
		}
	};

	/**
	 * Adapter that will be returned for BuildMethodWrapper
	 */
	private IWorkbenchAdapter buildmethodAdapter = new IWorkbenchAdapter() {
		public Object getParent(Object o) {
			return ((BuildMethodWrapper) o).getParent();
		}

		public String getLabel(Object o) {
			return ((BuildMethodWrapper)o).getName();
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return SessionManager.getImageDescriptor("script.gif");
		}

		public Object[] getChildren(Object o) {
			return ((BuildMethodWrapper) o).getChildren();
		}
	};
	
}
