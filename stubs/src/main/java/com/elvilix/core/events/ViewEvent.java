// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.events;

import java.util.EventObject;

/**
 * An event passed between views: a type and the object it is about.
 */
public class ViewEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int type;
	private final transient Object object;

	public ViewEvent(Object source, int type, Object object) {
		super(source);
		this.type = type;
		this.object = object;
	}

	public int getType() {
		return type;
	}

	public Object getObject() {
		return object;
	}
}
