// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.events;

/**
 * A change of a model object: the provider the listener is registered on, the kind of change,
 * the objects changed and, for property changes, the property and its new value.
 */
public interface IModelChangedEvent {

	public IModelChangeProvider getChangeProvider();

	public int getChangeType();

	public Object[] getChangedObjects();

	public String getChangedProperty();

	public Object getNewValue();
}
