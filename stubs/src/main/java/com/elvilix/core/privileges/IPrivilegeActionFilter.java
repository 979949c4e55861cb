// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.privileges;

import org.eclipse.ui.IActionFilter;

/**
 * An object guarded by the KB's privileges: its type (0 dependency directory, 1 build service,
 * 3 project, 99 build method) and its security label.
 */
public interface IPrivilegeActionFilter extends IActionFilter {

	public boolean testAttribute(String attributeName, String attributeValue);

	public int getObjectType();

	public String getSecurityLabel();
}
