package com.elvilix.meister.ui.wizards;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.OMContentProvider;
import com.elvilix.core.ui.OMLabelProvider;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.ui.dialogs.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
public class SelectBuildServicePage extends WizardPage
{
    // Instance Variables
    private static String             DESC = "Select a Build Service to use for the new Target.";
    private Text                      dataParentDescriptionText;
    private final static int          dataParentDescriptionHeight = 75;
    private List                      leftList;
    private ListViewer                leftListViewer;
    private List                      rightList;
    private ListViewer                rightListViewer;
    private BuildTypeWrapper          btWrapper;

    /**
     * Constructor
     * 
     * @param pageName
     */
    public SelectBuildServicePage(String pageName)
    {
        super(pageName);
        setTitle("Select Build Service");
        setDescription(DESC);
    }

    /**
     * @param pageName
     * @param title
     * @param titleImage
     */
    public SelectBuildServicePage(String pageName, String title,
            ImageDescriptor titleImage)
    {
        // This constructor sets no description, unlike the single-argument one.
        super(pageName, title, titleImage);
    }

    /*
     * (non Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent)
    {
        // create the composite to hold the widgets
        initializeDialogUnits(parent);
        Composite topLevel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Two columns give one label-and-list pair per side; the description rows below span both.
        layout.numColumns = 2;
        topLevel.setLayout(layout);

        // create side by side list containers
        createSideBySideLists(topLevel);

        // create the optional description text area for the DataParent objects
        createDataParentDescriptionArea(topLevel);

        // Create the final page composite
        setControl(topLevel);
        // add the listeners for the widgets
        initListeners();
        // setup initial completion status
        setPageComplete(false);
        // Forces the parent to re-lay out now that the page composite has been added.
        parent.layout(true);
    }


    /**
     * This will create label and list widgets for both the left and right hand sides.
     * 
     * @param comp
     * @param labelTextLeft
     * @param labelTextRight
     * @param widthHint
     * @param heightHint
     */
    private void createSideBySideListWidgets(Composite comp, String labelTextLeft, String labelTextRight, int widthHint, int heightHint)
    {
        Label leftLabel = new Label(comp, SWT.NONE);
        leftLabel.setText(labelTextLeft);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.horizontalSpan = 1;
        leftLabel.setLayoutData(gd);

        Label rightLabel = new Label(comp, SWT.NONE);
        rightLabel.setText(labelTextRight);
        gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.horizontalSpan = 1;
        rightLabel.setLayoutData(gd);

        // Without SWT.MULTI, each list allows at most one selected item.
        leftList = new List(comp, SWT.V_SCROLL | SWT.BORDER);
        GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_BEGINNING);
        data.horizontalSpan = 1;
        data.widthHint = widthHint;
        data.heightHint = heightHint;
        leftList.setLayoutData(data);

        rightList = new List(comp, SWT.V_SCROLL | SWT.BORDER);
        data = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_BEGINNING);
        data.horizontalSpan = 1;
        data.widthHint = widthHint;
        data.heightHint = heightHint;
        rightList.setLayoutData(data);

    }


    /**
     * This will create list widgets and viewers.
     * 
     * @param parent
     */
    protected void createSideBySideLists(Composite parent)
    {
        // create label and list widgets for both sides
        createSideBySideListWidgets(parent, Messages.SelectBuildMethodDialog_os_lbl, Messages.SelectBuildMethodDialog_build_service_lbl, 150, 200);

        // The viewers wrap the List widgets, so createSideBySideListWidgets must run before this
        // point.
        leftListViewer = new ListViewer(leftList);
        leftListViewer.setContentProvider(new OMContentProvider());
        leftListViewer.setLabelProvider(new OMLabelProvider());

        rightListViewer = new ListViewer(rightList);
        rightListViewer.setContentProvider(new OMContentProvider());
        rightListViewer.setLabelProvider(new OMLabelProvider());

        try
        {
            leftListViewer.setInput(MeisterDataManager.getInstance().getBuildTypeRoot(false));
        }
        catch (DataException e)
        {
            MessageDialog.openError(parent.getShell(), "Error", "Error loading the Build Services:" + e.getMessage());
        }
    }

    protected void createDataParentDescriptionArea(Composite panel)
    {
        // create data parent description label
        Label dpDescLbl = new Label(panel, SWT.NONE);
        dpDescLbl.setText("Description:");
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Spanning every column puts the label on its own full row beneath the two lists.
        gd.horizontalSpan = ((GridLayout) panel.getLayout()).numColumns;
        dpDescLbl.setLayoutData(gd);

        // create the data parent description text widget
        dataParentDescriptionText = new Text(panel, SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.WRAP);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // The text box is the fixed 75 pixels less one text line, e.g. 75 - 15 = 60 pixels when a
        // line is 15 pixels high. It needs the dialog units set up at the start of createControl.
        data.heightHint = dataParentDescriptionHeight - convertHeightInCharsToPixels(1);
        data.horizontalSpan = ((GridLayout) panel.getLayout()).numColumns;
        dataParentDescriptionText.setLayoutData(data);
        dataParentDescriptionText.setEditable(false);
    }

    /**
     * Initialize the listeners for the left and right hand side lists.
     */
    private void initListeners()
    {
        // add listeners to the lists
        leftList.addSelectionListener(new SelectionListener()
        {

            public void widgetDefaultSelected(SelectionEvent e)
            {

            }

            public void widgetSelected(SelectionEvent e)
            {
                IStructuredSelection sel = (IStructuredSelection) leftListViewer.getSelection();
                if (sel != null && !sel.isEmpty() && sel.getFirstElement() instanceof DataParent)
                {
                    // The chosen left entry becomes the right viewer's input, so the right list
                    // shows whatever the content provider yields for that entry.
                    rightListViewer.setInput((DataParent) sel.getFirstElement());
                    setDataParentDescription((DataParent) sel.getFirstElement());
                }
                // The new input clears the right selection, so completion follows it.
                setPageComplete(validatePage());
            }
        });

        rightList.addSelectionListener(new SelectionListener()
        {

            public void widgetDefaultSelected(SelectionEvent e)
            {

            }

            public void widgetSelected(SelectionEvent e)
            {
                IStructuredSelection sel = (IStructuredSelection) rightListViewer.getSelection();
                if (sel != null && !sel.isEmpty() && sel.getFirstElement() instanceof DataParent)
                    setDataParentDescription((DataParent) sel.getFirstElement());

                // Runs on every right-list click, even when the description was not updated, so
                // completion always follows the current pair of selections.
                setPageComplete(validatePage());
            }
        });

    }

    protected String getTargetName()
    {
        return dataParentDescriptionText.getText().trim();
    }

    /**
     * This will set the description text for a DataParent object.
     * 
     * @param input
     *            DataParent object whose description is shown
     */
    private void setDataParentDescription(DataParent input)
    {
        // Before the description area exists, the field is null and calls are ignored; a null
        // description shows as empty text.
        if (dataParentDescriptionText == null || input == null)
            return;

        if (input.getDescription() != null)
        {
            dataParentDescriptionText.setText(input.getDescription());
        }
        else
            dataParentDescriptionText.setText("");
    }

    public BuildTypeWrapper getBtWrapper()
    {
        return btWrapper;
    }

    @Override
    public void setPageComplete(boolean complete)
    {
        // Only a completing call records the right-list selection, so a later false call leaves
        // the earlier btWrapper in place; the cast requires every right-list entry to be a
        // BuildTypeWrapper.
        if (complete)
            btWrapper = (BuildTypeWrapper) UIUtils.getFirstSelectedDataParent(rightListViewer);
        super.setPageComplete(complete);
    }

    /**
     * Validate method for the page.
     * 
     * @return boolean valid page?
     */
    protected boolean validatePage()
    {
        // Both lists need a selection; a right-hand choice alone is not enough.
        if (listHasSelected(leftList) && listHasSelected(rightList))
        {
            setErrorMessage(null);
            return true;
        }
        setErrorMessage("A Build Service must be selected.");
        return false;
    }

    @Override
    public boolean canFlipToNextPage()
    {
        // Validation here also sets or clears the error message as a side effect whenever the
        // wizard asks whether Next is allowed.
        return validatePage();
    }

    /**
     * This will return true if the list has at least one selection.
     * 
     * @return boolean value for list selection
     */
    private boolean listHasSelected(List list)
    {
        if (list.getSelection() != null && list.getSelection().length > 0)
            return true;
        else
            return false;
    }

}
