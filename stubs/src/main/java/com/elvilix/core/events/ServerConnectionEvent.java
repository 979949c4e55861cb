// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.events;

import java.util.EventObject;

/**
 * Tells an explorer that the link to the KB server was made or lost.
 */
public class ServerConnectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ServerConnectionEvent(Object source) {
		super(source);
	}
}
