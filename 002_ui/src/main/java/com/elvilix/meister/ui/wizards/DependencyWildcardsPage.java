/*
 * Builds a wizard page that stacks a raw file list, the wildcard mode controls and a formatted
 * dependency list in one column. The caller pushes an ImportDependencyParent in through update,
 * and it becomes the raw viewer's input. The Expand Wildcards button runs expandWildcards, which
 * asks that parent to expand its wildcards only when "Wildcard by extension" is chosen, then
 * refreshes the raw viewer. The page starts incomplete, and validatePage passes only when both
 * lists have a selection. update relies on the viewers that createControl makes, so createControl
 * must run first.
 */
package com.elvilix.meister.ui.wizards;

import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.OMContentProvider;
import com.elvilix.core.ui.OMLabelProvider;
import com.elvilix.meister.core.models.ImportDependencyParent;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard page to select dependencies (including wildcarding) and produce a list of path and file names to be used.
 * 
 */
public class DependencyWildcardsPage extends WizardPage {

    /**
     * Used as the page description only by the constructor that takes the import page; the
     * three-argument constructor leaves the description unset.
     */
    private static String	      DESC	         = "The files listed on this panel are the results of the settings on the previous panel. You can configure the dependency wildcard settings or go BACK to find new files.";

    /**
     * Set only by update with a non-null input; expandWildcards returns early while this is still
     * null.
     */
    private ImportDependencyParent rawDepsParent;

    private DataParent            formattedDepsParent;

    private List	      rawList;

    private List	      formattedList;

    private ListViewer rawListViewer;

    private ListViewer formattedListViewer;

    protected Button	       expandWildcardsBT;

    protected Button	       wildcardByExtensionBT;

    protected Button	       explicitDepsBT;

    protected Button	       selectAllBT;

    protected Button	       deselectAllBT;

    private ImportDependenciesPage importDeps;

    /**
     * Keeps the import page that created this one and sets the fixed title and description; the
     * other constructor leaves importDeps null and sets neither.
     */
    public DependencyWildcardsPage(ImportDependenciesPage importDeps, String pageName) {
        super(pageName);
        this.importDeps = importDeps;
        setTitle("Configure Dependencies");
        setDescription(DESC);
    }

    public DependencyWildcardsPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        // Applies the 200-pixel height hint only when the parent already uses GridData; a parent
        // with any other layout data keeps it unchanged.
        if (parent.getLayoutData() instanceof GridData) {
            GridData gd = (GridData) parent.getLayoutData();
            gd.heightHint = 200;
            parent.setLayoutData(gd);
        }

        final Composite topLevel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        topLevel.setLayout(layout);
        topLevel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));

        // The single-column grid places children in the order they are created, so this order
        // gives the raw list on top, the controls next and the formatted list at the bottom.
        createRawDepList(topLevel);

        createButtonsArea(topLevel);

        createFormattedDepList(topLevel);

        // finish construction of dialog...
        setControl(topLevel);
        initListeners();
        // The page stays incomplete until handleEvent runs and validatePage passes.
        setPageComplete(false);

    }

    private void createRawDepList(Composite comp) {
        Label leftLabel = new Label(comp, SWT.NONE);
        leftLabel.setText("File List");
        // grouping
        {
            GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
            gd.horizontalSpan = 1;
            leftLabel.setLayoutData(gd);
        }
        rawList = new List(comp, SWT.BORDER | SWT.V_SCROLL);
        // grouping
        {
            GridData gd = new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_BEGINNING);
            gd.horizontalSpan = 1;
            rawList.setLayoutData(gd);
        }
        // The viewer draws the list's items; the providers turn whatever input update sets into
        // elements and their text.
        this.rawListViewer = new ListViewer(rawList);
        this.rawListViewer.setContentProvider(new OMContentProvider());
        this.rawListViewer.setLabelProvider(new OMLabelProvider());
    }

    private void createFormattedDepList(Composite comp) {
        Label rightLabel = new Label(comp, SWT.NONE);
        rightLabel.setText("Formatted Dependencies");
        // grouping
        {
            GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
            gd.horizontalSpan = 1;
            rightLabel.setLayoutData(gd);
        }
        formattedList = new List(comp, SWT.BORDER | SWT.V_SCROLL);
        // grouping
        {
            GridData gd = new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_BEGINNING);
            gd.horizontalSpan = 1;
            formattedList.setLayoutData(gd);
        }
        this.formattedListViewer = new ListViewer(formattedList);
        this.formattedListViewer.setContentProvider(new OMContentProvider());
        this.formattedListViewer.setLabelProvider(new OMLabelProvider());
    }

    /**
     * The two radio buttons form the wildcard mode read by expandWildcards; "No wildcards" starts
     * selected, so the button only refreshes the list until the other mode is chosen.
     */
    protected final void createButtonsArea(Composite parent) {
        Composite buttonComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = true;

        buttonComposite.setLayout(layout);
        buttonComposite.setFont(parent.getFont());

        GridData buttonData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        buttonData.horizontalSpan = 2;
        buttonComposite.setLayoutData(buttonData);

        this.explicitDepsBT = new Button(parent, SWT.RADIO);
        this.explicitDepsBT.setFont(parent.getFont());
        this.explicitDepsBT.setText("No wildcards");
        this.explicitDepsBT.setSelection(true);

        this.wildcardByExtensionBT = new Button(parent, SWT.RADIO);
        this.wildcardByExtensionBT.setFont(parent.getFont());
        this.wildcardByExtensionBT.setText("Wildcard by extension");
        this.wildcardByExtensionBT.setSelection(false);

        // createButton adds a column first, so this composite goes from 3 to 4 columns; the id 20
        // is stored as the button's data.
        this.expandWildcardsBT = createButton(buttonComposite, 20, "Expand Wildcards", false);
        SelectionListener listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                expandWildcards();
            }
        };
        this.expandWildcardsBT.addSelectionListener(listener);
        setButtonLayoutData(this.expandWildcardsBT);

    }

    /**
     * Create a button for the button area.
     */
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        // increment the number of columns in the button bar
        ((GridLayout) parent.getLayout()).numColumns++;
        // Because the column count was raised just before, each pushed button gets a column of its
        // own instead of wrapping to a new row.
        Button button = new Button(parent, SWT.PUSH);
        button.setFont(parent.getFont());
        GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
        button.setLayoutData(buttonData);
        button.setData(new Integer(id));
        button.setText(label);
        // A default button is registered with the shell so that Enter activates it, and it takes
        // focus; the shell step is skipped when there is none. This page passes false.
        if (defaultButton) {
            Shell shell = parent.getShell();
            if (shell != null) {
                shell.setDefaultButton(button);
            }
            button.setFocus();
        }
        return button;
    }

    private void initListeners() {
    }

    /**
     * A null input is ignored, so the previous input and list contents stay as they were.
     */
    public void update(ImportDependencyParent input) {
        if (input != null) {
            rawDepsParent = input;
        } else {
            // ignore
            return;
        }

        this.rawListViewer.setInput(input);
    }

    /**
     * Recomputes completeness so the wizard's Next and Finish buttons follow the current
     * selections.
     */
    public void handleEvent(Event event) {
        setPageComplete(validatePage());
    }

    protected boolean validatePage() {
        // Both lists need at least one selected item; if either selection is empty, an error
        // message is set and the page is not complete.
        if (rawList.getSelection().length == 0 || formattedList.getSelection().length == 0) {
            setErrorMessage("A Build Service must be selected.");
            return false;
        } else {

            setErrorMessage(null);
            return true;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
     */
    @Override
    public boolean isPageComplete() {

        return super.isPageComplete();
    }

    private void expandWildcards() {
        // Does nothing until update has supplied a parent, or when the parent reports a child
        // count of -1.
        if (rawDepsParent == null || rawDepsParent.childCount() == -1) {
            return;
        }
        boolean wcByExt = this.wildcardByExtensionBT.getSelection();
        // Only the "Wildcard by extension" mode changes the data; in "No wildcards" mode only the
        // refresh below runs.
        if (wcByExt) {
            rawDepsParent.expandWildcards();
        }

        // Re-reads the children from the content provider so that the expanded entries appear in
        // the raw list.
        this.rawListViewer.refresh();
    }

}
