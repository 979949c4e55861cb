/*
 * Form part that edits a build method's name and moves its script text to and from local files.
 * fillBody creates the name entry and the Export and Import buttons; registerControls,
 * unregisterControls and initListeners dereference those controls, so fillBody must run first.
 * Name edits are pushed to the wrapper immediately and again on commit, and edit-check failures
 * are shown on the entry. update loads the script from the data manager when the wrapper's text is
 * empty.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.IApplicationConstants;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.controls.FormEntry;
import com.elvilix.core.ui.controls.FormEntryAdapter;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMFormEditor;
import com.elvilix.core.ui.editors.OMFormPart;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildMethodWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class BuildMethodPart extends OMFormPart implements IApplicationConstants {
	/**
	 * Build method being edited, assigned by castEditorInput and read by the listeners, update and
	 * commit.
	 */
	BuildMethodWrapper input;
	FormEntry MethodNameFE;
	Composite body = null;	
	BuildMethodPart thisBuildMethodPart = this;
	
	private Button ImportBT;
	private Button ExportBT;

	FormEditor editor;	
	
	public BuildMethodPart(FormEditor editor, IEditorSite site, IEditorInput input) {
		super(input, 1);
		numColumns = 2;
		this.editor = editor;
	}
	
	@Override
	protected void castEditorInput(IEditorInput input) {
		Assert.isTrue(input instanceof BuildMethodWrapper, "Error"); //$NON-NLS-1$
		this.input = (BuildMethodWrapper) input;
	}
	
	@Override
	protected void setPageTitle(ScrolledForm form) {
	}

	@Override
	protected void fillBody(IManagedForm managedForm, OMFormToolkit toolkit,
			Composite body) {
		this.body = body;

		// name entry first, then a row with the export and import buttons
		Composite right =  FormUtils.createComposite(body, toolkit, 2, 2, false);
		MethodNameFE = FormUtils.createFormEntry(right, toolkit, "Build Method Name:", false); //$NON-NLS-1$
		
		Composite comp = FormUtils.createComposite(body, toolkit, 2, 2, true);
		ExportBT = FormUtils.createButton(toolkit, comp, "Export Method", SWT.PUSH, 1); //$NON-NLS-1$
		ImportBT = FormUtils.createButton(toolkit, comp, "Import Method", SWT.PUSH, 1); //$NON-NLS-1$
	}
	
	@Override
	protected void registerControls() {
		registerControl(ImportBT);
		registerControl(ExportBT);
		registerControl(MethodNameFE.getText());
	}

	@Override
	protected void unregisterControls() {
		unregisterControl(ImportBT);
		unregisterControl(ExportBT);
		unregisterControl(MethodNameFE.getText());
	}
	
	@Override
	protected void initListeners() {
		MethodNameFE.setFormEntryListener(new FormEntryAdapter(this) {
			public void textValueChanged(FormEntry entry) {
				//if the name is not set yet
				if(input.getName() == null || "".equals(input.getName())) //$NON-NLS-1$
					input.setSaveType(0);
				else
					input.setSaveType(1);
				commitName();
			}
		});
		
		ImportBT.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				showImportDialog();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});	
		
		ExportBT.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				showExportDialog();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});	
	}
	
	/**
	 * Reads the whole chosen file line by line and rejoins the lines with \n, so CRLF endings
	 * become LF and a trailing newline is always present: lines "a" and "b" become "a\nb\n". The
	 * text replaces the wrapper's text, and the editor is marked as needing a save so the import
	 * can be uploaded.
	 */
	private void showImportDialog(){
			
		//Import calls a file dialog that locates the file to read
		
			FileDialog fd = new FileDialog(UIUtils.getActiveWorkbenchWindow().getShell(), SWT.OPEN);
		    fd.setText("Import"); //$NON-NLS-1$
		    String[] filterExt = { "*.sc","*.pl", "*.*"}; //$NON-NLS-1$ //$NON-NLS-2$
		    fd.setFilterExtensions(filterExt);
		    String selected = fd.open();
		    
		    // SWT returns null when the file dialog is cancelled, so nothing is read.
		    if(selected != null){
		    try {
				BufferedReader br = new BufferedReader(new FileReader(selected));
			    try {
			        StringBuilder sb = new StringBuilder();
			        String line = br.readLine();
	
			        while (line != null) {
			            sb.append(line);
			            sb.append("\n"); //$NON-NLS-1$
			            line = br.readLine();
			        }
			        input.setText(sb.toString());
			        if(editor instanceof OMFormEditor)
			        	((OMFormEditor)editor).forceSaveNeeded();
			        
					MessageBox messageBox = new MessageBox(
							PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getShell(),
							SWT.OK | SWT.ICON_INFORMATION);
					messageBox.setMessage("Your Build Method has been imported sucessfully.\nPlease save the Build Method to upload to the KB Server."); //$NON-NLS-1$
					messageBox.open();
					
			    } finally {
			        // Closing in finally releases the file even when setText or the message box
			        // throws.
			        br.close();
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
		    }    
		
	}

	private void showExportDialog(){
		//Export calls a save as file dialog that locates where the user wants to save the file locally
		
		FileDialog fd = new FileDialog(UIUtils.getActiveWorkbenchWindow().getShell(), SWT.SAVE);
	    fd.setText("Export"); //$NON-NLS-1$
	    String[] filterExt = { "*.sc", "*.pl", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
	    // The next lines of code will load the Build Method name
	    // by default instead of whatever the first filter
	    // extension is above
	    fd.setFileName(input.getName() + ".sc"); //$NON-NLS-1$
	    fd.setFilterExtensions(filterExt);
	    String selected = fd.open();
	    if( selected != null){
	    	BufferedWriter writer = null;
	    	File exp = new File(selected);
	    	// An existing file is replaced only after the user answers OK; Cancel or closing the
	    	// box returns without writing.
	    	if(exp.exists()){
				MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
				messageBox.setMessage("Replace the existing file " + selected); //$NON-NLS-1$
				int ret = messageBox.open();
				if(ret != SWT.OK)
					return;
			}
		    try {
				// FileWriter truncates the file and writes with the platform default encoding.
				writer = new BufferedWriter(new FileWriter(new File(selected)));
				try {
					writer.write(input.getText());
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						SWT.OK | SWT.ICON_ERROR);
				messageBox.setMessage("Your Build Method could not be exported to " + selected + "\n" + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				messageBox.open();
			} 
	    }
			

	}
	
	@Override
	protected void update() {
		String text = ""; //$NON-NLS-1$
		if (input != null) {
			
			if("".equals(input.getText())) //$NON-NLS-1$
			{
				text = MeisterDataManager.getInstance().getScript(input.getName()+".sc"); //$NON-NLS-1$
				input.setText(text);
			}
			
			MethodNameFE.setValue(input.getName());
		}
	}

	@Override
	public void commit(boolean onSave) {
		// The entry's value is committed before commitName reads it, and the base commit runs
		// last.
		MethodNameFE.commit();
		commitName();
		super.commit(onSave);
	}
	
	/**
	 * Save type 0 is set only when the wrapper had no name before this call; unlike the text
	 * listener, this method never sets 1. If setName rejects the value with an EditCheckException,
	 * its message marks the entry invalid and is registered as a form error; a successful set
	 * clears both.
	 */
	private void commitName() {
		try {
			if(input.getName() == null || "".equals(input.getName())){ //$NON-NLS-1$
				input.setSaveType(0);
			}
			input.setName(MethodNameFE.getValue());
			MethodNameFE.setValid();
			removeError(MethodNameFE);	
		} catch (EditCheckException ece) {
			MethodNameFE.setInvalid(ece.getMessage());
			addError(MethodNameFE, ece.getMessage());
		}		
	}

	@Override
	public void modelChanged(IModelChangedEvent event) {
		if (isDisposed())
			return;

	}
}
