package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.dialogs.OMDialog;
import com.elvilix.meister.core.IMeisterConstants;

import org.eclipse.swt.widgets.Shell;

/**
 * Base dialog with a single name field. Subclasses decide where the entered name is stored.
 */
public abstract class NameDialog extends OMDialog implements IMeisterConstants {
	DataParent input;
	String objName;

	public NameDialog(Shell parentShell, DataParent input, String objName) {
		super(parentShell, "");
		this.input = input;
		this.objName = objName;
		addTextField(objName + ": ", (input != null ? input.getName() : null), false, 200);
		// The title reads "New" when there is no input or the input has no name yet.
		if (input == null || input.getName() == null || input.getName().isEmpty())
			setTitle("New " + objName);
		else
			setTitle("Edit " + objName);
	}

	public DataParent getObj() {
		return input;
	}

	public String getName() {
		return getStringValue(objName + ": ");
	}

	public abstract void setName(String derivedName);

	protected void okPressed() {
		// The field is registered under objName plus ": ", so the value is read with that same
		// key. A name that setName refuses disables OK and keeps the dialog open.
		setName(getStringValue(objName + ": "));
		if (getButton(OK).isEnabled())
			super.okPressed();
	}
}
