/*
 * Shows the details of a selected build task or option group. The section title is set by the kind
 * of object, its description is shown, and the object is passed to the inherited option tables.
 * The class adds no controls or listeners of its own, so data flows only from selectionChanged
 * through update() into the section and optionSection.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.meister.core.models.OMBuildTaskWrapper;
import com.elvilix.meister.core.models.OptionsDataParent;
import com.elvilix.meister.core.models.TgtOptionGroupWrapper;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Section;

public class OptionDetailsPart extends TgtOptionsPart {
    /**
     * Holds the current OMBuildTaskWrapper or TgtOptionGroupWrapper, set only by selectionChanged.
     */
    private OptionsDataParent input;
    private static final String BUILD_TASK_TITLE = "Build Task Details";
    private static final String OPTION_GROUP_TITLE = "Option Group Details";

    Section section;

    Text descriptionTxt;

    @Override
    protected void fillPreOptionTablesBody(IManagedForm managedForm,
            OMFormToolkit toolkit, Composite parent) {
        Composite client = FormUtils.createSection(managedForm, toolkit, parent,
                BUILD_TASK_TITLE, "", 1);
        // createSection returns the section's client composite, so its parent is the Section whose
        // title and description update() rewrites.
        section = (Section) client.getParent();

    }

    @Override
    protected void fillPostOptionTablesBody(IManagedForm managedForm,
            OMFormToolkit toolkit, Composite parent) {
    }

    protected void registerControls() {

    }

    protected void unregisterControls() {

    }

    @Override
    protected void initListeners() {


    }

    @Override
    protected void castEditorInput(IEditorInput input) {

    }

    @Override
    protected void update() {
        if (!isInitialized()) {
            return;
        }
        setAll(false);
        // Any input that is not a build task is, by the selection filter, an option group, so it
        // gets the option group title.
        if (input instanceof OMBuildTaskWrapper) {
            section.setText(BUILD_TASK_TITLE);
        } else {
            section.setText(OPTION_GROUP_TITLE);
        }
        // The description is cleared first so that a null description does not leave the previous
        // item's text showing.
        section.setDescription("");
        String desc = input.getDescription();
        if (desc != null)
            section.setDescription(desc);

        optionSection.update(input);
    }

    public void setAll(boolean onSave) {
    }

    @Override
    public void commit(boolean onSave) {
        super.commit(onSave);
    }

    public void selectionChanged(IFormPart part, ISelection selection) {
        IStructuredSelection ssel = (IStructuredSelection) selection;
        if (ssel.size() == 1
                && (ssel.getFirstElement() instanceof OMBuildTaskWrapper
                || ssel.getFirstElement() instanceof TgtOptionGroupWrapper)) {
            // The inputs are compared by identity, so selecting the same object again skips the
            // refresh.
            if (input != (OptionsDataParent) ssel.getFirstElement()) {
                input = (OptionsDataParent) ssel.getFirstElement();
                update();
            }
        }
    }

    @Override
    public void modelChanged(IModelChangedEvent event) {
        @SuppressWarnings("unused")
        Object obj = event.getChangeProvider();
    }

}
