/*
 * Shows a wizard page with one text field for a project name. The label wording depends on the
 * isDuplicate and isRename flags at the time createControl runs. Key release, text change and
 * focus loss all rerun validatePage, which marks the page complete only when the name passes the
 * EditCheckUtils checks. On success, validatePage also forwards the text to the linked dependency
 * directory page, if one was set.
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

public class ProjectWizardPage extends WizardPage
{
    private Text nameTxt;

    /**
     * Read only in createControl, so they must be set before the control is built; isDuplicate
     * wins if both are true.
     */
    public boolean isDuplicate = false;
    public boolean isRename = false;

    DependencyDirectoryWizardPage dependencyDirectoryPage;

    public ProjectWizardPage(String pageName)
    {
        super(pageName);
        setTitle("Project");
        setDescription(pageName);
    }

	public ProjectWizardPage(String pageName, String title,
			ImageDescriptor titleImage) {
		// Unlike the single-argument constructor, this one sets no description.
		super(pageName, title, titleImage);
	}

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        
        // The height hint is set only when the parent already uses a GridData.
        if (parent.getLayoutData() instanceof GridData) {
            GridData gd = (GridData) parent.getLayoutData();
            gd.heightHint = 60;
            parent.setLayoutData(gd);
        }

        Composite topLevel = new Composite(parent, SWT.NONE);
        topLevel.setLayout(new GridLayout());
        topLevel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
        topLevel.setFont(parent.getFont());
        
        OMLabel label = new OMLabel(topLevel, SWT.NONE, false);
        
        if (isDuplicate) {
        	label.setText("Enter Duplicate Project Name:");
        } else if (isRename) {
        	label.setText("Rename Project:");
        } else {
        	label.setText("Enter Project Name:");
        }
        
        nameTxt = new Text(topLevel, SWT.BORDER | SWT.SINGLE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 150;
        nameTxt.setLayoutData(gd);

        setControl(topLevel);

        initListeners();

        // The page starts incomplete, so Next and Finish stay disabled until an edit passes
        // validation.
        setPageComplete(false);
    }
    
    protected void initListeners()
    {
    	// Each listener ignores its event and reruns the whole validation.
    	nameTxt.addKeyListener(new KeyAdapter() {
			/**
			 * @see org.eclipse.swt.events.KeyAdapter#keyReleased(org.eclipse.swt.events.KeyEvent)
			 */
			@Override
			public void keyReleased(KeyEvent e) {
				handleEvent(null);
			}
    	});
    	
    	nameTxt.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleEvent(null);
			}
    	});
    	
    	nameTxt.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent e) {
    			handleEvent(null);
    		}
    	});
    }  

    protected String getProjectName() {
        // Returns trimmed text, while validatePage checks and forwards the raw text, so " A "
        // reaches the dependency page with its spaces but comes back here as "A".
        return nameTxt.getText().trim();
    }
    
    public void handleEvent(org.eclipse.swt.widgets.Event event) {
        setPageComplete(validatePage());
    }

    /**
     * Checks the entered project name and passes it on to the dependency
     * directory page; returns whether the page is complete.
     */
    protected boolean validatePage() {
        // The checks run in order and the first that throws sets the error; later checks are
        // skipped and the dependency page keeps the last name it received.
        try {
            EditCheckUtils.isNullOrEmpty(this, "Project Name", nameTxt.getText());
            EditCheckUtils.containsInvalidChars(this, "Project Name", nameTxt.getText());
            EditCheckUtils.containsDoubleQuoteChars(this, "Project Name", nameTxt.getText());
            
            if (dependencyDirectoryPage != null)
            	dependencyDirectoryPage.setProjectName(nameTxt.getText());
        } catch (EditCheckException ece) {
            setErrorMessage(ece.getMessage());
            // Clears any informational message so only the error is shown.
            setMessage(null);
            return false;
        }

        setErrorMessage(null);
        return true;
    }
    
    public void setDependencyPage(DependencyDirectoryWizardPage dependencyDirectoryPage)
    {
    	this.dependencyDirectoryPage = dependencyDirectoryPage;
    }
}
