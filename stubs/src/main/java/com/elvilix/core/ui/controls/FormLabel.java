// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.controls;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * A read-only form field: a label and its value, shown as plain text or as a hyperlink that calls
 * the listener's linkActivated. The value takes the columns of the parent's grid that the label
 * leaves.
 */
public class FormLabel {

	private Label label;
	private Control valueControl;
	private ControlDecoration decoration;
	private String value = ""; //$NON-NLS-1$
	private FormEntryAdapter listener;

	public FormLabel(Composite parent, FormToolkit toolkit, String labelText, String value, boolean valueLink) {
		boolean grid = parent.getLayout() instanceof GridLayout;
		int columns = grid ? ((GridLayout) parent.getLayout()).numColumns : 1;
		label = toolkit.createLabel(parent, labelText);
		if (valueLink) {
			Hyperlink link = toolkit.createHyperlink(parent, "", SWT.WRAP); //$NON-NLS-1$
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
			valueControl = link;
		} else {
			valueControl = toolkit.createLabel(parent, "", SWT.WRAP); //$NON-NLS-1$
		}
		decoration = new ControlDecoration(valueControl, SWT.LEFT | SWT.TOP);
		decoration.setImage(FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		decoration.hide();
		if (grid) {
			label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = Math.max(1, columns - 1);
			gd.horizontalIndent = FieldDecorationRegistry.getDefault().getMaximumDecorationWidth();
			valueControl.setLayoutData(gd);
		}
		setValue(value, true);
	}

	public void setFormEntryListener(FormEntryAdapter listener) {
		this.listener = listener;
	}

	/**
	 * @return the control showing the value: a Label, or a Hyperlink for a value link
	 */
	public Control getLabelValue() {
		return valueControl;
	}

	/**
	 * @return null: a form label has no button
	 */
	public Button getButton() {
		return null;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Shows the value; the part of the listener is marked dirty.
	 */
	public void setValue(String value) {
		setValue(value, false);
	}

	/**
	 * @param blockNotification true to show the value without marking the listener's part dirty
	 */
	public void setValue(String value, boolean blockNotification) {
		this.value = value != null ? value : ""; //$NON-NLS-1$
		if (valueControl instanceof Hyperlink)
			((Hyperlink) valueControl).setText(this.value);
		else
			((Label) valueControl).setText(this.value);
		valueControl.getParent().layout(true);
		if (!blockNotification && listener != null)
			listener.textDirty();
	}

	public void setValid() {
		decoration.hide();
		decoration.setDescriptionText(null);
	}

	/**
	 * Marks the value invalid; the message is the description of the error decoration.
	 */
	public void setInvalid(String message) {
		decoration.setDescriptionText(message);
		decoration.show();
	}
}
