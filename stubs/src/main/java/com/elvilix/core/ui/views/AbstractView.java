// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.views;

import com.elvilix.core.events.ViewEvent;
import com.elvilix.core.events.ViewEventListener;
import com.elvilix.core.ui.OMContentProvider;
import com.elvilix.core.ui.OMLabelProvider;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Base of the product views: listeners for events passed between panels, and whether the view is
 * disposed (model events may still arrive afterwards).
 */
public abstract class AbstractView extends ViewPart {

	private final ListenerList<ViewEventListener> panelListeners = new ListenerList<>();
	private boolean disposed;

	public AbstractView() {
		super();
	}

	public void addPanelEventListener(ViewEventListener listener) {
		panelListeners.add(listener);
	}

	protected void firePanelEvent(ViewEvent event) {
		for (ViewEventListener listener : panelListeners)
			listener.panelEventOccurred(event);
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Sets the content provider of the view's tree: the model objects' children.
	 */
	protected void initContentProvider(TreeViewer viewer) {
		viewer.setContentProvider(new OMContentProvider());
	}

	/**
	 * Sets the label provider of the view's tree: the model objects' labels and images, with the
	 * workbench decorations.
	 */
	protected void initLabelProvider(TreeViewer viewer) {
		viewer.setLabelProvider(new DecoratingLabelProvider(new OMLabelProvider(),
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
	}

	public void dispose() {
		disposed = true;
		panelListeners.clear();
		super.dispose();
	}
}
