/*
 * Explorer view that shows the build method tree loaded through MeisterDataManager and opens a
 * method for editing on a double-click. It fills in the protected methods of AbstractExplorerView:
 * the data type name, the auto-load preference, the root loader, the listeners, the context menu,
 * the sorter and the handling of model changes. A double-click reuses the input of an open editor
 * whose part name equals the method's name, and otherwise uses the tree's own wrapper. A model
 * change of type 1, 2 or 3 that includes any BuildMethodWrapper refreshes the whole tree.
 */
package com.elvilix.meister.ui.views;

import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.OMSorter;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.views.AbstractExplorerView;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildMethodWrapper;
import com.elvilix.meister.ui.Activator;
import com.elvilix.meister.ui.actions.EditBuildMethodAction;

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
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ContributionItemFactory;

public class BuildMethodExplorer extends AbstractExplorerView implements IMeisterConstants
{
    private EditBuildMethodAction editBuildMethodAction;

    /**
     * makeActions uses this value both as the menu manager id and as the id under which the
     * context menu is registered.
     */
    public static final String ID = "com.elvilix.meister.ui.views.BuildMethodExplorer";

    protected String getDataTypeName()
    {
        return "Build Method";
    }

    protected boolean getAutoLoadPreference()
    {
        boolean autoLoadBuildMethodData = false;
        // The value is read as a string, so only the exact text "true" turns auto-load on. A
        // missing key reads as an empty string, which gives false.
        if(Activator.getInstance().getPreferenceStore().getString("auto_load_build_method_data").equals("true"))
            autoLoadBuildMethodData = true;

        return autoLoadBuildMethodData;
    }

    protected void addDefaultFilters()
    {
    }

    protected DataParent getRootDataParent(boolean forceReload, IProgressMonitor monitor) throws DataException
    {
        // forceReload and monitor are passed through unchanged.
        return MeisterDataManager.getInstance().getBuildMethodRoot(forceReload, monitor);
    }

    protected boolean dataAlreadyLoaded()
    {
        // This always returns false, so the view never treats the build method data as already
        // loaded.
        return false;
    }

    protected void initListeners()
    {
        treeViewer.addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                // The action is created on the first double-click and then reused, so it keeps its
                // last input between clicks.
                if(editBuildMethodAction == null)
                    editBuildMethodAction = new EditBuildMethodAction();
                ISelection sel = treeViewer.getSelection();
                // Only a single selected BuildMethodWrapper opens an editor; a multiple selection
                // or any other node does nothing.
                if(((IStructuredSelection)sel).size() == 1 &&
                        ((IStructuredSelection)sel).getFirstElement() instanceof BuildMethodWrapper) {
                    BuildMethodWrapper inputBuildMW = (BuildMethodWrapper)((IStructuredSelection)sel).getFirstElement();
                    BuildMethodWrapper buildMW = null;
                    // When there is no active page the search is skipped, and the selected wrapper
                    // itself becomes the input.
                    IWorkbenchPage page = UIUtils.getActiveWorkbenchWindow().getActivePage();
                    if(page != null) {
                        IEditorReference[] editors = page.getEditorReferences();
                        for(int i=0; i<editors.length; i++)
                        {
                            // Open editors are matched by part name against the method name, and
                            // the first match wins.
                            if(editors[i].getPartName().equals(inputBuildMW.getName())) {
                                // getEditor(true) restores the editor if needed. Its input is cast
                                // to BuildMethodWrapper, so a matching part name must belong to a
                                // build method editor.
                                buildMW = (BuildMethodWrapper)editors[i].getEditor(true).getEditorInput();
                                break;
                            }
                        }
                    }

                    // If no open editor matched, the wrapper selected in the tree is used.
                    if(buildMW != null)
                        editBuildMethodAction.setInput(buildMW);
                    else
                        editBuildMethodAction.setInput(inputBuildMW);
                    editBuildMethodAction.run();
                }
            }
        });
    }

    protected void makeActions(IToolBarManager toolBarManager)
    {
        // The context menu offers the New wizard shortlist plus empty "additions" and "edit"
        // groups. Registering it under ID lets other plug-ins add contributions to those groups.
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
        // These two checks ignore events that arrive after the view or its tree widget has been
        // disposed.
        if(isDisposed ()) {
            return;
        }
        if(treeViewer.getTree().isDisposed ()) {
            return;
        }
        Object[] changed = event.getChangedObjects();
        for(int i=0; i<changed.length; i++)
        {
            if(changed[i] instanceof BuildMethodWrapper) {
                // Change types 1, 2 and 3 cause a refresh, and any other type does nothing. Either
                // way the loop stops at the first BuildMethodWrapper, because one refresh covers
                // the whole tree. For example, an event of type 4 holding [other, wrapper] reaches
                // the wrapper and then exits without a refresh.
                if(event.getChangeType() == 1 || event.getChangeType() == 2 || event.getChangeType() == 3) {
                    treeViewer.refresh();
                }
                break;
            }
        }
    }

    public void selectReveal(ISelection selection)
    {
        // Only a selection of exactly one BuildMethodWrapper is revealed in the tree; any other
        // selection is ignored.
        if(selection instanceof IStructuredSelection) {
            if(((IStructuredSelection)selection).size() == 1 &&
                    ((IStructuredSelection)selection).getFirstElement() instanceof BuildMethodWrapper) {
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
