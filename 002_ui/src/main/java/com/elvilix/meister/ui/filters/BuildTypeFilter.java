/*
 * Keeps only BuildTypeWrapper items and the MeisterDataParent nodes named after one of seven
 * platforms, and hides every other element from a JFace viewer.
 */
package com.elvilix.meister.ui.filters;

import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class BuildTypeFilter extends ViewerFilter
{
    /**
     * @see ViewerFilter#select(Viewer, Object, Object)
     */
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        if(element instanceof BuildTypeWrapper)
            return true;

        if(element instanceof MeisterDataParent)
        {
            String OS=((MeisterDataParent)element).getName();
            // The match ignores case, so "linux" or "WINDOWS" pass. A parent with any other name,
            // such as "Mac", is hidden, and a tree viewer then hides its children too.
            if(OS.equalsIgnoreCase("AIX") ||
                    OS.equalsIgnoreCase("HP-UX") ||
                    OS.equalsIgnoreCase("Solaris") ||
                    OS.equalsIgnoreCase("Linux") ||
                    OS.equalsIgnoreCase("Windows") ||
                    OS.equalsIgnoreCase("Java") ||
                    OS.equalsIgnoreCase("z/OS")) {
                return true;
            }
            return false;
        }

        return false;
    }
}
