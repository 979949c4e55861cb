// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.models;

/**
 * A container laid over other containers: its own children come first, and a name not found
 * among them is looked up in the stacked containers, in their order.
 */
public class StackedDataParent extends DataParent {

	private final DataParent[] stacked;

	public StackedDataParent(DataParent parent, String name, DataParent[] stacked) {
		super(parent, name);
		this.stacked = stacked;
	}

	public DataObject getChildNamed(String childName) {
		DataObject child = super.getChildNamed(childName);
		if (child != null || stacked == null)
			return child;
		for (int i = 0; i < stacked.length; i++) {
			if (stacked[i] != null && (child = stacked[i].getChildNamed(childName)) != null)
				return child;
		}
		return null;
	}
}
