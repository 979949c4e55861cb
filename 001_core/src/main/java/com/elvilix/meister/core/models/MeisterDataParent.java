/*
 * Base tree node that can discard uncommitted ("dirty") values through a whole subtree:
 * disposeDirtyChildren calls disposeDirty on each MeisterDataParent child, then recurses into that
 * child's own children.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.models.DataParent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MeisterDataParent extends DataParent {

	public MeisterDataParent(DataParent parent, String name) {
		super(parent,name);
	}

	/**
	 * The default does nothing, so the recursion can call it on any node.
	 */
	public void disposeDirty(){
		// NOOP -- Some MeisterDataParents have no dirty values
	}
	
	public void disposeDirtyChildren(List children) {
		// Stops on a null or empty list, or when this node's name is null; children of other types
		// are skipped together with their subtrees.
		if (children == null || !(children.size() > 0)
				|| name == null) { return; }

		// ELSE -- Dispose all children and their children dirty values
		Object child;
		for (Iterator i = children.iterator(); i.hasNext();) {
			if ((child = i.next()) instanceof MeisterDataParent) {
				((MeisterDataParent) child).disposeDirty();
				((MeisterDataParent) child)
						.disposeDirtyChildren(((MeisterDataParent) child).children);
			}
		}
	}
	
	public void setChildren(ArrayList children) {
		this.children = children;
	}
}
