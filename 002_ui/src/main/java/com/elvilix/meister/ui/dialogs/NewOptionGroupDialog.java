/*
 * Name dialog for an option group: a name that is empty or has invalid characters disables OK, and
 * any other name becomes the wrapper's group name.
 */
package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.meister.core.models.OptionGroupWrapper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class NewOptionGroupDialog extends NameDialog {
	public NewOptionGroupDialog(Shell parentShell, DataParent input, String objName) {
		super(parentShell, input, objName);
	}

	public void setName(String derivedName) {
		try {
			// Both checks run before the name is stored, so a rejected name leaves the group
			// unchanged; input must be an OptionGroupWrapper.
			checkTextField(derivedName);

			((OptionGroupWrapper) input).setGroupName(derivedName);
		} catch (EditCheckException ece) {
			// NameDialog then keeps the dialog open until the name is edited.
			System.out.println(ece.getMessage());
			getButton(Dialog.OK).setEnabled(false);
		}
	}

	private void checkTextField(String textString) throws EditCheckException {
		EditCheckUtils.isNullOrEmpty(this, objName, textString);
		EditCheckUtils.containsInvalidChars(this, objName, textString);
	}
}
