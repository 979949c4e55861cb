/*
 * Lets the user create or edit an option on a target or a task. Options with type bit 1 set lose
 * the name field and the Release and Debug checkboxes. The value field appears only for a new
 * option, or when bit 2 is set and bit 4 is clear. The edit flags record which controls exist, so
 * setOption reads and writes only those. On OK a new Option is built, or the wrapper passed in is
 * updated in place.
 */
package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.ui.dialogs.OMDialog;
import com.elvilix.generated.Option;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.models.TgtOptionWrapper;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class EditTgtOptionDialog extends OMDialog implements IMeisterConstants {

	TgtOptionWrapper input;
	Option newOption;

	/**
	 * True for an option on a task; it picks 0x40 rather than 0x80 for a new option's type.
	 */
	boolean taskOption;
	boolean editOption;
	boolean editParam;
	boolean editRel;
	boolean editDbg;

	public EditTgtOptionDialog(Shell parentShell, TgtOptionWrapper input, boolean taskOption) {
		super(parentShell, "");
		this.input = input;
		this.taskOption = taskOption;

		newOption = null;

		addOptionField();
		addParamField();
		addRelCheckbox();
		addDbgCheckbox();

		// For bit-1 options the description names what stays fixed: bit 4 means a read-only value,
		// and bit 2 clear means the option takes no value.
		if (input != null && (input.getType() & 1) == 1) {
			if ((input.getType() & 4) == 4)
				setDescription("The " + input.getFlag()
						+ " Option is defined as required through the Build Service with a read-only parameter setting.");
			else if ((input.getType() & 2) == 0)
				setDescription("The " + input.getFlag() + " Option is defined through the Build Service and does not take any values.");
			else
				setDescription("The "
						+ input.getFlag()
						+ " Option is defined as required through the Build Service. Only the parameter definition is editable.");
		}

		if (input == null) {
			setTitle("New Option");
		} else {
			setTitle("Edit Option");
		}
	}

	private void addOptionField() {
		if (input == null || (input.getType() & 1) != 1) {
			addTextField("Option:", (input != null ? input.getFlag() : null), false, 190);
			editOption = true;
		} else
			editOption = false;
	}

	private void addParamField() {
		if (input == null
				|| ((input.getType() & 4) != 4 && (input.getType() & 2) == 2)) {
			addTextField("Value:", (input != null ? input.getParameter() : null), true, 190);
			editParam = true;
		} else
			editParam = false;
	}

	private void addRelCheckbox() {
		if (input == null || (input.getType() & 1) != 1) {
			addCheckBox("Release:", (input != null ? ((input.getType() & 8) == 8)
					: true));
			editRel = true;
		} else
			editRel = false;
	}

	private void addDbgCheckbox() {
		if (input == null || (input.getType() & 1) != 1) {
			addCheckBox("Debug:", (input != null ? ((input.getType() & 0x10) == 16) : true));
			editDbg = true;
		} else
			editDbg = false;
	}

	/**
	 * Returns the edited wrapper when one was given, otherwise the new Option, which is null until
	 * OK has been pressed.
	 */
	public Object getResult() {
		if (input != null)
			return input;

		return newOption;
	}

	private void setOption() throws EditCheckException {
		String newFlag = null;
		if (editOption)
			newFlag = getStringValue("Option:");

		String newParam = null;
		if (editParam)
			newParam = getStringValue("Value:");

		boolean release = false;
		if (editRel && getCheckedValue("Release:"))
			release = true;

		boolean debug = false;
		if (editDbg && getCheckedValue("Debug:"))
			debug = true;

		// add new option
		if (input == null) {
			newOption = new Option();
			newOption.setDescription("");
			newOption.setFlag(newFlag);
			newOption.setParameter(newParam);
			// A new option starts at type 290, gains 0x40 or 0x80 from taskOption, then 8 and 0x10
			// from the checkboxes: a task option with both checked gives 290|0x40|8|0x10 = 378.
			newOption.setType(290);

			if (taskOption)
				newOption.setType(newOption.getType() | 0x40);
			else
				newOption.setType(newOption.getType() | 0x80);

			if (release)
				newOption.setType(newOption.getType() | 8);

			if (debug)
				newOption.setType(newOption.getType() | 0x10);

		}

		// edit existing option
		else {
			try {
				// Fields that were never added leave the option's flag and parameter as they are.
				if (editOption)
					input.setFlag(newFlag);
				if (editParam)
					input.setParameter(newParam);

				// Each compound assignment updates origType, so the debug step builds on the
				// release result: 26 with Release cleared and Debug checked becomes 26&~8 = 18,
				// then 18|0x10 = 18.
				int origType = input.getType();

				if (editRel) {
					if (release)
						input.setType(origType |= 8);
					else
						input.setType(origType &= ~8);
				}

				if (editDbg) {
					if (debug)
						input.setType(origType |= 0x10);
					else
						input.setType(origType &= ~0x10);
				}
			} catch (EditCheckException ece) {
				// An EditCheckException from the wrapper's setters goes up to okPressed, which
				// reports it in an error box.
				throw ece;
			}
		}
	}

	protected void okPressed() {
		super.okPressed();

		try {
			setOption();
		} catch (EditCheckException ece) {
			MessageDialog.openError(getShell(), "Option Failed Edit Check", ece.getMessage());
		}
	}
}
