package com.elvilix.meister.ui.filters;

import com.elvilix.core.DataManager;
import com.elvilix.core.SessionManager;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows only projects named in the user's project list, plus search paths whose parent project is
 * in that list.
 */
public class ProjectFilter extends ViewerFilter
{
    ArrayList<String> show;
    DataManager wdm;

    public ProjectFilter()
    {
        // If this check fails, both show and wdm stay null until refresh() or setShowArray()
        // assigns them. A filter without a list hides nothing.
        if(!SessionManager.getSession().validateRequiredKBServerConnection())// Validate KB Server Connection is active and usable
            return;

        wdm = SessionManager.getSession().getDataManager();
        String[] wffilter = null;
        try {
            wffilter = wdm.getMyProjects();
        } catch (DataException e) {
            e.printStackTrace();
            return;
        }
        // An empty fetch gives an empty list, which hides every project and search path.
        if(wffilter != null && wffilter.length != 0) {
            show = new ArrayList<String>(Arrays.asList(wffilter));
        } else {
            show = new ArrayList<String>();
        }
    }

    /**
     * Reloads the list the same way as the constructor, but without the connection check. A failed
     * fetch keeps the previous list.
     */
    public void refresh()
    {
        wdm = SessionManager.getSession().getDataManager();
        String[] wffilter = null;
        try {
            wffilter = wdm.getMyProjects();
        } catch (DataException e) {
            e.printStackTrace();
            return;
        }
        if(wffilter != null && wffilter.length != 0) {
            show = new ArrayList<String>(Arrays.asList(wffilter));
        } else {
            show = new ArrayList<String>();
        }
    }

    public void setShowArray(String[] show)
    {
        // The local list is replaced before saving. If saving throws, the filter still uses the
        // new list.
        this.show = new ArrayList<String>(Arrays.asList(show));
        wdm = SessionManager.getSession().getDataManager();
        try {
            wdm.setMyProjects(show);
        } catch (DataException e) {
            e.printStackTrace();
        }
    }

    /**
     * @see ViewerFilter#select(Viewer, Object, Object)
     */
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        if(element instanceof ProjectWrapper) {
            String proj = ((ProjectWrapper)element).getName();
            return show == null || show.contains(proj);
        } else
        if(element instanceof SearchPathWrapper) {
            SearchPathWrapper spw = (SearchPathWrapper)element;
            // The parent must be a ProjectWrapper, otherwise the cast throws.
            ProjectWrapper project = (ProjectWrapper)spw.getParent();
            String proj = project.getName();
            return show == null || show.contains(proj);
        }

        return false;
    }
}
