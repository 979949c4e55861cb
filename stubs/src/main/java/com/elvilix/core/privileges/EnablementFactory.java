// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.privileges;

import com.elvilix.core.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Privilege checks. In the stand-in the signed-in user may read, write and add everything; an
 * object that decides itself (ICanWriteActionFilter) is asked.
 */
public class EnablementFactory {

	/** The operating systems the KB offers build services for. */
	public static final String[] OPERATING_SYSTEMS = { "AIX", "HP-UX", "Java", "Linux", "Solaris", "Windows", "z/OS" };

	/**
	 * Action filter test: "canWrite" and "canAdd" compare the privilege with the value ("true" or
	 * "false"); other attributes are left to the object itself.
	 */
	public static boolean testAttribute(Object target, String name, String value) {
		if ("canWrite".equals(name))
			return String.valueOf(canWrite(target)).equalsIgnoreCase(value);
		if ("canAdd".equals(name))
			return String.valueOf(canAdd(target)).equalsIgnoreCase(value);
		if (target instanceof IPrivilegeActionFilter)
			return ((IPrivilegeActionFilter) target).testAttribute(name, value);
		return false;
	}

	public static boolean canWrite(Object object) {
		if (object instanceof ICanWriteActionFilter)
			return ((ICanWriteActionFilter) object).canWrite();
		return true;
	}

	public static boolean canAdd(Object object) {
		return true;
	}

	/**
	 * The labels the user may add objects under: for 3 the project names, for 4 the operating
	 * systems (those offered and those already holding build services).
	 */
	public static String[] getAddLabels(int objectType) {
		List labels = new ArrayList();
		if (objectType == 3) {
			String[] names = SessionManager.getSession().getOmClient().getProjectNames();
			for (int i = 0; i < names.length; i++)
				labels.add(names[i]);
		} else if (objectType == 4) {
			for (int i = 0; i < OPERATING_SYSTEMS.length; i++)
				labels.add(OPERATING_SYSTEMS[i]);
			Object[] btLabels = SessionManager.getSession().getOMServerInterface().getReadSecurity(1);
			for (int i = 0; i < btLabels.length; i++) {
				String os = ((String) btLabels[i]).substring(0, ((String) btLabels[i]).indexOf('|'));
				if (!labels.contains(os))
					labels.add(os);
			}
		}
		return (String[]) labels.toArray(new String[labels.size()]);
	}

	public static boolean isUserAdmin() {
		return SessionManager.getSession().isUserAnAdmin();
	}
}
