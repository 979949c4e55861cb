/*
 * Hides every OptionWrapper and the two option groups named "Build Task Options" and "Rule
 * Options" from a JFace viewer, and keeps all other elements.
 */
package com.elvilix.meister.ui.filters;

import com.elvilix.meister.core.models.OptionGroupWrapper;
import com.elvilix.meister.core.models.OptionWrapper;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class BuildTaskFilter extends ViewerFilter
{
	 /**
	 * @see ViewerFilter#select(Viewer, Object, Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
	    if(element instanceof OptionGroupWrapper) {
	    	OptionGroupWrapper ogw = (OptionGroupWrapper)element;
	        // The names must match exactly, including case, so a group with any other name falls
	        // through and is kept.
	        if(ogw.getName().equals("Build Task Options") ||
	           ogw.getName().equals("Rule Options")) {
	            return false;
	        }
	    } else
	    if (element instanceof OptionWrapper) {
	    	return false;
	    }
	    
	    return true;
	}
}
