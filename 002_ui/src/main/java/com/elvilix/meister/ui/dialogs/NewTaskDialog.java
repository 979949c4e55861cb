/*
 * Name dialog for a build task: the name must pass the empty and invalid-character checks before
 * it is stored on the BuildTasksWrapper, and a failed check prints the message and disables OK.
 */
package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.meister.core.models.BuildTasksWrapper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class NewTaskDialog extends NameDialog {
	public NewTaskDialog(Shell parentShell, DataParent input, String objName) {
		super(parentShell, input, objName);
	}

	public void setName(String derivedName) {
		try {
			checkTextField(derivedName);

			((BuildTasksWrapper) input).setName(derivedName);
		} catch (EditCheckException ece) {
			System.out.println(ece.getMessage());
			getButton(Dialog.OK).setEnabled(false);
		}
	}

	/**
	 * objName names the field in the error message.
	 */
	private void checkTextField(String textString) throws EditCheckException {
		EditCheckUtils.isNullOrEmpty(this, objName, textString);
		EditCheckUtils.containsInvalidChars(this, objName, textString);
	}
}
