/*
 * Form editor for a build method wrapper with a method page and a Perl doc page. castEditorInput
 * asserts and casts the input, and the tab title follows the wrapper's name, with a read-only
 * suffix when the user cannot write it. Saving commits every page, validates them and then saves
 * the wrapper. On dispose, the wrapper's disposeDirty calls run for its children and then for
 * itself before the base dispose.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.editors.OMFormEditor;
import com.elvilix.meister.core.Activator;
import com.elvilix.meister.core.models.BuildMethodWrapper;
import com.elvilix.meister.ui.MeisterMessages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;

public class BuildMethodEditor extends OMFormEditor {

	public final static String ID = "com.elvilix.meister.ui.BuildMethodEditor"; //$NON-NLS-1$
	
	BuildMethodWrapper buildMethodW;
	
	@Override
	protected IEditorInput unmarshallTgtFile(String tgtFilePath) {
		return null;
	}
	
	@Override
	protected void castEditorInput(IEditorInput input) {
		Assert.isTrue(input instanceof BuildMethodWrapper, MeisterMessages.buildtype_editor_input_error);
		buildMethodW = (BuildMethodWrapper) input;
	}

	@Override
	public void dispose() {
		// Reads the input from the base rather than the field; the cast relies on castEditorInput
		// having accepted only a BuildMethodWrapper.
		BuildMethodWrapper parent = (BuildMethodWrapper) getEditorInput();
		if (parent != null) {
			parent.disposeDirtyChildren(parent.getChildrenAsList());
			parent.disposeDirty();
		}
		super.dispose();
	}

	@Override
	protected void setEditorTitle(boolean readOnly) {
		if (buildMethodW != null) {
			// For example, a method named build1 is shown as build1(Read-only) when readOnly is
			// true.
			setPartName(readOnly ? buildMethodW.getName() + "(Read-only)" : buildMethodW.getName()); //$NON-NLS-1$
		}
	}
	
	@Override
	protected void addPages() {
		try {
			addPage(new BuildMethodPage(this));
			addPage(new PerlDocPage(this));
		} catch (PartInitException e) {
			Activator.log("PartInitException caught while attempting to add pages to the Workflow Editor.", Status.ERROR, e); //$NON-NLS-1$
		}
	}
	
	@Override
	public void modelChanged(IModelChangedEvent event) {
		if(isDisposed())
			return;
		
		// Only a change to the name property, matched case-insensitively, from a build method
		// wrapper renames the tab; every event still reaches the base.
		if(event.getChangeProvider() instanceof BuildMethodWrapper && 
				event.getChangedProperty().equalsIgnoreCase("name")) { //$NON-NLS-1$
			
			setPartName(((BuildMethodWrapper) event.getChangeProvider()).getName());
		}
		super.modelChanged(event);
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		System.out.println("Build Method Editor received do save"); //$NON-NLS-1$
		
		// Pages commit first so the wrapper holds the form values before validation and doSave
		// read them.
		commitFormPages(true);
		
		if (validateFormPages(true)) {
			try {
				buildMethodW.doSave();
				// The title is recomputed after a save because write permission decides the
				// read-only suffix.
				setEditorTitle(!EnablementFactory.canWrite(buildMethodW));
			} catch (DataException de) {
				Activator.log("Caught an exception while saving a Build Method to the Knowledge Base Server", Status.ERROR, de); //$NON-NLS-1$
				DisplaySaveErrors(null, de);
				// Cancelling the monitor marks the save as not completed for the caller.
				if(monitor != null)
					monitor.setCanceled(true);
			}
		} else {
			// Set focus on the first page that is invalid
			setActivePage(getFirstInvalidPage());
			DisplaySaveErrors();
		}
	}
}
