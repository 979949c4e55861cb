/*
 * Lets the user pick one reusable option for the given compiler from a list that is filled from
 * the data manager when the dialog is built. When OK is pressed, the selection is read back by the
 * list's label into optionName, which getOptionName returns; before OK it stays null.
 */
package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.ui.dialogs.OMDialog;
import com.elvilix.integration.OMMacroConstants;
import com.elvilix.meister.core.MeisterDataManager;

import org.eclipse.swt.widgets.Shell;

public class ReusableOptionsDialog extends OMDialog implements OMMacroConstants {
	
	private static final String REUSABLE_OPTS_LIST_LBL = "Select a Reusable Option Name to include.";
	private static final String REUSABLE_OPTS_LIST_DESC = "Reusable Options";
	private String optionName;

	public ReusableOptionsDialog(Shell shell, String compilerName) {
		super(shell, REUSABLE_OPTS_LIST_DESC);
		
		String[] optionsList = MeisterDataManager.getInstance().getReusableCompilerOptions(compilerName);
		addList(REUSABLE_OPTS_LIST_LBL, optionsList, "", false, false, 100, 150);
	}
	
	private void setOptionName() {
		optionName = getStringValue(REUSABLE_OPTS_LIST_LBL);
	}
	
	public String getOptionName() {
		return optionName;
	}
	
	@Override
	protected void okPressed() {
		// The base OK handling runs first, then the selected value is read by the same label that
		// built the list.
		super.okPressed();
		setOptionName();
	}

}
