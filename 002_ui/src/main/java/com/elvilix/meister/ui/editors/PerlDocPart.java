package com.elvilix.meister.ui.editors;

import com.elvilix.core.IApplicationConstants;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.ui.Activator;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.controls.OMCombo;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMFormPart;
import com.elvilix.integration.OMEnvironment;
import com.elvilix.meister.core.MeisterDataManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Form part with a module combo, a Search button and a multi-line text that shows perldoc output.
 */
public class PerlDocPart extends OMFormPart implements IApplicationConstants {

	OMCombo SearchCB;
	Text perlDocTxt;
	Button SearchButton;

	PerlDocPart thisPerlDocPart = this;

	/**
	 * Constructor
	 * @param input the editors input object
	 */

	public PerlDocPart(IEditorInput input) {
		super(input, 1);
	}

	protected void castEditorInput(IEditorInput input) {

	}

	protected void setPageTitle(ScrolledForm form) {
		
		
	}


	protected void fillBody(IManagedForm managedForm, OMFormToolkit toolkit, Composite body) {

		body.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout bodyLayout = new GridLayout();
		body.setLayout(bodyLayout);

		Composite right = FormUtils.createComposite(body, toolkit, 2, 1, false);

		SearchButton = FormUtils.createButton(toolkit, right, "Search", SWT.PUSH, 1);
		SearchCB = FormUtils.createOMCombo(right, toolkit, 1, true);

		Composite comp = FormUtils.createComposite(body, toolkit, 2, 1, false);
		comp.setLayout(new FormLayout());
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		perlDocTxt = toolkit.createText(comp, "", SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		FormData childData = new FormData();
		// The tiny size hint keeps the composite's preferred size from growing with long output.
		// The attachments then stretch the text over the whole area.
		childData.height = 5;
		childData.width = 5;
		childData.top = new FormAttachment(0,0);
		childData.right = new FormAttachment(100,0);
		childData.left = new FormAttachment(0,0);
		childData.bottom = new FormAttachment(100,0);
		perlDocTxt.setLayoutData(childData);

	}


	protected void registerControls() {

	}

	protected void unregisterControls() {

	}

	protected void initListeners() {

		SearchButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
							
				GetPerlDoc();
			}
		});

	}

	/**
	 * For windows - Invoke perldoc using 'cmd /c perldoc -T name'
	 * for unix - Invoke perldoc through a temporary 'sh' script running 'perldoc -otext -T name'
	 * If that fails, retry as a function lookup with '-f'.
	 */
	
	protected void GetPerlDoc() {
		
		int exitValue = -1;
		File tmpScriptFile = null;
		try {
			String perlLib = OMEnvironment.getExportEnvVarCommandForOMProperty("PERLLIB");
			// The name is quoted before use so perldoc gets it as one word, even when empty.
			String docName = quotePerlDocArg(SearchCB.getSelectionString());
			String cmd;
			if (OMEnvironment.isWindows()) {
				// perlLib is joined directly to "perldoc", so it must end in a command separator.
				cmd = "cmd /c \""+perlLib+"perldoc -T "+docName+"\"";
			}
			else {
				tmpScriptFile = File.createTempFile("omtemp_", ".sh");
				FileWriter fos = new FileWriter(tmpScriptFile);
				// Each ';' becomes a line break in the script, e.g. "A;B;" gives lines A and B
				// before the perldoc line.
				cmd = perlLib.replace(';','\n')+"perldoc -otext -T "+docName;
				fos.write(cmd);
				fos.close();
				// The script is run through sh, so the temp file needs no execute permission.
				cmd = "sh "+tmpScriptFile.getAbsolutePath();
			}

			Runtime rt = Runtime.getRuntime();

			Process proc = rt.exec(cmd);

			BufferedReader pStdOut = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			// errDoc collects stderr from both attempts, with lines joined without separators.
			String doc="", errDoc="", sout;
			
			while((sout = pStdOut.readLine())!= null) {
				doc+=(sout+"\n");
			}
			pStdOut.close();
			
			BufferedReader pStdErr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			String serr;
			while((serr = pStdErr.readLine()) != null) {
				errDoc +=(serr);
			}
			pStdErr.close();
			
			// Both streams are read to the end before waiting. An exit value of 0 means perldoc
			// found the name. The script has then done its work and is removed.
			exitValue = proc.waitFor();
			if (tmpScriptFile != null) tmpScriptFile.delete();
			if (exitValue == 0) {
				perlDocTxt.setText(doc);
				return;
			}
			
			// The second attempt looks the name up as a built-in function with -f.
			if (OMEnvironment.isWindows()) {
				cmd = "cmd /c \""+perlLib+"perldoc -T -f"+docName+"\"";
			}
			else {
				tmpScriptFile = File.createTempFile("omtemp_", ".sh");
				FileWriter fos = new FileWriter(tmpScriptFile);
				cmd = perlLib.replace(';','\n')+"perldoc -otext -T -f"+docName;
				fos.write(cmd);
				fos.close();
				cmd = "sh "+tmpScriptFile.getAbsolutePath();
			}

			rt = Runtime.getRuntime();

			proc = rt.exec(cmd);

			pStdOut = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			doc="";
			
			while((sout = pStdOut.readLine())!= null) {
				doc+=(sout+"\n");
			}
			pStdOut.close();
			
			pStdErr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			// Keeps the first attempt's stderr apart from the second's.
			errDoc +=("\n");
			while((serr = pStdErr.readLine()) != null) {
				errDoc +=(serr);
			}
			pStdErr.close();
			
			exitValue = proc.waitFor();
			if (exitValue == 0) {
				perlDocTxt.setText(doc);
				return;
			}
			else {
				// Only a "no documentation" message is shown. Any other failure leaves the text as
				// it was.
				if(errDoc.toUpperCase().indexOf("NO DOCUM") > -1) {
					perlDocTxt.setText(errDoc);
				}
			}
		}
		catch (Exception ex) {
			// Covers temp-file, exec and read failures, and reports them by dialog and log.
			MessageDialog.openError(getShell(), "Perldoc Execute Error", "Failed to executed perldoc: "+ex.getMessage());
			Activator.log("Caught an Exception while running perldoc command.", IStatus.ERROR, ex);													
		}
		finally {
			if (tmpScriptFile != null) tmpScriptFile.delete();
		}
	}

	/**
	 * Quote a perldoc argument so the command shell passes it through as a single literal word.
	 */
	private static String quotePerlDocArg(String arg) {
		// A null selection becomes an empty quoted argument.
		if (arg == null) arg = "";
		if (OMEnvironment.isWindows()) {
			// Inside cmd double quotes these characters are dropped, not escaped, e.g. a"b becomes
			// "ab".
			return "\"" + arg.replace("\"", "").replace("\r", "").replace("\n", "") + "\"";
		}
		// Each ' closes the quote, is escaped and reopens it, e.g. it's becomes 'it'\''s'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}


	protected void update() {

		try {
			Vector mods = MeisterDataManager.getInstance().getPerlModules();
			int default_mod = 0;
			for (int i = 0; i < mods.size(); i++) {
				String name = (String)mods.get(i);
				// The last "Elvilix" entry wins. If there is none, index 0 is selected.
				if (name.equals("Elvilix")) default_mod = i;
				SearchCB.add(mods.get(i));
			}
			SearchCB.select(default_mod);
			
			// Docs load on their own only when there is an Elvilix entry. Otherwise the user
			// presses Search.
			if (mods.contains("Elvilix")) {
				//If Elvilix module is selected by default then get perl documentation
				GetPerlDoc();
			}
		}
		catch (DataException de) {
			MessageDialog.openError(getShell(), "Perl Module Load Error", de.getMessage());
		}
	}

	/**
	 * Commit any changes to the underlying data if valid
	 * @param onSave if true, we are saving--so force the update through.
	 */
	@Override
	public void commit(boolean onSave) {
	}

	public void modelChanged(IModelChangedEvent event) {
		if (isDisposed()) return;
	}
}
