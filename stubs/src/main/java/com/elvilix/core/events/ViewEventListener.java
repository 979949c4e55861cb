// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.events;

import java.util.EventListener;

public interface ViewEventListener extends EventListener {

	public void panelEventOccurred(ViewEvent event);
}
