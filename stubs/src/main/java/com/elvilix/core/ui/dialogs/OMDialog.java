// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.dialogs;

import com.elvilix.core.models.DataObject;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.OMContentProvider;
import com.elvilix.core.ui.OMLabelProvider;
import com.elvilix.core.ui.controls.OMLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog described by add... calls made before it opens. Each field is keyed by its label: the
 * widgets are built in createDialogArea in the order they were added, and values are read back by
 * the same key. Values stay readable after OK: they are kept when OK is pressed.
 *
 * OK is enabled while every field added with allowEmpty false has a value (validateFields). Pressing
 * OK keeps the values, sets the return code and closes the dialog once the current event is done,
 * unless OK was disabled in between (a subclass check that failed), in which case the dialog stays
 * open for the user to correct it.
 */
public abstract class OMDialog extends Dialog {

	private static final int TEXT = 0, LINK_TEXT = 1, MULTI_TEXT = 2, CHECK = 3, COMBO = 4, LIST = 5,
			STRUCTURED_LIST = 6, STRUCTURED_TREE = 7, SIDE_BY_SIDE = 8, SIDE_BY_SIDE_ARROW = 9;

	/** A field as added; label2 and items2 are the right-hand list of the side-by-side kinds. */
	private static class Field {
		int kind;
		String label;
		String label2;
		String initial;
		boolean allowEmpty;
		boolean multi;
		int width;
		int height;
		String[] items;
		String[] items2;
		DataParent data;
		ISelectionChangedListener listener;
	}

	private String title;
	private String description;
	private int numColumns = 2;
	private boolean showDataParentDescription;
	private String leftListKey;

	private final List fields = new ArrayList();
	private final Map controls = new HashMap();
	private final Map viewers = new HashMap();
	/** Values by key: the initial ones, then those kept when OK was pressed. */
	private final Map values = new HashMap();

	private Composite area;
	private Text descriptionText;

	public OMDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
	}

	public void setTitle(String title) {
		this.title = title;
		if (getShell() != null && !getShell().isDisposed())
			getShell().setText(title != null ? title : "");
	}

	/**
	 * Text shown above the fields.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Lays the fields out on three columns instead of two, as the side-by-side lists with arrows
	 * need.
	 */
	protected void setThreeColumns() {
		numColumns = 3;
	}

	/**
	 * Shows, under side-by-side lists, the description of the model object selected on the right.
	 */
	public void setShowDataParentDescription(boolean show) {
		this.showDataParentDescription = show;
	}

	protected boolean isResizable() {
		return true;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
	}

	// ---- fields ----

	protected void addTextField(String label, String value, boolean allowEmpty, int width) {
		addField(TEXT, label, value, allowEmpty, width);
	}

	/**
	 * A text field whose label is a link, registered under label + "_link".
	 */
	protected void addLinkTextField(String label, String value, boolean allowEmpty, int width) {
		addField(LINK_TEXT, label, value, allowEmpty, width);
	}

	protected void addMultiTextField(String label, String value, boolean allowEmpty, int width) {
		addField(MULTI_TEXT, label, value, allowEmpty, width);
	}

	protected void addCheckBox(String label, boolean checked) {
		addField(CHECK, label, null, true, SWT.DEFAULT);
		values.put(label, Boolean.valueOf(checked));
	}

	/**
	 * A read-only combo box offering items; value is the item selected at first.
	 */
	protected void addCombo(String label, String[] items, String value, boolean allowEmpty, int width) {
		Field f = addField(COMBO, label, value, allowEmpty, width);
		f.items = items;
	}

	/**
	 * A list of items; value is the item selected at first, multi allows several selected.
	 */
	protected void addList(String label, String[] items, String value, boolean allowEmpty, boolean multi, int width, int height) {
		Field f = addField(LIST, label, value, allowEmpty, width);
		f.items = items;
		f.multi = multi;
		f.height = height;
		values.put(label, selectedOf(items, value));
	}

	/**
	 * A list of the children of data; its value is the name of the selected child.
	 */
	protected void addStructuredList(String label, DataParent data, String value, boolean allowEmpty, boolean multi, int width, int height) {
		Field f = addField(STRUCTURED_LIST, label, value, allowEmpty, width);
		f.data = data;
		f.multi = multi;
		f.height = height;
		values.put(label, selectedOf(null, value));
	}

	/**
	 * A tree over the children of data; listener, when given, hears its selection changes.
	 */
	protected void addStructuredTree(String label, DataParent data, String value, boolean allowEmpty, boolean multi, int width, int height,
			ISelectionChangedListener listener) {
		Field f = addField(STRUCTURED_TREE, label, value, allowEmpty, width);
		f.data = data;
		f.multi = multi;
		f.height = height;
		f.listener = listener;
		values.put(label, selectedOf(null, value));
	}

	/**
	 * Two lists: the children of data on the left and, on the right, the children of the object
	 * selected on the left. The selections are read by the two labels.
	 */
	protected void addSideBySideList(String leftLabel, String rightLabel, DataParent data, String value, boolean allowEmpty, int width, int height) {
		Field f = addField(SIDE_BY_SIDE, leftLabel, value, allowEmpty, width);
		f.label2 = rightLabel;
		f.data = data;
		f.height = height;
		values.put(leftLabel, selectedOf(null, value));
		values.put(rightLabel, new String[0]);
	}

	/**
	 * Two lists of strings with arrow buttons that move the selected items from one to the other.
	 * The items left on the left are read by getLeftList.
	 */
	protected void addSideBySideListWithArrow(String leftLabel, String rightLabel, String[] leftItems, String[] rightItems, int width, int height) {
		Field f = addField(SIDE_BY_SIDE_ARROW, leftLabel, null, true, width);
		f.label2 = rightLabel;
		f.items = leftItems != null ? leftItems : new String[0];
		f.items2 = rightItems != null ? rightItems : new String[0];
		f.height = height;
		leftListKey = leftLabel;
		values.put(leftLabel, f.items);
		values.put(rightLabel, f.items2);
	}

	private Field addField(int kind, String label, String value, boolean allowEmpty, int width) {
		Field f = new Field();
		f.kind = kind;
		f.label = label;
		f.initial = value;
		f.allowEmpty = allowEmpty;
		f.width = width;
		fields.add(f);
		values.put(label, value);
		return f;
	}

	private static String[] selectedOf(String[] items, String value) {
		if (value == null || value.length() == 0 || (items != null && !Arrays.asList(items).contains(value)))
			return new String[0];
		return new String[] { value };
	}

	// ---- building ----

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		area = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		area.setLayout(layout);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));

		if (description != null && description.length() > 0) {
			Label desc = new Label(area, SWT.WRAP);
			desc.setText(description);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = numColumns;
			gd.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			desc.setLayoutData(gd);
		}

		for (Iterator i = fields.iterator(); i.hasNext();) {
			Field f = (Field) i.next();
			switch (f.kind) {
			case TEXT:
				createLabel(f.label);
				register(f.label, createText(f, SWT.SINGLE));
				break;
			case LINK_TEXT:
				createLinkTextField(f.label, f.initial, f.allowEmpty, f.width);
				break;
			case MULTI_TEXT:
				createLabel(f.label);
				register(f.label, createText(f, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL));
				break;
			case CHECK:
				createCheckBox(f);
				break;
			case COMBO:
				createCombo(f);
				break;
			case LIST:
				createList(f);
				break;
			case STRUCTURED_LIST:
			case STRUCTURED_TREE:
				createStructured(f);
				break;
			case SIDE_BY_SIDE:
				createSideBySide(f);
				break;
			case SIDE_BY_SIDE_ARROW:
				createSideBySideWithArrow(f);
				break;
			}
		}
		return container;
	}

	/**
	 * After the buttons exist: the overrideListeners hook, then a first validateFields.
	 */
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		overrideListeners();
		validateFields();
		return contents;
	}

	/**
	 * Hook for subclasses to add their own listeners to the controls (getControl) once the dialog
	 * is built.
	 */
	protected void overrideListeners() {
	}

	/**
	 * Builds a text field whose label is a link (an OMLabel registered as label + "_link").
	 */
	protected void createLinkTextField(String labelText, String initialValue, boolean allowEmpty, int widthHint) {
		OMLabel link = new OMLabel(area, SWT.NONE, true);
		link.setText(labelText);
		link.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		controls.put(labelText + "_link", link);
		Field f = new Field();
		f.label = labelText;
		f.initial = initialValue;
		f.allowEmpty = allowEmpty;
		f.width = widthHint;
		register(labelText, createText(f, SWT.SINGLE));
	}

	private void createLabel(String text) {
		Label label = new Label(area, SWT.NONE);
		label.setText(text);
		label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
	}

	private GridData span(int style, int columns, int width, int height) {
		GridData gd = new GridData(style);
		gd.horizontalSpan = columns;
		if (width > 0)
			gd.widthHint = width;
		if (height > 0)
			gd.heightHint = height;
		return gd;
	}

	private Text createText(Field f, int style) {
		Text text = new Text(area, SWT.BORDER | style);
		boolean multi = (style & SWT.MULTI) != 0;
		text.setLayoutData(span(multi ? GridData.FILL_BOTH : GridData.FILL_HORIZONTAL, numColumns - 1, f.width,
				multi ? convertHeightInCharsToPixels(4) : SWT.DEFAULT));
		if (f.initial != null)
			text.setText(f.initial);
		text.addModifyListener(e -> validateFields());
		return text;
	}

	private void createCheckBox(Field f) {
		Button button = new Button(area, SWT.CHECK);
		button.setText(f.label);
		button.setSelection(Boolean.TRUE.equals(values.get(f.label)));
		button.setLayoutData(span(GridData.FILL_HORIZONTAL, numColumns, SWT.DEFAULT, SWT.DEFAULT));
		button.addListener(SWT.Selection, e -> validateFields());
		register(f.label, button);
	}

	private void createCombo(Field f) {
		createLabel(f.label);
		Combo combo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(span(GridData.FILL_HORIZONTAL, numColumns - 1, f.width, SWT.DEFAULT));
		if (f.items != null)
			combo.setItems(f.items);
		if (f.initial != null && combo.indexOf(f.initial) >= 0)
			combo.select(combo.indexOf(f.initial));
		combo.addModifyListener(e -> validateFields());
		register(f.label, combo);
	}

	private void createList(Field f) {
		createLabel(f.label);
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(area,
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (f.multi ? SWT.MULTI : SWT.SINGLE));
		list.setLayoutData(span(GridData.FILL_BOTH, numColumns - 1, f.width, f.height));
		if (f.items != null)
			list.setItems(f.items);
		if (f.initial != null && list.indexOf(f.initial) >= 0)
			list.select(list.indexOf(f.initial));
		list.addListener(SWT.Selection, e -> validateFields());
		register(f.label, list);
	}

	private void createStructured(Field f) {
		createLabel(f.label);
		int style = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (f.multi ? SWT.MULTI : SWT.SINGLE);
		StructuredViewer viewer;
		if (f.kind == STRUCTURED_TREE)
			viewer = new TreeViewer(area, style);
		else
			viewer = new ListViewer(area, style);
		viewer.getControl().setLayoutData(span(GridData.FILL_BOTH, numColumns - 1, f.width, f.height));
		initViewer(viewer, f.data);
		selectNamed(viewer, f.data, f.initial);
		if (f.listener != null)
			viewer.addSelectionChangedListener(f.listener);
		viewer.addSelectionChangedListener(e -> validateFields());
		viewers.put(f.label, viewer);
		register(f.label, viewer.getControl());
	}

	private void createSideBySide(Field f) {
		Label left = new Label(area, SWT.NONE);
		left.setText(f.label);
		Label right = new Label(area, SWT.NONE);
		right.setText(f.label2);
		right.setLayoutData(span(SWT.NONE, numColumns - 1, SWT.DEFAULT, SWT.DEFAULT));

		final ListViewer leftViewer = new ListViewer(area, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		leftViewer.getControl().setLayoutData(span(GridData.FILL_BOTH, 1, f.width, f.height));
		initViewer(leftViewer, f.data);
		final ListViewer rightViewer = new ListViewer(area, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		rightViewer.getControl().setLayoutData(span(GridData.FILL_BOTH, numColumns - 1, f.width, f.height));
		initViewer(rightViewer, null);

		if (showDataParentDescription) {
			Label label = new Label(area, SWT.NONE);
			label.setText("Description:");
			label.setLayoutData(span(SWT.NONE, numColumns, SWT.DEFAULT, SWT.DEFAULT));
			descriptionText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
			descriptionText.setLayoutData(span(GridData.FILL_HORIZONTAL, numColumns, SWT.DEFAULT, convertHeightInCharsToPixels(3)));
		}

		leftViewer.addSelectionChangedListener(e -> {
			Object selected = e.getStructuredSelection().getFirstElement();
			rightViewer.setInput(selected instanceof DataParent ? selected : null);
			showDescription(null);
			validateFields();
		});
		rightViewer.addSelectionChangedListener(e -> {
			showDescription(e.getStructuredSelection().getFirstElement());
			validateFields();
		});
		selectNamed(leftViewer, f.data, f.initial);
		viewers.put(f.label, leftViewer);
		viewers.put(f.label2, rightViewer);
		register(f.label, leftViewer.getControl());
		register(f.label2, rightViewer.getControl());
	}

	private void showDescription(Object element) {
		if (descriptionText == null || descriptionText.isDisposed())
			return;
		String text = element instanceof DataObject ? ((DataObject) element).getDescription() : null;
		descriptionText.setText(text != null ? text : "");
	}

	private void createSideBySideWithArrow(Field f) {
		Label left = new Label(area, SWT.NONE);
		left.setText(f.label);
		new Label(area, SWT.NONE);
		Label right = new Label(area, SWT.NONE);
		right.setText(f.label2);
		right.setLayoutData(span(SWT.NONE, Math.max(1, numColumns - 2), SWT.DEFAULT, SWT.DEFAULT));

		final org.eclipse.swt.widgets.List leftList = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		leftList.setLayoutData(span(GridData.FILL_BOTH, 1, f.width, f.height));
		leftList.setItems(f.items);

		Composite arrows = new Composite(area, SWT.NONE);
		arrows.setLayout(new GridLayout(1, true));
		arrows.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		Button toRight = new Button(arrows, SWT.PUSH);
		toRight.setText(">");
		toRight.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button toLeft = new Button(arrows, SWT.PUSH);
		toLeft.setText("<");
		toLeft.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final org.eclipse.swt.widgets.List rightList = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		rightList.setLayoutData(span(GridData.FILL_BOTH, Math.max(1, numColumns - 2), f.width, f.height));
		rightList.setItems(f.items2);

		toRight.addListener(SWT.Selection, e -> moveSelected(leftList, rightList));
		toLeft.addListener(SWT.Selection, e -> moveSelected(rightList, leftList));
		register(f.label, leftList);
		register(f.label2, rightList);
	}

	private void moveSelected(org.eclipse.swt.widgets.List from, org.eclipse.swt.widgets.List to) {
		String[] selected = from.getSelection();
		for (int i = 0; i < selected.length; i++) {
			from.remove(selected[i]);
			to.add(selected[i]);
		}
		validateFields();
	}

	private void initViewer(StructuredViewer viewer, Object input) {
		viewer.setContentProvider(new OMContentProvider());
		// Plain labels: a table adapter's column text is meant for table rows, not for lists and trees.
		viewer.setLabelProvider(new DecoratingLabelProvider(new OMLabelProvider(), null));
		viewer.setInput(input);
	}

	private void selectNamed(StructuredViewer viewer, DataParent data, String name) {
		if (data == null || name == null || name.length() == 0)
			return;
		DataObject child = data.getChildNamed(name);
		if (child != null)
			viewer.setSelection(new StructuredSelection(child), true);
	}

	private void register(String key, Control control) {
		controls.put(key, control);
	}

	// ---- values ----

	/**
	 * The value shown now by the control of key: a String for texts and combos, a Boolean for
	 * check boxes, a String[] for lists (the selection; for the lists with arrows, all items).
	 */
	private Object currentValue(String key) {
		Control control = (Control) controls.get(key);
		Viewer viewer = (Viewer) viewers.get(key);
		if (viewer != null)
			return namesOf((IStructuredSelection) viewer.getSelection());
		if (control instanceof Text)
			return ((Text) control).getText();
		if (control instanceof Combo)
			return ((Combo) control).getText();
		if (control instanceof Button)
			return Boolean.valueOf(((Button) control).getSelection());
		if (control instanceof org.eclipse.swt.widgets.List) {
			org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) control;
			return isArrowList(key) ? list.getItems() : list.getSelection();
		}
		return values.get(key);
	}

	private boolean isArrowList(String key) {
		for (Iterator i = fields.iterator(); i.hasNext();) {
			Field f = (Field) i.next();
			if (f.kind == SIDE_BY_SIDE_ARROW && (key.equals(f.label) || key.equals(f.label2)))
				return true;
		}
		return false;
	}

	private static String[] namesOf(IStructuredSelection selection) {
		List names = new ArrayList();
		for (Iterator i = selection.iterator(); i.hasNext();) {
			Object o = i.next();
			names.add(o instanceof DataObject ? ((DataObject) o).getName() : String.valueOf(o));
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * The live value while the control of key exists, else the value kept at OK (or the initial
	 * one).
	 */
	private Object value(String key) {
		Control control = (Control) controls.get(key);
		if (control != null && !control.isDisposed())
			return currentValue(key);
		return values.get(key);
	}

	/**
	 * The text of a field, or the (first) selected item of a list; null when nothing is selected.
	 */
	public String getStringValue(String key) {
		Object v = value(key);
		if (v instanceof String[]) {
			String[] selected = (String[]) v;
			return selected.length > 0 ? selected[0] : null;
		}
		return v != null ? v.toString() : null;
	}

	public boolean getCheckedValue(String key) {
		return Boolean.TRUE.equals(value(key));
	}

	public void setCheckedValue(String key, boolean checked) {
		values.put(key, Boolean.valueOf(checked));
		Control control = (Control) controls.get(key);
		if (control instanceof Button && !control.isDisposed())
			((Button) control).setSelection(checked);
	}

	/**
	 * The selected items of a list as a String[] (empty when nothing is selected).
	 */
	public Object getMultiSelectValue(String key) {
		Object v = value(key);
		if (v instanceof String[])
			return v;
		return v != null ? new String[] { v.toString() } : new String[0];
	}

	/**
	 * The items on the left of the side-by-side lists with arrows.
	 */
	public String[] getLeftList() {
		if (leftListKey == null)
			return new String[0];
		return (String[]) getMultiSelectValue(leftListKey);
	}

	/**
	 * The control of a field: Text, Button, Combo, List, Tree; the OMLabel of a link field under
	 * label + "_link".
	 */
	protected Control getControl(String key) {
		return (Control) controls.get(key);
	}

	/**
	 * The viewer of a structured list or tree, or of either side-by-side list.
	 */
	public Viewer getViewer(String key) {
		return (Viewer) viewers.get(key);
	}

	/**
	 * Enables OK when every field that may not be empty has a value.
	 */
	public void validateFields() {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok == null || ok.isDisposed())
			return;
		boolean valid = true;
		for (Iterator i = fields.iterator(); valid && i.hasNext();) {
			Field f = (Field) i.next();
			if (f.allowEmpty)
				continue;
			valid = hasValue(f.label) && (f.kind != SIDE_BY_SIDE || hasValue(f.label2));
		}
		ok.setEnabled(valid);
	}

	private boolean hasValue(String key) {
		Object v = value(key);
		if (v instanceof String[])
			return ((String[]) v).length > 0;
		return v != null && v.toString().trim().length() > 0;
	}

	/**
	 * Keeps the values, sets the OK return code and closes the dialog after the current event,
	 * unless OK has been disabled by then.
	 */
	protected void okPressed() {
		for (Iterator i = controls.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			Control control = (Control) controls.get(key);
			if (!(control instanceof OMLabel) && !control.isDisposed())
				values.put(key, currentValue(key));
		}
		setReturnCode(OK);
		final Shell shell = getShell();
		shell.getDisplay().asyncExec(() -> {
			Button ok = getButton(IDialogConstants.OK_ID);
			if (!shell.isDisposed() && getReturnCode() == OK && (ok == null || ok.isDisposed() || ok.isEnabled()))
				close();
		});
	}
}
