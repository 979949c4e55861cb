/*
 * Creates a new Build Service through a privilege-gated wizard. initWizard records the selected
 * data node. validatePrivileges then works out which operating systems the user may add to, and
 * whether the selected node allows it, and notes the OS name for the denial message.
 * addWizardPages passes the allowed systems to the single BuildTypeWizardPage. doFinish takes the
 * parent OS node from the selection, or from the page when nothing is selected, and wraps a new
 * BuildType under it. It then opens that in the Build Service editor, forced into a needs-save
 * state.
 */
package com.elvilix.meister.ui.wizards;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.editors.OMFormEditor;
import com.elvilix.core.ui.wizards.AbstractPrivilegeWizard;
import com.elvilix.generated.BuildType;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.ProjectWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Standard workbench wizard that creates a new Build Service.
 */
public class NewBuildTypeWizard extends AbstractPrivilegeWizard implements IMeisterConstants {

    private IWorkbench workbench;

    BuildTypeWizardPage btPage;

    DependencyDirectoryWizardPage dependencyDirectoryPage;

    ProjectWrapper originalPw = null;

    /**
     * These three values pick the wording of getRestrictedPrivilegeMessage; any other value gives
     * the "add new" wording.
     */
    public static final int NEW = 1;

    public static final int DUPLICATE = 2;

    public static final int RENAME = 3;

    private String title;

    private String description;

    private int type = NEW;

    /**
     * Filled by validatePrivileges and handed to the page by addWizardPages, so it is still null
     * if the privilege check has not run.
     */
    private String[] validOperatingSystems;

    DataParent input;

    /**
     * Reset to null by initWizard and filled by validatePrivileges when the selection names an OS
     * or is a Build Service under one; it only changes the denial message.
     */
    String osName;

    protected IStructuredSelection selection;

    public NewBuildTypeWizard() {
        super();

        title = "New Build Service";
        description = "Please provide a name for the New Build Service";

        setWindowTitle(title);
    }

    public IStructuredSelection getSelection() {
        return selection;
    }

    public IWorkbench getWorkbench() {
        return workbench;
    }

    /*
     * (non-Javadoc) Method declared on IWorkbenchWizard
     */
    public void initWizard(IWorkbench workbench, IStructuredSelection currentSelection) {
        this.workbench = workbench;
        this.selection = currentSelection;

        // input is set only when the first element is a DataParent; an empty selection gives null,
        // so input stays as it was.
        if (currentSelection.getFirstElement() instanceof DataParent) {
            this.input = (DataParent) currentSelection.getFirstElement();
        }

        this.osName = null;
    }

    /**
     * Validate if the currently logged in user has sufficient privileges to "add" a Build Service
     */
    public boolean validatePrivileges() {

        // A null or empty array means the user may add Build Services for no operating system at
        // all, so the check fails at once.
        this.validOperatingSystems = EnablementFactory.getAddLabels(4);

        // First check if the user has add permission at all (on any build
        // types)
        if (this.validOperatingSystems == null || this.validOperatingSystems.length <= 0) {
            return false;
        }

        // if there is an input to this wizard, check if this user has add
        // permission for the current OS

        if (this.input != null) {
            // For a node that is not a Build Service, the check first tests whether its name
            // appears in OS_LIST. If it does and the name is also among the allowed labels, the
            // result is true; if it is not among them, false. If the name is in no list entry,
            // osName stays null and the method falls through to true.
            if (!(this.input instanceof BuildTypeWrapper)) {
                // first see if the input is the OS itself
                for (int i = 0; i < IMeisterConstants.OS_LIST.length; i++) {
                    if (this.input.getName().equals(IMeisterConstants.OS_LIST[i])) {
                        this.osName = this.input.getName();
                        break;
                    }
                }
                // then check whether that OS is one the user may add to
                if (this.osName != null) {
                    for (int i = 0; i < this.validOperatingSystems.length; i++) {
                        if (this.osName.equals(this.validOperatingSystems[i])) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            // an existing Build Service is selected: its parent is the OS
            if (this.input instanceof BuildTypeWrapper) {
                // When a Build Service is selected, its parent's name serves as the OS for the
                // message, and the decision is left to EnablementFactory.canAdd for that node.
                this.osName = ((DataParent) this.input.getParent()).getName();
                return EnablementFactory.canAdd(this.input);
            }
        }
        // True here means that we have some build type for which we'll allow
        // add permission
        return true;
    }

    /**
     * For example, with osName "X" and type DUPLICATE, this gives: duplicate Build Services for
     * the selected "X" Operating System. With osName null, the suffix is empty.
     */
    public String getRestrictedPrivilegeMessage() {
        String endMsg = "";
        if (this.osName != null) {
            endMsg = " for the selected \"" + this.osName + "\" Operating System";
        }
        switch (this.type) {
        case DUPLICATE:
            return "duplicate Build Services" + endMsg;
        case RENAME:
            return "rename Build Services" + endMsg;
        default:
            return "add new Build Services" + endMsg;
        }
    }

    /**
     * Add the pages for the wizards
     */
    public void addWizardPages() {
        // validOperatingSystems is passed to the page as it was left by validatePrivileges.
        addPage(this.btPage = new BuildTypeWizardPage(this.description, this.selection, this.validOperatingSystems));

    }

    protected void initializeDefaultPageImageDescriptor() {
        // Leave the image descriptors blank
        //
    }

    protected void selectAndReveal(DataParent dataParent) {
        selectAndReveal(dataParent, getWorkbench().getActiveWorkbenchWindow());
    }

    /**
     * Gathers the views and editors that are already instantiated, and posts a selectReveal of the
     * element to each one that is an ISetSelectionTarget or adapts to one. A null window or
     * element, or no active page, ends the call early.
     */
    public static void selectAndReveal(final DataParent dataParent, IWorkbenchWindow window) {

        // validate the input

        if (window == null || dataParent == null) {
            return;
        }

        // get all the view and editor parts

        IWorkbenchPage page = window.getActivePage();

        if (page == null) {
            return;
        }

        List parts = new ArrayList();

        IViewReference[] viewReferences = page.getViewReferences();

        for (int i = 0; i < viewReferences.length; i++) {
            // getPart(false) skips parts that were never created, so revealing the element does
            // not open views that are closed.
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

        ISelection selection = new StructuredSelection(dataParent);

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

                // The reveal runs later on the display thread, once the current event has been
                // handled.
                window.getShell().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        finalTarget.selectReveal(selection);

                    }
                });

            }
        }
    }

    public boolean doFinish() {
        try {
            String btName = this.btPage.getBuildTypeName();

            if (btName == null) {
                return false;
            }

            BuildTypeWrapper btw = null;

            MeisterDataParent mdp = null;
            BuildType bt = new BuildType();
            String os = null;

            // The first selected element decides the parent node of the new Build Service, in one
            // of three cases below.
            Object sel = getSelection().getFirstElement();

            if (sel == null) {

                // nothing selected: use the OS chosen on the page
                os = this.btPage.getOS();
                // With nothing selected, the OS chosen on the page names the child of the
                // build-type root that becomes the parent.
                mdp = (MeisterDataParent) MeisterDataManager.getInstance().getBuildTypeRoot(false).getChildNamed(os);

            } else if (sel instanceof BuildTypeWrapper) {
                // an existing build service is selected

                btw = (BuildTypeWrapper) sel;

                if (btw.getBuildType() != null) {
                    os = btw.getBuildType().getOperatingSystem();
                }

                // With an existing Build Service selected, the new one becomes its sibling under
                // the same parent.
                mdp = (MeisterDataParent) btw.getParent();

            } else {
                // Any other selection is cast as the OS node itself.
                mdp = (MeisterDataParent) sel;

                os = mdp.getName();

            }

            bt.setName(btName);

            // The operating system stored in the new BuildType is the parent node's name,
            // whichever branch found that parent.
            bt.setOperatingSystem(mdp.getName());

            btw = MeisterDataManager.getInstance().wrapBuildType(mdp, bt);

            btw.setNewObject(true);

            try {
                // If opening the editor fails, an error is shown but true is still returned, so
                // the wizard closes.
                IEditorPart editor = getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(btw,
                        "com.elvilix.meister.ui.BuildTypeEditor");

                if (editor instanceof OMFormEditor) {
                    ((OMFormEditor) editor).forceSaveNeeded();
                }
            } catch (Exception e) {
                MessageDialog.openError(getShell(), "Error", "Error creating new Build Service from wizard:"
                        + e.getMessage());
            }

            return true;
        } catch (DataException e) {
            MessageDialog.openError(getShell(), "Error", "Error creating new Build Service from wizard:"
                    + e.getMessage());
        }
        return false;
    }

    public IWizardPage getNextPage(IWizardPage page) {

        // Only btPage leads to another page, the dependencyDirectoryPage field; every other page
        // returns null, so it has no next page.
        if (page == this.btPage) {

            return this.dependencyDirectoryPage;
        }

        return null;
    }

}
