/*
 * Provides a two-page form editor for a target definition held in an OMTargetWrapper. Saving
 * commits and validates the pages, then renames and writes the wrapper, adds the file to the links
 * folder, and closes any other TargetEditor showing the same file on a different input. Save As
 * opens a file dialog, keeps the chosen file name in targetFileName until save applies it, and
 * reopens the dialog after each declined overwrite up to a limit counted in browseDepth. A
 * TgtFilePath change event renames the part.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.Utils;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.editors.OMFormEditor;
import com.elvilix.integration.OMTarget;
import com.elvilix.meister.core.Activator;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.ui.MeisterMessages;
import com.elvilix.meister.ui.MeisterUtils;

import java.io.File;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class TargetEditor extends OMFormEditor {

	public static final String ID = "com.elvilix.meister.ui.TargetEditor";
	OMTargetWrapper targetW;
    
    /**
     * Number of overwrites declined during the current Save As.
     */
    private int browseDepth = 0;
    private static int maxDepth = 5;
    /**
     * File name picked in the Save As dialog; save applies it once and then clears it.
     */
    private String targetFileName;

/**
	 * Constructor.
	 */
	public TargetEditor() {
		super();
	}

	/**
	 * Any failure is logged at INFO level and null is returned.
	 */
	protected IEditorInput unmarshallTgtFile(String file)
	{
		try
		{
			OMTarget target = MeisterDataManager.unmarshallTgtFile(file);
			return MeisterDataManager.getInstance().wrapTgt(target,file);
		}
		catch (Exception e)
		{
			Activator.log("Cast IEditorInput", IStatus.INFO, e);
		}
		return null;
	}
	
    public boolean isSaveAsAllowed() {
        return true;
    }
    
    /**
     * Used to cast IEditorInput as an OMTargetWrapper and keep this model around locally.
     */
    protected void castEditorInput(IEditorInput input) {
        // Any other input type fails the assertion before the field is set.
        Assert.isTrue(input instanceof OMTargetWrapper, MeisterMessages.target_editor_input_error);
        targetW = (OMTargetWrapper) input;
    }

    protected void setEditorTitle(boolean readOnly) {
        if (targetW != null) {
            // The read-only suffix is appended with no space before it.
            setPartName(readOnly ? targetW.getName() + "(Read-only)" :
                targetW.getName());
        }
    }
    
    public String getTitleToolTip() {
    	// The separator follows the platform; for example on Unix "/work" and "a.tgt" give
    	// "/work/a.tgt".
    	String slash = "\\";
	 	if (Utils.isUnix())
			slash = "/";
	 	if (targetW != null) {
            return (targetW.getTgtFilePath() + slash + targetW.getName());
        }
		return "";
    }


	/**
	 * Creates the pages.
	 */
	protected void addPages() {
		try {
			addPage(new TargetOverviewPage(this));
			addPage(new TargetPage(this));
		} catch (PartInitException e) {
			Activator.log(
					"PartInitException caught while attempting to add "
					+ "pages to the Workflow Editor.", IStatus.ERROR, e);
		}
	}
	
	public void modelChanged(IModelChangedEvent event)
	{
		// If the editor has been closed, return
		if (isDisposed()) return;
		// Only a change of type 0 with a non-empty new value on a target wrapper is checked; every
		// event still reaches the superclass.
		if ((event.getChangeProvider() instanceof OMTargetWrapper) &&
				(event.getChangeType() == 0) &&
				(event.getNewValue() != null) && !event.getNewValue().equals("")) 
		{
			if (event.getChangedProperty().equals("TgtFilePath"))
			{
				this.setPartName((String)event.getNewValue());
			}
		} 
		super.modelChanged(event);
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		// Without a save location yet, ask the user for one
		if (targetW.getTgtFilePath() == null || targetW.getTgtFilePath().equals(""))
		{
			doSaveAs();
		}
		else
		{
			// A known path saves in place with no dialog.
			save();
		}

	}
	
	/**
	 * Saves the model under a user-specified filename.
	 */
	public void doSaveAs() {
		try
		{
			// The dialog opens in the wrapper's selected directory, with the decline counter
			// unchanged.
			String path = browseForSaveLocation(targetW.getSelectedDir(),0);
	        if (path == null) {
	            return;
	        }
	        targetW.setTgtFilePath(path);
		}
		catch (EditCheckException ece) {
			Activator.log("Caught an exception while setting the save as path for a " +
					"Target Definition File: " + ece.getMessage(), IStatus.ERROR,ece);
			// The path could not be set, so the save is skipped after logging and showing the
			// errors.
			DisplaySaveErrors();
			return;
		}
        save();
	}
	
	/**
	 * Commits all edits, validates model, saves file to disk and fires update
	 * events.
	 */
	private void save() {
		// Edits are committed first so that validation sees them.
		commitFormPages(true);
		if (validateFormPages(true)) {
			try {
				// A name picked in Save As is applied once and cleared, so later plain saves keep
				// the stored name.
				if (targetFileName != null)
					targetW.setTargetDefinitionFile(targetFileName);
				targetFileName = null;
				targetW.rename(targetW.getTargetDefinitionFile(false));
				targetW.doSave();
				// Refresh the Workbench Links Folder
				MeisterUtils.addTgtLinkDirectory(new Path(targetW.getTgtFilePath() + "/" + targetW.getTargetDefinitionFile(false)),false);
				MeisterUtils.refreshTgtLinksProject();
				IWorkbenchPage wbPage = UIUtils.getActiveWorkbenchPage();
		        IEditorReference[] editors = wbPage.getEditorReferences();
		        // Another open TargetEditor whose tooltip names the saved file is closed without
		        // saving. Backslashes become slashes before comparing, so "C:\t\a.tgt" matches
		        // "C:/t/a.tgt", and the reference check keeps this editor open.
		        for (int i = 0; i < editors.length; i++) {
		            IEditorPart iEditor = editors[i].getEditor(false);
		            if (iEditor != null && iEditor instanceof TargetEditor) {
		                TargetEditor editor = (TargetEditor)iEditor;
		                String tooltip = editor.getTitleToolTip();
		                String name = targetW.getTgtFilePath() + "/" + targetW.getTargetDefinitionFile(false);
		                tooltip = tooltip.replace('\\', '/');
		                name = name.replace('\\', '/');
		                if(tooltip.equals(name) && editor.getEditorInput() != targetW) {
		                    wbPage.closeEditor(editor,false);
		                }
		            }
		        }
			} catch (EditCheckException e) {
				// A failed edit check shows the errors for the property it names and stops the
				// save.
				DisplaySaveErrors(e.getProperty(),e);
				return;
			} catch (DataException de) {
				Activator.log(
						"Caught an exception while saving a Target Definition File: " 
						+ de.getMessage(), IStatus.ERROR, de);
					MessageDialog.openInformation(
						UIUtils.getActiveWorkbenchShell(),
						MeisterMessages.TargetEditor_SAVE_ERROR_TITLE,
						MeisterMessages.TargetEditor_SAVE_EDITOR_MSG + de.getMessage());
			}
		} else {
			// Bring focus to the first invalid page.
			setActivePage(getFirstInvalidPage());
			// Invalid pages block the save entirely; nothing is written.
			DisplaySaveErrors();
		}
	}

    /**
     * Opens the dialog with no starting folder and a counter increment of 0.
     */
    private String browseForSaveLocation() throws EditCheckException {
        return browseForSaveLocation(null,0);
    }
    
    private String browseForSaveLocation(String dir, int add) throws EditCheckException {
        // Each declined overwrite reopens the dialog in that file's folder with depth + 1.
        // Starting from 0, the sixth decline makes the depth 6, which exceeds maxDepth of 5. The
        // counter is then reset and null is returned, as for a cancel. A cancel or a chosen path
        // also resets it, so each Save As starts counting from 0.
        browseDepth+=add;
        if (browseDepth > maxDepth) {
            browseDepth = 0;
            MessageDialog.openError(
                UIUtils.getActiveWorkbenchShell(),
                MeisterMessages.TargetEditor_TOO_MANY_CANCEL_TITLE,
                MeisterMessages.TargetEditor_TOO_MANY_CANCEL_MSG);
            return null;
        }
        // The dialog proposes the current definition file name and filters .tgt files first, then
        // all files.
        FileDialog dialog = new FileDialog(UIUtils.getActiveWorkbenchShell(), SWT.SAVE);
        dialog.setFileName(targetW.getTargetDefinitionFile(false));
        dialog.setFilterExtensions(new String[]{"*.tgt", "*.*"});
        if (dir != null) {
            dialog.setFilterPath(dir);
        }
        String path = dialog.open();
        if (path == null) {
            browseDepth = 0;
            return null;
        } else if (new File(path).exists()) {
            // Accepting the overwrite falls through to return the path; declining reopens the
            // dialog in that file's folder.
            if (!MessageDialog.openConfirm(UIUtils
                .getActiveWorkbenchShell(),
                MeisterMessages.TargetEditor_SAVE_AS_TITLE,
                NLS.bind(MeisterMessages.TargetEditor_SAVE_AS_MSG,path))) {
                return this.browseForSaveLocation(
                    new File(path).getParent(),1);
            }

        }
        // Store the name of the targetDefinitionFile temporarily.
        targetFileName = dialog.getFileName();
        // A chosen path ends the Save As, so the counter starts again from 0 next time.
        browseDepth = 0;
        return path;
    }
    
    
}
