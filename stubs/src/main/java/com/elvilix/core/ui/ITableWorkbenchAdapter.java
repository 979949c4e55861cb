// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Workbench adapter of an object shown as a table row: the label and image of each column, and
 * the cell editing of the row.
 */
public interface ITableWorkbenchAdapter extends IWorkbenchAdapter, ICellModifier {

	public String getLabel(Object o, int colIndex);

	public ImageDescriptor getImageDescriptor(Object o, int colIndex);
}
