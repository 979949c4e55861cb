/*
 * Shows a build type as a tree of build tasks, with their option groups and rules, next to Add
 * Build Task, Add Option Group, Add Rule and Remove buttons. fillMasterBody builds the tree and
 * buttons. initListeners then wires tree selection to button enablement and to the managed form's
 * details page. Each Add button wraps a new model object, opens a dialog, and attaches the object
 * only on OK. It then refreshes, expands, selects the new node and signals that a save is needed.
 * update binds the editor input to the tree and subscribes to its model changes, and modelChanged
 * refreshes the tree.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.events.IModelChangeProvider;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.OMContentProvider;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.OMLabelProvider;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.controls.OMTreeViewer;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMFormPage;
import com.elvilix.core.ui.editors.OMMasterDetailsPart;
import com.elvilix.generated.BuildTask;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;
import com.elvilix.meister.core.models.BuildTasksWrapper;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.OptionGroupWrapper;
import com.elvilix.meister.core.models.RuleWrapper;
import com.elvilix.meister.ui.dialogs.NewOptionGroupDialog;
import com.elvilix.meister.ui.dialogs.NewRuleDialog;
import com.elvilix.meister.ui.dialogs.NewTaskDialog;
import com.elvilix.meister.ui.filters.BuildTaskFilter;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;

public class BuildTypeMasterPart extends OMMasterDetailsPart
{
	public static final String ID = "com.elvilix.buildtype.ui.BuildTypeMasterPart";
	
	/**
	 * Created in fillMasterBody, so initListeners, update and modelChanged must run after it.
	 */
	private OMTreeViewer treeViewer;
	/**
	 * Kept from fillMasterBody because registerPages needs it to add the detail parts, so
	 * fillMasterBody must run first.
	 */
	private IManagedForm managedForm;
	private Button addBuildTask;
	private Button addOptionGroup;
	private Button addRule;
	@SuppressWarnings("unused")
	private Button importBT;
	private Button removeBT;
	/**
	 * Assigned in registerPages; the Remove handler calls fireSaveNeeded on it for every kind of
	 * removal, so registerPages must have run before any Remove click.
	 */
	private RulesPart rulesPart;
	
	public BuildTypeMasterPart(OMFormPage parentPage, String title, String description, int numColumns)
	{
		super(parentPage, title, description, numColumns, true);
	}
	
	  protected void castEditorInput(IEditorInput input) 
	  {
		  
	  }
	  
	  @Override
	  public void commit(boolean onSave) { super.commit(onSave); }
	  
	
	  /**
	   * The tree allows multi-selection, but the button logic only acts on a single selected
	   * element. Only Add Build Task starts enabled; the others wait for a selection that suits
	   * them.
	   */
	  protected void fillMasterBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite client) 
	  {
		  this.managedForm = managedForm;
		  Tree tree = toolkit.createTree(client, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		  
		  GridData gridData = new GridData(GridData.FILL_BOTH);
		  // Small size hints keep the tree's preferred size low, while FILL_BOTH still lets it
		  // grow into the available space.
		  gridData.heightHint = 20;
		  gridData.widthHint = 80;
		  tree.setLayoutData(gridData);
		  
		  Composite comp = new Composite(client, SWT.NONE);
		  GridLayout layout = new GridLayout();
		  layout.marginWidth = 0;
		  comp.setLayout(layout);

		  gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		  comp.setLayoutData(gridData);
		  addBuildTask = FormUtils.createButton(toolkit, comp, "Add Build Task", SWT.PUSH, 1);
		  addBuildTask.setEnabled(true);
		  addOptionGroup = FormUtils.createButton(toolkit, comp, "Add Option Group", SWT.PUSH, 1);
		  addOptionGroup.setEnabled(false);
		  addRule = FormUtils.createButton(toolkit, comp, "Add Rule", SWT.PUSH, 1);
		  addRule.setEnabled(false);
		  removeBT = FormUtils.createButton(toolkit, comp, "Remove", SWT.PUSH, 1);
		  removeBT.setEnabled(false);
		  // The viewer is attached only after the buttons exist, and BuildTaskFilter hides some
		  // elements before the content provider's children are shown.
		  treeViewer = new OMTreeViewer(tree);
		  treeViewer.addFilter(new BuildTaskFilter());		  
		  treeViewer.setLabelProvider(new OMLabelProvider());
		  treeViewer.setContentProvider(new OMContentProvider());		  
		  toolkit.paintBordersFor(client);
	  }
	  
	  /**
	   * Registers the same four buttons that unregisterControls releases, so any new button must
	   * be added to both lists.
	   */
	  protected void registerControls()
	  {
		  registerControl(addBuildTask);
		  registerControl(addOptionGroup);
		  registerControl(addRule);
		  registerControl(removeBT);
	  }
	  
	  protected void unregisterControls()
	  {
		  unregisterControl(addBuildTask);
		  unregisterControl(addOptionGroup);
		  unregisterControl(addRule);
		  unregisterControl(removeBT);
	  }
	
	  protected void initListeners(final IManagedForm managedForm, final SectionPart sectionPart) 
	  {
		  treeViewer.addSelectionChangedListener(new ISelectionChangedListener() 
				  {
			  			public void selectionChanged(SelectionChangedEvent event) 
			  			{
			  				// Forwarding the selection first lets the managed form switch the
			  				// details page even when the button states below stay as they were.
			  				managedForm.fireSelectionChanged(sectionPart, event.getSelection());
			  				IStructuredSelection ssel = (IStructuredSelection)treeViewer.getSelection();
			  				// Multi-selections, and single nodes of other types, leave every
			  				// button as it was. For example, a MeisterDataParent named anything
			  				// other than "Option Groups" or "Rules" changes nothing.
			  				if(ssel.size() == 1)
			  				{
			  					if(ssel.getFirstElement() instanceof RuleWrapper)
			  					{
			  						addBuildTask.setEnabled(false);
			  						addOptionGroup.setEnabled(false);
			  						addRule.setEnabled(false);
			  						// A rule or option group can only be removed, and only when
			  						// canWrite allows it.
			  						removeBT.setEnabled(EnablementFactory.canWrite(input));
			  					}
			  					else if(ssel.getFirstElement() instanceof OptionGroupWrapper)
			  					{
			  						addBuildTask.setEnabled(false);
			  						addOptionGroup.setEnabled(false);
			  						addRule.setEnabled(false);
			  						removeBT.setEnabled(EnablementFactory.canWrite(input));
			  					}
			  					else if(ssel.getFirstElement() instanceof BuildTasksWrapper)
			  					{
			  						// A selected build task allows adding another task or removing
			  						// this one.
			  						addBuildTask.setEnabled(EnablementFactory.canWrite(input));
			  						addOptionGroup.setEnabled(false);
			  						addRule.setEnabled(false);
			  						removeBT.setEnabled(EnablementFactory.canWrite(input));
			  					}
			  					else if(ssel.getFirstElement() instanceof MeisterDataParent)
			  					{
			  						// Container nodes are told apart only by their display name,
			  						// so renaming them in the model would silently disable these
			  						// branches.
			  						String name = ((MeisterDataParent)ssel.getFirstElement()).getName();
			  						if(name.equals("Option Groups"))
			  						{
				  						addBuildTask.setEnabled(false);
				  						addOptionGroup.setEnabled(EnablementFactory.canWrite(input));
				  						addRule.setEnabled(false);
				  						removeBT.setEnabled(false);
				  					}
			  						else if(name.equals("Rules"))
			  						{
				  						addBuildTask.setEnabled(false);
				  						addOptionGroup.setEnabled(false);
				  						addRule.setEnabled(EnablementFactory.canWrite(input));
				  						removeBT.setEnabled(false);
			  						}
			  					}
			  				}
			  			}
				  });
		  addBuildTask.addSelectionListener(new SelectionListener()
				  {
			  		public void widgetDefaultSelected(SelectionEvent e) 
			  		{
			  			
			  		}
			  		
			  		public void widgetSelected(SelectionEvent e) 
			  		{
			  			// The editor input is assumed to be a BuildTypeWrapper; the new task goes
			  			// directly under it.
			  			BuildTypeWrapper parent = (BuildTypeWrapper)parentPage.getEditor().getEditorInput();
			  			BuildTask bt = new BuildTask();
			  			// Every new build task is seeded with exactly one option group, named
			  			// "Build Task Options" with type 1, before the dialog sees it.
			  			OptionGroup[] og = new OptionGroup[1];
			  			og[0] = new OptionGroup();
			  			og[0].setGroupName("Build Task Options");
			  			og[0].setType(1);			  			
			  			bt.setOptionGroups(og);
			  			BuildTasksWrapper btw = new BuildTasksWrapper(parent, bt, null);
			  			NewTaskDialog ntd = new NewTaskDialog(UIUtils.getActiveWorkbenchShell(), btw, "Build Task");
			  			// On cancel the wrapper is dropped and the model is not touched, so no
			  			// save is flagged.
			  			if(ntd.open() != Dialog.OK) return;
			  			parent.addChild(btw);
			  			treeViewer.refresh();
			  			// Expanding the whole build type makes the new task visible before it is
			  			// selected and revealed.
			  			treeViewer.expandToLevel(parent, TreeViewer.ALL_LEVELS);
			  			treeViewer.setSelection(new StructuredSelection(btw), true);
			  			BuildTypeMasterPart.this.fireSaveNeeded();
			  		}
				  });
		  addOptionGroup.addSelectionListener(new SelectionListener()
				  {
		  			public void widgetDefaultSelected(SelectionEvent e) 
		  			{
		  				
		  			}
		  			
		  			public void widgetSelected(SelectionEvent e) 
		  			{
		  				IStructuredSelection ssel = (IStructuredSelection)treeViewer.getSelection();
		  				if(ssel.size() == 1)
		  				{
		  					// This relies on the button being enabled only when the "Option
		  					// Groups" container is selected; that container's parent is the owning
		  					// build task.
		  					MeisterDataParent dp = (MeisterDataParent)ssel.getFirstElement();
		  					BuildTasksWrapper parent = (BuildTasksWrapper) dp.getParent();
		  					OptionGroup optionGroup = new OptionGroup();
		  					// The wrapper's model parent is the build task, but the tree node is
		  					// added under the container dp.
		  					OptionGroupWrapper ogw = new OptionGroupWrapper(parent, optionGroup);
		  					NewOptionGroupDialog nod = new NewOptionGroupDialog(
		  							UIUtils.getActiveWorkbenchShell(), ogw, "Option Group");
		  					if(nod.open() != Dialog.OK) return;
		  					dp.addChild(ogw);
		  					treeViewer.refresh();
				  			treeViewer.expandToLevel(dp, TreeViewer.ALL_LEVELS);
				  			treeViewer.setSelection(new StructuredSelection(ogw), true);
					  		BuildTypeMasterPart.this.fireSaveNeeded();
		  				}      
		  			}	
				  });
		  addRule.addSelectionListener(new SelectionListener()
		  {
	  			public void widgetDefaultSelected(SelectionEvent e) 
	  			{
	  				
	  			}
	  			
	  			public void widgetSelected(SelectionEvent e) 
	  			{
	  				IStructuredSelection ssel = (IStructuredSelection)treeViewer.getSelection();
	  				if(ssel.size() == 1)
	  				{
	  					MeisterDataParent dp = (MeisterDataParent)ssel.getFirstElement();
	  					BuildTasksWrapper parent = (BuildTasksWrapper) dp.getParent();
						Rule rule = new Rule();
						// The rule records its build task by name, taken from the container's
						// parent.
						rule.setParentBuildTask(parent.getName());
	  					RuleWrapper rw = new RuleWrapper(parent, rule);
	  					NewRuleDialog nrd = new NewRuleDialog(UIUtils.getActiveWorkbenchShell(), "New Rule", rw);
	  					if(nrd.open() != Dialog.OK) return;
	  					dp.addChild(rw);
	  					// After the rule is added, if the build type has no final target extension
	  					// yet, a "TargetExts" change carrying the new rule's extension is fired on
	  					// the build type. Any exception here is ignored, so the refresh and
	  					// reselection below still happen.
	  					if(parent.getParent() instanceof BuildTypeWrapper)
	  					{
	  						BuildTypeWrapper btw = (BuildTypeWrapper)parent.getParent();
	  						try 
	  						{
	  							if(btw.getFinalTargetExt(false) == null)
	  				    		{
	  				    			((DataParent)parent.getParent()).fireModelObjectChanged(rw, 0, "TargetExts", "", rw.getTargetExt());
	  				    		}
	  						} 
	  						catch (Exception e1) {}
	  					}
	  					treeViewer.refresh();
			  			treeViewer.expandToLevel(dp, TreeViewer.ALL_LEVELS);
			  			treeViewer.setSelection(new StructuredSelection(rw), true);
				  		BuildTypeMasterPart.this.fireSaveNeeded();
	  				}      
	  			}	
			  });
		  removeBT.addSelectionListener(new SelectionListener()
		  {
			public void widgetDefaultSelected(SelectionEvent e) 
			{
				
			}
			
			// A removed rule or option group leaves the selection on its container, found by name
			// on the owning build task. A removed build task leaves the selection on the build
			// type.
			public void widgetSelected(SelectionEvent e) 
			{
				IStructuredSelection ssel = (IStructuredSelection)treeViewer.getSelection();
  				if(ssel.size() == 1)
  				{
  					if(ssel.getFirstElement() instanceof RuleWrapper)
  					{
						RuleWrapper rw = (RuleWrapper)ssel.getFirstElement();
						rw.getOptionGroup();
						BuildTasksWrapper parent = (BuildTasksWrapper) rw.getParent();
						MeisterDataParent dp = (MeisterDataParent)parent.getChildNamed("Rules");
						dp.removeChild(rw);
						treeViewer.refresh();
						treeViewer.expandToLevel(dp, TreeViewer.ALL_LEVELS);
						treeViewer.setSelection(new StructuredSelection(dp), true);
						rulesPart.fireSaveNeeded();
			  		}
  					else if(ssel.getFirstElement() instanceof OptionGroupWrapper)
			  		{
						OptionGroupWrapper og = (OptionGroupWrapper) ssel.getFirstElement();	
						BuildTasksWrapper parent = (BuildTasksWrapper) og.getParent();
						MeisterDataParent dp = (MeisterDataParent)parent.getChildNamed("Option Groups");
						dp.removeChild(og);
						treeViewer.refresh();
						treeViewer.expandToLevel(dp, TreeViewer.ALL_LEVELS);
						treeViewer.setSelection(new StructuredSelection(dp), true);
						rulesPart.fireSaveNeeded();
			  		}
  					else if(ssel.getFirstElement() instanceof BuildTasksWrapper)
  					{
  						BuildTasksWrapper btw = (BuildTasksWrapper) ssel.getFirstElement();
  						BuildTypeWrapper parent = (BuildTypeWrapper)btw.getParent();
  						parent.removeChild(btw);
  						treeViewer.refresh();
						// Level 0 is passed here, unlike the ALL_LEVELS used for containers.
						treeViewer.expandToLevel(parent, 0);
						treeViewer.setSelection(new StructuredSelection(parent), true);
						rulesPart.fireSaveNeeded();
  					}
  				}	
			}	
		  });
	  }	  
	  
	  protected void update()
	  {
		  // The same wrapper becomes the tree input and the source of model-change events.
		  BuildTypeWrapper btw = (BuildTypeWrapper)parentPage.getEditor().getEditorInput();
		  // An EditCheckException from this read is ignored so the tree is still populated.
		  try {btw.getDescription(false);} catch (EditCheckException e){}
		  if(btw instanceof IModelChangeProvider)
		  {
    		btw.addModelChangedListener(this);
		  }
		  treeViewer.setInput(btw);
		  // With an empty tree no selection event will ever set the buttons, so they are set here.
		  // Only Add Build Task can be enabled, and only if canWrite allows it.
		  if(this.treeViewer.getTree().getItemCount() == 0)
		  {
			addBuildTask.setEnabled(EnablementFactory.canWrite(input));
			addOptionGroup.setEnabled(false);
			addRule.setEnabled(false);
			removeBT.setEnabled(false);
		  }
		  treeViewer.expandAll();
	  }

	@Override
	protected void registerPages(DetailsPart detailsPart) 
	{
		// Option groups and build tasks get separate OptionsPart instances, while rules use the
		// RulesPart kept in a field. Each page is added to managedForm so it joins the form's part
		// lifecycle.
		OptionsPart optionsPart = new OptionsPart(1);
		OptionsPart optionsPartBTW = new OptionsPart(1);
		rulesPart = new RulesPart(1);
		detailsPart.registerPage(RuleWrapper.class, rulesPart);
		managedForm.addPart(rulesPart);
		detailsPart.registerPage(OptionGroupWrapper.class, optionsPart);
		detailsPart.registerPage(BuildTasksWrapper.class, optionsPartBTW);
		managedForm.addPart(optionsPart);
		managedForm.addPart(optionsPartBTW);
	}
	
	/**
	 * Ignores events once the tree widget is disposed and events of type -1. It refreshes for
	 * types 0 and 3 only, and only when the event comes from this part's input, a build task or an
	 * option group.
	 */
	public void modelChanged(IModelChangedEvent event)
	{
		// if the treeViewer is disposed, don't try updating it
		if(this.treeViewer.getTree().isDisposed()) return;
		if(event.getChangeType() == -1) return;
		// only react to this part's input or to its build tasks and option groups
		if(event.getChangeProvider() == input || event.getChangeProvider() instanceof BuildTasksWrapper
		   || event.getChangeProvider() instanceof OptionGroupWrapper)
		{
			if(event.getChangeType() == 0)
			{
				treeViewer.refresh();
			}
			if(event.getChangeType() == 3)
			{
				treeViewer.refresh();
			}
		}
	}
}
