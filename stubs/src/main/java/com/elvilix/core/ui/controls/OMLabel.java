// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.ui.controls;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * A label, plain or a hyperlink, that can show an error: an error icon and the message after the
 * text, until the error is cleared.
 */
public class OMLabel extends Composite {

	private Label errorIcon;
	private Control textControl;
	private Label errorMessage;

	/**
	 * @param hyperlink true for a hyperlink label (see addHyperlinkListener)
	 */
	public OMLabel(Composite parent, int style, boolean hyperlink) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		errorIcon = new Label(this, SWT.NONE);
		errorIcon.setImage(FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		if (hyperlink) {
			Hyperlink link = new Hyperlink(this, style);
			link.setText(""); //$NON-NLS-1$
			link.setUnderlined(true);
			link.setForeground(JFaceColors.getHyperlinkText(getDisplay()));
			textControl = link;
		} else {
			textControl = new Label(this, style);
		}
		textControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		errorMessage = new Label(this, SWT.WRAP);
		errorMessage.setForeground(JFaceColors.getErrorText(getDisplay()));
		setErrorControlsVisible(false);
	}

	public void setText(String text) {
		if (textControl instanceof Hyperlink)
			((Hyperlink) textControl).setText(text != null ? text : ""); //$NON-NLS-1$
		else
			((Label) textControl).setText(text != null ? text : ""); //$NON-NLS-1$
		layout(true);
	}

	public String getText() {
		if (textControl instanceof Hyperlink)
			return ((Hyperlink) textControl).getText();
		return ((Label) textControl).getText();
	}

	/**
	 * Listens to the activation of a hyperlink label; a plain label has no links to listen to.
	 */
	public void addHyperlinkListener(IHyperlinkListener listener) {
		if (textControl instanceof Hyperlink)
			((Hyperlink) textControl).addHyperlinkListener(listener);
	}

	public void showError(String message) {
		errorIcon.setToolTipText(message);
		errorMessage.setText(message != null ? message : ""); //$NON-NLS-1$
		setErrorControlsVisible(true);
		getParent().layout(true);
	}

	public void clearError() {
		errorIcon.setToolTipText(null);
		errorMessage.setText(""); //$NON-NLS-1$
		setErrorControlsVisible(false);
		getParent().layout(true);
	}

	private void setErrorControlsVisible(boolean show) {
		Label[] labels = { errorIcon, errorMessage };
		for (int i = 0; i < labels.length; i++) {
			labels[i].setVisible(show);
			GridData gd = new GridData();
			gd.exclude = !show;
			labels[i].setLayoutData(gd);
		}
		layout(true);
	}
}
