/*
 * Builds a one-field wizard page where the user types a build method name, and keeps the page's
 * complete flag in step with that field. createControl lays out a label and a single-line text
 * box, then attaches listeners. Each listener calls handleEvent, which runs validatePage and
 * passes its result to setPageComplete. validatePage shows the message of the first failing check
 * as the page error, or clears the error when every check passes. The owning wizard reads the
 * entered value through getBuildMethodName.
 */
package com.elvilix.meister.ui.wizards;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.core.ui.controls.OMLabel;

import org.eclipse.jface.resource.ImageDescriptor;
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

public class BuildMethodWizardPage extends WizardPage {

    /**
     * Shared by every instance; only the one-argument constructor uses it as the description.
     */
    private static String DESC = "Create a new Build Method.";

    // widgets
    private Text nameTxt;

    /**
     * Constructor for BuildMethodWizardPage
     */
    public BuildMethodWizardPage(String pageName) {

        super(pageName);

        setTitle("Build Method");
        setDescription(DESC);

    }

    /**
     * Constructor for BuildMethodWizardPage with image descriptor
     */
    public BuildMethodWizardPage(String pageName, String title, ImageDescriptor titleImage) {

        // Title and image come from the caller; this path sets no description.
        super(pageName, title, titleImage);

    }

    /**
     * Create the controls needed for the wizard
     */
    @Override
    public void createControl(Composite parent) {

        initializeDialogUnits(parent);
        // Only a parent that already carries GridData gets the height hint of 60; other layout
        // data is left alone.
        if (parent.getLayoutData() instanceof GridData) {
            GridData gd = (GridData)parent.getLayoutData();
            gd.heightHint = 60;
            parent.setLayoutData(gd);
        }

        // this is the topLevel Composite
        Composite topLevel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        topLevel.setLayout(layout);

        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        topLevel.setLayoutData(gd);
        topLevel.setFont(parent.getFont());

        // instantiate controls
        OMLabel label = new OMLabel(topLevel, SWT.NONE, false);
        label.setText("Enter Build Method Name:");

        nameTxt = new Text(topLevel, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        // Preferred width of 150 pixels; FILL_HORIZONTAL still lets the field grow with the page.
        gd.widthHint = 150;
        nameTxt.setLayoutData(gd);

        setControl(topLevel);

        // Must run after nameTxt is created, since every listener is attached to it.
        initListeners();

        // Starts incomplete, so the wizard cannot finish until a name passes validatePage.
        setPageComplete(false);

    }

    /**
     * Initialize the listeners on controls
     */
    protected void initListeners() {

        // Key release, text change and focus loss all revalidate, so the page state follows every
        // edit of the name.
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
     * Return the BuildMethodName
     *
     * @return the trimmed name
     */
    protected String getBuildMethodName() {

        // Trims surrounding spaces here, while validatePage checks the untrimmed text.
        return nameTxt.getText().trim();

    }

    /**
     * Handle an event from the controls on the page.
     *
     */
    public void handleEvent(Event event) {

        // The event argument is ignored; every listener passes null.
        setPageComplete(validatePage());

    }

    /**
     * Validate the user's entries on the page
     * @return true if page entries are valid. False otherwise
     */
    protected boolean validatePage() {

        // Checks run in order and the first EditCheckException skips the rest, so an empty name
        // reports emptiness rather than bad characters.
        try {

            EditCheckUtils.isNullOrEmpty(this, "Build Method Name", nameTxt.getText());
            EditCheckUtils.containsInvalidChars(this, "Build Method Name", nameTxt.getText());
            EditCheckUtils.containsDoubleQuoteChars(this, "Build Method Name", nameTxt.getText());

        } catch (EditCheckException ece) {

            setErrorMessage(ece.getMessage());
            // Clears any plain message so only the error text is shown.
            setMessage(null);

            return false;

        }

        // got this far, everything must be OK, clear error message
        setErrorMessage(null);

        return true;

    }

}
