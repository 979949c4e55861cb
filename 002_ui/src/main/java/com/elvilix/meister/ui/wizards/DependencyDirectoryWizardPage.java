/*
 * Builds the single page of the dependency directory wizard: a combo of project names and a text
 * field for the directory name. createControl loads the project root from MeisterDataManager,
 * fills the combo from the validProjects labels it was given, and preselects the project that the
 * input object is or belongs to. Every edit of the name field runs validatePage through
 * handleEvent, which needs both a project and a valid name before the page counts as complete. The
 * wizard then reads the trimmed name and, through getProjectWrapper, the project whose name
 * matches the combo's selection.
 */
package com.elvilix.meister.ui.wizards;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.core.ui.controls.OMCombo;
import com.elvilix.core.ui.controls.OMLabel;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;

import java.util.Vector;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for adding a new Dependency Directory
 */
public class DependencyDirectoryWizardPage extends WizardPage {

    private static String DESC = "Create a new Dependency Directory.";

    // widgets
    private Text nameTxt;
    /**
     * Backing list for the combo's items in display order; setProjects and setProjectName both
     * change it.
     */
    private Vector prjNames = new Vector();
    /**
     * The name setProjectName last put at index 0; empty until that method first runs.
     */
    private String OldName = "";
    private OMCombo projCB = null;

    /**
     * Root whose children are looked up by name in getProjectWrapper.
     */
    private DataParent projRoot;
    private DataParent input = null;

    String[] validProjects;

    /**
     * Constructor for DependencyDirectoryWizardPage
     */
    public DependencyDirectoryWizardPage(String pageName, String[] validProjects) {

        super(pageName);

        this.validProjects = validProjects;

        setTitle("Dependency Directory");
        setDescription(DESC);
    }

    /**
     * Constructor for DependencyDirectoryWizardPage
     */
    public DependencyDirectoryWizardPage(String pageName, DataParent input, String[] validProjects) {

        super(pageName);
        this.input = input;

        this.validProjects = validProjects;

        setTitle("Dependency Directory");
        setDescription(DESC);
    }

    /**
     * Create the controls needed for the wizard
     */
    @Override
    public void createControl(Composite parent) {

        initializeDialogUnits(parent);
        // Only a parent with GridData gets the 120 pixel height hint.
        if (parent.getLayoutData() instanceof GridData) {
            GridData gd = (GridData)parent.getLayoutData();
            gd.heightHint = 120;
            parent.setLayoutData(gd);
        }

        // this is the topLevel Composite
        Composite topLevel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        topLevel.setLayout(layout);

        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        topLevel.setLayoutData(gd);
        topLevel.setFont(parent.getFont());

        // This one GridData, 150 pixels wide and filling horizontally, is set on both the project
        // combo and the name field.
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 150;

        OMLabel projLBL = new OMLabel(topLevel, SWT.NONE, false);
        projLBL.setText("Project:");

        projCB = new OMCombo(topLevel, true, false, SWT.NONE);
        projCB.setLayoutData(gd);

        try {
            // Any failure while loading the root leaves projRoot null instead of stopping the page
            // from being built.
            projRoot = MeisterDataManager.getInstance().getProjectRoot(false);
        } catch (Exception e) {
            projRoot = null;
        }

        // The combo must hold the project names before the preselection below can look up an
        // index.
        setProjects();

        // A project input selects its own name; a dependency directory input selects its parent
        // project's name.
        if (input != null) {
            if (input instanceof ProjectWrapper) {
                projCB.select(projCB.indexOf(input.getName()));
            } else if (input instanceof SearchPathWrapper) {
                projCB.select(projCB.indexOf(((ProjectWrapper)input.getParent()).getName()));
            }
        }

        // instantiate controls
        OMLabel label = new OMLabel(topLevel, SWT.NONE, false);
        label.setText("Dependency Directory Name:");

        nameTxt = new Text(topLevel, SWT.BORDER | SWT.SINGLE);
        nameTxt.setLayoutData(gd);

        setControl(topLevel);

        // listeners
        initListeners();

        // Finish stays disabled until a name is entered and passes validation.
        setPageComplete(false);

    }

    /**
     * Initialize the listeners on controls
     */
    protected void initListeners() {

        // Only the name field is watched; changing the combo alone does not rerun validation.
        nameTxt.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {

                handleEvent(null);

            }

        });

        nameTxt.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                handleEvent(null);

            }

        });

        nameTxt.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {

                handleEvent(null);

            }


        });

    }

    /**
     * Return the dependency directory name
     *
     * @return the trimmed name
     */
    protected String getDependencyDirectoryName() {

        return nameTxt.getText().trim();

    }

    /**
     * Return the ProjectWrapper
     *
     * @return the wrapper of the selected project
     */
    protected ProjectWrapper getProjectWrapper() {

        // Finds the child of the project root whose name equals the combo's selected text.
        return (ProjectWrapper)projRoot.getChildNamed(projCB.getSelectionString());

    }

    /**
     * Handle an event from the controls on the page.
     *
     */
    public void handleEvent(Event event) {

        setPageComplete(validatePage());

    }

    /**
     * Validate the user's entries on the page
     * @return true if page entries are valid. False otherwise
     */
    protected boolean validatePage() {

        try {

            // The project is checked before the name, so with both empty the project error is the
            // one shown.
            EditCheckUtils.isNullOrEmpty(this, "Project", projCB.getSelectionString());
            EditCheckUtils.isNullOrEmpty(this, "Dependency Directory Name", nameTxt.getText());
            EditCheckUtils.containsInvalidChars(this, "Dependency Directory Name", nameTxt.getText());
            EditCheckUtils.containsDoubleQuoteChars(this, "Dependency Directory Name", nameTxt.getText());

        } catch (EditCheckException ece) {

            setErrorMessage(ece.getMessage());
            setMessage(null);

            return false;

        }

        // got this far, everything must be OK, clear error message
        setErrorMessage(null);

        return true;

    }

    /**
     * Copies the labels into prjNames and hands them to the combo; with none, the combo is left
     * without items.
     */
    private void setProjects() {

        if((validProjects != null) &&
                (validProjects.length > 0)){

            for(int i = 0; i < validProjects.length; i ++) {
                prjNames.add(validProjects[i]);
            }

            projCB.setItems(prjNames);
        }
        else {
            return;
        }

    }

    /**
     * Keeps at most one entered name at the head of the list: the first call inserts it, later
     * calls replace it. With [A, B], setProjectName(X) gives [X, A, B], then setProjectName(Y)
     * gives [Y, A, B]; each time the combo is rebuilt and index 0 selected.
     */
    public void setProjectName(String projName) {

        // An empty name leaves OldName empty, so the next call inserts again instead of replacing.
        if (OldName.length() == 0) {// set by what was entered
            prjNames.add(0, projName);
            OldName = projName;
        } else {
            prjNames.remove(0);
            prjNames.add(0, projName);
            OldName = projName;
        }
        projCB.removeAll();
        projCB.setItems(prjNames);
        projCB.select(0);

    }
}
