// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.views;

import com.elvilix.core.SessionManager;
import com.elvilix.core.events.IModelChangeProvider;
import com.elvilix.core.events.IModelChangedListener;
import com.elvilix.core.events.ServerConnectionEvent;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.Activator;
import com.elvilix.core.ui.controls.OMTreeViewer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.PageBook;

/**
 * An explorer: a tree over the root model object that getRootDataParent builds. Until the data is
 * loaded the view shows a "Load ... data" link; it loads by itself when it is created if the
 * auto-load preference is set or the data is loaded already. Loading and Reload run on the UI
 * thread (under a busy cursor), since the data side may open message boxes on the calling thread.
 * The first load then sets up the tree: filters, sorters, the Reload action and the subclass'
 * actions and listeners. The view listens to the model objects the tree shows.
 */
public abstract class AbstractExplorerView extends AbstractView implements IModelChangedListener, ISetSelectionTarget {

	protected OMTreeViewer treeViewer;

	private PageBook pageBook;
	private Composite messagePage;
	private Composite viewerPage;
	private boolean viewerReady;
	/** The model objects this view listens to. */
	private final Set listenedTo = new HashSet();

	public AbstractExplorerView() {
		super();
	}

	public void createPartControl(Composite parent) {
		pageBook = new PageBook(parent, SWT.NONE);

		messagePage = new Composite(pageBook, SWT.NONE);
		messagePage.setLayout(new GridLayout(1, false));
		Link link = new Link(messagePage, SWT.WRAP);
		link.setText("<a>Load " + getDataTypeName() + " data</a>");
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.addListener(SWT.Selection, e -> load(false));

		viewerPage = new Composite(pageBook, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		viewerPage.setLayout(layout);
		createPreViewerContent(viewerPage);
		treeViewer = new OMTreeViewer(viewerPage, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		initContentProvider(treeViewer);
		treeViewer.setContentProvider(new ListeningContentProvider((ITreeContentProvider) treeViewer.getContentProvider()));
		initLabelProvider(treeViewer);
		createPostViewerContent(viewerPage);
		getSite().setSelectionProvider(treeViewer);

		showExplorerMessage();
		if (dataAlreadyLoaded() || getAutoLoadPreference()) {
			// After the part is in place, still on the UI thread.
			parent.getDisplay().asyncExec(() -> {
				if (!isDisposed() && !pageBook.isDisposed())
					load(false);
			});
		}
	}

	/**
	 * Loads (or with force, reloads) the root model object and shows it. When there is none (the
	 * data side refused or failed), the message page stays.
	 */
	private void load(final boolean force) {
		final DataParent[] root = new DataParent[1];
		BusyIndicator.showWhile(pageBook.getDisplay(), () -> {
			try {
				root[0] = getRootDataParent(force, new NullProgressMonitor());
			} catch (DataException e) {
				Activator.log("Unable to load " + getDataTypeName() + " data: " + e.getMessage(), IStatus.ERROR, e);
				MessageDialog.openError(getSite().getShell(), "Load Error",
						"Unable to load " + getDataTypeName() + " data: " + e.getMessage());
			}
		});
		if (isDisposed() || pageBook.isDisposed())
			return;
		if (root[0] == null) {
			if (treeViewer.getInput() == null)
				showExplorerMessage();
			return;
		}
		if (root[0] != treeViewer.getInput())
			stopListening();
		treeViewer.setInput(root[0]);
		if (!viewerReady) {
			viewerReady = true;
			addDefaultFilters();
			addDefaultSorters();
			IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
			toolBar.add(createReloadAction());
			makeActions(toolBar);
			getViewSite().getActionBars().updateActionBars();
			initListeners();
		}
		showViewerWidget(pageBook);
	}

	private Action createReloadAction() {
		Action reload = new Action("Reload", SessionManager.getImageDescriptor("refresh.gif")) {
			public void run() {
				load(true);
			}
		};
		reload.setToolTipText("Reload " + getDataTypeName() + " data");
		return reload;
	}

	protected void showExplorerMessage() {
		pageBook.showPage(messagePage);
	}

	protected void showViewerWidget(PageBook pageBook) {
		pageBook.showPage(viewerPage);
	}

	/**
	 * The link to the data source was made or lost: the tree shown belongs to the former link, so
	 * the view goes back to its load message.
	 */
	public void serverConnectionEventOccurred(ServerConnectionEvent evt) {
		if (isDisposed() || pageBook.isDisposed())
			return;
		stopListening();
		treeViewer.setInput(null);
		showExplorerMessage();
	}

	public void selectReveal(ISelection selection) {
		if (treeViewer != null && treeViewer.getInput() != null)
			treeViewer.setSelection(selection, true);
	}

	/**
	 * Hook: the sorters of the tree, set after the first load.
	 */
	protected void addDefaultSorters() {
	}

	public void dispose() {
		stopListening();
		super.dispose();
	}

	private void listenTo(Object element) {
		if (element instanceof IModelChangeProvider && listenedTo.add(element))
			((IModelChangeProvider) element).addModelChangedListener(this);
	}

	private void stopListening() {
		for (Iterator i = listenedTo.iterator(); i.hasNext();)
			((IModelChangeProvider) i.next()).removeModelChangedListener(this);
		listenedTo.clear();
	}

	protected abstract void createPreViewerContent(Composite parent);

	protected abstract void createPostViewerContent(Composite parent);

	protected abstract String getDataTypeName();

	protected abstract boolean getAutoLoadPreference();

	protected abstract boolean dataAlreadyLoaded();

	protected abstract DataParent getRootDataParent(boolean forceReload, IProgressMonitor monitor) throws DataException;

	protected abstract void addDefaultFilters();

	protected abstract void makeActions(IToolBarManager toolBarManager);

	protected abstract void initListeners();

	/**
	 * The tree's content provider, which also makes the view listen to every model object the tree
	 * asks about (the input, and the parents and children it shows).
	 */
	private class ListeningContentProvider implements ITreeContentProvider {
		private final ITreeContentProvider content;

		ListeningContentProvider(ITreeContentProvider content) {
			this.content = content;
		}

		public Object[] getElements(Object input) {
			listenTo(input);
			return listenToAll(content.getElements(input));
		}

		public Object[] getChildren(Object parent) {
			listenTo(parent);
			return listenToAll(content.getChildren(parent));
		}

		private Object[] listenToAll(Object[] elements) {
			for (int i = 0; elements != null && i < elements.length; i++)
				listenTo(elements[i]);
			return elements;
		}

		public Object getParent(Object element) {
			return content.getParent(element);
		}

		public boolean hasChildren(Object element) {
			return content.hasChildren(element);
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			content.inputChanged(viewer, oldInput, newInput);
		}

		public void dispose() {
			content.dispose();
		}
	}
}
