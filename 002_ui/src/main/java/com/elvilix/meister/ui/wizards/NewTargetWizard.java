/*
 * Creates a new target definition in two steps: the user picks a build type on
 * SelectBuildServicePage, which getNextPage passes to TargetNamePage, and then enters a name. init
 * derives a directory from the workbench selection and keeps it in selectedDir. performFinish
 * builds an OMTarget from the name and build type and wraps it through MeisterDataManager. It then
 * hands selectedDir to the wrapper, reveals the wrapper in open parts and opens it in the target
 * editor.
 */
package com.elvilix.meister.ui.wizards;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.editors.OMFormEditor;
import com.elvilix.generated.BuildType;
import com.elvilix.integration.OMDependency;
import com.elvilix.integration.OMTarget;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.ui.MeisterUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ISetSelectionTarget;

public class NewTargetWizard extends Wizard implements INewWizard
{
    private IWorkbench workbench;
    SelectBuildServicePage buildServicePage;
    TargetNamePage tgtNamePage;
    protected IStructuredSelection selection;
    /**
     * OS path of a directory taken from the selection; stays null when no selected element is a
     * folder or file whose location could be read.
     */
    protected String selectedDir;

    public NewTargetWizard()
    {
        setWindowTitle("New Target");
    }

    public void init(IWorkbench workbench, IStructuredSelection currentSelection)
    {
        this.workbench = workbench;
        this.selection = currentSelection;
        
        // Each folder or file in the selection overwrites selectedDir, so the last one in
        // iteration order wins.
        IStructuredSelection selection = getSelection();
        Iterator iterator = selection.iterator();
        
        while (iterator.hasNext()) 
        {
        	Object selObj = iterator.next();
        	
        	if (selObj instanceof IFolder)
        	{
        		// A failure while reading the location, for example a resource with no local
        		// location, skips that element and leaves selectedDir as it was.
        		try
        		{
        			IFolder folder = (IFolder)selObj;
        			this.selectedDir = folder.getLocation().toOSString();
        			continue;
        		}
        		catch (Exception e)
        		{
        			continue;
        		}
        	}
        	else if (selObj instanceof IFile)
        	{
        		try
        		{
        			IFile f = (IFile)selObj;
        			// A file directly under a project has the project as its folder.
        			IContainer folder = f.getParent();
        			this.selectedDir = folder.getLocation().toOSString();
        		}
        		catch (Exception e)
        		{
        			continue;
        		}
        	}
        }

    }

	protected void initializeDefaultPageImageDescriptor() {}

    @Override
	public void addPages()
    {
		buildServicePage = new SelectBuildServicePage("Select the Build Service for the new Target"); //$NON-NLS-1$
        addPage(buildServicePage);

        tgtNamePage = new TargetNamePage("Enter the name for the new Target"); //$NON-NLS-1$
        addPage(tgtNamePage);
    }

    /**
     * Returns the current selection.
     *
     * @return the current selection
     */
    public IStructuredSelection getSelection() {
        return selection;
    }

	public IWorkbench getWorkbench() {
		return workbench;
	}

    /**
     * Selects and reveals the newly added data object in all parts of the
     * current workbench window's active page.
     *
     * @param dataParent the newly added data object
     */
    protected void selectAndReveal(DataParent dataParent) {
        selectAndReveal(dataParent, getWorkbench().getActiveWorkbenchWindow());
    }

    /**
     * Selects and reveals the newly added data object in all parts of the
     * current workbench window's active page.
     *
     * @param dataParent the newly added data object
     * @param window     the current workbench window
     */
    public static void selectAndReveal(final DataParent dataParent, IWorkbenchWindow window) {
    	if ((window == null) || (dataParent == null)) {
    		return;
    	}

        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return;
        }

        List parts = new ArrayList();

        // Only parts that already exist are gathered, because getPart(false) does not restore
        // them.
        IViewReference[] viewReferences = page.getViewReferences();
        for (int i = 0; i < viewReferences.length; i++) {
        	IWorkbenchPart part = viewReferences[i].getPart(false);

        	if (part != null) {
        		parts.add(part);
        	}
        }

        IEditorReference[] editorReferences = page.getEditorReferences();
        for (int i = 0; i < editorReferences.length; i++) {
        	if (editorReferences[i].getPart(false) != null) {
        		parts.add(editorReferences[i].getPart(false));
        	}
        }

        final ISelection selection = new StructuredSelection(dataParent);
        Iterator itr = parts.iterator();
        while (itr.hasNext()) {
	        IWorkbenchPart part = (IWorkbenchPart) itr.next();

	        ISetSelectionTarget target = null;
	        if (part instanceof ISetSelectionTarget) {
	            target = (ISetSelectionTarget) part;
	        } else {
	        	target = part.getAdapter(ISetSelectionTarget.class);
	        }
	        if (target != null) {
	        	final ISetSelectionTarget finalTarget = target;
	        	// Each reveal is queued on the UI thread and runs after this method returns.
	        	window.getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
		        		finalTarget.selectReveal(selection);
					}
	        	});
	        }
        }
    }

	/**
	 * For the name "APP" the definition file becomes "APP.tgt"; the platform and build type name
	 * come from bt, and the project is left empty.
	 */
	private OMTarget constructNewTarget(String name, BuildType bt)
	{
		OMTarget newTarget = new OMTarget();
		
		newTarget.setVersion(IMeisterConstants.TGT_OBJECT_VERSION);
		newTarget.setName(name);
		newTarget.setTargetDefinitionFile(name + ".tgt");
		newTarget.setOSPlatform(bt.getOperatingSystem());
		newTarget.setBuildType(bt.getName());
		newTarget.setProject("");
		
		Vector taskDeps = OMTarget.getTaskDependencies(bt);
		
		// setDepends is called only for a non-empty vector, so a build type without task
		// dependencies leaves the target's default untouched.
		if (taskDeps != null && taskDeps.size() > 0)
		{
			OMDependency[] taskDepsA = new OMDependency[taskDeps.size()];
			taskDeps.toArray(taskDepsA);
			newTarget.setDepends(taskDepsA);
		}
		
		// Build tasks are taken in the order MeisterUtils sorts them.
		newTarget.setBuildTasks(MeisterUtils.getSortedOMBuildTasks(bt));
		
		return newTarget;
	}
	
    /**
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
	public boolean performFinish() 
	{		
		String tgtName = tgtNamePage.getTargetName();
		
		// Returning false when either page lacks a value keeps the wizard open.
		if (tgtName == null)
			return false;
		
		BuildTypeWrapper btWrapper = buildServicePage.getBtWrapper();
		
		if (btWrapper == null)
			return false;

		try
		{
			// Nothing in this method saves the target; it is wrapped with an empty second argument
			// and handed to the editor.
			OMTarget tgt = constructNewTarget(tgtName, btWrapper.getBuildType());
			
			OMTargetWrapper tgtWrapper = MeisterDataManager.getInstance().wrapTgt(tgt, "");
			
			// carry on the directory in which the file was created
			tgtWrapper.setSelectedDir(this.selectedDir);
			
			// Because the reveal is queued with asyncExec, it actually runs after openEditor below
			// and after performFinish returns.
			selectAndReveal(tgtWrapper);
            
			IWorkbenchWindow dw = getWorkbench().getActiveWorkbenchWindow();
			
			IEditorPart editor = dw.getActivePage().openEditor(tgtWrapper, "com.elvilix.meister.ui.TargetEditor");
			
			// Only an OMFormEditor gets forceSaveNeeded; any other editor type opens without that
			// call.
			if (editor instanceof OMFormEditor)
				((OMFormEditor)editor).forceSaveNeeded();
		} 
		catch (PartInitException e) 
		{
			// Both caught exception types show a dialog and then fall through to return true, so
			// the wizard closes.
			MessageDialog.openError(getShell(), "Error", "Error opening Target wizard:" + e.getMessage());
		}
		catch (DataException de) 
		{
			MessageDialog.openError(getShell(), "Error", "Error creating new Target Definition:" + de.getMessage());
		}
		
		return true;
	}


   public IWizardPage getNextPage(IWizardPage page) 
   {
        if (page == buildServicePage)
        {
        	// Leaving the build service page copies its chosen wrapper, which may be null, into
        	// the name page; the name page is last, so every other page gets null.
        	tgtNamePage.setBtWrapper(buildServicePage.getBtWrapper());
        	return tgtNamePage;
        }

        return null;
    }
   
   /**
    * Directory found by init, or null when none was found.
    */
   public String getSelectedDir()
   {
	   return this.selectedDir;
   }
}
