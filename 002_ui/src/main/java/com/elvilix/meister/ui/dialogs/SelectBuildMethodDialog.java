/*
 * Asks the user to choose an operating system and a build service from a side-by-side list built
 * from the build type root. On OK, both selections are read by their labels into os and buildtype,
 * which the getters return; they stay null if OK was never pressed.
 */
package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.ui.dialogs.OMDialog;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.MeisterDataParent;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class SelectBuildMethodDialog extends OMDialog {

	public static final String OS_LBL = Messages.SelectBuildMethodDialog_os_lbl;
	public static final String BUILDTYPE_LBL = Messages.SelectBuildMethodDialog_build_service_lbl;
	public static final String NAME_LBL = Messages.SelectBuildMethodDialog_description_lbl;
	
	private String os;
	private String buildtype;
	
	public SelectBuildMethodDialog(Shell parentShell) {
		super(parentShell, ""); //$NON-NLS-1$
		setTitle(Messages.SelectBuildMethodDialog_title);
		setShowDataParentDescription(true);
		
		// If the build type root cannot be loaded, the DataException is reported and the dialog
		// opens without the side-by-side list.
		try {
			MeisterDataParent btRoot =  MeisterDataManager.getInstance().getBuildTypeRoot(false);
			// OS_LBL and BUILDTYPE_LBL name the two halves of this list and are the keys that
			// setOsBuildType passes to getStringValue, so both places must use the same constants.
			addSideBySideList(OS_LBL, BUILDTYPE_LBL, btRoot, "", false, 150, 250); //$NON-NLS-1$
		} catch (DataException de) {
			MessageDialog.openError(parentShell, "Error", "Error loading the Build Services:" + de.getMessage());
		}
	}
	
	public String getOs() {
		return os;
	}
	
	public String getBuildType() {
		return buildtype;
	}
	
	protected void setOsBuildType() {
		// Reading by label only works if the side-by-side list was added, which does not happen
		// when loading the root failed.
		os = getStringValue(OS_LBL);
		buildtype = getStringValue(BUILDTYPE_LBL);
	}
	
	@Override
	protected void okPressed() {
		super.okPressed();
		setOsBuildType();
	}
	
}
