/*
 * Lets the user fill in a build rule: result extension, final-target flag, source extensions,
 * build method, the source of the result's name, and the output location. Editing the source
 * extensions refreshes the "Results Based on" choices. On OK, commitNewRule checks each value and
 * writes it into the RuleWrapper. When the result is marked as final target, it also sets the
 * final target extension on the rule's grandparent build type and fires a change event there.
 */
package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.Utils;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.core.ui.dialogs.OMDialog;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.BuildTasksWrapper;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.core.models.RuleWrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewRuleDialog extends OMDialog implements IMeisterConstants {

	/**
	 * Fixed first entry of the "Results Based on" combo; the modify listener puts it back at index
	 * 0 after each refresh.
	 */
	private String[] targetBasedOn = { "Final Target"};

	// Widgets
	private Combo targetBasedOnCB;
	private Combo targetCreatedInCB;
	private Combo commandScriptCB;
	private Button finalTargetCB;

	// Text
	private Text srcExts;
	private Text targetExt;
	private Shell shell;
	private RuleWrapper input;

	/**
	 * input must not be null, since commitNewRule writes into it without a check.
	 */
	public NewRuleDialog(Shell shell, String title, RuleWrapper input) {
		super(shell, title);
		this.shell = shell;
		this.input = input;
		addControls();
	}

	private void addControls() {
		addTextField("Results Extension:", "", false, 250);
		addCheckBox("Result is Final Target", false);
		addMultiTextField("Rules Extension(s):", "", false, 250);
		addCombo("Build Method to Execute:", MeisterDataManager.getInstance().getScriptNames(), "", false, 250);
		addCombo("Results Based on:", targetBasedOn, "", false, 250);
		addCombo("Results Created in:", TARGET_CREATED_IN_LIST, "", false, 250);
	}

	/**
	 * Looks up the widgets by the labels used in addControls, so a label changed there must change
	 * here too.
	 */
	protected void overrideListeners() {
		finalTargetCB = (Button) getControl("Result is Final Target");
		targetBasedOnCB = (Combo) getControl("Results Based on:");
		targetCreatedInCB = (Combo) getControl("Results Created in:");
		commandScriptCB = (Combo) getControl("Build Method to Execute:");
		targetExt = (Text) getControl("Results Extension:");
		srcExts = (Text) getControl("Rules Extension(s):");

		srcExts.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Replaces the combo items with the trimmed source lines, then puts "Final Target"
				// first: the text ".c", a line feed, " .h" gives Final Target, .c, .h.
				targetBasedOnCB.setItems(getTrimmedSrcExts());
				targetBasedOnCB.add("Final Target", 0);
			}
		});
	}

	/**
	 * Splits on carriage returns when any are present, otherwise on line feeds; Windows text
	 * ".c\r\n.h" gives ".c" and a piece that is a line feed followed by ".h".
	 */
	private String[] getSrcExts() {
		String extsString = srcExts.getText();

		if (extsString != null && extsString.length() > 0) {
			if (extsString.indexOf("\r") >= 0) {
				return extsString.split("\r");
			}

			return extsString.split("\n");
		}

		return new String[0];
	}

	/**
	 * Splits only on line feeds and trims each piece; text with no line feed comes back as one
	 * untrimmed item.
	 */
	private String[] getTrimmedSrcExts() {
		String extsString = srcExts.getText();

		if (extsString != null && extsString.length() > 0) {
			String[] returnString = null;
			if (extsString.indexOf("\n") >= 0) {
				returnString = extsString.split("\n");
			}

			if (returnString != null) {
				for (int i = 0; i < returnString.length; i++)
					returnString[i] = returnString[i].trim();
			}

			if (returnString == null)
				return new String[] { extsString };

			return returnString;
		}

		return new String[0];
	}

	private String getSrcExtsString() {
		// On Windows, line feeds inside each piece become spaces and runs of whitespace shrink to
		// one space before the pieces are joined, so ".c\r\n.h" gives ".c" and " .h", which join
		// to ".c .h".
		if (Utils.isWin32()) {
			String[] srcExtsArray = getSrcExts();
			String srcExtsString = "";
			if (srcExtsArray != null) {
				for (int i = 0; i < srcExtsArray.length; i++) {
					String s = srcExtsArray[i].replace('\r', ' ');
					s = srcExtsArray[i].replace('\n', ' ');
					Pattern pattern = Pattern.compile("\\s+");
					Matcher matcher = pattern.matcher(s);
					matcher.find();
					s = matcher.replaceAll(" ");
					srcExtsString += s;
				}
				return srcExtsString;
			}
			return srcExtsString;
		} else {
			// Elsewhere each piece is trimmed and followed by one space, so ".c\n.h" becomes ".c
			// .h " with a trailing space.
			String[] srcExtsArray = getSrcExts();
			String srcExtsString = "";
			if (srcExtsArray != null) {
				StringBuffer buffer = new StringBuffer();

				for (int i = 0; i < srcExtsArray.length; i++) {
					buffer.append(srcExtsArray[i].trim()).append(" ");
				}

				srcExtsString = buffer.toString();
				return srcExtsString;
			}
			return srcExtsString;
		}
	}

	/**
	 * Values are checked and stored one at a time in form order, so a failed check leaves the
	 * earlier values already set on input. The result extension is stored untrimmed, while the
	 * combo values are trimmed.
	 */
	private void commitNewRule() {
		try {
			String srcExtsCheck = getSrcExtsString();
			checkTextField(srcExtsCheck, "Rules Extension(s):");
			input.setSourceExts(srcExtsCheck);

			String tgtExtsCheck = targetExt.getText();
			checkTextField(tgtExtsCheck, "Results Extension:");
			input.setTargetExt(tgtExtsCheck);

			String commandScriptCheck = commandScriptCB.getText().trim();
			checkTextField(commandScriptCheck, "Build Method to Execute:");
			input.setCompilerName(commandScriptCheck);

			String targetBasedOnCheck = targetBasedOnCB.getText().trim();
			checkTextField(targetBasedOnCheck, "Results Based on:");
			input.setNameFrom(targetBasedOnCheck);

			String targetCreatedInCheck = targetCreatedInCB.getText().trim();
			checkTextField(targetCreatedInCheck, "Results Created in:");
			input.setToDir(targetCreatedInCheck);

			// Assumes the rule's parent is a BuildTasksWrapper whose parent is a BuildTypeWrapper.
			// The event goes to that build type for the "TargetExts" property, with "" as the old
			// value.
			if (finalTargetCB.getSelection()) {
				BuildTasksWrapper btw = (BuildTasksWrapper) input.getParent();
				BuildTypeWrapper btype = (BuildTypeWrapper) btw.getParent();

				btype.setFinalTargetExt(tgtExtsCheck, false);

				((DataParent) ((DataParent) input.getParent()).getParent()).fireModelObjectChanged(input, 0, "TargetExts", "",
						tgtExtsCheck);
			}

		} catch (EditCheckException ece) {
			System.out.println(ece.getMessage());
			getButton(Dialog.OK).setEnabled(false);
		}
	}

	protected void okPressed() {
		// The rule is committed before super.okPressed runs; a failed check disables OK and keeps
		// the dialog open.
		commitNewRule();
		if (getButton(Dialog.OK).isEnabled())
			super.okPressed();
	}

	/**
	 * The label names the field in the error raised by the checks.
	 */
	private void checkTextField(String textString, String label) throws EditCheckException {
		EditCheckUtils.isNullOrEmpty(this, label, textString);
		EditCheckUtils.containsInvalidChars(this, label, textString);
	}
}
