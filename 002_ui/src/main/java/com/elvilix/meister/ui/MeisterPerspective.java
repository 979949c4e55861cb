package com.elvilix.meister.ui;

import com.elvilix.core.ui.OMPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

/**
 * MeisterPerspective Setup the perspective toolbar shortcuts and layouts.
 * 
 * 
 */
public class MeisterPerspective extends OMPerspective {
	
	public static final String ID = "com.elvilix.meister.ui.MeisterPerspective";

	/**
	 * Constructor
	 */
	public MeisterPerspective() {
	}

	/**
	 * Initialize the PerspectiveLayout by configuring the shortcuts, setting the editor
	 * window and adding the necessary views.
	 * 
	 * @param layout
	 *          org.eclipse.ui.IPageLayout object
	 */
	protected void initPerspectiveLayout(IPageLayout layout) {

		// Perspective shortcuts are matched by id string only, so a mistyped id is not caught at
		// compile time.
		layout.addPerspectiveShortcut("com.elvilix.reports.ui.ReportsPerspective");
		layout.addPerspectiveShortcut("com.elvilix.admin.ui.AdminPerspective");
		layout.addPerspectiveShortcut("com.elvilix.workflow.ui.WorkflowPerspective");		
		layout.addPerspectiveShortcut("com.elvilix.workflow.ui.WorkflowDashboardPerspective");
		layout.addPerspectiveShortcut("com.elvilix.profile.ui.ProfilePerspective");

		String editorId = layout.getEditorArea();
		layout.setEditorAreaVisible(true);

		// The folder takes 40% of the width, to the left of the editor area. The four explorer
		// views share it as stacked tabs.
		IFolderLayout topLeft = layout.createFolder("topLeft", IPageLayout.LEFT, (float) 0.40, editorId);
		topLeft.addView("com.elvilix.meister.ui.views.TargetExplorer");
		topLeft.addView("com.elvilix.meister.ui.views.BuildTypeExplorer");
		topLeft.addView("com.elvilix.meister.ui.views.BuildMethodExplorer");
		topLeft.addView("com.elvilix.meister.ui.views.SearchDirectoriesExplorer");
	}
}
