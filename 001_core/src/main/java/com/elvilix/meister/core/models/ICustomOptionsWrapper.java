/*
 * Implemented by wrappers holding custom options: they expose the options' parent node and take
 * additions and removals.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.models.DataParent;
import com.elvilix.generated.Option;

public interface ICustomOptionsWrapper {
	
	public DataParent getCustomOptionsDataParent();
	
	public void setCustomOptionWrapper(TgtOptionWrapper tow);
	public void addCustomOption(Option option);
	public void removeCustomOptionWrapper(TgtOptionWrapper tow);
}
