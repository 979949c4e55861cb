package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.IApplicationConstants;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.meister.core.models.SearchPathDirectoryWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dependency Directory Dialog
 */
public class DirPropertiesDialog extends SearchPathDirDialog implements IApplicationConstants {

  //Data
  DataParent[] inputs;
  SearchPathDirectoryWrapper input;
  Shell shell;
  boolean isDirty;
  String dir;
  Text textField;		

  /**
   * Applies the dialog values to the inputs when OK is pressed.
   *
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected void  okPressed() {
    super.okPressed();
    setDirProps();
  }

  /**
   * Constructs a Dependency Directory Properties Dialog
   *
   * @param parentShell the parent shell of the dialog
   * @param inputs the object inputs of the dialog
   */
  public DirPropertiesDialog(Shell parentShell, DataParent[] inputs) {
    super(parentShell, inputs, "");//$NON-NLS-1$
    this.inputs = inputs;

    // Only a single input gets a name field. With several inputs, input stays null, which makes
    // validateFields return at once and leaves names untouched.
    if(inputs.length == 1){
      // A single input must be a SearchPathDirectoryWrapper.
      input = (SearchPathDirectoryWrapper)inputs[0];
      this.addTextField("Directory Definition: ", 
          (input!=null?input.getName():null), false, 400);
      // An empty name marks a newly created directory.
      if ("".equals(input.getName())) { //$NON-NLS-1$
        this.setTitle("New Directory");
      } else {
        this.setTitle("Edit Directory");
      }
    }
    else{
      this.setTitle("Edit Directories");		
    }
    this.addCheckBoxes();
  }

  @Override
  public void validateFields(){
    if (input == null){ return; }

    // The control is looked up by the same label string used in addTextField.
    textField = (Text) this.getControl("Directory Definition: ");

    //Don't allow user to edit default directory
    if(this.input.equals(((SearchPathWrapper)input.getParent()).getChildren()[0])){
      textField.setEnabled(false);
      return;
    }

    super.validateFields();
    String textString = textField.getText();

    try {
      // isNullOrEmpty runs before containsInvalidChars, and the first failing check throws.
      checkTextField(textString);
    } catch (EditCheckException ece) {
      System.out.println(ece.getMessage());
      // A failed check disables OK.
      this.getButton(Dialog.OK).setEnabled(false);
    }
  }


  /**
   * Check the text field input for errors
   * @param textString the text
   * @throws EditCheckException check for potential errors
   */
  private void checkTextField(final String textString) throws EditCheckException {
      EditCheckUtils.isNullOrEmpty(this, "Dependency Directory Name", textString);
      EditCheckUtils.containsInvalidChars(this, "Dependency Directory Name", textString, EditCheckUtils.restrictedSearchPathChars);
  }

  /**
   * Sets the properties based on the checkbox selection
   */
  private void setDirProps() {
    // The flags go to every directory wrapper in inputs, so a multi-edit sets identical flags on
    // all of them.
    for(int i=0; i<inputs.length; i++){
      if(inputs[i] instanceof SearchPathDirectoryWrapper){
        SearchPathDirectoryWrapper spd = (SearchPathDirectoryWrapper)inputs[i];
        spd.setProjDir(this.getCheckedValue(this.projDirCB));
        spd.setTgtDir(this.getCheckedValue(this.tgtDirCB));
        spd.setSrcDir(this.getCheckedValue(this.srcDirCB));			
        spd.setLibDir(this.getCheckedValue(this.libDirCB));			
      }
      // input is non-null only with a single input, so the name is set at most once.
      if(input!=null) {
      try{
        input.setName(this.getStringValue("Directory Definition: "));
        }catch(EditCheckException ece){
          // A rejected name is only printed to standard output, while the flags set above stay
          // applied.
          System.out.println(ece.getMessage());
        }
      }
    }
  }

  /* (non-Javadoc)
   * @see com.elvilix.core.ui.dialogs.OMDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(final Composite parent) {
    final Composite container = (Composite) super.createDialogArea(parent);
    return container;
  }


  /**
   * Returns the single edited directory, or null when several were edited.
   */
  public SearchPathDirectoryWrapper getNewDependencyDirectory()
  {
    return input;
  }
}
