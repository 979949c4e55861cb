package com.elvilix.meister.ui.actions;

import com.elvilix.core.SessionManager;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.controls.OMTreeViewer;
import com.elvilix.meister.ui.FilterProjectDialog;
import com.elvilix.meister.ui.filters.ProjectFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Toggles a filter on a tree viewer.
 */
public class FilterTreeViewerAction extends Action implements ISelectionListener, ActionFactory.IWorkbenchAction {

    /** Global static id to use for referencing this action with the command
     * service. */
    public static final String ID = "com.elvilix.workflow.ui.actions.filterAction";

    /** Stores the viewer the filter will operate on. */
    private OMTreeViewer viewer;

    /** Stores the filter to apply to the viewer. */
    private ViewerFilter filter;

    String imageKey;


    /**
     * Creates a new instance of the action.
     *
     * @param viewer the viewer the filter will show/hide elements for
     * @param filter the filter to apply
     * @param imageKey the image key to use for showing the action with a toolbar
     * @param filterType the string to use in displaying the type of filter info
     */
    public FilterTreeViewerAction(final OMTreeViewer viewer,
            final ViewerFilter filter,
            final String imageKey,
            final String filterType) {
        // The same image key supplies the normal, disabled and hover images.
        this.setToolTipText("Filter the tree based on "+filterType);
        this.setImageDescriptor(SessionManager.getImageDescriptor(imageKey));
        this.setDisabledImageDescriptor(SessionManager.getImageDescriptor(imageKey));
        this.setHoverImageDescriptor(SessionManager.getImageDescriptor(imageKey));

        this.viewer = viewer;
        this.filter = filter;
        this.imageKey = imageKey;
    }

    /**
     * Applies or removes the filter. A project filter first asks the user
     * which projects to show.
     */
    @Override
    public void run() {
        // A project filter is never toggled off here. Each run reopens the dialog and only
        // replaces the list of shown projects.
        if (filter instanceof ProjectFilter){
            FilterProjectDialog fd = new FilterProjectDialog(UIUtils.getActiveWorkbenchWindow().getShell());
            int code = fd.open();
            // Cancel leaves the filter and the viewer untouched.
            if (code == Window.OK){
                // The dialog's left list holds the projects to keep visible.
                String[] show = fd.getLeftList();
                ((ProjectFilter)filter).setShowArray(show);
                // Guards against installing the same filter twice when the user changes the
                // project list again.
                if (!viewer.containsFilter(this.filter)){
                    this.viewer.addFilter(filter);
                }
                // Needed because changing the show array of an already installed filter does not
                // by itself re-filter the viewer.
                this.viewer.refresh();
            }
        }
        else{
            // The filter is added only when it is absent and the action is unchecked. Every other
            // combination removes it and unchecks the action, so the check state follows the
            // filter.
            if(!viewer.containsFilter(filter) && !this.isChecked())
            {
                if (!viewer.containsFilter(filter) || !isChecked()){
                    viewer.addFilter(filter);
                    setChecked(true);
                }
            }
            else
            {
                viewer.removeFilter(filter);
                setChecked(false);
            }
        }
    }

    /**
     * Disposes the action.
     *
     */
    public void dispose() {

    }


    /**
     * Notifies this listener that the selection in a part's selection
     * provider has changed. The incoming selection
     * will be empty if the source part's selection provider is empty.
     * The supplied selection will never be null.
     * <p>
     * The selection argument of the method represents the current selection
     * within a part.
     * </p>
     * <p>
     * Implementing this method allows you to listen in on an ISelectionService
     * for selection changes in a particular part.
     * </p>
     *
     * @param sourcePart the part that was the source of the selection changed
     * event
     * @param incoming the new selection
     */
    public void selectionChanged(IWorkbenchPart sourcePart, ISelection incoming) {
    }
}
