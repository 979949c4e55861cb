package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.ui.dialogs.OMDialog;
import com.elvilix.integration.OMDependency;

import org.eclipse.swt.widgets.Shell;

/**
 * A <code>Dialog</code> which serves to support adding task dependencies to a build task.
 */
public class AddTaskDepDialog extends OMDialog {

    /**
     * This label is also the key used to read the list's selection in setTaskDeps. Changing it
     * changes both.
     */
    public static final String TASK_DEPS_LBL = "Select the Task Dependencies:"; 
    
    String parentBuildTask;
    String parentOptionGroup;
    /** Stores the selected task dependencies. */
    private OMDependency[] taskDeps;
    /**
     * Creates an instance of the dialog listing the given task dependency names.
     * 
     * @param shell the parent shell
     */
     public AddTaskDepDialog(Shell shell, String parentBuildTask, String parentOptionGroup, String[] taskDepNames) {
        super(shell, "Add Task Dependencies To Target");
        this.parentBuildTask = parentBuildTask;
        this.parentOptionGroup = parentOptionGroup;
        
        this.addList(TASK_DEPS_LBL,
                taskDepNames,
                "", false, true, 175, 150);
     }
     
     /**
      * Gets the list of task dependencies for this target
      * @return the list of dependencies as an array of OMDependencies 
      */
     public OMDependency[] getTaskDependencies() {
         // Null until OK is pressed, and still null after OK with nothing selected.
         return taskDeps;
     }
     
     /**
      * Sets the list of task dependencies based on what the user has selected from the list
      */
     private void setTaskDeps() {

         String[] depNames = (String[]) this.getMultiSelectValue(TASK_DEPS_LBL);
         // An empty selection yields null, not an empty array.
         if(depNames ==null || depNames.length <=0) {
            taskDeps = null;
            return;
         } 
         
         taskDeps = new OMDependency[depNames.length];
         for(int i=0; i < taskDeps.length; i++) {
             OMDependency newDep = new OMDependency();
             newDep.setName(depNames[i]);
             // Each created dependency gets type 6 plus the build task and option group given to
             // the constructor.
             newDep.setType(6);
             newDep.setParentBuildTask(parentBuildTask);
             newDep.setParentOptionGroup(parentOptionGroup);
             taskDeps[i] = newDep;
         }
     }
   
     /* (non-Javadoc)
      * @see com.elvilix.core.ui.dialogs.OMDialog#okPressed()
      */
     @Override
     protected void okPressed() {
         super.okPressed();
         // Selections are read after super.okPressed, so getMultiSelectValue must still answer
         // once OK has been processed.
         this.setTaskDeps();
     }
 }
