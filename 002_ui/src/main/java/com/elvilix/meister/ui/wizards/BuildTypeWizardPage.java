package com.elvilix.meister.ui.wizards;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.core.ui.controls.OMCombo;
import com.elvilix.core.ui.controls.OMLabel;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;

import org.eclipse.jface.viewers.IStructuredSelection;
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
 * Wizard page that collects an operating system and a build service name. Both must pass the edit
 * checks before the page completes.
 */
public class BuildTypeWizardPage extends WizardPage {

    // widgets
    private Text nameTxt;
    private OMCombo osCB;
    private IStructuredSelection selection;
    private String[] validOperatingSystems;

    /**
     * Constructor for BuildTypeWizardPage
     */
    public BuildTypeWizardPage(String pageName, IStructuredSelection selection, String[] vbos) {

        super(pageName);

        setTitle("Build Service");
        // The page name is also used as the description.
        setDescription(pageName);
        this.selection = selection;
        validOperatingSystems = vbos;

    }

    /**
     * Create the controls needed for the wizard
     */
    @Override
    public void createControl(Composite parent) {

        initializeDialogUnits(parent);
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

        OMLabel osLBL = new OMLabel(topLevel, SWT.NONE, false);
        osLBL.setText("Operating System:");

        osCB = new OMCombo(topLevel, true, false, SWT.NONE);

        // instantiate controls
        OMLabel label = new OMLabel(topLevel, SWT.NONE, false);
        label.setText("Enter Build Service Name:");

        nameTxt = new Text(topLevel, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 150;
        // The combo and the text each get a GridData of their own, of the same size.
        osCB.setLayoutData(gd);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 150;
        nameTxt.setLayoutData(gd);

        setControl(topLevel);

        // The combo is emptied before setOperatingSystem fills it from validOperatingSystems.
        osCB.removeAll();

        // listeners and set values
        initListeners();
        // Runs after the listeners are attached. Requires a non-null selection, because its first
        // element decides the preselected operating system.
        setOperatingSystem();

        // Starts incomplete, even when an operating system was preselected, until the name is
        // edited.
        setPageComplete(false);

    }

    /**
     * Initialize the listeners on controls
     */
    protected void initListeners() {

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
     * Return the BuildTypeName
     *
     * @return the trimmed name
     */
    protected String getBuildTypeName() {

        return nameTxt.getText().trim();

    }

    /**
     * Return the os
     *
     * @return the trimmed selected os
     */
    protected String getOS() {

        // The selected operating system is returned trimmed, while validation checks it untrimmed.
        return osCB.getSelectionString().trim();

    }

    /**
     * Handle an event from the controls on the page.
     *
     */
    public void handleEvent(Event event) {

        setPageComplete(validatePage());

    }

    /**
     * Set the operating system according to the selection, if necesary
     */
    private void setOperatingSystem() {

        Object sel = selection.getFirstElement();

        osCB.setItems(validOperatingSystems);

        // For a BuildTypeWrapper the parent's name is preselected; for a MeisterDataParent its own
        // name is. In both cases focus moves to the name field.
        if (sel instanceof BuildTypeWrapper) {

            osCB.select(osCB.indexOf(((MeisterDataParent)((BuildTypeWrapper)sel).getParent()).getName()));
            nameTxt.forceFocus();

        } else if (sel instanceof MeisterDataParent) {

            osCB.select(osCB.indexOf(((MeisterDataParent)sel).getName()));
            nameTxt.forceFocus();

        }

    }

    /**
     * Validate the user's entries on the page
     * @return true if page entries are valid. False otherwise
     */
    protected boolean validatePage() {

        try {

            // The operating system is checked first, so its message wins over any message about
            // the name.
            EditCheckUtils.isNullOrEmpty(this, "Operating System", osCB.getSelectionString());
            EditCheckUtils.isNullOrEmpty(this, "Build Service Name", nameTxt.getText());
            EditCheckUtils.containsInvalidChars(this, "Build Service Name", nameTxt.getText());
            EditCheckUtils.containsDoubleQuoteChars(this, "Build Service Name", nameTxt.getText());

        } catch (EditCheckException ece) {

            setErrorMessage(ece.getMessage());
            setMessage(null);

            return false;

        }

        // got this far, everything must be OK, clear error message
        setErrorMessage(null);

        return true;

    }

}
