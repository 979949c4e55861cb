/*
 * Hides one dependency directory, picked by project name and search-path name, from a JFace tree
 * of projects and search paths. Projects stay visible except that named project when it has at
 * most one child, and any other element type is hidden.
 */
package com.elvilix.meister.ui.filters;

import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class DependencyDirectoryFilter extends ViewerFilter
{
	/**
	 * Both names default to empty, so the no-argument filter only matches projects and search
	 * paths whose names are empty.
	 */
	String Project = "";
	String DepDir = "";

	public DependencyDirectoryFilter() {
		
	}
	
	public DependencyDirectoryFilter(String Project, String DepDir) {
		this.Project = Project;
		this.DepDir = DepDir;
	}
	 /**
	 * @see ViewerFilter#select(Viewer, Object, Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if(element instanceof SearchPathWrapper)
		 {
			// A search path nested under another search path is always hidden; only the ones
			// directly under a project are checked against the names.
			if(parentElement instanceof SearchPathWrapper) {
				return false;
			}
			SearchPathWrapper spw = (SearchPathWrapper)element;
			// This cast needs a top-level search path's parent to be a ProjectWrapper; any other
			// parent throws ClassCastException.
			ProjectWrapper p = (ProjectWrapper)spw.getParent();
		  if(spw.getName().equalsIgnoreCase(DepDir) &&
				  p.getName().equalsIgnoreCase(Project)) 
		  {
			  return false;
		  }
		  return true;
		 } else
		 if(element instanceof ProjectWrapper) {
			 ProjectWrapper p = (ProjectWrapper)element;
			 // The named project is hidden when it has zero or one child. For example, childCount
			 // 1 hides it and 2 keeps it.
			 if(p.getName().equalsIgnoreCase(Project) &&
					 p.childCount() <= 1) {
				 return false;
			 }
			 
			 return true;
		 }
		return false;
	}
}
