/*
 * Adds two checks to the core edit-check helpers, each reporting a failure through
 * throwEditCheckException with the property name and a message.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.integration.OMUtils;

import java.util.List;

public class EditCheckUtils extends com.elvilix.core.models.EditCheckUtils {
	
	/**
	 * After the generic checks, the extension that OMUtils.trimExtension yields for the name must
	 * equal the wrapper's current final target extension; a missing or empty extension also fails.
	 */
	public static void isValidTargetName(Object object, java.lang.String checkString, BuildTypeWrapper btWrapper) throws EditCheckException {
		isNullOrEmpty(object, "Target Name", checkString); //$NON-NLS-1$
		containsInvalidChars(object, "Target Name", checkString); //$NON-NLS-1$
		containsDoubleQuoteChars(object, "Target Name", checkString); //$NON-NLS-1$
		java.lang.String checkExt;
		checkExt = OMUtils.trimExtension(checkString, 0);
		if (checkExt == null || checkExt.equals("") || !checkExt.equals(btWrapper.getFinalTargetExt(false))) //$NON-NLS-1$
			throwEditCheckException(object, "Target Name", "The Target Name does not have a valid file extension. Based on the Build Service, " + btWrapper.getName() + ", the Target extension must be: " + btWrapper.getFinalTargetExt(false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	public static void doesNotContainExtension(Object object, java.lang.String property, List extensions, java.lang.String checkExt) throws EditCheckException {
		boolean isMatch = false;
		// The trimmed extension must match a list entry exactly and case-sensitively; a null or
		// empty list always fails.
		if (extensions != null && extensions.size() > 0) {
			checkExt = checkExt.trim();
			for (int i = 0; i < extensions.size(); i++) {
				if (((java.lang.String)extensions.get(i)).equals(checkExt)) {
					isMatch = true;
					break;
				}
			}
		}
		if (!isMatch)
			throwEditCheckException(object, property, "\n" + property + ", " + checkExt + ", is not a valid extension. Please view the Build Services rules for valid extensions."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
