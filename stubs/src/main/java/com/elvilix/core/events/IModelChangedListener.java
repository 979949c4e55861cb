// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.events;

public interface IModelChangedListener {

	public void modelChanged(IModelChangedEvent event);
}
