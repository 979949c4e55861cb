/*
 * Preference page with three checkboxes that decide whether build service, build method and
 * dependency directory data load automatically. Each checkbox is kept in the plug-in's preference
 * store under its own key, and the two explorer views read two of these keys. createContents
 * builds the editors and loads the stored values. performDefaults resets the checkboxes, and
 * performApply and performOk write them back. createContents must run before those three methods,
 * because they use the editor fields it assigns.
 */
package com.elvilix.meister.ui.preferences;

import com.elvilix.meister.ui.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MeisterPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    private BooleanFieldEditor autoLoadBT;
    private BooleanFieldEditor autoLoadSD;
    private BooleanFieldEditor autoLoadBM;

    private Composite panel;

    public MeisterPreferencePage()
    {
        // The store is set in the constructor so that getPreferenceStore() already returns the
        // plug-in store when createContents binds the editors to it.
        setPreferenceStore(Activator.getInstance().getPreferenceStore());
    }

    protected Control createContents(Composite parent)
    {
        panel = new Composite(parent, SWT.NONE);
        panel.setFont(parent.getFont());

        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.verticalSpacing = 1;
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        panel.setLayout(layout);

        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = true;
        layoutData.horizontalAlignment = GridData.FILL;
        layoutData.verticalAlignment = GridData.FILL;
        panel.setLayoutData(layoutData);

        // Each editor is bound to this page and to the store. Then load() copies the stored value
        // into its checkbox, and setEnabled(true, panel) keeps the checkbox editable.
        autoLoadBT = new BooleanFieldEditor("auto_load_build_service_data", Messages.LOAD_BS_MESSAGE, panel);
        autoLoadBT.setPage(this);
        autoLoadBT.setPreferenceStore(getPreferenceStore());
        autoLoadBT.load();
        autoLoadBT.setEnabled(true, panel);

        autoLoadBM = new BooleanFieldEditor("auto_load_build_method_data", Messages.LOAD_BM_MESSAGE, panel);
        autoLoadBM.setPage(this);
        autoLoadBM.setPreferenceStore(getPreferenceStore());
        autoLoadBM.load();
        autoLoadBM.setEnabled(true, panel);

        autoLoadSD = new BooleanFieldEditor("auto_load_dependency_directory_data", Messages.LOAD_DD_MESSAGE, panel);
        autoLoadSD.setPage(this);
        autoLoadSD.setPreferenceStore(getPreferenceStore());
        autoLoadSD.load();
        autoLoadSD.setEnabled(true, panel);

        return panel;
    }

    public void init(IWorkbench workbench)
    {
    }

    protected void performDefaults()
    {
        // loadDefault only changes what the checkboxes show; nothing reaches the store until apply
        // or OK.
        autoLoadBT.loadDefault();
        autoLoadBM.loadDefault();
        autoLoadSD.loadDefault();
        super.performDefaults();
    }

    public boolean performOk()
    {
        // OK runs apply first, so both paths write the same three values.
        performApply();
        return super.performOk();
    }

    public void performApply()
    {
        autoLoadBT.store();
        autoLoadSD.store();
        autoLoadBM.store();

        // Each checkbox state is written as a boolean under its key. The explorer views read these
        // values back as strings and compare them with "true".
        getPreferenceStore().setValue("auto_load_build_service_data", autoLoadBT.getBooleanValue());
        getPreferenceStore().setValue("auto_load_build_method_data", autoLoadBM.getBooleanValue());
        getPreferenceStore().setValue("auto_load_dependency_directory_data", autoLoadSD.getBooleanValue());
    }
}
