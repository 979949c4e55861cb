// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.events;

/**
 * The plain event fired by DataObject.fireModelObjectChanged.
 */
public class ModelChangedEvent implements IModelChangedEvent {

	private final IModelChangeProvider provider;
	private final int changeType;
	private final Object[] changedObjects;
	private final String property;
	private final Object newValue;

	public ModelChangedEvent(IModelChangeProvider provider, int changeType, Object[] changedObjects, String property, Object newValue) {
		this.provider = provider;
		this.changeType = changeType;
		this.changedObjects = changedObjects;
		this.property = property;
		this.newValue = newValue;
	}

	public IModelChangeProvider getChangeProvider() {
		return provider;
	}

	public int getChangeType() {
		return changeType;
	}

	public Object[] getChangedObjects() {
		return changedObjects;
	}

	public String getChangedProperty() {
		return property;
	}

	public Object getNewValue() {
		return newValue;
	}
}
