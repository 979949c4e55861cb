/*
 * Implemented by wrappers owning options, exposing their parent node and adding, setting or
 * removing Option objects.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.models.DataParent;
import com.elvilix.generated.Option;

public interface IOptionsWrapper {
	
	public DataParent getOptionsDataParent();

	public void setOption(Option option);
	
	public void addOption(Option option);
	public void removeOption(Option option);
}
