// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core.models;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.exceptions.EditCheckException;

/**
 * Edit life cycle of a model object shown in an editor: a dirty copy from startEdit to endEdit,
 * doSave pushes it to the KB store or file.
 */
public interface ISaveableWrapper {

	public void startEdit();

	public void endEdit();

	public void doSave() throws EditCheckException, DataException;

	public boolean isNewObject();

	public void setNewObject(boolean newObject);

	public void restoreOriginalObject();

	public void setOriginalObject(Object object);

	public void retrieveKBSObject();
}
