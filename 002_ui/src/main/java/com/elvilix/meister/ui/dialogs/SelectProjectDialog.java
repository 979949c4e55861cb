/*
 * Shows the given project root as a structured list. On OK it stores the selected value, read by
 * the same message label that built the list, for getProject, which returns null before OK.
 */
package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.dialogs.OMDialog;

import org.eclipse.swt.widgets.Shell;

public class SelectProjectDialog extends OMDialog {

	private String project;
	
	public SelectProjectDialog(Shell shell, DataParent projectRoot) {
		super(shell, Messages.SelectProjectDialog_TGT_PROJECT_TITLE);
		addStructuredList(Messages.SelectProjectDialog_TGT_PROJECT, projectRoot, "", false, false, 175, 150); //$NON-NLS-1$
	}
	
	public String getProject() {
		return project;
	}
	
	private void setProject() {
		project = getStringValue(Messages.SelectProjectDialog_TGT_PROJECT);
	}
	
	@Override
	protected void okPressed() {
		super.okPressed();
		setProject();
	}

}
