/*
 * Wraps a named build method script for editing: edits to name and text go into dirty copies that
 * getName and getText prefer, while the committed values stay in name and text. doSave commits the
 * dirty values, optionally removes the entry under the old name, writes the script through the
 * session data manager and fires a saved event; endEdit discards pending edits, fires a restore
 * event when nothing was saved, and removes the script of an unsaved new object. Each change is
 * announced through fireModelObjectChanged with a numeric event code.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.IImageKeys;
import com.elvilix.core.SessionManager;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataObject;
import com.elvilix.core.models.ISaveableWrapper;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.privileges.ICanWriteActionFilter;
import com.elvilix.core.privileges.IPrivilegeActionFilter;
import com.elvilix.generated.OMOptionConstants;
import com.elvilix.meister.core.MeisterDataManager;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BuildMethodWrapper extends MeisterDataParent implements IEditorInput, IImageKeys, OMOptionConstants,
    IPrivilegeActionFilter, ICanWriteActionFilter, ISaveableWrapper {
  /**
   * Pending name; null means no edit, and getName then falls back to the committed name or "".
   */
  protected String dirtyName;

  protected String text;
  protected String dirtyText;

  /**
   * A nonzero value makes doSave delete the entry stored under the name held before commit.
   */
  protected int SaveType;
  private boolean isNewObject;
  private String originalName;
  /**
   * Cleared when the first name edit begins and set by doSave; endEdit fires the restore event
   * while it is false.
   */
  private boolean wasSaved;

  public BuildMethodWrapper(MeisterDataParent parent, String Name) {
    super(parent, Name);
    setOriginalObject(Name);
  }

  public void setOriginalObject(Object object) {
    // A null object is stored as "", so name is not null after construction.
    name = object == null ? "" : (String) object;
    originalName = name;
    setNewObject(false);
  }

  public void retrieveKBSObject() {
  }

  public String getName() {
    if (dirtyName != null)
      return dirtyName;
    
    return name == null ? "" : name;
  }

  public String getText() {
    if (dirtyText != null)
      return dirtyText;

    return text == null ? "" : text;
  }

  public void addChildren(Object entry) {
    if (children == null)
      children = new ArrayList<>(1);

    children.add(entry);
  }

  public void removeChild(DataObject entry) {
    if (children == null)
      return;

    children.remove(entry);
    if (children.isEmpty())
      children = null;
  }

  public Object[] getChildren() {
    if (children != null)
      return children.toArray(new DataObject[children.size()]);
    return new DataObject[0];
  }

  public void setText(String Text) {
    checkDirtyText();
    dirtyText = Text;
    // The old value reported is the committed text, not a previous pending edit.
    fireModelObjectChanged(this, 0, "Text", text, Text);
  }

  private void checkDirtyName() {
    if (dirtyName == null) {
      dirtyName = new String();
      dirtyName = "";
      // Starting a name edit marks the object unsaved, so endEdit restores the original unless
      // doSave runs first.
      wasSaved = false;
    }
  }

  private void checkDirtyText() {
    if (dirtyText == null) {
      dirtyText = new String();
      dirtyText = "";
    }
  }

  public void disposeDirty() {
    dirtyName = null;
    dirtyText = null;
  }

  public void setName(String Name) throws EditCheckException {
    checkDirtyName();
    dirtyName = Name;
    fireModelObjectChanged(this, 0, "Name", name, Name);
  }

  protected void commit() throws EditCheckException {
    // Only fields with pending edits replace committed ones; untouched fields keep their value.
    name = dirtyName != null ? dirtyName : name;
    text = dirtyText != null ? dirtyText : text;
    disposeDirty();
  }

  public boolean exists() {
    return false;
  }

  public ImageDescriptor getImageDescriptor() {
    return null;
  }

  public IPersistableElement getPersistable() {
    return null;
  }

  public String getToolTipText() {
    return getName();
  }

  public void setSaveType(int saveType) {
    SaveType = saveType;
  }

  public void restoreOriginalObject() {
    fireModelObjectChanged(this, 5, null, null, null);
  }

  public void doSave() throws EditCheckException, DataException {
    // Captured before commit, because commit overwrites name with the pending one; this old key is
    // what gets deleted.
    String oldName = name;
    commit();
    if (SaveType != 0) {
      MeisterDataManager.getInstance().deleteBuildMethodWrapper(oldName);
    }

    // Stored under the committed name with ".sc" appended, e.g. "compile" becomes "compile.sc".
    SessionManager.getSession().getDataManager().setScript(getName() + ".sc", getText());

    disposeDirty();
    // Resets the original name and clears the new-object flag, so a later endEdit will not delete
    // the saved script.
    setOriginalObject(name);
    wasSaved = true;
    fireModelObjectChanged(this, 3, "BuildMethod", null, this);
  }

  public void startEdit() {
    fireModelObjectChanged(this, -1, "", null, null);
  }

  public void endEdit() {
    disposeDirty();

    if (!wasSaved) {
      restoreOriginalObject();
    }

    if (isNewObject()) {
      SessionManager.getSession().getDataManager().delScript(name);
    }

    fireModelObjectChanged(this, -2, "", null, null);
  }

  public boolean isNewObject() {
    return isNewObject;
  }

  public void setNewObject(boolean newObject) {
    // A new object has no original name, so originalName is blanked.
    if (newObject)
      originalName = "";

    isNewObject = newObject;
  }

  public boolean testAttribute(Object target, String name, String value) {
    return EnablementFactory.testAttribute(target, name, value);
  }

  public boolean testAttribute(String attributeName, String attributeValue) {
    return true;
  }

  public int getObjectType() {
    // Fixed type code 99 for every build method.
    return 99;
  }

  public String getSecurityLabel() {
    return getName();
  }

  public boolean canWrite() {
    // Only administrators may write.
    return SessionManager.getSession().isUserAnAdmin();
  }
}
