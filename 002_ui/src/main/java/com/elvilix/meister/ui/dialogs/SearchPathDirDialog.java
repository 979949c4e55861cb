/*
 * Dialog for a search path directory entry with four check boxes: project, TGT, source and library
 * directory. Only a single input is kept, and it supplies the starting state of each box.
 */
package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.IApplicationConstants;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.dialogs.OMDialog;
import com.elvilix.meister.core.models.SearchPathDirectoryWrapper;

import org.eclipse.swt.widgets.Shell;

public class SearchPathDirDialog extends OMDialog implements IApplicationConstants{

	DataParent[] inputs;
	SearchPathDirectoryWrapper input;
	Shell shell;
	boolean isDirty;
	
	String dir;
	String projDirCB = "Project Directory";
	String tgtDirCB = "TGT Directory";
	String srcDirCB = "Source Directory";
	String libDirCB = "Library Directory";
	
	public SearchPathDirDialog(Shell parentShell, DataParent[] inputs,
			String title) {
		super(parentShell, title);
		
		// A null array, an empty one or more than one entry leaves input null, so every box starts
		// false. A single entry that is not a SearchPathDirectoryWrapper fails the cast with
		// ClassCastException.
		if (inputs != null && inputs.length == 1){
			this.input = (SearchPathDirectoryWrapper) inputs[0];
		}
	}
	
	/**
	 * Not called from the constructor here. Each box's starting state comes from the matching
	 * getter on input, or false when input is null.
	 */
	protected void addCheckBoxes(){
		addCheckBox(projDirCB, input != null ? input.isProjDir(): false);
		addCheckBox(tgtDirCB,  input != null ? input.isTgtDir() : false);
		addCheckBox(srcDirCB,  input != null ? input.isSrcDir() : false);
		addCheckBox(libDirCB,  input != null ? input.isLibDir() : false);
	}
}
