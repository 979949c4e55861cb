/*
 * Editor for a single SearchPathWrapper, with one DependencyDirectoryPage. castEditorInput stores
 * the wrapper, and the title, rename handling and save all use it. The tab title is "project -
 * search path" and is updated when the search path's name changes. Saving commits the pages,
 * validates them and then saves the wrapper.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.ui.editors.OMFormEditor;
import com.elvilix.meister.core.Activator;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;

public class DependencyDirectoryEditor extends OMFormEditor 
{
	public static final String ID = "com.elvilix.meister.ui.DepDirEditor";

	SearchPathWrapper searchPathW = null;

	protected IEditorInput unmarshallTgtFile(String tgtFile) {
		return null;
	}

	@Override
	public void modelChanged(IModelChangedEvent event) {
		if(isDisposed())
			return;

		// On a name change, the title is rebuilt from the parent project's name and the event's
		// new value, not from getName. Every event is still passed to the superclass afterwards.
		if(event.getChangedObjects()[0] instanceof SearchPathWrapper && event.getChangedProperty() != null)
		{
			if(event.getChangedProperty().equalsIgnoreCase("name"))
			{
				if(searchPathW.getName() != null)
				{
					setPartName(
						((ProjectWrapper)searchPathW.getParent()).getName() + " - " + (String)event.getNewValue());
				}
			}
		}
		super.modelChanged(event);
	}

	protected void castEditorInput(IEditorInput input) 
	{		
		Assert.isTrue(input instanceof SearchPathWrapper,
			"The input for a Directory Editor must be a SearchPathWrapper!");

		searchPathW = (SearchPathWrapper)input;
	}
	
    protected void setEditorTitle(boolean readOnly)
    {
		if(searchPathW != null)
		{
			String title = ((ProjectWrapper)searchPathW.getParent()).getName() + " - " + searchPathW.getName();
			// The suffix is added with no space, for example "P - S(Read-only)".
			setPartName(readOnly ? title + "(Read-only)" : title);
		}
    }

	protected void addPages()
	{
		try 
		{
			addPage(new DependencyDirectoryPage(this));
		}
		catch (PartInitException e) 
		{
			// A failure to create the page is logged at error level and is not rethrown.
			Activator.log("PartInitException caught while attempting to add pages to the Workflow Editor.", IStatus.ERROR, e);
		}		
	}

	public void doSave(IProgressMonitor monitor)
	{
		// Edits are committed before validation so that validation sees them. If validation fails,
		// nothing is saved and the first invalid page is shown. A DataException on save is logged,
		// shown and cancels the save.
		commitFormPages(true);
		if(validateFormPages(true))
		{			
			try
			{			
				searchPathW.doSave();
			}
			catch(DataException de)
			{
				Activator.log("Caught an exception while saving a Dependency Directory to the Knowledge Base Server", IStatus.ERROR, de);					
				DisplaySaveErrors(null, de);
				// The monitor may be null. Cancelling it tells the caller that the save did not
				// complete.
				if(monitor != null)
					monitor.setCanceled(true);
			}
		}
		else
		{			
			setActivePage(getFirstInvalidPage());
			DisplaySaveErrors();
		}
	}
}
