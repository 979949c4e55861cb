// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.controls;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * A form field: a label (plain or a link), a text and an optional button, laid into the grid of
 * the parent (the text takes the columns the label and the button leave). Every change of the
 * text, typed or set without blocking, updates the value and tells the listener: textDirty (the
 * owning part is dirty) and textValueChanged. An invalid value is marked with an error
 * decoration whose description is the message.
 */
public class FormEntry {

	private Control label;
	private Text text;
	private Button button;
	private ControlDecoration decoration;
	private String value = ""; //$NON-NLS-1$
	private boolean ignoreModify;
	private FormEntryAdapter listener;

	/**
	 * @param labelText null for an entry without a label
	 * @param buttonText null for an entry without a button
	 * @param linkLabel the label is a hyperlink that calls the listener's linkActivated
	 * @param multi a multi-line text of the given height
	 */
	public FormEntry(Composite parent, FormToolkit toolkit, String labelText, String buttonText, boolean linkLabel,
			boolean multi, int heightHint) {
		boolean grid = parent.getLayout() instanceof GridLayout;
		int columns = grid ? ((GridLayout) parent.getLayout()).numColumns : 1;
		int used = 0;
		if (labelText != null) {
			if (linkLabel) {
				Hyperlink link = toolkit.createHyperlink(parent, labelText, SWT.NONE);
				link.addHyperlinkListener(new IHyperlinkListener() {
					public void linkActivated(HyperlinkEvent e) {
						if (listener != null)
							listener.linkActivated(e);
					}

					public void linkEntered(HyperlinkEvent e) {
						if (listener != null)
							listener.linkEntered(e);
					}

					public void linkExited(HyperlinkEvent e) {
						if (listener != null)
							listener.linkExited(e);
					}
				});
				label = link;
			} else {
				label = toolkit.createLabel(parent, labelText);
			}
			if (grid)
				label.setLayoutData(new GridData(multi ? GridData.VERTICAL_ALIGN_BEGINNING : GridData.VERTICAL_ALIGN_CENTER));
			used++;
		}
		if (buttonText != null)
			used++;

		text = toolkit.createText(parent, "", multi ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.SINGLE); //$NON-NLS-1$
		decoration = new ControlDecoration(text, SWT.LEFT | SWT.TOP);
		decoration.setImage(FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		decoration.hide();
		if (grid) {
			GridData gd = new GridData(multi ? GridData.FILL_BOTH : GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = Math.max(1, columns - used);
			gd.horizontalIndent = FieldDecorationRegistry.getDefault().getMaximumDecorationWidth();
			gd.widthHint = 150;
			if (multi)
				gd.heightHint = heightHint;
			text.setLayoutData(gd);
		}
		text.addModifyListener(e -> {
			if (ignoreModify)
				return;
			value = text.getText();
			if (listener != null) {
				listener.textDirty();
				listener.textValueChanged(this);
			}
		});

		if (buttonText != null) {
			button = toolkit.createButton(parent, buttonText, SWT.PUSH);
			if (grid)
				button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (listener != null)
						listener.browseButtonSelected(FormEntry.this);
				}
			});
		}
	}

	public void setFormEntryListener(FormEntryAdapter listener) {
		this.listener = listener;
	}

	public Text getText() {
		return text;
	}

	/**
	 * @return the button, or null for an entry without one
	 */
	public Button getButton() {
		return button;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Shows the value; the listener is told as for a typed change.
	 */
	public void setValue(String value) {
		setValue(value, false, false);
	}

	/**
	 * @param blockNotification true to show the value without telling the listener
	 */
	public void setValue(String value, boolean blockNotification) {
		setValue(value, blockNotification, false);
	}

	/**
	 * @param valueOnly true to keep the value without showing it: the text stays as it is until it
	 *            is edited or set again
	 */
	public void setValue(String value, boolean blockNotification, boolean valueOnly) {
		this.value = value != null ? value : ""; //$NON-NLS-1$
		if (valueOnly)
			return;
		ignoreModify = blockNotification;
		try {
			text.setText(this.value);
		} finally {
			ignoreModify = false;
		}
	}

	/**
	 * Takes the text as the value and tells the listener that the value changed.
	 */
	public void commit() {
		value = text.getText();
		if (listener != null)
			listener.textValueChanged(this);
	}

	public void setValid() {
		decoration.hide();
		decoration.setDescriptionText(null);
	}

	/**
	 * Marks the entry invalid; the message is the description of the error decoration.
	 */
	public void setInvalid(String message) {
		decoration.setDescriptionText(message);
		decoration.show();
	}

	public void setEditable(boolean editable) {
		text.setEditable(editable);
		if (button != null)
			button.setEnabled(editable);
	}

	/**
	 * Shows or hides the label, text and button; hidden ones take no room in the grid.
	 */
	public void setVisible(boolean visible) {
		Control[] controls = { label, text, button };
		for (int i = 0; i < controls.length; i++) {
			if (controls[i] == null)
				continue;
			controls[i].setVisible(visible);
			if (controls[i].getLayoutData() instanceof GridData)
				((GridData) controls[i].getLayoutData()).exclude = !visible;
		}
		if (!visible)
			decoration.hide();
		else if (decoration.getDescriptionText() != null)
			decoration.show();
		text.getParent().layout(true);
	}
}
