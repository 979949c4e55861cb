// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.privileges;

/**
 * An object that decides itself whether the user may change it.
 */
public interface ICanWriteActionFilter {

	public boolean canWrite();
}
