/*
 * Explorer view that shows the build service tree from MeisterDataManager and opens a build type
 * for editing on a double-click. BuildTypeFilter limits the tree to build types and the listed
 * platform groups. It fills in the same protected methods of AbstractExplorerView as the build
 * method explorer, but is labelled "Build Service" and reads the auto_load_build_service_data
 * preference. Model changes refresh the tree only when the event's provider is a DataParent and a
 * changed BuildTypeWrapper has change type 1, 2 or 3.
 */
package com.elvilix.meister.ui.views;

import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.OMSorter;
import com.elvilix.core.ui.views.AbstractExplorerView;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.ui.Activator;
import com.elvilix.meister.ui.actions.EditBuildTypeAction;
import com.elvilix.meister.ui.filters.BuildTypeFilter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.ContributionItemFactory;

public class BuildTypeExplorer extends AbstractExplorerView implements IMeisterConstants
{
    private EditBuildTypeAction editBuildTypeAction;

    public static final String ID = "com.elvilix.meister.ui.views.BuildTypeExplorer";

    protected String getDataTypeName()
    {
        return "Build Service";
    }

    protected boolean getAutoLoadPreference()
    {
        boolean autoLoadBuildTypeData = false;
        // Only the exact string "true" turns auto-load on. The preference page writes the value as
        // a boolean, and a missing key reads as false.
        if(Activator.getInstance().getPreferenceStore().getString("auto_load_build_service_data").equals("true"))
            autoLoadBuildTypeData = true;

        return autoLoadBuildTypeData;
    }

    protected void addDefaultFilters()
    {
        // This filter hides every element that is neither a BuildTypeWrapper nor one of its named
        // platform parents.
        treeViewer.addFilter(new BuildTypeFilter());
    }

    protected DataParent getRootDataParent(boolean forceReload, IProgressMonitor monitor) throws DataException
    {
        return MeisterDataManager.getInstance().getBuildTypeRoot(forceReload, monitor);
    }

    protected boolean dataAlreadyLoaded()
    {
        // This always returns false, so the view never treats the build service data as already
        // loaded.
        return false;
    }

    protected void initListeners()
    {
        treeViewer.addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                // The action is created on the first double-click and reused afterwards.
                if(editBuildTypeAction == null)
                    editBuildTypeAction = new EditBuildTypeAction();
                ISelection sel = treeViewer.getSelection();
                if(((IStructuredSelection)sel).size() == 1 &&
                        ((IStructuredSelection)sel).getFirstElement() instanceof BuildTypeWrapper) {
                    BuildTypeWrapper btw = (BuildTypeWrapper)((IStructuredSelection)sel).getFirstElement();
                    // retrieveKBSObject is called on the selected wrapper at every double-click,
                    // before the wrapper is handed to the action. Open editors are not searched
                    // here.
                    btw.retrieveKBSObject();
                    editBuildTypeAction.setInput(btw);
                    editBuildTypeAction.run();
                }
            }
        });
    }

    protected void makeActions(IToolBarManager toolBarManager)
    {
        // The context menu holds the New wizard shortlist and the "additions" and "edit" groups,
        // and is registered under ID so that contributions can target it.
        MenuManager menuMgr = new MenuManager(ID);

        MenuManager newMenu = new MenuManager("&New", "new");
        IContributionItem newList = ContributionItemFactory.NEW_WIZARD_SHORTLIST.create(getSite().getWorkbenchWindow());
        newMenu.add(newList);
        menuMgr.add(newMenu);

        menuMgr.add(new Separator("additions"));
        menuMgr.add(new Separator("edit"));

        Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
        treeViewer.getControl().setMenu(menu);
        getSite().registerContextMenu(ID, menuMgr, treeViewer);
    }

    public void setFocus()
    {
        treeViewer.getControl().setFocus();
    }

    public void modelChanged(IModelChangedEvent event)
    {
        if(isDisposed ()) {
            return;
        }
        if(treeViewer.getTree().isDisposed ()) {
            return;
        }
        // Events from any other kind of change provider are ignored completely.
        if(event.getChangeProvider() instanceof DataParent)
        {
            Object[] changed = event.getChangedObjects();
            for(int i=0; i<changed.length; i++)
            {
                // Types 1 or 2 and type 3 take separate branches, but each refreshes the whole
                // tree once and returns, so later changed objects are not examined.
                if(changed[i] instanceof BuildTypeWrapper &&
                        (event.getChangeType() == 1 || event.getChangeType() == 2)) {
                    treeViewer.refresh();
                    return;
                }
                if(changed[i] instanceof BuildTypeWrapper &&
                        event.getChangeType() == 3) {
                    treeViewer.refresh();
                    return;
                }
            }
        }
    }

    public void selectReveal(ISelection selection)
    {
        if(selection instanceof IStructuredSelection) {
            // Only a selection of exactly one BuildTypeWrapper is revealed in the tree.
            if(((IStructuredSelection)selection).size() == 1 &&
                    ((IStructuredSelection)selection).getFirstElement() instanceof BuildTypeWrapper) {
                treeViewer.selectNode(((IStructuredSelection)selection).getFirstElement());
            }
        }
    }

    protected void createPostViewerContent(Composite parent)
    {
    }

    protected void createPreViewerContent(Composite parent)
    {
    }

    protected void addDefaultSorters()
    {
        treeViewer.setSorter(new OMSorter());
    }
}
