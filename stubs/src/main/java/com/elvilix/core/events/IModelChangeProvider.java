// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.events;

/**
 * An object whose changes can be listened to.
 */
public interface IModelChangeProvider {

	public void addModelChangedListener(IModelChangedListener listener);

	public void removeModelChangedListener(IModelChangedListener listener);
}
