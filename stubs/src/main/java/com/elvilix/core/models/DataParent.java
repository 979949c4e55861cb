// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A model node with ordered children. The list is made on the first add and is null while
 * nothing was added. Adding fires change type 1, removing type 2, to the listeners of this
 * parent.
 */
public class DataParent extends DataObject {

	protected List children;
	private int topRow = 0;
	private int bottomRow = Integer.MAX_VALUE;

	public DataParent(DataParent parent, String name) {
		super(parent, name);
	}

	public void addChild(Object child) {
		addChild(child, true);
	}

	public void addChild(Object child, boolean notify) {
		addChild(child, children == null ? 0 : children.size(), notify);
	}

	/**
	 * Inserts at index (clipped to the list). The child keeps the parent it was made with.
	 */
	public void addChild(Object child, int index, boolean notify) {
		if (children == null)
			children = new ArrayList();
		if (index < 0 || index > children.size())
			index = children.size();
		children.add(index, child);
		if (notify)
			fireModelObjectChanged(child, 1, null, null, null);
	}

	public void removeChild(Object child) {
		if (children != null && children.remove(child))
			fireModelObjectChanged(child, 2, null, null, null);
	}

	public void removeAllChildren() {
		children = null;
	}

	public Object[] getChildren() {
		return children == null ? new Object[0] : children.toArray();
	}

	public List getChildrenAsList() {
		return children;
	}

	/**
	 * The first DataObject child with that name, or null.
	 */
	public DataObject getChildNamed(String childName) {
		if (children == null || childName == null)
			return null;
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof DataObject && childName.equals(((DataObject) child).getName()))
				return (DataObject) child;
		}
		return null;
	}

	/**
	 * The number of children, or -1 while there is no child list.
	 */
	public int childCount() {
		return children == null ? -1 : children.size();
	}

	public int getChildPosition(Object child) {
		return children == null ? -1 : children.indexOf(child);
	}

	/**
	 * Row a child may not move above with upChild: a child at a row below topRow moves up one.
	 */
	public void setTopRow(int topRow) {
		this.topRow = topRow;
	}

	/**
	 * Last row a child may move down to with downChild.
	 */
	public void setBottomRow(int bottomRow) {
		this.bottomRow = bottomRow;
	}

	public void upChild(Object child) {
		int pos = getChildPosition(child);
		if (pos < 1 || pos < topRow)
			return;
		children.remove(pos);
		children.add(pos - 1, child);
	}

	public void downChild(Object child) {
		int pos = getChildPosition(child);
		if (pos < 0 || pos >= children.size() - 1 || pos + 1 > bottomRow)
			return;
		children.remove(pos);
		children.add(pos + 1, child);
	}
}
