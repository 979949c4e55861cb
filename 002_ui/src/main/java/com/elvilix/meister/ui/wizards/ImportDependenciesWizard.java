/*
 * Runs a one-page import wizard whose page picks target dependencies. The constructor binds the
 * wizard to a dialog-settings section of its own. init stores the workbench and selection that
 * addPages hands to the ImportDependenciesPage, so init must run before addPages. canFinish asks
 * that page whether its source is valid. performFinish has the page build the dependencies for the
 * parent build task and option group, and stores them for callers to read through getDepsToImport
 * after the wizard closes.
 */
package com.elvilix.meister.ui.wizards;

import com.elvilix.integration.OMDependency;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Standard workbench wizard that imports target dependencies.
 */
public class ImportDependenciesWizard extends Wizard implements IImportWizard {

    private IWorkbench	           workbench;

    private IStructuredSelection   selection;

    private ImportDependenciesPage importDepsPage;

    private final String           parentBuildTask;

    private final String           parentOptionGroup;

    private OMDependency[] depsToImport;

    private List filterExts;

    public ImportDependenciesWizard(String parentBuildTask, String parentOptionGroup, List filterExts) {
        super();

        // Settings live in this plug-in's dialog settings, under a section named after this
        // wizard.
        AbstractUIPlugin plugin = com.elvilix.meister.ui.Activator.getInstance();
        IDialogSettings workbenchSettings = plugin.getDialogSettings();

        // Reuses the section if it already exists and creates it otherwise, so values saved by
        // earlier runs are read back.
        IDialogSettings section = workbenchSettings.getSection("ImportDependenciesWizard"); //$NON-NLS-1$
        if (section == null) {
            section = workbenchSettings.addNewSection("ImportDependenciesWizard"); //$NON-NLS-1$
        }
        setDialogSettings(section);
        this.parentBuildTask = parentBuildTask;
        this.parentOptionGroup = parentOptionGroup;
        this.filterExts = filterExts;
    }

    /*
     * (non-Javadoc) Method declared on IWizard;
     */
    public void addPages() {
        super.addPages();
        // workbench and selection are still null here unless init ran before addPages.
        this.importDepsPage = new ImportDependenciesPage(this.workbench, this.selection, filterExts);

        addPage(this.importDepsPage);

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
     */
    public IWizardPage getNextPage(IWizardPage page) {
        return super.getNextPage(page);
    }

    /*
     * (non-Javadoc) Method declared on IWorkbenchWizard
     */
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        this.workbench = workbench;
        this.selection = currentSelection;
        setWindowTitle("Import Target Dependencies");
        setNeedsProgressMonitor(true);
    }

    public OMDependency[] getDepsToImport() {
        return this.depsToImport;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#canFinish()
     */
    public boolean canFinish() {
        // Finish is enabled only while the page reports a valid source group; this needs
        // importDepsPage, which exists only after addPages.
        return this.importDepsPage.validateSourceGroup();
    }

    public boolean performFinish() {
        // The result is kept so getDepsToImport can return it; a null or empty array makes this
        // return false, so the wizard stays open.
        this.depsToImport = this.importDepsPage.finish(this.parentBuildTask, this.parentOptionGroup);
        if (this.depsToImport == null || this.depsToImport.length <= 0) {
            return false;
        } else {
            return true;
        }
    }
}
