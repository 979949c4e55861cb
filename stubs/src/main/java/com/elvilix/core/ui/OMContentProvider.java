// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui;

import com.elvilix.core.models.DataObject;
import com.elvilix.core.models.DataParent;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Content of trees, tables and lists of model objects: the children of a DataParent, or else the
 * children its IWorkbenchAdapter gives. The input itself is not shown, only its children.
 */
public class OMContentProvider implements ITreeContentProvider {

	private static final Object[] NONE = new Object[0];

	public OMContentProvider() {
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof DataParent)
			return ((DataParent) parentElement).getChildren();
		IWorkbenchAdapter adapter = Adapters.adapt(parentElement, IWorkbenchAdapter.class);
		if (adapter != null) {
			Object[] children = adapter.getChildren(parentElement);
			if (children != null)
				return children;
		}
		return NONE;
	}

	public Object getParent(Object element) {
		if (element instanceof DataObject)
			return ((DataObject) element).getParent();
		IWorkbenchAdapter adapter = Adapters.adapt(element, IWorkbenchAdapter.class);
		return adapter != null ? adapter.getParent(element) : null;
	}

	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
