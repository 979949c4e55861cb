/*
 * createControl builds the widgets, restores the last source folder from the dialog settings and
 * hooks every text change and check-box click to updatePage, which revalidates.
 * validateSourceGroup is the single check: it decides page completion and sets or clears the page
 * error. finish revalidates, remembers the folder, and walks it with addFiles to collect matching
 * files into an ImportDependencyParent, optionally folding them into wildcards. Called before
 * createControl, finish returns null, because sourceText is still null and validation fails.
 */
package com.elvilix.meister.ui.wizards;

import com.elvilix.integration.OMDependency;
import com.elvilix.meister.core.models.ImportDependency;
import com.elvilix.meister.core.models.ImportDependencyParent;
import com.elvilix.meister.ui.MeisterMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard page that picks the files to import as dependencies of a build task: a source folder and
 * the file types (among the build task's source extensions) to take from it and its subfolders.
 * The files come back as dependencies named relative to the source folder, or, with wildcards by
 * extension, as one "dir/*.ext" dependency per folder and extension.
 */
public class ImportDependenciesPage extends WizardPage {

    /** Extension given to files without one, as the Add Dependency dialog does. */
    private static final String NO_EXT = ".noext";

    /**
     * Key of the last used source folder in the dialog settings; finish writes it and
     * createControl reads it back.
     */
    private static final String SOURCE_SETTING = "sourceFolder";

    /**
     * Raw list whose entries become check-box labels through String.valueOf. Matching later
     * compares those labels with ImportDependency extensions, so entries must be written the same
     * way, e.g. ".c".
     */
    private final List filterExts;

    private Text sourceText;

    /**
     * One check box per filterExts entry, in the same order, each labelled with its extension.
     */
    private Button[] typeButtons;

    /**
     * Only this radio is kept in a field; noWildcardBT is its partner, and reading this one's
     * selection is enough to know which is chosen.
     */
    private Button extWildcardBT;

    /**
     * @param filterExts the extensions (with their dot, e.g. ".c") that may be imported
     */
    public ImportDependenciesPage(IWorkbench workbench, IStructuredSelection selection, List filterExts) {
        super("importDependencies");
        // With a null list the page shows no type boxes, getSelectedExts is always empty, and
        // validation always fails with "Select at least one file type."
        this.filterExts = filterExts != null ? filterExts : new ArrayList();
        setTitle(MeisterMessages.TargetEditor_IMPORT_DEP_DIALOG_TITLE);
        setDescription(MeisterMessages.TargetEditor_IMPORT_DEP_DIALOG_DESCRIPTION);
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        Composite topLevel = new Composite(parent, SWT.NONE);
        // Three columns: label, text and Browse on the first row; every later control spans all
        // three.
        topLevel.setLayout(new GridLayout(3, false));
        topLevel.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label sourceLabel = new Label(topLevel, SWT.NONE);
        sourceLabel.setText(MeisterMessages.TargetEditor_IMPORT_DEP_DIALOG_SOURCE_LABEL);
        sourceText = new Text(topLevel, SWT.BORDER);
        sourceText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        IDialogSettings settings = getDialogSettings();
        if (settings != null && settings.get(SOURCE_SETTING) != null) {
            sourceText.setText(settings.get(SOURCE_SETTING));
        }
        // The listener is added only after the saved folder is restored. If a restored folder
        // exists, validation reaches getSelectedExts, and typeButtons is still null until the loop
        // below runs.
        sourceText.addModifyListener(e -> updatePage());
        Button browse = new Button(topLevel, SWT.PUSH);
        browse.setText("Browse...");
        setButtonLayoutData(browse);
        browse.addListener(SWT.Selection, e -> browseForSource());

        Group types = new Group(topLevel, SWT.NONE);
        types.setText(MeisterMessages.TargetEditor_IMPORT_DEP_DIALOG_SELECT_TYPES_TITLE);
        // Four columns, so the type boxes wrap four to a row.
        types.setLayout(new GridLayout(4, false));
        GridData typesData = new GridData(GridData.FILL_HORIZONTAL);
        typesData.horizontalSpan = 3;
        types.setLayoutData(typesData);
        typeButtons = new Button[filterExts.size()];
        for (int i = 0; i < typeButtons.length; i++) {
            typeButtons[i] = new Button(types, SWT.CHECK);
            typeButtons[i].setText(String.valueOf(filterExts.get(i)));
            // Every type starts checked.
            typeButtons[i].setSelection(true);
            typeButtons[i].addListener(SWT.Selection, e -> updatePage());
        }

        Composite selectButtons = new Composite(topLevel, SWT.NONE);
        selectButtons.setLayout(new GridLayout(2, true));
        GridData selectData = new GridData();
        selectData.horizontalSpan = 3;
        selectButtons.setLayoutData(selectData);
        Button selectAll = new Button(selectButtons, SWT.PUSH);
        selectAll.setText(MeisterMessages.TargetEditor_IMPORT_DEP_DIALOG_SELECT_ALL_TITLE);
        setButtonLayoutData(selectAll);
        selectAll.addListener(SWT.Selection, e -> selectAllTypes(true));
        Button deselectAll = new Button(selectButtons, SWT.PUSH);
        deselectAll.setText(MeisterMessages.TargetEditor_IMPORT_DEP_DIALOG_DESELECT_ALL_TITLE);
        setButtonLayoutData(deselectAll);
        deselectAll.addListener(SWT.Selection, e -> selectAllTypes(false));

        // SWT radio buttons in the same parent exclude each other, and the no-wildcard choice is
        // the default.
        Button noWildcardBT = new Button(topLevel, SWT.RADIO);
        noWildcardBT.setText(MeisterMessages.TargetEditor_IMPORT_DEP_DIALOG_NO_WILDCARD);
        noWildcardBT.setSelection(true);
        GridData radioData = new GridData();
        radioData.horizontalSpan = 3;
        noWildcardBT.setLayoutData(radioData);
        extWildcardBT = new Button(topLevel, SWT.RADIO);
        extWildcardBT.setText(MeisterMessages.TargetEditor_IMPORT_DEP_DIALOG_EXT_WILDCARD);
        radioData = new GridData();
        radioData.horizontalSpan = 3;
        extWildcardBT.setLayoutData(radioData);

        setControl(topLevel);
        // Completion reflects a restored folder right away; validation also sets an error as a
        // side effect, which the next line clears.
        setPageComplete(validateSourceGroup());
        // No error shown before the user has typed anything.
        setErrorMessage(null);
    }

    private void browseForSource() {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setText(MeisterMessages.TargetEditor_IMPORT_DEP_DIALOG_SELECT_SOURCE_TITLE);
        dialog.setMessage(MeisterMessages.TargetEditor_IMPORT_DEP_DIALOG_SELECT_SOURCE_MESSAGE);
        // The dialog opens in the typed folder, if any. Cancel returns null and leaves the text
        // alone; a chosen folder fires the modify listener and so revalidates.
        if (sourceText.getText().trim().length() > 0) {
            dialog.setFilterPath(sourceText.getText().trim());
        }
        String dir = dialog.open();
        if (dir != null) {
            sourceText.setText(dir);
        }
    }

    private void selectAllTypes(boolean select) {
        for (int i = 0; i < typeButtons.length; i++) {
            typeButtons[i].setSelection(select);
        }
        // setSelection made from code fires no SWT Selection event, so the page is revalidated
        // here by hand.
        updatePage();
    }

    private void updatePage() {
        setPageComplete(validateSourceGroup());
        // Before the page is in a wizard the container is null, and it can have no current page
        // yet; buttons are refreshed only once both exist.
        if (getContainer() != null && getContainer().getCurrentPage() != null) {
            getContainer().updateButtons();
        }
    }

    /**
     * The source folder must be an existing folder and at least one file type must be checked.
     * Shows what is missing as the page's error.
     */
    protected boolean validateSourceGroup() {
        // Called before createControl has made the text field.
        if (sourceText == null) {
            return false;
        }
        File source = new File(sourceText.getText().trim());
        // An empty, missing or non-folder path all give the same "source empty" message.
        if (sourceText.getText().trim().length() == 0 || !source.isDirectory()) {
            setErrorMessage(MeisterMessages.TargetEditor_IMPORT_DEP_DIALOG_SOURCE_EMPTY_MESSAGE);
            return false;
        }
        if (getSelectedExts().isEmpty()) {
            setErrorMessage("Select at least one file type.");
            return false;
        }
        setErrorMessage(null);
        return true;
    }

    /**
     * Labels of the checked boxes, in button order.
     */
    private List getSelectedExts() {
        List exts = new ArrayList();
        for (int i = 0; i < typeButtons.length; i++) {
            if (typeButtons[i].getSelection()) {
                exts.add(typeButtons[i].getText());
            }
        }
        return exts;
    }

    /**
     * The dependencies of the files of the checked types found under the source folder, for the
     * given build task and option group; null when there is none.
     */
    public OMDependency[] finish(String parentBuildTask, String parentOptionGroup) {
        if (!validateSourceGroup()) {
            return null;
        }
        // A relative path is resolved against the working directory, and the absolute form is what
        // gets remembered.
        File root = new File(sourceText.getText().trim()).getAbsoluteFile();
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            settings.put(SOURCE_SETTING, root.getPath());
        }
        ImportDependencyParent deps = new ImportDependencyParent(null, parentBuildTask, parentOptionGroup);
        // The root path is passed once as the fixed source root for naming and once as the first
        // folder to scan.
        addFiles(deps, root.getPath(), root, getSelectedExts());
        // Wildcards are formed only after every file has been collected.
        if (extWildcardBT.getSelection()) {
            deps.expandWildcards();
        }
        return deps.getOMDependencies();
    }

    /**
     * Depth-first walk. listFiles gives null for a folder that cannot be read, and that folder is
     * skipped without error.
     */
    private void addFiles(ImportDependencyParent deps, String sourceRoot, File dir, List exts) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // File order is lexicographic by path, so "a.c" comes before "b.c" and results are stable.
        // A subfolder is scanned at its sorted place among the files.
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                addFiles(deps, sourceRoot, files[i], exts);
            } else {
                ImportDependency dep = new ImportDependency(sourceRoot, files[i]);
                String ext = dep.getExtension();
                // A file without an extension, e.g. "Makefile", is taken only when ".noext" is
                // among the checked types.
                if (exts.contains(ext == null || ext.length() == 0 ? NO_EXT : ext)) {
                    deps.addChild(dep);
                }
            }
        }
    }
}
