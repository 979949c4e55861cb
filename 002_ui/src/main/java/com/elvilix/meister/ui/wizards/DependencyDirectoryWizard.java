/*
 * Runs a privilege-checked wizard with one page that either adds a new dependency directory, held
 * as a SearchPathWrapper, to a project or duplicates an existing one. The caller picks the mode
 * and the starting object in the two-argument constructor, and initWizard stores the workbench and
 * selection. validatePrivileges loads the project labels the user may add to, and addWizardPages
 * hands those labels and the input to DependencyDirectoryWizardPage. doFinish reads the page,
 * builds or copies the wrapper, commits it and opens it in its editor. The static selectAndReveal
 * asks each open view and editor that accepts a selection to select and reveal a given object.
 */
package com.elvilix.meister.ui.wizards;

import com.elvilix.core.IApplicationConstants;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.editors.OMFormEditor;
import com.elvilix.core.ui.wizards.AbstractPrivilegeWizard;
import com.elvilix.generated.SearchPath;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;

public class DependencyDirectoryWizard extends AbstractPrivilegeWizard implements IApplicationConstants {

    private IWorkbench workbench;
    DependencyDirectoryWizardPage dependencyDirectoryPage;
    /**
     * Starting object: a ProjectWrapper, a SearchPathWrapper or null; it decides which project is
     * used and how the privilege message reads.
     */
    DataParent input = null;
    /**
     * Holds NEW, DUPLICATE or RENAME; the no-argument constructor leaves it at 0, which the
     * privilege message treats like adding.
     */
    int type;
    public static final int NEW = 1;
    public static final int DUPLICATE = 2;
    public static final int RENAME = 3;
    /**
     * Filled by validatePrivileges and passed to the page in addWizardPages, so the page gets
     * labels only if the check ran first.
     */
    private String[] validProjects;
    protected IStructuredSelection selection;

    public DependencyDirectoryWizard() {

        setWindowTitle("New Project");

    }

    public DependencyDirectoryWizard(DataParent componentInput, int purpose){
        setWindowTitle("New Dependency Directory");
        type = purpose;
        input = componentInput;

    }

    public IStructuredSelection getSelection() {

        return selection;

    }

    public IWorkbench getWorkbench() {

        return workbench;

    }

    public void initWizard(IWorkbench workbenchIn, IStructuredSelection currentSelection) {

        workbench = workbenchIn;
        selection = currentSelection;

    }

    public boolean validatePrivileges() {
        // 3 is the project privilege type
        validProjects = EnablementFactory.getAddLabels(3);

        // No project label to add to means the wizard is refused, whatever the input.
        if((validProjects == null) ||
                (validProjects.length == 0)) {
            return false;
        }

        // With no starting object the label list alone decides; with a project or dependency
        // directory, EnablementFactory.canAdd judges that object.
        if(input == null) {
            return true;
        }
        else if((input instanceof ProjectWrapper) ||
                (input instanceof SearchPathWrapper)){
            return (EnablementFactory.canAdd(input));
        }

        return true;

    }

    public String getRestrictedPrivilegeMessage() {

        String endMsg = "";

        // Names the owning project: the input itself for a project, its parent for a dependency
        // directory.
        if(input != null) {
            if(input instanceof ProjectWrapper) {
                endMsg = " for the selected \"" + input.getName() + "\" Project";
            }
            else if(input instanceof SearchPathWrapper) {
                endMsg = " for the selected \"" + ((DataParent)input.getParent()).getName() + "\" Project";
            }
        }

        // For example, RENAME with a dependency directory under project Core gives: rename
        // Dependency Directories for the selected "Core" Project. NEW and 0 both take the default
        // wording.
        switch (type){
        case DUPLICATE:
            return "duplicate Dependency Directories" + endMsg;

        case RENAME:
            return "rename Dependency Directories" + endMsg;

        default:
            return "add new Dependency Directories" + endMsg;
        }

    }

    public void addWizardPages() {

        addPage(dependencyDirectoryPage =
                new DependencyDirectoryWizardPage("Add New Dependency Directory", input, validProjects));

    }

    protected void initializeDefaultPageImageDescriptor() {

    }

    protected void selectAndReveal(DataParent dataParent) {
        selectAndReveal(dataParent, getWorkbench().getActiveWorkbenchWindow());
    }

    public static void selectAndReveal(final DataParent dataParent, final IWorkbenchWindow window) {

        // A missing window, object or active page makes this a silent no-op.
        if (window == null) return;
        if (dataParent == null) return;
        IWorkbenchPage page = window.getActivePage();
        if (page == null) return;

        List parts = new ArrayList();
        IViewReference[] viewReferences = page.getViewReferences();
        for (int i = 0; i < viewReferences.length; i++) {
            // getPart(false) returns only parts already created, so views and editors are not
            // restored just to take the selection.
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

        // One selection object is shared by every target.
        final ISelection selection = new StructuredSelection(dataParent);
        Iterator itr = parts.iterator();
        while (itr.hasNext()) {
            IWorkbenchPart part = (IWorkbenchPart) itr.next();

            // get the part's ISetSelectionTarget implementation
            ISetSelectionTarget target = null;
            if (part instanceof ISetSelectionTarget) {
                target = (ISetSelectionTarget) part;
            } else {
                // A part that does not implement the interface directly may still provide it
                // through its adapter.
                target = part.getAdapter(ISetSelectionTarget.class);
            }

            if (target != null) {
                final ISetSelectionTarget finalTarget = target;
                // selectReveal is posted to the display's event queue and runs later on the UI
                // thread, after this method has returned.
                window.getShell().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        finalTarget.selectReveal(selection);
                    }
                });
            }
        }
    }

    public boolean doFinish() {

        String depdirName = dependencyDirectoryPage.getDependencyDirectoryName();
        if (depdirName == null) return false;

        IWorkbenchWindow dw = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        SearchPathWrapper spw = null;
        try {
            // DUPLICATE asks the input's parent project to copy the input, so input must be a
            // SearchPathWrapper here.
            if (type == DUPLICATE) {
                spw = ((ProjectWrapper)input.getParent()).duplicateSearchPathWrapper((SearchPathWrapper)input);
            } else if (type == NEW) {
                ProjectWrapper pw = null;

                // Without a starting object the project comes from the page's combo; otherwise it
                // comes from the input or its parent.
                if (input == null) pw = dependencyDirectoryPage.getProjectWrapper();
                SearchPath sp = new SearchPath();
                if (input instanceof SearchPathWrapper) {
                    pw = (ProjectWrapper)input.getParent();
                } else if (input instanceof ProjectWrapper) {
                    pw = (ProjectWrapper)input;
                }
                // The wrapper is created with an empty name and added to the project before the
                // entered name is set below.
                sp.Name = "";
                spw = new SearchPathWrapper(pw, sp);
                pw.addChild(spw);

            }

            // Both branches meet here: the wrapper gets the entered name, is marked new with save
            // type 0 and is committed before any editor opens.
            spw.setName(depdirName);
            spw.setNewObject(true);
            spw.setSaveType(0);
            spw.commit();

            // Opens the editor registered under this id on the new wrapper.
            IEditorPart editor = dw.getActivePage().openEditor(spw, "com.elvilix.meister.ui.DepDirEditor");
            // An OMFormEditor is also told forceSaveNeeded; other editor types are left as they
            // are.
            if (editor instanceof OMFormEditor) {
                ((OMFormEditor)editor).forceSaveNeeded();
           }

        } catch (Exception e){
            // Any failure is shown in a dialog; the new dependency directory is taken out of its
            // project again and the wizard stays open.
            MessageDialog.openError(getShell(), "Error","Error opening Dependency Directory wizard:" + e.getMessage());
            if (spw != null) ((DataParent)spw.getParent()).removeChild(spw);
            return false;
        }

        return true;

    }

}
