// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui;

import com.elvilix.core.events.IModelChangeProvider;
import com.elvilix.core.events.IModelChangedListener;
import com.elvilix.core.models.DataParent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Workbench accessors and small helpers for viewers and tables.
 */
public class UIUtils {

	/**
	 * The table column found under a point.
	 */
	public static class TableColumnResult {
		public int index;

		public TableColumnResult(int index) {
			this.index = index;
		}
	}

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getWorkbench().getActiveWorkbenchWindow();
	}

	public static IWorkbenchPage getActiveWorkbenchPage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getActivePage() : null;
	}

	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}

	public static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/**
	 * Closes the editors showing input in every workbench window, saving them first when save is
	 * true.
	 */
	public static void closeOpenEditor(IEditorInput input, boolean save) {
		IWorkbenchWindow[] windows = getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorReference[] editors = pages[j].findEditors(input, null, IWorkbenchPage.MATCH_INPUT);
				if (editors.length > 0)
					pages[j].closeEditors(editors, save);
			}
		}
	}

	/**
	 * The column of the table item under point, or null when the point is on no cell.
	 */
	public static TableColumnResult findColumn(Table table, Point point) {
		TableItem item = table.getItem(point);
		if (item == null)
			return null;
		int columns = Math.max(1, table.getColumnCount());
		for (int i = 0; i < columns; i++) {
			Rectangle bounds = item.getBounds(i);
			if (bounds.contains(point))
				return new TableColumnResult(i);
		}
		return null;
	}

	/**
	 * Moves x left so that something width pixels wide starting there stays on the display.
	 */
	public static int calculateXLocationRelativeToDisplay(int x, int width) {
		Rectangle area = getDisplay().getClientArea();
		if (x + width > area.x + area.width)
			x = area.x + area.width - width;
		return Math.max(x, area.x);
	}

	public static Object getFirstSelected(StructuredViewer viewer) {
		return viewer.getStructuredSelection().getFirstElement();
	}

	/**
	 * The first selected element when it is a DataParent, else null.
	 */
	public static DataParent getFirstSelectedDataParent(StructuredViewer viewer) {
		Object first = getFirstSelected(viewer);
		return first instanceof DataParent ? (DataParent) first : null;
	}

	/**
	 * The selected DataParents in the order the viewer shows them (top to bottom), or null when
	 * none is selected.
	 */
	public static DataParent[] getSelectedDataParents(StructuredViewer viewer) {
		IStructuredSelection selection = viewer.getStructuredSelection();
		List result = new ArrayList();
		if (viewer instanceof TreeViewer) {
			collectSelected(((TreeViewer) viewer).getTree().getItems(), selection.toList(), result);
		} else {
			for (Object o : selection.toList()) {
				if (o instanceof DataParent)
					result.add(o);
			}
		}
		return result.isEmpty() ? null : (DataParent[]) result.toArray(new DataParent[result.size()]);
	}

	private static void collectSelected(TreeItem[] items, List selected, List result) {
		for (int i = 0; i < items.length; i++) {
			Object data = items[i].getData();
			if (data instanceof DataParent && selected.contains(data))
				result.add(data);
			collectSelected(items[i].getItems(), selected, result);
		}
	}

	/**
	 * Registers listener on the viewer's input and on the elements it shows at the top level.
	 */
	public static void addModelListenerToViewer(IModelChangedListener listener, StructuredViewer viewer) {
		Object input = viewer.getInput();
		if (input instanceof IModelChangeProvider)
			((IModelChangeProvider) input).addModelChangedListener(listener);
		if (input != null && viewer.getContentProvider() instanceof IStructuredContentProvider) {
			Object[] elements = ((IStructuredContentProvider) viewer.getContentProvider()).getElements(input);
			for (int i = 0; elements != null && i < elements.length; i++) {
				if (elements[i] instanceof IModelChangeProvider)
					((IModelChangeProvider) elements[i]).addModelChangedListener(listener);
			}
		}
	}
}
