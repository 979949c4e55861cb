/*
 * Wraps a generated SearchPath for an editor, shows its path entries as child wrappers, and holds
 * edits until they are saved. init and wrapChildren parse each stored path string into a
 * SearchPathDirectoryWrapper, turning leading marker characters into flags. getChildren later
 * replaces "REUSABLE SP:" entries with wrappers of the search path they refer to. An edit session
 * runs startEdit, then setters that create dirtySp on first use, then doSave, which commits the
 * children and the pending name into sp and passes it to the session's data manager. Last comes
 * endEdit, which rebuilds the children from sp if no save happened and deletes a new object that
 * was never saved.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.SessionManager;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataObject;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.core.models.ISaveableWrapper;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.privileges.IPrivilegeActionFilter;
import com.elvilix.generated.SearchPath;
import com.elvilix.meister.core.Activator;
import com.elvilix.meister.core.MeisterDataManager;

import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class SearchPathWrapper extends DataParent implements IEditorInput, IPrivilegeActionFilter, ISaveableWrapper {

	private SearchPath sp;
	/**
	 * Holds pending edits. It is non-null from the first edit of a session until doSave or
	 * endEdit, and creating it clears wasSaved.
	 */
	private SearchPath dirtySp;
	/**
	 * init resets this flag, so the next getChildren call resolves the references again.
	 */
	private boolean wrappedReusable;// True if wrapReusable has been called
	private int saveType;
	private String reusableSpName;
	/**
	 * Holds the name the search path had when it was last loaded or saved. It is passed to saveSp
	 * as the old name next to a possibly renamed sp, and it is "" for new objects.
	 */
	private String originalName;
	private boolean isNewObject;
	/**
	 * Only doSave sets this to true. When it is false, endEdit restores the children from sp.
	 */
	private boolean wasSaved;

	public SearchPathWrapper(DataParent parent, SearchPath sp) {
		// The name given to DataParent is upper-cased, and a null search path or null name gives
		// "".
		super(parent, sp != null && sp.getName() != null ? sp.getName().toUpperCase() : "");
		setOriginalObject(sp);
		super.initModel();
	}

	public SearchPathWrapper(DataParent parent, String spName) {
		// With only a name, sp stays null until retrieveKBSObject loads it. Until then getName
		// falls back to this upper-cased name.
		super(parent, spName == null ? "" : spName.toUpperCase());
	}

	protected void init() {
		wrappedReusable = false;
		this.wrapChildren(sp.getPaths() == null ? new String[0] : sp.getPaths());
	}

	public void retrieveKBSObject() {
		if (sp == null) {
			// Looks up the search path by the parent project's name and this wrapper's name. If
			// the lookup yields null, setOriginalObject puts an empty SearchPath in its place.
			sp = MeisterDataManager.getInstance().getSearchPath(false, parent.getName(), getName());
			setOriginalObject(sp);
		}
	}

	public void setOriginalObject(Object object) {
		Assert.isTrue(object == null || object instanceof SearchPath);
		sp = (object == null) ? new SearchPath() : (SearchPath) object;
		// getName now reads from sp, so originalName records the name that was just loaded.
		originalName = getName();
		setNewObject(false);
	}

	public void addChild(Object child) {
		checkDirtySp();
		if (children == null)
			children = new ArrayList(1);

		// A "." placeholder is dropped if any child already exists, so it only stands in for an
		// empty path list.
		if (child instanceof SearchPathDirectoryWrapper && ((SearchPathDirectoryWrapper)child).getName().equals(".")) {
			if (children.size() > 0)
				return;
		} 
		children.add(child);
		fireModelObjectChanged(child, 2, null, null, null);
	}

	public int getSaveType() {
		return saveType;
	}

	public void setSaveType(int saveType) {
		checkDirtySp();
		this.saveType = saveType;
	}

	public void startEdit() {
		checkDirtySp();
		fireModelObjectChanged(this, -1, null, null, null);
	}

	public void endEdit() {
		// Pending edits are dropped. If doSave has not run since the session began, the children
		// are rebuilt from the paths in sp.
		disposeDirtySp();
		if (!wasSaved) {
			restoreOriginalObject();
		}
		// The object is still new only if doSave never succeeded, because setOriginalObject clears
		// the flag. In that case it is removed through the data manager, and a failure is only
		// logged.
		if (isNewObject()) {
			try {
				MeisterDataManager.getInstance().deleteSearchPathWrapper(this);
			} catch (DataException de) {
				Activator.log("Caught a DataException while attempting to delete an new Dependency Directory that was not saved.", IStatus.WARNING, de);
			}
		}
		fireModelObjectChanged(this, -2, null, null, null);
	}

	public boolean isNewObject() {
		return isNewObject;
	}

	public void setNewObject(boolean newObject) {
		// A new object has no stored name, so saveSp receives "" as its old name.
		if (newObject)
			originalName = "";
		this.isNewObject = newObject;
	}

	public void restoreOriginalObject() {
		// Destroy contents of existing wrapper
		removeAllChildren();
		init();// repopulate with original information
		fireModelObjectChanged(this, 5, null, null, null);
	}

	public void doSave() throws EditCheckException, DataException {
		// commit must run first so that sp carries the pending name and paths when it is saved.
		commit();
		if (isNewObject) {
			// New objects are always saved with type 0, whatever setSaveType chose earlier.
			this.setSaveType(0);
		}
		SessionManager.getSession().getDataManager().saveSp(this.originalName, parent.getName(), this.sp, this.saveType);
		disposeDirtySp();
		// Re-anchoring on sp sets originalName to the saved name and clears the new flag, so a
		// later endEdit will not delete the object.
		setOriginalObject(sp);
		wasSaved = true;
		fireModelObjectChanged(this, 3, null, null, null);
	}

	public void commit() throws EditCheckException {
		// The pending name is upper-cased on commit, so "main" is stored as "MAIN".
		if ((dirtySp != null) && (dirtySp.Name != null)) {
			String oldName = sp.Name;
			sp.Name = dirtySp.Name.toUpperCase();
			fireModelObjectChanged(this, 0, "Name", oldName, sp.Name);
		}
		if ((this.children != null) && (children.size() > 0)) {
			// paths[i] matches children[i]. Markers are prepended in lib, src, tgt, proj order, so
			// a directory "src" flagged proj and lib becomes "*!src", which wrapChildren strips
			// again in * # % ! order.
			String[] paths = new String[children.size()];
			for (int i = 0; i < children.size(); i++) {
				DataParent dp = (DataParent) children.get(i);
				if(dp instanceof SearchPathDirectoryWrapper) {
					SearchPathDirectoryWrapper spd = (SearchPathDirectoryWrapper) dp;
					String pathString = spd.getName();
					spd.commit();
					if (spd.isLibDir())
						pathString = "!" + pathString;
					if (spd.isSrcDir())
						pathString = "%" + pathString;
					if (spd.isTgtDir())
						pathString = "#" + pathString;
					if (spd.isProjDir())
						pathString = "*" + pathString;
					paths[i] = pathString;
				}
				else {
					// Any other child is treated as a resolved reusable search path and written
					// back as REUSABLE SP: "<project>" "<name>". This is the same form
					// getReusableSpName builds and wrapReusable parses.
					paths[i] = "REUSABLE SP: \"" + ((ProjectWrapper)((SearchPathWrapper)dp).getParent()).getName() + "\" " + "\"" + ((SearchPathWrapper)dp).getName() + "\"";
				}
			}
			sp.setPaths(paths);
		}
	}

	// getters and setters

	public String getName() {
		if (sp == null)
			return super.getName();
		if (sp.Name == null)
			return "";
		else
			return sp.getName();
	}

	public void setName(String name) throws EditCheckException {
		// The DataParent name is only filled in while it is still unset.
		if (super.name == null || super.name == "") {
			super.name = name;
		}
		checkDirtySp();
		// dirtySp receives the name only after the empty, character and duplicate checks. The
		// change event then fires with sp's current name as the old value.
		if (editCheckName(name))
			dirtySp.setName(name);
		fireModelObjectChanged(this, 0, "name", sp.Name, name);
	}

	public Object getParent() {
		return parent;
	}

	public Object[] getChildren() {
		if (children != null) {
			// wrap reusable search paths
			if (!wrappedReusable)
				wrapReusable();
			return (DataObject[]) children.toArray(new DataObject[children.size()]);
		}
		return new DataObject[0];
	}

	public void wrapChildren(String[] paths) {
		// An empty or missing path list yields a single "." directory through addChild, which also
		// starts a dirty session. Otherwise the child list is replaced without firing events.
		if ((paths == null) || (paths.length == 0)) {
			this.addChild(new SearchPathDirectoryWrapper(this, "."));
			return;
		}
		children = new ArrayList(paths.length);
		for (int i = 0; i < paths.length; i++) {
			boolean projDir = false;
			boolean tgtDir = false;
			boolean srcDir = false;
			boolean libDir = false;
			String dir = paths[i];
			// Markers are stripped in a fixed order. "*#lib" yields the proj and tgt flags with
			// directory "lib", while "#*lib" sets only tgt and keeps "*lib" as the name.
			if (dir.startsWith("*")) {
				projDir = true;
				dir = dir.substring(1);
			}
			if (dir.startsWith("#")) {
				tgtDir = true;
				dir = dir.substring(1);
			}
			if (dir.startsWith("%")) {
				srcDir = true;
				dir = dir.substring(1);
			}
			if (dir.startsWith("!")) {
				libDir = true;
				dir = dir.substring(1);
			}
			SearchPathDirectoryWrapper spdwrapC = new SearchPathDirectoryWrapper(this, dir);
			spdwrapC.setProjDir(projDir);
			spdwrapC.setTgtDir(tgtDir);
			spdwrapC.setSrcDir(srcDir);
			spdwrapC.setLibDir(libDir);
			children.add(spdwrapC);
		}
	}

	private void wrapReusable() {
		if ((children == null) || (children.size() <= 0) || (name == null))
			return;
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof SearchPathDirectoryWrapper) {
				SearchPathDirectoryWrapper spdw = (SearchPathDirectoryWrapper) children.get(i);
				if (spdw.getName().startsWith("REUSABLE SP: ")) {
					// Format: REUSABLE SP: "<project>" "<search path>"
					String reusablePath = spdw.getName();
					// Offset 14 skips the prefix and the opening quote. For REUSABLE SP: "PROJ"
					// "MAIN", projName is PROJ, spPart starts at the quote after PROJ, and
					// skipping its three characters leaves MAIN up to the last quote.
					String projPart = reusablePath.substring(14);
					String projName = projPart.substring(0, projPart.indexOf("\""));
					String spPart = projPart.substring(projPart.indexOf("\""));
					String spName = spPart.substring(3, spPart.lastIndexOf("\""));
					SearchPathWrapper spw = MeisterDataManager.getInstance().getSearchPathWrapper(projName, spName);
					// The directory placeholder is replaced in place by the wrapper the data
					// manager returns for that project and name.
					children.set(i, spw);
				}
			}
		}
		wrappedReusable = true;
	}

	public SearchPath getSearchPath() {
		return sp;
	}

	// EDIT CHECKS

	/**
	 * Performs all edit checks on 'name'.
	 */
	protected boolean editCheckName(String name) throws EditCheckException {
		EditCheckUtils.isNullOrEmpty(this, "Dependency Directory Name", name);
		EditCheckUtils.containsInvalidChars(this, "Dependency Directory Name", name);
		// Duplicates are checked among the parent's children, which are the sibling search paths.
		EditCheckUtils.containsDuplicateName(this, "Dependency Directory Name", ((DataParent) this.getParent()).getChildren(), name);
		return true;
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

	// Private Methods

	/**
	 * Replaces the dirtySp with a non-null value and clears the saved flag.
	 */
	private void checkDirtySp() {
		// Only the first edit of a session creates the buffer and clears wasSaved; later edits
		// reuse it.
		if (dirtySp == null) {
			dirtySp = new SearchPath();
			wasSaved = false;
		}
	}

	/**
	 * Sets the dirtySp to null.
	 */
	private void disposeDirtySp() {
		dirtySp = null;
	}

	public String getReusableSpName() {
		// Requires a ProjectWrapper parent. The built string is also kept in reusableSpName.
		String projName = ((ProjectWrapper) this.getParent()).getName();
		String spName = this.getName();
		reusableSpName = "REUSABLE SP: \"" + projName + "\" " + "\"" + spName + "\"";
		return reusableSpName;
	}

	public void setReusableSpName(String reusableSpName) {
		this.reusableSpName = reusableSpName;
	}

	public boolean testAttribute(Object target, String name, String value) {
		return EnablementFactory.testAttribute(target, name, value);
	}

	public boolean testAttribute(String attributeName, String attributeValue) {
		return true;
	}

	public int getObjectType() {
		return 0;
	}

	public String getSecurityLabel() {
		// Joins the parent name and this name with "|", for example PROJ|MAIN.
		return ((DataParent) this.getParent()).getName() + "|" + this.getName();
	}

}
