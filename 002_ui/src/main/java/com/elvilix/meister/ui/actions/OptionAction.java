package com.elvilix.meister.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Menu action for editing options.
 */
public class OptionAction extends Action implements ISelectionListener, ActionFactory.IWorkbenchAction {

    /** Global static id to use for referencing this action with the command
     * service. */
    public static final String ID = "com.elvilix.meister.ui.actions.OptionAction";

    /** Stores the workbench window for this menu action. */
    private final IWorkbenchWindow window;

    /** Stores a selection object used to track the current object state.*/
    private IStructuredSelection selection;

    /**
     * Creates a new instance of the action and initializes it.
     *
     * @param window the workbench window this action operates on
     */
    public OptionAction(final IWorkbenchWindow window) {
        // The constructor registers this action as a selection listener. dispose must run to
        // remove it, or the selection service keeps referring to this action.
        this.window = window;
        setId(OptionAction.ID);
        // Using ID as the action definition id ties the action to the command of the same id,
        // which is how key bindings reach it.
        setActionDefinitionId(OptionAction.ID);
        // The ampersand makes E the menu mnemonic.
        setText("&Edit Option");
        setToolTipText("Edit Option");
        window.getSelectionService().addSelectionListener(this);
    }


    /**
     * The action has been activated. The argument of the method represents
     * the 'real' action sitting in the workbench UI.
     *
     */
    public void run() {
        MessageDialog.openInformation(window.getShell(),
                "Edit Env Var Dialog",
                "This would be a dialog where the user works with Env Var "+
                "objects...");
    }

    /**
     * Disposes the action and removes the listeners it had set up.
     */
    public void dispose() {
        // Undoes the registration made in the constructor.
        window.getSelectionService().removeSelectionListener(this);
    }

    /**
     * Notifies this listener that the selection has changed.
     *
     * @param part the part this event originated from
     * @param incoming the selection as an object
     */
    public void selectionChanged(IWorkbenchPart part, ISelection incoming) {
    }



}
