/*
 * Shows the edited target as a tree of build tasks, option groups and dependencies, forming the
 * master side of a master/details form, with buttons to add, import, reorder and remove
 * dependencies. fillMasterBody builds the tree and buttons, registerPages maps wrapper classes to
 * detail pages, and update binds the tree to the editor input and subscribes this part to model
 * changes. initListeners forwards tree selection to the managed form and recomputes button
 * enablement. The dialog, task dialog and import wizard each feed addDependency, which rejects a
 * name already present under the same parent, inserts the dependency, signals a save through
 * depPart and reselects the new node. modelChanged refreshes the tree only for events from nodes
 * under the same target as input.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.SessionManager;
import com.elvilix.core.events.IModelChangeProvider;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.OMContentProvider;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.OMLabelProvider;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.controls.OMTreeViewer;
import com.elvilix.core.ui.editors.OMFormPage;
import com.elvilix.core.ui.editors.OMMasterDetailsPart;
import com.elvilix.generated.BuildType;
import com.elvilix.integration.OMDependency;
import com.elvilix.meister.core.Activator;
import com.elvilix.meister.core.models.BuildTasksWrapper;
import com.elvilix.meister.core.models.IOMDependencyParent;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.OMBuildTaskWrapper;
import com.elvilix.meister.core.models.OMDependencyWrapper;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.core.models.OptionGroupWrapper;
import com.elvilix.meister.core.models.TgtOptionGroupWrapper;
import com.elvilix.meister.ui.dialogs.AddTaskDepDialog;
import com.elvilix.meister.ui.dialogs.EditDepDialog;
import com.elvilix.meister.ui.wizards.ImportDependenciesWizard;

import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;

public class TargetMasterPart extends OMMasterDetailsPart 
{
	public static final String ID = "com.elvilix.meister.ui.TargetMasterPart";
	
	/**
	 * Stored by fillMasterBody and read by registerPages to add the detail parts, so
	 * fillMasterBody has to run first.
	 */
	private IManagedForm managedForm;
	private OMTreeViewer treeViewer;
	/**
	 * Created in registerPages; every edit calls its fireSaveNeeded, so edits depend on
	 * registerPages having run.
	 */
	private OMDependencyDetailsPart depPart;
	private Button addDepBT;
	private Button addTaskDepBT;
	private Button importDepBT;
	private Button removeBT;
	private Button upBT;
	private Button downBT;

	
	
	public TargetMasterPart(OMFormPage parentPage, String title, String description, int numColumns) 
	{
		super(parentPage, title, description, numColumns, true);
	}

	public boolean isSaveAsAllowed() 
	{
		return true;
	}
	
	/**
	 * The cast of the input happens in update instead, which reads the target straight from the
	 * editor; the input field read elsewhere is inherited.
	 */
	@Override
	protected void castEditorInput(IEditorInput input) 
	{
	    //noop
	}


	@Override
	protected void fillMasterBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite client) 
	{
		this.managedForm = managedForm;
		
		// MULTI lets several nodes be selected at once, which the move, remove and enablement code
		// iterate over.
		Tree tree = toolkit.createTree(client, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER );
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// Small hints keep the tree's preferred size low so it does not push the form wider or
		// taller; FILL_BOTH then stretches it over the space left.
		gridData.heightHint = 20;
		gridData.widthHint = 80;
		tree.setLayoutData(gridData);
		
		treeViewer = new OMTreeViewer(tree);
		treeViewer.setAutoExpandLevel(0);
		
		treeViewer.setLabelProvider(new OMLabelProvider());
		treeViewer.setContentProvider(new OMContentProvider());
	
		
		// The buttons sit in their own single-column composite, top-aligned beside the tree, with
		// no side margin so they line up with the tree's edge.
		Composite comp = new Composite(client, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		comp.setLayout(layout);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		comp.setLayoutData(gridData);

		
		addDepBT = toolkit.createButton(comp, "Add Dep", SWT.PUSH);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		addDepBT.setLayoutData(gridData);
		
		addTaskDepBT = toolkit.createButton(comp, "Add Task Dep", SWT.PUSH);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		addTaskDepBT.setLayoutData(gridData);
		
		importDepBT = toolkit.createButton(comp, "Import Deps", SWT.PUSH);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		importDepBT.setLayoutData(gridData);
		
		// Separates the three adding buttons from the reorder and remove buttons.
		Label separator = toolkit.createSeparator(comp, SWT.HORIZONTAL);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		separator.setLayoutData(gridData);
		
		upBT = toolkit.createButton(comp, "Up", SWT.PUSH);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		upBT.setLayoutData(gridData);
		
		downBT = toolkit.createButton(comp, "Down", SWT.PUSH);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		downBT.setLayoutData(gridData);
		
		removeBT = toolkit.createButton(comp, "Remove", SWT.PUSH);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		removeBT.setLayoutData(gridData);
		
		toolkit.paintBordersFor(client);
	
    	// Needs treeViewer, so it must follow the viewer's creation.
    	makeActions();
		
	}
	
	/**
	 * Hands all six buttons to the base class; unregisterControls lists the same six, so a new
	 * button belongs in both.
	 */
	protected void registerControls()
	{
	    registerControl(addDepBT);
	    registerControl(addTaskDepBT);
	    registerControl(importDepBT);
	    registerControl(removeBT);
	    registerControl(upBT);
	    registerControl(downBT);
	}
	    
	protected void unregisterControls()
	{
	    unregisterControl(addDepBT);
        unregisterControl(addTaskDepBT);
        unregisterControl(importDepBT);
        unregisterControl(removeBT);
        unregisterControl(upBT);
        unregisterControl(downBT);
	}
	    
	    
	protected void update() 
	{
		// The editor input must be an OMTargetWrapper or this cast throws.
		OMTargetWrapper tgtW = (OMTargetWrapper)parentPage.getEditor().getEditorInput();
		if (tgtW instanceof IModelChangeProvider)
		{
		   tgtW.addModelChangedListener(this);
		}
		
		treeViewer.setInput(tgtW);
		// A null selection disables every button until the user selects a node.
		setEnabledButtons(null);
	}
	
	/**
	 * Dependency nodes get depPart, while build task and target option group nodes share one
	 * OptionDetailsPart instance; both are added to the managed form. Other node types have no
	 * details page.
	 */
	protected void registerPages(DetailsPart detailsPart) 
	{
		
		depPart =  new OMDependencyDetailsPart();
		OptionDetailsPart optionsPart = new OptionDetailsPart();
		
		detailsPart.registerPage(OMDependencyWrapper.class, depPart);
		managedForm.addPart(depPart);

		detailsPart.registerPage(OMBuildTaskWrapper.class, optionsPart);
		detailsPart.registerPage(TgtOptionGroupWrapper.class, optionsPart);
		managedForm.addPart(optionsPart);
		
	}

    private void makeActions()
    {
        // The menu has no items of its own; registering it with the page site lets contributions
        // target the tree's selection.
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
        treeViewer.getControl().setMenu(menu);
        getPage().getSite().registerContextMenu(menuMgr, treeViewer);
    }
    
    
    /**
     * With nothing selected, nothing happens. If the build type lookup fails the failure is logged
     * as a warning and the dialog still opens with a null build type. Cancelling adds nothing; OK
     * adds the edited dependency as new and refreshes the tree.
     */
    private void showAddDepDialog()
    {
        IOMDependencyParent parent = getSelectedDepParent();
        if (parent == null) return;
        
        // Look up the build type of the edited target
        BuildType bt = null;
        try
        {
            OMTargetWrapper tgtW = (OMTargetWrapper)parentPage.getEditor().getEditorInput();
            bt = SessionManager.getSession().getDataManager().getBuildType(tgtW.getOSPlatform(false), tgtW.getBuildType(false));
        }
        catch(Exception e)
        {
            Activator.log("Caught an exception while attempting to get a Build Service." , IStatus.WARNING , e); 
        }
    
        EditDepDialog newActDialog = new EditDepDialog( UIUtils.getActiveWorkbenchShell(), parent.getParentBuildTaskName(), parent.getParentOptionGroupName(), bt, null );
        if ( newActDialog.open() != Window.OK )
            return;
        
        addDependency( newActDialog.getOMDependency(), true, true );
    }
    
    
    private void showAddTaskDepDialog()
    {
        IOMDependencyParent parent = getSelectedDepParent();
        if (parent == null) return;
        
        // Use the parent to get the list of the available Tasks and the Task Options
        OMBuildTaskWrapper parentBT = parent.getRootDependencyParent();
        // The root build task of the selected parent supplies the names of the task dependencies
        // that can be offered.
        String[] availableTaskDeps = parentBT.getAvailableBuildTaskDeps();
        
        AddTaskDepDialog newActDialog = new AddTaskDepDialog( UIUtils.getActiveWorkbenchShell(),
                                       parent.getParentBuildTaskName(),
                                       parent.getParentOptionGroupName(),  
                                       availableTaskDeps);
        if ( newActDialog.open() != Window.OK )
            return;
        
        OMDependency[] deps = newActDialog.getTaskDependencies();
        
        if (deps == null || deps.length < 0) return;
        
        // Only the last call refreshes and reselects, so the tree redraws once: with three
        // dependencies, i = 0 and 1 pass false and i = 2 passes true. Each call checks duplicates
        // on its own, so a duplicate is reported and skipped without ending the loop.
        for ( int i = 0 ; i < deps.length; i++ )
        {
            addDependency( deps[i], (i + 1) == deps.length, true);
        }
    }
    
    
    /**
     * Same flow as the task dialog, but the dependencies come from an import wizard fed with the
     * parent's task name, option group name and valid source extensions.
     */
    private void showImportDepsDialog()
    {
        IOMDependencyParent parent = getSelectedDepParent();
        if (parent == null) return;


        IWizard wizard = new ImportDependenciesWizard(parent.getParentBuildTaskName() ,
                parent.getParentOptionGroupName(),
                parent.getValidSourceExtensions() );

        ((IWorkbenchWizard)wizard).init(PlatformUI.getWorkbench(), new StructuredSelection());

        // Subclassed only to give the wizard shell a fixed 600 by 550 size.
        WizardDialog dialog = new WizardDialog(UIUtils.getActiveWorkbenchShell(), wizard) {
            @Override
            protected void configureShell(Shell newShell) 
            {
                super.configureShell(newShell);
                newShell.setSize(600, 550);
            }
        };

        if (dialog.open() != Window.OK ) return;

        OMDependency[] deps = ((ImportDependenciesWizard)wizard).getDepsToImport();

        if (deps == null || deps.length < 0 ) return;

        for ( int i = 0 ; i < deps.length; i++ )
        {
            addDependency( deps[i], (i + 1) == deps.length, true);
        }
    }
    
    /**
     * The target parent depends on the current tree selection: a selected dependency means its
     * parent, a selected dependency parent means itself. Names are compared after turning
     * backslashes into slashes, and also ignoring case when the parent is a build task whose
     * target's operating system is Windows or Java. For example "src\Main.c" and "SRC/main.c" both
     * become "SRC/MAIN.C" there, so a warning is shown and nothing is added; on another operating
     * system they differ and the add goes ahead. Only dependency children take part in the
     * comparison.
     */
    @SuppressWarnings("unchecked")
    private void addDependency ( OMDependency dep, boolean refreshTree, boolean newDep )
    {
        MeisterDataParent selected = getSelectedWrapper();
        
        if ( newDep )
        {
            // Mark this as a new dependency
            dep.Type |= 0x20;
        }
        
        /* Before adding this new dependency, verify that it does not already
        * exist among the dependencies of the same parent.
        */
       DataParent parent = null;
       if ( selected instanceof OMDependencyWrapper )
       {
          parent = (DataParent)selected.getParent();

          Object children[] = parent.getChildren();

          if ( children != null )
          {
             for ( int i = 0; i < children.length; i++ )
             {
                if ( children[i] instanceof OMDependencyWrapper )
                {
                   OMDependencyWrapper existingDep = (OMDependencyWrapper) children[i];
                   
                   String existingName = existingDep.getName();
                   String newName = dep.getName();
                   
                   // normalize path separators
                   existingName = existingName.replace('\\', '/');
                   newName = newName.replace('\\', '/');
                   
                   if ( parent instanceof OMBuildTaskWrapper )
                   {
                     // On Windows and Java build types, compare case-insensitively
                     OMBuildTaskWrapper btw = (OMBuildTaskWrapper)parent;
                     // The parent of a build task is taken to be the target wrapper; the build
                     // type's operating system decides case folding.
                     String OS = ((OMTargetWrapper) ( btw.getParent() ) ).getBuildType().getOperatingSystem();
                     if (OS.equalsIgnoreCase("Windows") || OS.equalsIgnoreCase("Java"))
                     {
                        existingName = existingName.toUpperCase();
                        newName = newName.toUpperCase();
                     }
                   }
                        
                   if ( existingName.equals( newName ) )
                   {
                      MessageBox messageBox = new MessageBox( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OK | SWT.ICON_WARNING );
                      messageBox.setMessage( "The dependency already exists for the Build Task" );
                      messageBox.open();
                      return;
                   }
                }
             }
          }
          
         ((IOMDependencyParent) parent).addDependency( dep );
       }
       else if ( selected instanceof IOMDependencyParent )
       {
          parent = selected;

          Object children[] = parent.getChildren();

          if ( children != null )
          {
             for ( int i = 0; i < children.length; i++ )
             {
                if ( children[i] instanceof OMDependencyWrapper )
                {
                   OMDependencyWrapper existingDep = (OMDependencyWrapper) children[i];
                   
                   String existingName = existingDep.getName();
                   String newName = dep.getName();
                   
                   // normalize path separators
                   existingName = existingName.replace('\\', '/');
                   newName = newName.replace('\\', '/');
                   
                   if ( parent instanceof OMBuildTaskWrapper )
                   {
                     // On Windows and Java build types, compare case-insensitively
                     OMBuildTaskWrapper btw = (OMBuildTaskWrapper)parent;
                     String OS = ((OMTargetWrapper) ( btw.getParent() ) ).getBuildType().getOperatingSystem();
                     if (OS.equalsIgnoreCase("Windows") || OS.equalsIgnoreCase("Java"))
                     {
                        existingName = existingName.toUpperCase();
                        newName = newName.toUpperCase();
                     }
                   }
                   
                   if ( existingName.equals( newName ) )
                   {
                      MessageBox messageBox = new MessageBox( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OK | SWT.ICON_WARNING );
                      messageBox.setMessage( "The dependency already exists for the Build Task" );
                      messageBox.open();
                      return;
                   }
                }
             }
          }
          
         ((IOMDependencyParent) parent).addDependency( dep );
       }
       else if ( selected == null )
       {
          return;
       }
        
        // Reached only after an insert, so a rejected duplicate never signals a save.
        depPart.fireSaveNeeded();
        
        if ( refreshTree )
        {
            treeViewer.refresh();
            // The new node is found again by name, so getChildNamed has to resolve the name just
            // added.
            OMDependencyWrapper depWrapper = (OMDependencyWrapper)parent.getChildNamed( dep.getName()); 
            treeViewer.selectNode( depWrapper );
        }
    }
    
    
    /**
     * Each selected dependency moves up one place within its own parent, in selection order; other
     * selected nodes are ignored. The save signal and refresh happen once after all moves.
     */
    private void moveDepsUp()
    {
        ISelection selection = treeViewer.getSelection();
        
        if ( (selection != null) && ( selection instanceof IStructuredSelection) &&
                (((IStructuredSelection)selection).size() > 0) )
        {
            for ( Iterator iterator = ((IStructuredSelection) selection).iterator() ; iterator.hasNext(); )
            {
                Object selObj = null;
                if( (selObj = iterator.next()) instanceof OMDependencyWrapper)
                {
                    IOMDependencyParent parent = (IOMDependencyParent)(((OMDependencyWrapper) selObj).getParent());
                    ((DataParent)parent).upChild(selObj);
                }
                  
            }
            
            depPart.fireSaveNeeded();
            
            treeViewer.refresh(); 
        }
    }
    
    /**
     * Unlike moveDepsUp there is no type filter here; it relies on the Down button being enabled
     * only when every selected node is a dependency.
     */
    private void moveDepsDown()
    {

        DataParent[] dpArray = UIUtils.getSelectedDataParents(treeViewer);
        if (dpArray == null)
        {
            return;
        }
        // Walks the selection from last to first, the mirror of moveDepsUp's forward walk, so the
        // selected item furthest in the direction of travel moves first.
        for (int i=dpArray.length-1; i >= 0; i--)
        {
            DataParent dp = dpArray[i]; 
            DataParent par = (DataParent) dp.getParent(); 
            par.downChild(dp);
        }
        
        depPart.fireSaveNeeded();
        treeViewer.refresh();

    }
    
    
    /**
     * Removes every selected dependency from its own parent, then moves the selection to a
     * remaining dependency, signals a save and refreshes.
     */
    private void removeSelectedDeps()
    {
        ISelection selection = treeViewer.getSelection();
        
        if ( (selection != null) && ( selection instanceof IStructuredSelection) &&
                (((IStructuredSelection)selection).size() > 0) )
        {
            for ( Iterator iterator = ((IStructuredSelection) selection).iterator() ; iterator.hasNext(); )
            {
                Object selObj = null;
                if( (selObj = iterator.next()) instanceof OMDependencyWrapper)
                {
                    IOMDependencyParent parent = (IOMDependencyParent)(((OMDependencyWrapper) selObj).getParent());
                    parent.removeDependencyWrapper((OMDependencyWrapper) selObj);
                }
                  
            }
            
            // Select the last dependency of the first build task that still has one
            if (input instanceof OMTargetWrapper)
            {
                OMTargetWrapper tw = (OMTargetWrapper)input;
                Object[] list = tw.getChildren();
                if (list != null)
                {
                    for (int i= 0; i < list.length; i++)
                    {
                        if (list[i] instanceof OMBuildTaskWrapper)
                        {
                            OMBuildTaskWrapper btw = (OMBuildTaskWrapper) list[i];
                            Object[] children = btw.getChildren();
                            if (children != null)
                            {
                                // Scanning backwards picks the last dependency of the first build
                                // task that has any; setting i to list.length then ends the outer
                                // loop after the break.
                                for (int k = children.length-1; k >= 0; k--)
                                {
                                    if (children[k] instanceof OMDependencyWrapper)
                                    {
                                        treeViewer.setSelection(new StructuredSelection (children[k]));
                                        i = list.length;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }           
            depPart.fireSaveNeeded();
            treeViewer.refresh();
        }
    }
    
    
    /**
     * Looks only at the first selected node; anything that is not a MeisterDataParent yields null.
     */
    private MeisterDataParent getSelectedWrapper()
    {    
        Object selObj;
        if ( (selObj = UIUtils.getFirstSelected(treeViewer)) != null && selObj instanceof MeisterDataParent )
        {   
            return (MeisterDataParent)selObj; 
        }
        
        return null;
    }
    
    
    private IOMDependencyParent getSelectedDepParent()
    {
        MeisterDataParent selected = getSelectedWrapper();
        
        if ( selected == null ) return null;
        
        IOMDependencyParent parent = null;
        // A dependency resolves to its parent. Any other selection is cast directly, which assumes
        // every other selectable wrapper implements IOMDependencyParent.
        if (selected instanceof OMDependencyWrapper)
        {
            parent = (IOMDependencyParent) selected.getParent();
        }
        else
        {
            parent = (IOMDependencyParent)selected;
        }
     
        return parent;
    }
	
	protected void initListeners(final IManagedForm managedForm, final SectionPart sectionPart)
	{
        // Forwarding the selection lets the details part switch to the page registered for the
        // selected node's class.
        treeViewer.addSelectionChangedListener( new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event)
            {
                managedForm.fireSelectionChanged(sectionPart, event.getSelection());
                setEnabledButtons( event.getSelection() );
            }
        });
            
        // Push buttons act only in widgetSelected; the default-selection callbacks are left empty.
        addDepBT.addSelectionListener( new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                showAddDepDialog();
            }
        });  
        
        addTaskDepBT.addSelectionListener( new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                showAddTaskDepDialog();
            }
        });  
 
        importDepBT.addSelectionListener( new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                showImportDepsDialog();
            }
        });  
        
        
        upBT.addSelectionListener( new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                moveDepsUp();
            }
        });       

        downBT.addSelectionListener( new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                moveDepsDown();
            }
        });  
        
        removeBT.addSelectionListener( new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                removeSelectedDeps();
            }
        });
	
	}
	
	
    public void modelChanged(IModelChangedEvent event)
    {
        // Events can arrive after the tree is disposed, and refreshing then would fail.
        if (treeViewer.getTree().isDisposed())
            return;
        
        if ( event.getChangeProvider() instanceof BuildTasksWrapper )
        {
           if (childBelongsToInput( event.getChangeProvider() ) )
           {
              // Change type 2 from build tasks and option groups does not refresh; every other
              // type does.
              if ( event.getChangeType() != 2 ) 
                treeViewer.refresh();
           }
        }
        else if ( event.getChangeProvider() instanceof OptionGroupWrapper )
        {  
            if (childBelongsToInput(event.getChangeProvider()))
            {
                if ( event.getChangeType() != 2 )
                    treeViewer.refresh();
            }
        }
        else if ( event.getChangeProvider() instanceof OMDependencyWrapper )
        {  
            if (childBelongsToInput(event.getChangeProvider()))
            {
                // A dependency event refreshes the tree only for change type 0 on the Name or Type
                // property, compared ignoring case; other dependency changes leave the tree as is.
                if ( (event.getChangeType() == 0)
                        && ( event.getChangedProperty().equalsIgnoreCase( "Name" ) //$NON-NLS-1$
                        || event.getChangedProperty().equalsIgnoreCase( "Type" ) ) ) //$NON-NLS-1$
                    treeViewer.refresh();
            }
        }
    }
    
    /**
     * Climbs from the node through its DataParent chain to the first target wrapper and compares
     * it with input by identity. For example a dependency under a build task under this editor's
     * target gives true, while one under another target gives false. Other node types, or a chain
     * that ends without a target, give false.
     */
    private boolean childBelongsToInput(Object child)
    {
        if (child instanceof OMTargetWrapper)
        {
            if (child == input)
                return true;
            else
                return false;
        }
        else if ( ( child instanceof BuildTasksWrapper)
                || (child instanceof OptionGroupWrapper)
                || ( child instanceof OMDependencyWrapper)  )
        {
            Object parent = ((DataParent)child).getParent();
            while (parent != null && parent instanceof DataParent)
            {
                if (parent instanceof OMTargetWrapper)
                {
                    if (parent == input)
                        return true;
                    else
                        return false;
                }
                parent = ((DataParent)parent).getParent();
            }
        }
        
        return false;
    }
    
    
    /**
     * A null or empty selection disables everything. Add and import need any node plus write
     * access to input. Up and down need only dependencies, either all file or all task, plus write
     * access. Remove needs only dependencies plus write access.
     */
    private void setEnabledButtons(ISelection selection)
    {
        boolean nodeSelected = false;
        boolean allDeps = true;
        boolean allTaskDeps = true;
        boolean allFileDeps = true;
        
        if ( (selection != null) && ( selection instanceof IStructuredSelection) &&
                (((IStructuredSelection)selection).size() > 0) )
        {
            nodeSelected = true;
            
            for ( Iterator iterator = ((IStructuredSelection) selection).iterator() ; iterator.hasNext(); )
            {
                Object obj;
                // The loop stops at the first non-dependency; allFileDeps and allTaskDeps are then
                // irrelevant because allDeps is false.
                if (!( (obj = iterator.next()) instanceof OMDependencyWrapper))
                {
                    allDeps = false;
                    break;
                }
                else
                {
                    if ( ((OMDependencyWrapper) obj).isTaskDependency())
                    {
                        allFileDeps = false;
                    }
                    else
                    {
                        allTaskDeps = false;
                    }
                }
            }
        }
        
        addDepBT.setEnabled(nodeSelected && EnablementFactory.canWrite(input));
        addTaskDepBT.setEnabled(nodeSelected && EnablementFactory.canWrite(input));
        importDepBT.setEnabled(nodeSelected && EnablementFactory.canWrite(input));

        // A mixed selection, such as one file dependency and one task dependency, leaves allDeps
        // true but both kind flags false, so Up and Down are disabled while Remove stays enabled.
        upBT.setEnabled(nodeSelected && allDeps && (allFileDeps || allTaskDeps) && EnablementFactory.canWrite(input));
        downBT.setEnabled(nodeSelected && allDeps && (allFileDeps || allTaskDeps) && EnablementFactory.canWrite(input));
        removeBT.setEnabled(nodeSelected && allDeps && EnablementFactory.canWrite(input));
    }
	
}
