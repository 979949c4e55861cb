// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui;

import com.elvilix.core.models.DataObject;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Labels and images of model objects, taken from the object's IWorkbenchAdapter; per table
 * column from its ITableWorkbenchAdapter. The adapters come from the object (IAdaptable) or the
 * platform's adapter manager; a model object without one shows its name. Images made here are
 * disposed with the provider.
 */
public class OMLabelProvider extends LabelProvider implements ITableLabelProvider {

	private LocalResourceManager resources;

	public OMLabelProvider() {
	}

	public String getText(Object element) {
		IWorkbenchAdapter adapter = Adapters.adapt(element, IWorkbenchAdapter.class);
		if (adapter != null)
			return adapter.getLabel(element);
		if (element instanceof DataObject)
			return ((DataObject) element).getName();
		return super.getText(element);
	}

	public Image getImage(Object element) {
		IWorkbenchAdapter adapter = Adapters.adapt(element, IWorkbenchAdapter.class);
		return adapter != null ? createImage(adapter.getImageDescriptor(element)) : null;
	}

	/**
	 * Column 0 falls back to the plain label when there is no table adapter.
	 */
	public String getColumnText(Object element, int columnIndex) {
		ITableWorkbenchAdapter adapter = Adapters.adapt(element, ITableWorkbenchAdapter.class);
		if (adapter != null)
			return adapter.getLabel(element, columnIndex);
		return columnIndex == 0 ? getText(element) : "";
	}

	public Image getColumnImage(Object element, int columnIndex) {
		ITableWorkbenchAdapter adapter = Adapters.adapt(element, ITableWorkbenchAdapter.class);
		if (adapter != null)
			return createImage(adapter.getImageDescriptor(element, columnIndex));
		return columnIndex == 0 ? getImage(element) : null;
	}

	private Image createImage(ImageDescriptor descriptor) {
		if (descriptor == null)
			return null;
		if (resources == null)
			resources = new LocalResourceManager(JFaceResources.getResources());
		return resources.create(descriptor);
	}

	public void dispose() {
		if (resources != null) {
			resources.dispose();
			resources = null;
		}
		super.dispose();
	}
}
