// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.editors;

import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.controls.FormEntry;
import com.elvilix.core.ui.controls.FormLabel;
import com.elvilix.core.ui.controls.OMCombo;
import com.elvilix.core.ui.controls.OMLabel;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Builds the controls of the form parts with the form toolkit. Each control takes layout data of
 * the parent's layout (a grid or a table wrap layout), spanning the given number of columns.
 */
public class FormUtils {

	/**
	 * @param numColumns the columns of the composite's grid
	 * @param span the columns of the parent it spans
	 * @param fill true to fill the room the parent gives, false to keep its own size at the top
	 */
	public static Composite createComposite(Composite parent, OMFormToolkit toolkit, int numColumns, int span,
			boolean fill) {
		Composite composite = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		if (fill)
			setLayoutData(composite, GridData.FILL_BOTH, TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, span);
		else
			setLayoutData(composite, GridData.VERTICAL_ALIGN_BEGINNING, TableWrapData.LEFT, TableWrapData.TOP, span);
		toolkit.paintBordersFor(composite);
		return composite;
	}

	/**
	 * Creates a titled section with a description in the parent.
	 * 
	 * @return the client composite of the section: a grid of numColumns columns
	 */
	public static Composite createSection(final IManagedForm managedForm, OMFormToolkit toolkit, Composite parent,
			String title, String description, int numColumns) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
		section.setText(title);
		section.setDescription(description);
		setLayoutData(section, GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING, TableWrapData.FILL_GRAB,
				TableWrapData.TOP, 1);
		section.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				managedForm.reflow(true);
			}
		});
		Composite client = toolkit.createComposite(section);
		client.setLayout(new GridLayout(numColumns, false));
		section.setClient(client);
		toolkit.paintBordersFor(client);
		return client;
	}

	/**
	 * An empty label spanning the given columns.
	 */
	public static void createSpacer(OMFormToolkit toolkit, Composite parent, int span) {
		Label spacer = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		setLayoutData(spacer, 0, TableWrapData.LEFT, TableWrapData.TOP, span);
	}

	/**
	 * @param style the SWT style of the button (push, check, radio)
	 */
	public static Button createButton(OMFormToolkit toolkit, Composite parent, String text, int style, int span) {
		Button button = toolkit.createButton(parent, text, style);
		setLayoutData(button, GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING, TableWrapData.FILL,
				TableWrapData.TOP, span);
		return button;
	}

	/**
	 * A label and a single-line text.
	 * 
	 * @param linkLabel true for a label that is a hyperlink
	 */
	public static FormEntry createFormEntry(Composite parent, OMFormToolkit toolkit, String label, boolean linkLabel) {
		return new FormEntry(parent, toolkit, label, null, linkLabel, false, SWT.DEFAULT);
	}

	/**
	 * A label (none for null) and a multi-line text of the given height.
	 */
	public static FormEntry createFormEntryMulti(Composite parent, OMFormToolkit toolkit, String label,
			boolean linkLabel, int heightHint) {
		return new FormEntry(parent, toolkit, label, null, linkLabel, true, heightHint);
	}

	/**
	 * A label, a single-line text and a button (see FormEntryAdapter.browseButtonSelected).
	 */
	public static FormEntry createFormEntryWithButton(Composite parent, OMFormToolkit toolkit, String label,
			boolean linkLabel, String buttonText) {
		return new FormEntry(parent, toolkit, label, buttonText, linkLabel, false, SWT.DEFAULT);
	}

	public static FormLabel createFormLabel(Composite parent, OMFormToolkit toolkit, String label, String value) {
		return new FormLabel(parent, toolkit, label, value, false);
	}

	/**
	 * A label whose value is a hyperlink (see FormEntryAdapter.linkActivated).
	 */
	public static FormLabel createFormLabelWithValueLink(Composite parent, OMFormToolkit toolkit, String label,
			String value) {
		return new FormLabel(parent, toolkit, label, value, true);
	}

	/**
	 * A wrapping form text filling one column.
	 */
	public static FormText createFormText(Composite parent, OMFormToolkit toolkit, String text, boolean parseTags,
			boolean expandURLs) {
		FormText formText = toolkit.createFormText(parent, true);
		formText.setText(text, parseTags, expandURLs);
		setLayoutData(formText, GridData.FILL_HORIZONTAL, TableWrapData.FILL_GRAB, TableWrapData.TOP, 1);
		return formText;
	}

	/**
	 * @param editable true when the user may type a value, false for a choice of the items
	 */
	public static OMCombo createOMCombo(Composite parent, OMFormToolkit toolkit, int span, boolean editable) {
		OMCombo combo = new OMCombo(parent, !editable, false, SWT.NONE);
		toolkit.adapt(combo.getControl(), true, false);
		setLayoutData(combo.getControl(), GridData.FILL_HORIZONTAL, TableWrapData.FILL_GRAB, TableWrapData.TOP, span);
		return combo;
	}

	/**
	 * @param fill true to let the label fill the columns it spans
	 * @param hyperlink true for a label that is a hyperlink
	 */
	public static OMLabel createOMLabel(Composite parent, OMFormToolkit toolkit, int span, boolean fill,
			boolean hyperlink) {
		OMLabel label = new OMLabel(parent, SWT.NONE, hyperlink);
		toolkit.adapt(label);
		Control[] children = label.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Hyperlink)
				toolkit.getHyperlinkGroup().add((Hyperlink) children[i]);
			else
				toolkit.adapt(children[i], false, false);
		}
		setLayoutData(label, fill ? GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER : GridData.VERTICAL_ALIGN_CENTER,
				fill ? TableWrapData.FILL_GRAB : TableWrapData.LEFT, TableWrapData.MIDDLE, span);
		return label;
	}

	/**
	 * A table with header, lines and single selection.
	 * 
	 * @param columnWidths the width in pixels of each column
	 */
	public static TableViewer createTableViewer(Composite parent, OMFormToolkit toolkit, String[] columnNames,
			int[] columnWidths, int heightHint, boolean headerVisible) {
		return createTableViewer(parent, toolkit, columnNames, columnWidths, heightHint, headerVisible, false);
	}

	/**
	 * A table with lines.
	 * 
	 * @param columnWidths the width in pixels of each column
	 * @param multiSelect true to let several rows be selected
	 */
	public static TableViewer createTableViewer(Composite parent, OMFormToolkit toolkit, String[] columnNames,
			int[] columnWidths, int heightHint, boolean headerVisible, boolean multiSelect) {
		Table table = toolkit.createTable(parent, SWT.FULL_SELECTION | (multiSelect ? SWT.MULTI : SWT.SINGLE)
				| SWT.H_SCROLL | SWT.V_SCROLL);
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columnNames[i]);
			column.setWidth(columnWidths[i]);
		}
		layoutTable(table, toolkit, headerVisible, true, heightHint, 1, 1);
		return new TableViewer(table);
	}

	/**
	 * A table with a check box in each row; its columns share the width in proportion to their
	 * weights.
	 */
	public static CheckboxTableViewer createCheckboxTableViewer(Composite parent, OMFormToolkit toolkit,
			int horizontalSpan, String[] columnNames, int[] columnWeights, int heightHint, int verticalSpan,
			boolean headerVisible, boolean linesVisible) {
		Table table = toolkit.createTable(parent, SWT.CHECK | SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL);
		TableLayout tableLayout = new TableLayout();
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columnNames[i]);
			tableLayout.addColumnData(new ColumnWeightData(columnWeights[i]));
		}
		table.setLayout(tableLayout);
		layoutTable(table, toolkit, headerVisible, linesVisible, heightHint, horizontalSpan, verticalSpan);
		return new CheckboxTableViewer(table);
	}

	private static void layoutTable(Table table, OMFormToolkit toolkit, boolean headerVisible, boolean linesVisible,
			int heightHint, int horizontalSpan, int verticalSpan) {
		table.setHeaderVisible(headerVisible);
		table.setLinesVisible(linesVisible);
		if (table.getParent().getLayout() instanceof GridLayout) {
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.heightHint = heightHint;
			gd.horizontalSpan = horizontalSpan;
			gd.verticalSpan = verticalSpan;
			table.setLayoutData(gd);
		} else if (table.getParent().getLayout() instanceof TableWrapLayout) {
			TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, verticalSpan,
					horizontalSpan);
			td.heightHint = heightHint;
			table.setLayoutData(td);
		}
		toolkit.paintBordersFor(table.getParent());
	}

	/**
	 * Gives the control layout data of its parent's layout.
	 */
	private static void setLayoutData(Control control, int gridStyle, int wrapAlign, int wrapValign, int span) {
		if (control.getParent().getLayout() instanceof GridLayout) {
			GridData gd = new GridData(gridStyle);
			gd.horizontalSpan = span;
			control.setLayoutData(gd);
		} else if (control.getParent().getLayout() instanceof TableWrapLayout) {
			TableWrapData td = new TableWrapData(wrapAlign, wrapValign);
			td.colspan = span;
			control.setLayoutData(td);
		}
	}
}
