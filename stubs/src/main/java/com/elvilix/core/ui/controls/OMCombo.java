// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.controls;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A combo box of strings.
 */
public class OMCombo {

	private Combo combo;

	/**
	 * @param readOnly true when only the listed items can be chosen; false lets the user type
	 * @param border true for a combo with a border
	 */
	public OMCombo(Composite parent, boolean readOnly, boolean border, int style) {
		if (readOnly)
			style |= SWT.READ_ONLY;
		if (border)
			style |= SWT.BORDER;
		combo = new Combo(parent, style);
	}

	public Control getControl() {
		return combo;
	}

	/**
	 * Adds the item shown as the object's string.
	 */
	public void add(Object item) {
		add(String.valueOf(item));
	}

	public void add(String item) {
		combo.add(item);
	}

	public void setItems(String[] items) {
		combo.setItems(items);
	}

	/**
	 * Sets the items, each shown as its string.
	 */
	public void setItems(Vector items) {
		String[] strings = new String[items.size()];
		for (int i = 0; i < strings.length; i++)
			strings[i] = String.valueOf(items.get(i));
		combo.setItems(strings);
	}

	public void removeAll() {
		combo.removeAll();
	}

	public void select(int index) {
		combo.select(index);
	}

	public int indexOf(String item) {
		return combo.indexOf(item);
	}

	/**
	 * @return the index of the selected item, -1 when none is
	 */
	public int getSelectionIndex() {
		return combo.getSelectionIndex();
	}

	/**
	 * @return the selected item, or null when none is selected
	 */
	public String getSelection() {
		int index = combo.getSelectionIndex();
		return index < 0 ? null : combo.getItem(index);
	}

	/**
	 * @return the text of the combo: the selected item, or what the user typed in an editable combo
	 */
	public String getSelectionString() {
		return combo.getText();
	}

	public void addSelectionListener(SelectionListener listener) {
		combo.addSelectionListener(listener);
	}

	public void setLayoutData(Object layoutData) {
		combo.setLayoutData(layoutData);
	}
}
