/*
 * Edits one dependency's name and its include/exclude type in a details form that also holds the
 * option tables inherited from TgtOptionsPart. When the selection is a single OMDependencyWrapper,
 * that wrapper becomes the input, and update() copies its name and type into the widgets. Edits
 * flow back through commitName and commitType. These catch EditCheckException and show it as a
 * form error rather than passing it on. The type is an int of bit flags: the 4 flag means include
 * and the 8 flag means exclude, and the 1 flag controls whether the name can be edited.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.controls.FormEntry;
import com.elvilix.core.ui.controls.FormEntryAdapter;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.meister.core.models.OMDependencyWrapper;

import java.io.File;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

public class OMDependencyDetailsPart extends TgtOptionsPart {
    /**
     * The wrapper being edited; it stays null until a matching selection arrives, and while it is
     * null update() only blanks the name field.
     */
    private OMDependencyWrapper input;
    /* Widgets  */
    FormEntry depNameFE;
    Button includeRB;
    Button excludeRB;

    @Override
    protected void fillPreOptionTablesBody(IManagedForm managedForm,
            OMFormToolkit toolkit, Composite parent) {
        Composite client = FormUtils.createSection(managedForm, toolkit, parent,
                "Dependency Details", "This is where you edit dependency information.", 3);

        FormUtils.createSpacer(toolkit, client, 3);

        // type radio buttons
        Composite buttonComp = FormUtils.createComposite(client, toolkit, 2, 3, false);
        includeRB = FormUtils.createButton(toolkit, buttonComp, "Include Dependency", SWT.RADIO, 1);
        excludeRB = FormUtils.createButton(toolkit, buttonComp, "Exclude Dependency", SWT.RADIO, 1);

        depNameFE = FormUtils.createFormEntryWithButton(client, toolkit,
                "Dependency Name:", false, "Browse...");

    }

    @Override
    protected void fillPostOptionTablesBody(IManagedForm managedForm,
            OMFormToolkit toolkit, Composite parent) {
    }

    /**
     * Registers the name text, the optional browse button and both radio buttons;
     * unregisterControls must mirror this list exactly.
     */
    protected void registerControls() {
        registerControl(depNameFE.getText());
        if (depNameFE.getButton() != null) {
            registerControl(depNameFE.getButton());
        }
        registerControl(includeRB);
        registerControl(excludeRB);

    }

    protected void unregisterControls() {
        unregisterControl(depNameFE.getText());
        if (depNameFE.getButton() != null) {
            unregisterControl(depNameFE.getButton());
        }
        unregisterControl(includeRB);
        unregisterControl(excludeRB);
    }

    @Override
    protected void initListeners() {
        depNameFE.setFormEntryListener(new FormEntryAdapter(this) {
            public void textValueChanged(FormEntry entry) {
                commitName();
            }

            public void browseButtonSelected(FormEntry entry) {
                DirectoryDialog dialog = new DirectoryDialog(getShell());

                dialog.setMessage("Select Directory");
                // The current text becomes the dialog's starting directory only if it is not blank
                // and names an existing path; otherwise the dialog opens at its default location.
                String currentWorkingDir = depNameFE.getValue();
                if (!currentWorkingDir.trim().equals("")) {
                    File path = new File(currentWorkingDir);
                    if (path.exists())
                        dialog.setFilterPath(currentWorkingDir);
                }

                // open() returns null on cancel, so a cancelled dialog leaves the name and the
                // model untouched.
                String selectedDirectory = dialog.open();
                if (selectedDirectory != null) {
                    depNameFE.setValue(selectedDirectory);
                    commitName();
                }
            }
        });

        includeRB.addSelectionListener(new SelectionAdapter() {
            // The save-needed signal fires before the commit. Both radio buttons call commitType,
            // which reads only includeRB, so either event gives the same result.
            public void widgetSelected(SelectionEvent e) {
                fireSaveNeeded();
                commitType();
            }
        });

        excludeRB.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fireSaveNeeded();
                commitType();
            }
        });
    }

    @Override
    protected void castEditorInput(IEditorInput input) {

    }

    @Override
    protected void update() {
        if (!isInitialized()) {
            return;
        }
        if (input != null) {
            // The name and type are refreshed before the option tables are handed the same input.
            setAll(false);
            optionSection.update(input);
        } else {
            depNameFE.setValue("", true);
        }
        enableFields();
    }

    protected void enableFields() {
        // The name is editable only when the dependency's type has the 1 flag, and it is read-only
        // when there is no input. Type 5 is editable; type 8 is not.
        if (input != null && (input.getOMDependency().getType() & 1) == 1)
            depNameFE.setEditable(true);
        else
            depNameFE.setEditable(false);
    }

    public void setAll(boolean onSave) {
        setName();
        setType();
    }

    private void setName() {
        try {
            // If getName(true) throws, the catch shows the raw name from the underlying dependency
            // instead and marks the field invalid with the exception message.
            depNameFE.setValue(input.getName(true), true);
            depNameFE.setValid();
            removeError(depNameFE);
        } catch (EditCheckException ece) {
            depNameFE.setValue(input.getOMDependency().getName(), true);
            depNameFE.setInvalid(ece.getMessage());
            addError(depNameFE, ece.getMessage());
        }
    }

    private void setType() {
        try {

            int type = input.getType(true);
            // Include is selected when the 4 flag is set or the type is exactly 1. Type 1 gives
            // include, type 12 gives include, and type 9 gives exclude.
            if ((type & 4) == 4 || type == 1)
                includeRB.setSelection(true);
            else
                includeRB.setSelection(false);
            // Exclude is always the opposite of include, so exactly one radio button ends up
            // selected.
            excludeRB.setSelection(!includeRB.getSelection());
            removeError(includeRB);

        } catch (EditCheckException ece) {
            // On failure both radio buttons keep their previous selection; only the error is
            // recorded.
            addError(includeRB, ece.getMessage());
        }
    }

    @Override
    public void commit(boolean onSave) {
        // The name is committed before the type, and only then does the superclass commit run.
        commitName();
        commitType();
        super.commit(onSave);
    }

    private void commitName() {
        try {
            input.setName(depNameFE.getValue());
            depNameFE.setValid();
            removeError(depNameFE);
        } catch (EditCheckException ece) {
            depNameFE.setInvalid(ece.getMessage());
            addError(depNameFE, ece.getMessage());
        }
    }

    private void commitType() {
        try {
            // Starts from the stored type so that only the 4 and 8 flags change. For example, type
            // 5 with exclude selected becomes 5|8 = 13, then 13 & ~4 = 9.
            int type = input.getType(false);
            if (includeRB.getSelection()) {
                type |= 4;
                type &= ~8;
            } else {
                type |= 8;
                type &= ~4;
            }
            input.setType(type);
            removeError(includeRB);
        } catch (EditCheckException ece) {
            addError(includeRB, ece.getMessage());
        }
    }

    public void selectionChanged(IFormPart part, ISelection selection) {
        IStructuredSelection ssel = (IStructuredSelection) selection;
        // Any other selection, such as several items or a different type, is ignored and keeps the
        // current input. A stale name error is cleared before the refresh.
        if (ssel.size() == 1 && ssel.getFirstElement() instanceof OMDependencyWrapper) {
            input = (OMDependencyWrapper) ssel.getFirstElement();
            removeError(depNameFE);
            update();
        }
    }

    @Override
    public void modelChanged(IModelChangedEvent event) {
        @SuppressWarnings("unused")
        Object obj = event.getChangeProvider();
    }

}
