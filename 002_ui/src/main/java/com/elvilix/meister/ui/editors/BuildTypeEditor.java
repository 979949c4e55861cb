/*
 * Form editor for a build type wrapper with an overview page followed by a type page.
 * castEditorInput asserts and casts the input, and the tab shows the type's name, with a
 * (Read-only) suffix when the user lacks write permission. Saving commits and validates every page
 * before saving the wrapper. A DataException is logged, shown and cancels the monitor, while
 * invalid pages bring the first invalid one to the front.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.editors.OMFormEditor;
import com.elvilix.meister.core.Activator;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.ui.MeisterMessages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;

public class BuildTypeEditor extends OMFormEditor {

	public final static String ID = "com.elvilix.meister.ui.BuildTypeEditor"; //$NON-NLS-1$
	
	BuildTypeWrapper buildTypeW;
	
	@Override
	protected IEditorInput unmarshallTgtFile(String tgtFilePath) {
		return null;
	}
	
	@Override
	protected void castEditorInput(IEditorInput input) {
		Assert.isTrue(input instanceof BuildTypeWrapper, MeisterMessages.buildtype_editor_input_error);
		buildTypeW = (BuildTypeWrapper) input;
	}

	@Override
	protected void setEditorTitle(boolean readOnly) {
		if (buildTypeW != null) {
			setPartName(readOnly ? buildTypeW.getName() + "(Read-only)" : buildTypeW.getName()); //$NON-NLS-1$
		}
	}
	
	@Override
	protected void addPages() {
		try {
			// Pages are added in this order, so the overview page comes before the type page.
			addPage(new BuildTypeOverviewPage(this));
			addPage(new BuildTypePage(this));
		} catch (PartInitException e) {
			Activator.log("PartInitException caught while attempting to add pages to the Workflow Editor.", Status.ERROR, e); //$NON-NLS-1$
		}
	}
	
	@Override
	public void modelChanged(IModelChangedEvent event) {
		if(isDisposed())
			return;
		
		// Any event from a build type wrapper renames the tab, whatever property changed, and then
		// passes on to the base.
		if(event.getChangeProvider() instanceof BuildTypeWrapper) {
			setPartName(((BuildTypeWrapper) event.getChangeProvider()).getName());
		}
		super.modelChanged(event);
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		System.out.println("Build Method Editor received do save"); //$NON-NLS-1$
		
		// Committing before validation puts the page values into the wrapper that validation and
		// doSave then use.
		commitFormPages(true);
		
		if (validateFormPages(true)) {
			try {
				buildTypeW.doSave();
				// The title is recomputed after a successful save because write permission decides
				// the read-only suffix.
				setEditorTitle(!EnablementFactory.canWrite(buildTypeW));
			} catch (DataException de) {
				Activator.log("Caught an exception while saving a Build Method to the Knowledge Base Server", Status.ERROR, de); //$NON-NLS-1$
				DisplaySaveErrors(null, de);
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
