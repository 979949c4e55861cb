/*
 * Shows the workspace projects that carry the Meister link nature as a tree of their folders and
 * files, using a synthetic DataParent root, its own content and label providers, and
 * OnlyTgtFilter. It listens both to workspace resource changes and to target model changes from
 * MeisterDataManager. It refreshes the tree for changed natured projects, and on a target model
 * event with change type -1 it expands to and selects that target's definition file. Double
 * clicking runs EditTgtAction on each selected target, file or folder. Both listeners are
 * registered in createPartControl and removed again in dispose.
 */
package com.elvilix.meister.ui.views;

import com.elvilix.core.SessionManager;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.events.IModelChangedListener;
import com.elvilix.core.events.ViewEvent;
import com.elvilix.core.events.ViewEventListener;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.controls.OMTreeViewer;
import com.elvilix.core.ui.views.AbstractView;
import com.elvilix.meister.core.Activator;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.ui.MeisterUtils;
import com.elvilix.meister.ui.actions.EditTgtAction;
import com.elvilix.meister.ui.filters.OnlyTgtFilter;

import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * 
 * This view presents the user with a folder tree of the files and directories in the workspace projects that carry the Meister
 * external file link nature. Double clicking a target definition file or a folder runs the target edit action on it. <br>
 * 
 * 
 */

public class TargetExplorer extends AbstractView implements IMeisterConstants, IResourceChangeListener, IModelChangedListener {

  /**
   * The toolbarManager for this view
   **/
  private IToolBarManager toolBarManager;
  /**
   * ID String for this View.
   **/
  public static final String ID = "com.elvilix.meister.ui.views.TargetExplorer";
  private OMTreeViewer treeViewer;
  private EditTgtAction editTgtAction;

  /**
   * Draws the Target View on the screen and initializes all listeners for this View.
   * 
   * @param parent
   *          The Composite in which this View will be drawn.
   */
  public void createPartControl(Composite parent) {

    // Multi selection lets one double click pass several elements to the edit action. Auto expand
    // level 1 shows only the top-level projects at first, and hash lookup lets the viewer map
    // elements to their tree items quickly.
    treeViewer = new OMTreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    treeViewer.setAutoExpandLevel(1);
    // Publishing the tree as the site's selection provider lets other workbench parts see what is
    // selected here.
    getSite().setSelectionProvider(treeViewer);
    treeViewer.setLabelProvider(new TgtLabelProvider());
    treeViewer.setContentProvider(new TgtContentProvider());
    treeViewer.setUseHashlookup(true);

    // Input is set only after both providers are installed, because setting input makes the viewer
    // ask the content provider for its elements.
    setInput();

    treeViewer.addFilter(new OnlyTgtFilter());

    UIUtils.addModelListenerToViewer(this, treeViewer);
    initListeners();

    makeDefaultActions();
    makeActions();
  }

  /**
   * Set the input of the view to the workspace projects that have the Meister link nature.
   */
  protected void setInput() {

    // Builds a fresh root on every call, so calling it again, as Reload does, picks up projects
    // that gained or lost the nature.
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    DataParent parent = new DataParent(null, "target_root");
    try {
      MeisterUtils.getTgtLinksProject(root);
      IProject[] projects = root.getProjects();
      for (int i = 0; i < projects.length; i++) {
        // hasNature throws CoreException for a closed project, so closed projects are skipped.
        if (projects[i].isOpen() && projects[i].hasNature("com.elvilix.meister.ui.MeisterLinkExternalFilesNature")) {
          // Each matching project becomes a child of the root, and the content provider returns
          // these children as the top-level rows.
          parent.addChild(projects[i]);
        }
      }
    } catch (CoreException ce) {
      // On failure the error is logged and the viewer keeps whatever input it had before.
      Activator.log("An error occurred while analyzing project natures for the Target Explorer.", IStatus.ERROR, ce);
      return;
    }

    treeViewer.setInput(parent);

  }

  private void makeDefaultActions() {

    getToolBarManager().add(new Separator());
    getToolBarManager().add(createRefreshAction());

  }

  /**
   * Fetches the toolbar manager from the view's action bars on first use, then returns the cached
   * one.
   */
  protected IToolBarManager getToolBarManager() {
    if (toolBarManager == null) {
      IActionBars bars = getViewSite().getActionBars();
      toolBarManager = bars.getToolBarManager();
    }

    return toolBarManager;
  }

  /**
   * Creates the action that reloads the tree from the file system.
   * 
   * @return An Action
   */
  private Action createRefreshAction() {
    Action action = new Action("Reload", SessionManager.getImageDescriptor("refresh.gif")) {
      public void run() {
        // The links project is refreshed first, so setInput then reads the current file system
        // state.
        MeisterUtils.refreshTgtLinksProject();
        setInput();
      }
    };
    action.setToolTipText("Reload data from the file system...");
    return action;
  }

  /**
   * Initializes the Content of the View.
   * 
   * @param viewer
   *          : The TreeViewer within this View.
   */
  protected void initContentProvider(TreeViewer viewer) {
    // Installs the workbench content provider, which finds children through workbench adapters, in
    // place of the current one.
    viewer.setContentProvider(new BaseWorkbenchContentProvider());
  }

  /**
   * Initializes the label provider of the View's TreeViewer.
   * 
   * @param viewer
   *          : The TreeViewer within this View.
   */
  protected void initLabelProvider(TreeViewer viewer) {
    // Wraps the workbench label provider in the decorator manager's label decorator, so workbench
    // decorations appear on the labels.
    viewer.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(), UIUtils.getWorkbench().getDecoratorManager()
        .getLabelDecorator()));
  }

  /**
   * The workspace listener and the model listener registered here are removed in dispose. Without
   * that, the workspace and the data manager would keep this view registered after it closes.
   */
  protected void initListeners() {

    SymPanel lSymPanel = new SymPanel();
    this.addPanelEventListener(lSymPanel);

    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    workspace.addResourceChangeListener(this);
    MeisterDataManager.getInstance().registerTGTModelChangeListener(this);

    treeViewer.addDoubleClickListener(new IDoubleClickListener() {

      public void doubleClick(DoubleClickEvent event) {
        if (editTgtAction == null) {
          editTgtAction = new EditTgtAction();
        }
        if (getSite().getWorkbenchWindow() != null) {
          IStructuredSelection selection = (IStructuredSelection) event.getSelection();

          // The action runs once for every selected element. A target wrapper is set as input. A
          // file passes its location as a '/'-separated string from toString, and a folder passes
          // its platform-specific location from toOSString. Any other element runs the action
          // without new input.
          for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
            Object selObj = iterator.next();
            // The folder path is cleared before each element so it does not carry over from an
            // earlier folder.
            editTgtAction.setDirectoryPath(null);
            if (selObj instanceof OMTargetWrapper) {
              editTgtAction.setInput((OMTargetWrapper) selObj);
            }
            else if (selObj instanceof IFile) {
              editTgtAction.setPath(((IResource) selObj).getLocation().toString());
            }
            else if (selObj instanceof IFolder) {
              String dPath = ((IFolder) selObj).getLocation().toOSString();
              editTgtAction.setDirectoryPath(dPath);
            }
            editTgtAction.run();

          }
        }

      }

    });

    treeViewer.getTree().addMouseMoveListener(new MouseMoveListener() {

      public void mouseMove(MouseEvent event) {
        // getItem returns the tree item under the mouse point, or null when the point is on no
        // item.
        TreeItem item = ((Tree) event.getSource()).getItem(new Point(event.x, event.y));
        // Only folders set the tooltip to their location. Moving over a project or file leaves the
        // previous tooltip text in place.
        if (item != null && item.getData() instanceof IFolder) {
          String text = ((IFolder) item.getData()).getLocation().toOSString();
          ((Tree) event.getSource()).setToolTipText(text);
        }
      }

    });

  }

  private void makeActions() {
    this.getViewSite().getActionBars();

    // Builds a context menu with a New submenu of wizard shortcuts and the additions and edit
    // groups, attaches it to the tree, and registers it under this view's ID so extensions can
    // contribute.
    MenuManager menuMgr = new MenuManager(ID);

    MenuManager newMenu = new MenuManager("&New", "new");
    IContributionItem newList = ContributionItemFactory.NEW_WIZARD_SHORTLIST.create(this.getSite().getWorkbenchWindow());
    newMenu.add(newList);
    menuMgr.add(newMenu);
    menuMgr.add(new Separator("additions"));
    menuMgr.add(new Separator("edit"));

    // attach the context menu to the tree
    final Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
    treeViewer.getControl().setMenu(menu);

    getSite().registerContextMenu(ID, menuMgr, treeViewer);
  }

  public void setFocus() {
    treeViewer.getControl().setFocus();
  }

  /**
   * Detaches from the data manager and the workspace before the base view is disposed.
   */
  public void dispose() {
    // Listeners are removed first, so later workspace or model events no longer reach this view.
    MeisterDataManager.getInstance().unregisterTGTModelChangeListener(this);
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    super.dispose();
  }

  /**
   * Provides the children of the tree nodes: the children of a DataParent, or the members of a workspace container.
   * 
   * 
   * 
   */
  class TgtContentProvider implements ITreeContentProvider

  {

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    /**
     * Returns the root's children or the members of a project or folder. A file gives null, and so
     * does a container whose members call fails, such as a closed project.
     */
    public Object[] getChildren(Object parentElement) {

      if (parentElement instanceof DataParent) {
        return ((DataParent) parentElement).getChildren();
      }
      if (parentElement instanceof IContainer) {
        try {
          return ((IContainer) parentElement).members();
        }
        catch (CoreException e) {
          return null;
        }
      }
      return null;
    }

    /**
     * Returns null for every element, so the viewer gets no parent for anything.
     */
    public Object getParent(Object element) {
      return null;
    }

    public boolean hasChildren(Object element) {
      // True exactly when getChildren returns an array, even an empty one. An empty folder
      // therefore still reports children, while a file reports none.
      Object[] children = getChildren(element);
      if (children != null) {
        return true;
      }
      else {
        return false;
      }
    }

    public Object[] getElements(Object inputElement) {
      // The input is the DataParent root, so the top-level elements are its projects.
      return getChildren(inputElement);
    }

  }

  /**
   * Provides the images and labels of the projects, folders and files shown in the tree.
   * 
   * 
   */
  class TgtLabelProvider extends LabelProvider {
    /**
     * Projects and files use the plug-in's own icons, and folders use the shared workbench folder
     * image. Any other element, such as the root, has no image.
     */
    public Image getImage(Object element) {
      if (element instanceof IProject) {
        return SessionManager.getImage("tgt_explorer.png");
      }
      else if (element instanceof IFolder) {
        return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
      }
      else if (element instanceof IFile) {
        return SessionManager.getImage("tgt_definition.png");
      }

      return null;
    }

    public String getLabel(Object o) {
      // Casts its argument to OMTargetWrapper, so only such objects may be passed.
      return ((OMTargetWrapper) o).getName();
    }

    /**
     * A DataParent shows its name. A resource shows its name unless it is a folder whose name
     * starts with "~", which shows its full OS location instead. For example, a folder named
     * "~targets" displays its absolute path, while a file named "~notes" keeps its name. Anything
     * else gets an empty label.
     */
    public String getText(Object parentElement) {
      if (parentElement instanceof DataParent) {
        return ((DataParent) parentElement).getName();
      }
      if (parentElement instanceof IResource) {
        String Path = ((IResource) parentElement).getName();
        // linked folders named with a leading "~" show their full location
        if (Path.startsWith("~")) {
          if (parentElement instanceof IFolder) {
            Path = ((IFolder) parentElement).getLocation().toOSString();

          }
        }
        return Path;
      }
      return "";
    }
  }

  class SymPanel implements ViewEventListener

  {
    public void panelEventOccurred(ViewEvent panelEvent) {
      panelEvent.getSource();
    }
  }

  /**
   * Looks only at the direct children of the delta, which for a workspace delta are the projects.
   * Each changed project with the nature schedules its own refresh, so changes in two such
   * projects refresh twice. A CoreException from hasNature, thrown for example for a closed
   * project, skips that project.
   */
  public void resourceChanged(IResourceChangeEvent event) {

    IResourceDelta resourceDelta = event.getDelta();
    if (resourceDelta == null) {
      return;
    }
    IResourceDelta[] childDeltas = resourceDelta.getAffectedChildren();
    if (childDeltas == null) {
      return;
    }
    for (int i = 0; i < childDeltas.length; i++) {
      IResourceDelta childDelta = childDeltas[i];
      if (childDelta != null) {
        IResource resource = childDelta.getResource();
        if (resource == null) {
          continue;
        }

        try {
          if (resource instanceof IProject) {
            if ((((IProject) resource).hasNature("com.elvilix.meister.ui.MeisterLinkExternalFilesNature"))) {
              // Workspace changes may be reported from a background thread; the tree is refreshed
              // on the UI thread, unless the view was closed in the meantime.
              getSite().getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                  if (!treeViewer.getTree().isDisposed())
                    treeViewer.refresh();
                }
              });
            }
          }
        }
        catch (CoreException e) {
        }
      }
    }
  }

  /**
   * Handles events whose provider is a DataParent, stopping at the first element that decides the
   * outcome. A target wrapper with change type -1 reveals its definition file. An inserted or
   * removed DataParent refreshes the tree, as does a DataParent whose Name property changed,
   * compared ignoring case.
   */
  public void modelChanged(IModelChangedEvent event) {
    if (this.isDisposed()) {
      return;
    }

    if (treeViewer.getTree().isDisposed()) {
      return;
    }

    if (event.getChangeProvider() instanceof DataParent) {
      Object[] changed = event.getChangedObjects();
      for (int i = 0; i < changed.length; i++) {
        if (changed[i] instanceof OMTargetWrapper && event.getChangeType() == -1) {
          selectRevealIFile((OMTargetWrapper) changed[i]);
          return;
        }
        if (changed[i] instanceof DataParent) {
          // Every changed DataParent is selected before its change type is checked, so a selection
          // happens even when the event does not lead to a refresh.
          treeViewer.selectNode(changed[i]);
        }
        // change type 1 = insert, 2 = remove, 0 = property change
        if (changed[i] instanceof DataParent && (event.getChangeType() == 1 || event.getChangeType() == 2)) {
          treeViewer.refresh();
          return;
        }
        else if (changed[i] instanceof DataParent && (event.getChangeType() == 0)
            && (event.getChangedProperty().equalsIgnoreCase("Name"))) {
          treeViewer.refresh();
          return;
        }

      }
    }
  }

  /**
   * Expand the tree viewer and select the target definition file of the passed OMTargetWrapper.
   * 
   * @param tgtWrapper
   */
  private void selectRevealIFile(OMTargetWrapper tgtWrapper) {
    // For every top-level project with the nature, derives the link folder name from the last
    // segment of the target file path with "~" prepended; a path ending in "targets" gives
    // "~targets". It expands the project and that folder one level, then selects the definition
    // file inside the folder if it exists in the workspace.
    if (tgtWrapper == null) {
      return;
    }
    TreeItem[] items = treeViewer.getTree().getItems();
    if (items == null && items.length <= 0) {
      return;
    }
    // A CoreException or EditCheckException ends the search quietly, leaving the tree expanded as
    // far as it got and making no further selection.
    try {
      for (int i = 0; i < items.length; i++) {
        Object atObj = items[i].getData();
        if (atObj instanceof IProject) {
          if ((((IProject) atObj).hasNature("com.elvilix.meister.ui.MeisterLinkExternalFilesNature"))) {
            Path path = new Path(tgtWrapper.getTgtFilePath());
            String name = "~" + path.segment(path.segmentCount() - 1);
            // getFolder and getFile return resource handles whether or not the resources exist,
            // which is why the file's existence is checked before it is selected.
            IFolder folder = ((IProject) atObj).getFolder(name);
            if (folder != null) {
              treeViewer.expandToLevel(atObj, 1);
              treeViewer.expandToLevel(folder, 1);
              IFile file = ((IProject) atObj).getFile(folder.getName() + "/" + tgtWrapper.getTargetDefinitionFile(false));
              if (file != null && file.exists()) {
                treeViewer.selectNode(file);
              }
            }
          }
        }
      }

    }
    catch (CoreException e) {
    }
    catch (EditCheckException ece) {

    }
  }
}
