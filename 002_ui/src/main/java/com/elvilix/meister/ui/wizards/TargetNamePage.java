/*
 * Collects the name for a new Target in a wizard and keeps the page's completion flag in step with
 * validation. Edits, key releases and focus loss on the name field all call handleEvent, which
 * runs validatePage and passes the result to setPageComplete. Validation first needs a
 * BuildTypeWrapper given through setBtWrapper, then hands the name to EditCheckUtils, whose
 * exception message becomes the page error.
 */
package com.elvilix.meister.ui.wizards;

import com.elvilix.core.SessionManager;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.ui.controls.OMLabel;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.EditCheckUtils;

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

public class TargetNamePage extends WizardPage
{
    // Instance Variables
    private static String     DESC = "Enter the name for the new Target.";
    private Text              nameTxt;
    /**
     * Stays null until setBtWrapper is called, and validatePage fails while it is null.
     */
    private BuildTypeWrapper  btWrapper;

    /**
     * Constructor
     * 
     * @param pageName
     */
    public TargetNamePage(String pageName)
    {
        super(pageName);
        setTitle("Target Name");
        setDescription(DESC);
        setImageDescriptor(SessionManager.getImageDescriptor("tgt_definition.png"));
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
        topLevel.setLayout(new GridLayout());
        GridData d = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        topLevel.setLayoutData(d);
        topLevel.setFont(parent.getFont());

        OMLabel label = new OMLabel(topLevel, SWT.NONE, false);
        label.setText("Enter Target Name:");

        nameTxt = new Text(topLevel, SWT.BORDER | SWT.SINGLE);
        d = new GridData(GridData.FILL_HORIZONTAL);
        d.widthHint = 150;
        nameTxt.setLayoutData(d);
        // The control is set and the text field exists before the listeners are attached, since
        // initListeners dereferences nameTxt.
        setControl(topLevel);
        // add the listeners for the widgets
        initListeners();
        // setup initial completion status
        setPageComplete(false);

    }

    /**
     * Initialize the listeners for the name text field.
     */
    protected void initListeners()
    {
        // revalidate the page whenever the name changes
        nameTxt.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                // handleEvent ignores its argument, so each listener passes null.
                handleEvent(null);
            }
        });

        // Fires on every text change, including programmatic setText calls, so completion tracks
        // the current name.
        nameTxt.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                handleEvent(null);
            }
        });

        nameTxt.addFocusListener(new FocusAdapter()
        {
            // Revalidating on focus loss refreshes the error message when the user leaves the
            // field.
            public void focusLost(FocusEvent e)
            {
                handleEvent(null);
            }
        });
    }

    protected String getTargetName()
    {
        // Leading and trailing blanks are removed, so " app " yields "app".
        return nameTxt.getText().trim();
    }

    public void setBtWrapper(BuildTypeWrapper btWrapper)
    {
        // Only stores the wrapper; completion is not recomputed until the next name event.
        this.btWrapper = btWrapper;
    }

    public void handleEvent(Event event)
    {
        setPageComplete(validatePage());
    }

    /**
     * Validate method for the page.
     * 
     * @return boolean valid page?
     */
    protected boolean validatePage()
    {
        // Checked first, so the name check never receives a null wrapper.
        if (btWrapper == null)
        {
            setErrorMessage("A Build Service must be selected in order to create a new Target Defintion File. Please hit the BACK button and select a Build Service.");
            // Clears any info message so only the error is shown.
            setMessage(null);
            return false;
        }

        try
        {
            // The return value is ignored; only a thrown EditCheckException marks the name
            // invalid, and the untrimmed text is checked.
            EditCheckUtils.isValidTargetName(this, nameTxt.getText(), btWrapper);
        }
        catch (EditCheckException ece)
        {
            setErrorMessage(ece.getMessage());
            setMessage(null);
            return false;
        }

        // On success only the error is cleared; the info message is left as it was.
        setErrorMessage(null);
        return true;
    }
}
