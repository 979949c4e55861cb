// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.models;

import com.elvilix.core.events.IModelChangeProvider;
import com.elvilix.core.events.IModelChangedListener;
import com.elvilix.core.events.ModelChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Base of all model nodes: a name, a parent and the listeners registered on this object.
 */
public abstract class DataObject extends PlatformObject implements IModelChangeProvider {

	protected String name;
	protected DataParent parent;
	private List listeners;

	public DataObject(DataParent parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return null;
	}

	public Object getParent() {
		return parent;
	}

	public void setParent(DataParent parent) {
		this.parent = parent;
	}

	/**
	 * Sets the name and tells the listeners with a "Name" property change.
	 */
	public void rename(String newName) {
		String oldName = name;
		name = newName;
		fireModelObjectChanged(this, 0, "Name", oldName, newName);
	}

	/**
	 * Hook that (re)builds the model below this object from the object it wraps.
	 */
	protected void init() {
	}

	public void initModel() {
		init();
	}

	public void addModelChangedListener(IModelChangedListener listener) {
		if (listeners == null)
			listeners = new ArrayList();
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeModelChangedListener(IModelChangedListener listener) {
		if (listeners != null)
			listeners.remove(listener);
	}

	/**
	 * Tells the listeners registered on this object. An Object[] passed as changed is taken as
	 * the list of changed objects.
	 */
	public void fireModelObjectChanged(Object changed, int changeType, String property, Object oldValue, Object newValue) {
		if (listeners == null || listeners.isEmpty())
			return;
		Object[] changedObjects = changed instanceof Object[] ? (Object[]) changed : new Object[] { changed };
		ModelChangedEvent event = new ModelChangedEvent(this, changeType, changedObjects, property, newValue);
		Object[] copy = listeners.toArray();
		for (int i = 0; i < copy.length; i++)
			((IModelChangedListener) copy[i]).modelChanged(event);
	}
}
