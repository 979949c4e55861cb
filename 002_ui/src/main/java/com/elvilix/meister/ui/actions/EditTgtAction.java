package com.elvilix.meister.ui.actions;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.actions.AbstractActionDelegate;
import com.elvilix.integration.OMTarget;
import com.elvilix.meister.core.Activator;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.OMTargetWrapper;
import com.elvilix.meister.ui.MeisterUtils;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * An action for editing an OMTarget
 */
public class EditTgtAction extends AbstractActionDelegate{


    /** Global static id to use for referencing this action with the command
     * service. */
    public static final String ID = "com.elvilix.meister.ui.actions.editTgt";

    /** Stores a path to a Target. */
    private String path;

    /** Stores an Target in memory. */
    private OMTarget tgt;

    /** last directory we opened a file dialog from */
    private String directoryPath;


    /**
     * Creates an empty instance of this action.
     */
    public EditTgtAction() {
    }

    /**
     * Creates an instance of this action with the given target data.
     *
     * @param tgt the target data to use to perform the action on
     */
    public EditTgtAction(final OMTarget tgt) {
        this.tgt = tgt;
    }

    /**
     * Creates an instance of this action with the given target data.
     *
     * @param path the path to the Target to use to perform the action on
     */
    public EditTgtAction(final String path) {
        this.path = path;
    }


    /**
     * Set the path to the target
     * @param path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Sets the last used directory path from which to open the file dialog.
     * 
     * @param dPath
     *            the path to the last used directory in a file dialog
     */
    public void setDirectoryPath(final String dPath) {
        this.directoryPath = dPath;
    }

    /**
     * Set the target 
     * @param tgt
     */
    public void setTgt(OMTarget tgt) {
        this.tgt = tgt;
    }
    
    /**
     * Set the target editor input
     * @param input target editor input : OMTargetWrapper
     */
    public void setInput(OMTargetWrapper input) {
        this.input = input;
    }

    /* (non-Javadoc)
     * @see com.elvilix.core.ui.actions.AbstractActionDelegate#run()
     */
    public void run() {
        try{
            // In this case, the user selected the edit menu without having
            // an open editor selected, so browse for file.
            if(path==null && tgt==null) {
                // browseForTgt also sets path to the chosen file's directory, so the code below
                // always sees a non-null path on this route.
                tgt = browseForTgt();
            } // In this case, the user used the navigator and selected a path.
            else if(path!=null && tgt==null) {
                // A path from the navigator names the .tgt file itself; it is cut down to its
                // directory further below.
                tgt = unmarshallTgtFile(path);
            }
            
            // In this case, an error occurred or the user cancelled out of 
            // the dialog that browses for a file...
            if(tgt==null) {
                // Null here covers both a cancelled file dialog and a failed read. Resetting
                // clears path too, so the next run starts again from the browse case.
                resetAction();
                return;
            }

            //Wrap the target
            // A target given without a path has no file yet: it is wrapped with an empty path and
            // no link, as a new target is, and Save As gives it its place.
            if(path==null) {
                input = MeisterDataManager.getInstance().wrapTgt(tgt, "");
            } else {
                File tgtFile = new File(path);
                // A null parent leaves no directory to resolve the definition file against, so the
                // action stops here.
                if(tgtFile.getParent() == null) {
                    MessageDialog.openError(UIUtils.getActiveWorkbenchShell(),
                        "Edit TGT File Error",
                        "You cannot open a TGT File from the root of the file system.  Please move the TGT File into a directory and then open it from that directory.");
                    resetAction();
                    return;
                }
                // Only the all-lower and all-upper extensions are matched. A path that came from
                // browseForTgt is already a directory and is left as it is.
                if(path.endsWith(".tgt") || path.endsWith(".TGT")) {
                    path = tgtFile.getParent();
                }


                // The definition file name is appended to the target's directory, e.g. "/proj" and
                // "a.xml" give "/proj/a.xml" on a '/' platform.
                MeisterUtils.addTgtLinkDirectory(new Path(path+File.separatorChar+tgt.getTargetDefinitionFile()), false);
            
                // input is the inherited field that the block after this try opens in the editor.
                input = MeisterDataManager.getInstance().wrapTgt(tgt, path);
            }
            
        } catch (DataException de) {
            MessageDialog.openError(UIUtils.getActiveWorkbenchShell(),
                "Edit TGT File Error",
                "An error occurred while attempting to edit the TGT file: "+de.getMessage());
            resetAction();
            return;
        } catch (Exception e) {
            // Unexpected failures are logged with their stack trace, so the detail survives after
            // the user closes the message.
            Activator.log("An unidentified error occurred while attempting to edit the TGT file: "+e.getMessage(),
            		Status.ERROR, e);
            MessageDialog.openError(UIUtils.getActiveWorkbenchShell(),
                "Edit TGT File Error",
                "An unidentified error occurred while attempting to edit the TGT file: "+e.getMessage());
            resetAction();
            return;
        }

        if(input!=null && input instanceof OMTargetWrapper) {
            try{
                IWorkbenchPage page = getWindow().getActivePage();
                page.showView("com.elvilix.meister.ui.views.TargetExplorer");
                UIUtils.getActiveWorkbenchPage().openEditor((OMTargetWrapper) input, 
                        "com.elvilix.meister.ui.TargetEditor");
            } catch(PartInitException pie) {
                MessageDialog.openError(UIUtils.getActiveWorkbenchShell(), "Error",
                    "Error opening editor:"+pie.getMessage());
                resetAction();
                return;
            }
            // Every exit path resets the state, so a reused action never carries a target or path
            // into its next run.
            resetAction();
            return;
        } else {
            resetAction();
            return;
        }
    }

    /**
     * This method allows the action to be reused by setting all member variables 
     * to null.  Therefore, subsequent calls to the action will not have stale 
     * data.
     */
    private void resetAction() {
        // directoryPath is not cleared, so later file dialogs keep starting in the last directory
        // that was set.
        input = null;
        tgt = null;
        path = null;
    }

    /**
     * Will display a file dialog and return the user's selection as a 
     * OMTarget
     *
     * @return the selected target or null to indicate 
     *          that the operation was cancelled by the user.
     * @throws DataException if the selected file could not be read
     */
    private OMTarget browseForTgt()  throws DataException {

        final FileDialog fileDialog = new FileDialog(UIUtils.getActiveWorkbenchShell(), SWT.OPEN);
        fileDialog.setText("Select TGT file for editing...");
        // Only "*.tgt" is offered as a filter.
        fileDialog.setFilterExtensions(new String[]{"*.tgt"});
        // Without a remembered directory the dialog opens at the platform's default location.
        if(directoryPath!=null)
            fileDialog.setFilterPath(directoryPath);

        String selectedFile = fileDialog.open();
        // Cancel returns null; an empty string is treated the same way, and path is left
        // untouched.
        if (selectedFile == null || selectedFile.equals(""))
            return null;

        File tgtFile = new File(selectedFile);
        // Side effect: path becomes the file's directory, which run uses as the base for wrapping
        // and linking.
        path = tgtFile.getParent();

        return unmarshallTgtFile(selectedFile);
    }

   /**
     * Unmarshalls the OMTarget XML document into a location in memory
     * using the given path to a TGT XML file.
     *
     * @param file path to the TGT file
     * @return the unmarshalled OMTarget
     * @throws DataException
     */
    private OMTarget unmarshallTgtFile(String file)  throws DataException{
        return MeisterDataManager.unmarshallTgtFile(file);
    }

}
