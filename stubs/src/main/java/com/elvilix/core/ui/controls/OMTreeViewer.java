// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.controls;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * A tree viewer that can tell its filters and select a node anywhere in the tree.
 */
public class OMTreeViewer extends TreeViewer {

	public OMTreeViewer(Composite parent, int style) {
		super(parent, style);
	}

	public OMTreeViewer(Tree tree) {
		super(tree);
	}

	public boolean containsFilter(ViewerFilter filter) {
		ViewerFilter[] filters = getFilters();
		for (int i = 0; i < filters.length; i++) {
			if (filters[i] == filter)
				return true;
		}
		return false;
	}

	/**
	 * Expands the tree down to the node, selects it and scrolls it into view; a null node selects
	 * nothing.
	 */
	public void selectNode(Object node) {
		if (node == null)
			return;
		expandToLevel(node, 0);
		setSelection(new StructuredSelection(node), true);
	}
}
