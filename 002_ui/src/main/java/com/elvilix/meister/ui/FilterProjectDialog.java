/*
 * Lets the user split the server's project names into a shown list and a hidden list, then stores
 * the shown list as the user's projects. The constructor fills the left list with the stored
 * projects and the right list with every server project not already stored. okPressed runs the
 * base close first, then setHideShow reads both lists and saves the left one. If loading fails, an
 * error dialog appears and the side-by-side list is never added.
 */
package com.elvilix.meister.ui;

import com.elvilix.core.SessionManager;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.ui.dialogs.OMDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class FilterProjectDialog extends OMDialog {
	private String[] HideProjects;
	private String[] ShowProjects;
	public static final String HIDE_LBL = "Hide";
	public static final String SHOW_LBL = "Show";
	public static final String NAME_LBL = "Projects";
	
	public FilterProjectDialog(Shell parentShell) {
		super(parentShell, "");
		
		super.setThreeColumns();
		
		setTitle("Project Filter");
		setShowDataParentDescription(false);
		
		//initialize lists
		try {			
			String rightinitialList[] = SessionManager.getSession().getOmClient().getProjectNames();
			String leftinitialList[] = SessionManager.getSession().getDataManager().getMyProjects();	
			// Null results become empty arrays so the removal loop and the list widget still get
			// valid input.
			if (leftinitialList == null){
				leftinitialList = new String[0];
			}
			if (rightinitialList == null){
				rightinitialList = new String[0];
			}
			
			//build the items displayed on the right from the delta of the other two sets
			ArrayList<String> work = new ArrayList<String>(Arrays.asList(rightinitialList));
			for (int i=0;i<leftinitialList.length;i++){
				// Removes the first matching entry only: server {A,B,C} with stored {B} gives
				// right {A,C}; a name listed twice on the server keeps one copy.
				work.remove(leftinitialList[i]);
			}			
			rightinitialList = new String[work.size()];
			work.toArray(rightinitialList);
			addSideBySideListWithArrow(SHOW_LBL, HIDE_LBL, leftinitialList, rightinitialList, 150,200);
			
		} catch (Exception e) {
			MessageDialog.openError(parentShell, "Project Filter", "Error loading the projects:" + e.getMessage());
		}
	}
	
	public String[] getHideProjects() {
		return HideProjects;
	}
	
	public String[] getShowProjects() {
		return ShowProjects;
	}
	
	protected void setHideShow(){
		// The left list becomes the stored set of user projects. A DataException is shown, and the
		// dialog still closes.
		ShowProjects = getLeftList();
		HideProjects = (String[]) getMultiSelectValue(HIDE_LBL);
		try {
			SessionManager.getSession().getDataManager().setMyProjects(ShowProjects);
		} catch (DataException e) {
			e.printStackTrace();
			MessageDialog.openError(getParentShell(), "Project Filter", "Error saving the projects:" + e.getMessage());
		}
			
	}
	
	protected void okPressed() {
		super.okPressed();
		// Runs after the base close, so the lists are read and saved only once the dialog has been
		// accepted.
		setHideShow();
	}
}
