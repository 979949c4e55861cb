/*
 * Shows the project root supplied by MeisterDataManager as a tree, filtered by
 * DependencyDirectoryFilter and ordered by OMSorter, by overriding the protected data, filter,
 * sorter and action methods of AbstractExplorerView. Selecting project or search path nodes sends
 * each one to panel listeners as a ViewEvent. Double clicking a single search path runs an edit
 * action on it. Model change events refresh the whole tree when a DataParent is inserted, removed
 * or renamed.
 */
package com.elvilix.meister.ui.views;

import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.events.ServerConnectionEvent;
import com.elvilix.core.events.ViewEvent;
import com.elvilix.core.events.ViewEventListener;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.models.DataObject;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.OMSorter;
import com.elvilix.core.ui.views.AbstractExplorerView;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;
import com.elvilix.meister.ui.Activator;
import com.elvilix.meister.ui.actions.EditDependencyDirectoryAction;
import com.elvilix.meister.ui.actions.FilterTreeViewerAction;
import com.elvilix.meister.ui.filters.DependencyDirectoryFilter;
import com.elvilix.meister.ui.filters.ProjectFilter;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.part.PageBook;

/**
 * 
 * This view presents the user with a tree of the Meister projects and their search directories. Double clicking a search directory
 * opens it for editing.<br>
 * 
 * 
 * 
 */
public class SearchDirectoriesExplorer extends AbstractExplorerView implements IMeisterConstants {

  /*
   * ID String for this class of View.
   */
  public static final String ID = "com.elvilix.meister.ui.views.SearchDirectoriesExplorer";
  ReportSelectionChangedListener selListener;
  private EditDependencyDirectoryAction editDepDirAction;
  private FilterTreeViewerAction filterProjectAction;

  /**
   * Registers the selection listener and a double click handler on the tree. treeViewer must
   * already exist when this runs, since both are added to it directly.
   */
  protected void initListeners() {
    selListener = new ReportSelectionChangedListener();
    treeViewer.addSelectionChangedListener(selListener);
    treeViewer.addDoubleClickListener(new IDoubleClickListener() {

      public void doubleClick(DoubleClickEvent event) {
        // The edit action is built on the first double click and reused afterwards, so only its
        // input changes between runs.
        if (editDepDirAction == null) {
          editDepDirAction = new EditDependencyDirectoryAction();
        }

        ISelection sel = treeViewer.getSelection();
        // Acts only when exactly one element is selected and that element is a SearchPathWrapper.
        // Double clicking a project node, or doing so with two nodes selected, does nothing.
        if (((IStructuredSelection) sel).size() == 1 && ((IStructuredSelection) sel).getFirstElement() instanceof SearchPathWrapper) {
          editDepDirAction.setInput((SearchPathWrapper) ((IStructuredSelection) sel).getFirstElement());
          editDepDirAction.run();
        }

      }

    });
  }

  public void setFocus() {
    if (treeViewer != null) {
      treeViewer.getControl().setFocus();
    }

  }

  /**
   * Wraps the object in a ViewEvent with this view as source and event code 16, then sends it to
   * the panel listeners. A null object sends nothing.
   */
  private void fireReportSelectionPanelEvent(Object rpt) {
    if (rpt != null) {
      ViewEvent ve = new ViewEvent(this, 16, rpt);
      firePanelEvent(ve);
    }
  }

  class ReportSelectionChangedListener implements ISelectionChangedListener {
    public ReportSelectionChangedListener() {
    }

    /**
     * Called when the selection in this view's tree is changed.
     * 
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {

      if (event.getSelection().isEmpty()) {
        // empty selection - do nothing
        return;
      }

      if (!(event.getSelection() instanceof IStructuredSelection)) {
        // not a structured selection - do nothing
        return;
      }

      IStructuredSelection selection = (IStructuredSelection) event.getSelection();
      // Every selected element is cast to DataObject. Each SearchPathWrapper or ProjectWrapper
      // among them fires its own event, so selecting two search paths and one project fires three
      // events in selection order.
      for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
        DataObject selObj = (DataObject) iterator.next();

        if (selObj instanceof SearchPathWrapper || selObj instanceof ProjectWrapper) {
          fireReportSelectionPanelEvent(selObj);
        }
      }
    }
  }

  class SymPanel implements ViewEventListener

  {
    public void panelEventOccurred(ViewEvent panelEvent) {

    }
  }

  protected void addDefaultFilters() {
    treeViewer.addFilter(new DependencyDirectoryFilter());
    // The refresh makes the newly added filter apply to rows already shown in the tree.
    treeViewer.refresh();
  }

  protected void createPostViewerContent(Composite parent) {

  }

  protected void createPreViewerContent(Composite parent) {

  }

  protected boolean dataAlreadyLoaded() {
    return MeisterDataManager.getInstance().spDataRetrieved;
  }

  /**
   * Auto loading is on only when the stored preference string equals "true" exactly. A missing
   * key, an empty value or "TRUE" all give false, because equals is case sensitive.
   */
  protected boolean getAutoLoadPreference() {
    boolean autoLoadProjectData = false;
    if (Activator.getInstance().getPreferenceStore().getString("auto_load_dependency_directory_data").equals("true")) {
      autoLoadProjectData = true;
    }
    return autoLoadProjectData;
  }

  protected String getDataTypeName() {
    return "Project";
  }

  protected DataParent getRootDataParent(boolean forceReload, IProgressMonitor monitor) throws DataException {
    // Passes forceReload and the progress monitor through unchanged; a DataException propagates to
    // the caller.
    return MeisterDataManager.getInstance().getProjectRoot(forceReload, monitor);
  }

  protected void makeActions(IToolBarManager toolBarManager) {

    MenuManager menuMgr = new MenuManager(ID);

    MenuManager newMenu = new MenuManager("&New", "new");
    IContributionItem newList = ContributionItemFactory.NEW_WIZARD_SHORTLIST.create(this.getSite().getWorkbenchWindow());
    newMenu.add(newList);
    menuMgr.add(newMenu);
    // The named separators act as groups that menu contributions registered under this view's ID
    // can be placed into.
    menuMgr.add(new Separator("additions"));
    menuMgr.add(new Separator("edit"));

    // attach the context menu to the tree
    final Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
    treeViewer.getControl().setMenu(menu);

    // Registering with the site lets workbench extensions contribute to this context menu, with
    // the tree viewer as the selection source for those contributions.
    getSite().registerContextMenu(ID, menuMgr, treeViewer);

    filterProjectAction = new FilterTreeViewerAction(treeViewer, new ProjectFilter(), "proj_dir.png", "Projects");
    toolBarManager.add(filterProjectAction);
  }

  public void serverConnectionEventOccurred(ServerConnectionEvent evt) {
    super.serverConnectionEventOccurred(evt);

  }

  protected void showExplorerMessage() {
    super.showExplorerMessage();
  }

  protected void showViewerWidget(PageBook pageBook) {
    super.showViewerWidget(pageBook);
  }

  /**
   * Refreshes the whole tree at most once per event. Only events whose provider is a DataParent
   * count, and the loop stops at the first changed DataParent that was inserted, removed, or had
   * its Name property changed (compared ignoring case). For example, change type 0 on property
   * "description" is ignored, while type 0 on "NAME" refreshes. Events arriving after the view or
   * its tree is disposed return before touching the widget.
   */
  public void modelChanged(IModelChangedEvent event) {

    if (isDisposed()) {
      return;
    }
    if (treeViewer.getTree().isDisposed()) {
      return;
    }
    if (event.getChangeProvider() instanceof DataParent) {
      if (treeViewer.getTree().isDisposed()) {
        return;
      }
      Object[] changed = event.getChangedObjects();
      for (int i = 0; i < changed.length; i++) {
        // change type 1 = insert, 2 = remove, 0 = property change
        if (changed[i] instanceof DataParent && (event.getChangeType() == 1 || event.getChangeType() == 2)) {
          treeViewer.refresh();
          return;
        } else if (changed[i] instanceof DataParent && (event.getChangeType() == 0)
            && (event.getChangedProperty().equalsIgnoreCase("Name"))) {
          treeViewer.refresh();
          return;
        }

      }
    }

  }

  protected void addDefaultSorters() {
    treeViewer.setSorter(new OMSorter());
  }

}
