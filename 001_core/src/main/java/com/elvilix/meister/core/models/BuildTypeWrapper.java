/*
 * Wraps one build type record as an editor input and tree node, with a BuildTasksWrapper child for
 * each of its build tasks, paired with that task's rules. Reads return a field from the pending
 * edit copy when it is set, otherwise from the wrapped object. Setters write only to the pending
 * copy and fire change events. doSave validates the pending values and children, commits them into
 * the wrapped object, stores it under the name and operating system it was keyed by, then re-keys
 * it. endEdit discards the pending copy and rebuilds the children, and sortRules with recurseRules
 * reorders each task's rules by chaining target extensions to source extensions.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.IImageKeys;
import com.elvilix.core.SessionManager;
import com.elvilix.core.exceptions.DataException;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.models.ISaveableWrapper;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.privileges.IPrivilegeActionFilter;
import com.elvilix.generated.BuildTask;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.Rule;
import com.elvilix.meister.core.Activator;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.MeisterDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BuildTypeWrapper extends MeisterDataParent
	implements IEditorInput, ISaveableWrapper, IImageKeys, IPrivilegeActionFilter {
	
	/**
	 * The wrapped object. After the name-only constructor it stays null until retrieveKBSObject,
	 * or a getter that calls checkBuildType, loads it. getName(boolean), getVersion and
	 * getOperatingSystem read it without loading it first.
	 */
	private BuildType buildType;
	/**
	 * Pending edits, created by the first setter call; a null field here means unchanged, so each
	 * getter falls back to buildType for that field.
	 */
	private BuildType dirtyBuildType;
	/**
	 * Name and operating system as wrapped or last saved, used as the key when saving.
	 * setOriginalObject fills them only while null, and setNewObject(true) sets both to empty.
	 */
	private java.lang.String origBuildType = null;
	private String origOS = null;
	/**
	 * True from a successful doSave until the next edit creates a pending copy or setNewObject
	 * runs.
	 */
	private boolean wasSaved;
	/**
	 * When true, endEdit removes this wrapper from the data manager.
	 */
	private boolean isNewObject;
	
	/**
	 * bt must be non-null; both save keys are taken from it because they are still null here, and
	 * the children are built at once.
	 */
	public BuildTypeWrapper(DataParent parent, BuildType bt) {
		super(parent, bt.getName());
		setOriginalObject(bt);
		init();
	}
	
	/**
	 * Lazy form: the parent's name becomes the operating-system key, and nothing is fetched or
	 * wrapped until retrieveKBSObject runs.
	 */
	public BuildTypeWrapper(DataParent parent, String name) {
		super(parent, name);
		this.name = name;
		origOS = parent.getName();
	}

	protected void init() {
		// A build type without tasks gets no children rather than failing.
		wrapChildren(buildType.getBuildTasks()==null ? new BuildTask[0] : buildType.getBuildTasks());
	}

	public void retrieveKBSObject() {
		// Only the first call fetches; afterwards this does nothing, so the lookup uses the
		// operating system and name known before loading.
		if (buildType==null) {
			buildType = MeisterDataManager.getInstance().getBuildType(origOS, name);
			// Deep copy of the OptionGroup's, so that changes made by the
			// user don't alter the original objects received from the
			// data manager.
			if (buildType.Rules != null) {
				for (int i=0; i < buildType.Rules.length; i++) {
					if (buildType.Rules[i].OptionGroup != null) {
						buildType.Rules[i].OptionGroup = buildType.Rules[i].OptionGroup.deepCopy();
					}
				}
			}
			setOriginalObject(buildType);
			init();
		}
	}
	
	public void setOriginalObject(Object object) {
		Assert.isTrue(object instanceof BuildType);
		buildType = (object==null) ? new BuildType() : (BuildType)object;
		// The keys are filled only while unset, so re-wrapping keeps the name and operating system
		// the object was keyed under; doSave resets them to null to take the new values.
		if (origBuildType == null)
			origBuildType = buildType.getName();
		if (origOS == null)
			origOS = buildType.getOperatingSystem();
		// Marks the object as existing and clears wasSaved.
		setNewObject(false);
	}
	
	@Override
	public String getName() {
		// A pending name wins, so a label shows an unsaved rename; with nothing loaded, the
		// constructor name or an empty string is returned.
		if (dirtyBuildType != null)
			if (dirtyBuildType.getName() != null)
				return dirtyBuildType.getName();
		if (buildType==null) {
			if (name!=null)
				return name;
			else
				return ""; //$NON-NLS-1$
		}
		return buildType.getName();
	}

	@Override
	public Object getParent() {
		return parent;
	}

	public String getDescription() {
		try {
			// Builds the display text as an extension line, a blank line, then the stored
			// description; an empty extension leaves the result starting with the two newlines.
			String tgtExtMsg = (getFinalTargetExt(false) == null || getFinalTargetExt(false).equals(""))
				? ""
				: "Final Results Extension: "+getFinalTargetExt(false); //$NON-NLS-1$
			// Do not display a NULL string
			if (getDescription(false) == null)
				return(""); //$NON-NLS-1$
			String desc = getDescription(false);
			// Cut off a leading final Target Extension message
			String msg = "Final Results Extension: "; //$NON-NLS-1$
			// Example: stored text "Final Results Extension: .exe\n\nBuilds apps" loses the header
			// to give ".exe\n\nBuilds apps", the cut after the first newline leaves "\nBuilds
			// apps", and the leading newlines are then stripped, so the header is not shown twice.
			// Without a newline, the extension text stays as the description.
			if (desc.startsWith(msg)) {
				desc = desc.substring(msg.length());
				int pos = desc.indexOf("\n"); //$NON-NLS-1$
				if (pos >= 0) {
					desc = desc.substring(pos + 1);
					desc = desc.replaceFirst("^\n+", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return tgtExtMsg + "\n\n" + desc; //$NON-NLS-1$
		} catch(EditCheckException ece) {

		}
		// Any EditCheckException is swallowed and yields an empty description.
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Adds children and never removes them; each task's rules are looked up by task name in
	 * buildType, which must already be set.
	 */
	private void wrapChildren(BuildTask[] buildtasks) {
		if (buildtasks==null)
			return;

		for (int i = 0; i < buildtasks.length; i++) {

			BuildTasksWrapper buildtasksW = new BuildTasksWrapper(
					this,
					buildtasks[i],
					buildType.getRules(buildtasks[i].getName() ));

			addChild(buildtasksW);
		}
	}
	
	private void checkBuildType() {
		retrieveKBSObject();
		// Any of these being set means the object is already populated, so the data manager is
		// asked again only for an empty shell.
		if (buildType.FinalTargetExt != null || buildType.BuildTasks != null || buildType.Rules != null)
			return;
		// If the data manager has no such record, the shell is kept.
		if (MeisterDataManager.getInstance().getBuildType(buildType.OperatingSystem, buildType.Name)==null)
			return;
		buildType = MeisterDataManager.getInstance().getBuildType(buildType.OperatingSystem, buildType.Name);
		// Children for the fetched tasks are added alongside any existing ones.
		wrapChildren(buildType.getBuildTasks());
	}
	
	public BuildType getBuildType() {
		checkBuildType();
		return buildType;
	}
	
	public String getName(boolean editCheck) throws EditCheckException {
		// With editCheck true, an invalid chosen value throws EditCheckException; with false, any
		// value, null included, is returned.
		String check = (dirtyBuildType == null || dirtyBuildType.Name == null) ? buildType.Name : dirtyBuildType.Name;
		if (editCheck)
			editCheckName(check);
		return check;
	}
	
	public String getVersion(boolean editCheck) throws EditCheckException {
		// When neither copy has a version, the default is written into the wrapped object itself,
		// so this getter changes buildType.
		if (buildType.Version == null && (dirtyBuildType == null || dirtyBuildType.Version == null))
			buildType.Version = IMeisterConstants.BUILDTYPE_OBJECT_VERSION;
		String check = (dirtyBuildType == null || dirtyBuildType.Version == null) ? buildType.Version : dirtyBuildType.Version;
		if (editCheck)
			editCheckVersion(check);
		return check;
	}
	
	public String getOperatingSystem(boolean editCheck) throws EditCheckException {
		String check = (dirtyBuildType == null || dirtyBuildType.OperatingSystem == null)
			? buildType.OperatingSystem
			: dirtyBuildType.OperatingSystem;
		if (editCheck)
			editCheckOperatingSystem(check);
		return check;
	}
	
	public String getTaskType(boolean editCheck) throws EditCheckException {
		// No validation runs whatever editCheck is, so commit accepts any task type; the same
		// holds for getDescription.
		checkBuildType();
		String check = (dirtyBuildType == null || dirtyBuildType.TaskType == null)
			? buildType.TaskType
			: dirtyBuildType.TaskType;
		return check;
	}
	
	public String getDescription(boolean editCheck) throws EditCheckException {
		checkBuildType();
		String check = (dirtyBuildType == null || dirtyBuildType.Description == null)
			? buildType.Description
			: dirtyBuildType.Description;
		return check;
	}
	
	public String getFinalTargetExt(boolean editCheck) throws EditCheckException {
		checkBuildType();
		String check = (dirtyBuildType == null || dirtyBuildType.FinalTargetExt == null)
			? buildType.FinalTargetExt
			: dirtyBuildType.FinalTargetExt;
		if (editCheck)
			editCheckFinalTargetExt(check);
		return check;
	}
	
	/**
	 * Starting an edit clears wasSaved.
	 */
	private void checkDirtyBuildType() {
		if (dirtyBuildType == null) {
			dirtyBuildType = new BuildType();
			wasSaved = false;
		}
	}
	
	@Override
	public void disposeDirty() {
		// Children drop their own edits first, then this wrapper's pending copy is discarded.
		disposeDirtyChildren(children);
		dirtyBuildType = null;
	}

	public void setVersion(String Version) throws EditCheckException {
		checkDirtyBuildType();
		// Stored without validation; commit checks it through getVersion(true).
		dirtyBuildType.Version = Version;
		// The old value reported is the saved one, not an earlier pending edit.
		fireModelObjectChanged(this, 0, "Version", buildType.Version, Version); //$NON-NLS-1$
	}

	public void setName(String Name) throws EditCheckException {
		checkDirtyBuildType();
		// The edit checks either return true or throw, so an invalid name leaves the pending field
		// unchanged, although the pending copy has already been created.
		if (editCheckName(Name)) {
			dirtyBuildType.Name = Name;
			fireModelObjectChanged(this, 0, "Name", buildType.Name, Name); //$NON-NLS-1$
		}
	}

	public void setOperatingSystem(String OperatingSystem) throws EditCheckException {
		checkDirtyBuildType();
		if (editCheckOperatingSystem(OperatingSystem)) {
			dirtyBuildType.OperatingSystem = OperatingSystem;
			fireModelObjectChanged(this, 0, "OperatingSystem", buildType.OperatingSystem, OperatingSystem); //$NON-NLS-1$
		}
	}

	public void setTaskType(String TaskType) throws EditCheckException {
		checkDirtyBuildType();
		dirtyBuildType.TaskType = TaskType;
		fireModelObjectChanged(this, 0, "TaskType", buildType.TaskType, TaskType); //$NON-NLS-1$
	}
	
	public void setDescription(String Description) throws EditCheckException {
		checkDirtyBuildType();
		dirtyBuildType.Description = Description;
		fireModelObjectChanged(this, 0, "Description", buildType.Description, Description); //$NON-NLS-1$
	}
	
	public void setFinalTargetExt(String FinalTargetExt) throws EditCheckException {
		setFinalTargetExt(FinalTargetExt, true);
	}
	
	public void setFinalTargetExt(String FinalTargetExt, boolean EditCheck) throws EditCheckException {
		checkDirtyBuildType();
		// With EditCheck false the value is stored unchecked, but commit still validates it.
		if (EditCheck) {
			if (editCheckFinalTargetExt(FinalTargetExt)) {
				dirtyBuildType.FinalTargetExt = FinalTargetExt;
				fireModelObjectChanged(this, 0, "FinalTargetExt", buildType.FinalTargetExt, FinalTargetExt); //$NON-NLS-1$
			}
		} else {
			dirtyBuildType.FinalTargetExt = FinalTargetExt;
			fireModelObjectChanged(this, 0, "FinalTargetExt", buildType.FinalTargetExt, FinalTargetExt); //$NON-NLS-1$
		}
	}
	
	/**
	 * Each check may throw EditCheckException; the method never returns false.
	 */
	protected boolean editCheckName(String name) throws EditCheckException {
		EditCheckUtils.isNullOrEmpty(this, "Name", name); //$NON-NLS-1$
		EditCheckUtils.containsInvalidChars(this, "Name", name); //$NON-NLS-1$
		EditCheckUtils.containsDoubleQuoteChars(this, "Name", name); //$NON-NLS-1$
		return true;
	}

	protected boolean editCheckVersion(String Version) throws EditCheckException {
		EditCheckUtils.isNullOrEmpty(this, "Version", Version); //$NON-NLS-1$
		EditCheckUtils.containsInvalidChars(this, "Version", Version); //$NON-NLS-1$
		EditCheckUtils.containsDoubleQuoteChars(this, "Version", Version); //$NON-NLS-1$
		return true;
	}

	protected boolean editCheckOperatingSystem(String OperatingSystem) throws EditCheckException {
		EditCheckUtils.isNullOrEmpty(this, "Operating System", OperatingSystem); //$NON-NLS-1$
		EditCheckUtils.containsInvalidChars(this, "Operating System", OperatingSystem); //$NON-NLS-1$
		EditCheckUtils.containsDoubleQuoteChars(this, "Operating System", OperatingSystem); //$NON-NLS-1$
		return true;
	}

	protected boolean editCheckTaskType(String TaskType) throws EditCheckException {
		EditCheckUtils.isNullOrEmpty(this, "Task Type", TaskType); //$NON-NLS-1$
		EditCheckUtils.containsInvalidChars(this, "Task Type", TaskType); //$NON-NLS-1$
		EditCheckUtils.containsDoubleQuoteChars(this, "Task Type", TaskType); //$NON-NLS-1$
		return true;
	}
	
	protected boolean editCheckFinalTargetExt(String FinalTargetExt) throws EditCheckException {
		EditCheckUtils.isNullOrEmpty(this, "Final Results Ext", FinalTargetExt); //$NON-NLS-1$
		EditCheckUtils.containsInvalidChars(this, "Final Results Ext", FinalTargetExt); //$NON-NLS-1$
		EditCheckUtils.containsDoubleQuoteChars(this, "Final Results Ext", FinalTargetExt); //$NON-NLS-1$
		return true;
	}
	
	/**
	 * Copies the values into buildType one field at a time. The final extension, the one value
	 * that can be set unchecked, is checked before anything is copied. Rules from every task are
	 * flattened into one array in child order.
	 */
	protected void commit() throws EditCheckException {
		//Save Build Type
		checkDirtyBuildType();
		getFinalTargetExt(true);
		buildType.Version = getVersion(true);
		buildType.Name = getName(true);
		// If a check below throws, the fields already assigned above stay changed in buildType
		// while the pending copy is kept.
		buildType.OperatingSystem = getOperatingSystem(true);
		buildType.TaskType = getTaskType(true);
		buildType.Description = getDescription(true);
		buildType.FinalTargetExt = getFinalTargetExt(true);
		// Without children, the wrapped object's tasks and rules are left as they were.
		if (children == null || children.size() <= 0)
			return;
		ArrayList buildTaskList = new ArrayList();
		ArrayList ruleList = new ArrayList();
		for (int i = 0; i < children.size(); i++) {
			// Children of other types are skipped.
			if (children.get(i) instanceof BuildTasksWrapper) {
				BuildTasksWrapper btw = (BuildTasksWrapper)children.get(i);
				btw.commit();
				buildTaskList.add(btw.getTask());
				Rule[] rules = btw.getRules();
				if (rules != null) {
					for (int w = 0; w < rules.length; w++) {
						ruleList.add(rules[w]);
					}
				}
			}
		}
		// Empty lists leave the existing task and rule arrays in place instead of clearing them.
		if (buildTaskList.size() > 0) {
			BuildTask[] buildTasks = (BuildTask[]) buildTaskList.toArray(new BuildTask[buildTaskList.size()]);
			buildType.setBuildTasks(buildTasks);
		}
		if (ruleList.size() > 0) {
			Rule[] rules = (Rule[]) ruleList.toArray(new Rule[ruleList.size()]);
			buildType.setRules(rules);
		}
	}

	public void startEdit() {
		// Fires event code -1 with no property; endEdit closes with code -2.
		fireModelObjectChanged(this, -1, "", null, null); //$NON-NLS-1$
	}

	/**
	 * Discards unsaved edits: the children are rebuilt from the saved object, also after a save.
	 * A new object that was never saved is removed from the data manager, and a failure there is
	 * only logged.
	 */
	public void endEdit() {
		disposeDirty();
		// Rebuilding from buildType drops children added or changed since the last load or save.
		restoreOriginalObject();
		if (isNewObject()) {
			try {
				MeisterDataManager.getInstance().deleteBuildTypeWrapper(this);
			} catch (DataException de) {
				Activator.log("Caught a DataException while attempting to delete a new Build Service that was not saved.", IStatus.WARNING, de); //$NON-NLS-1$
			}
		}
		fireModelObjectChanged(this, -2, "", null, null); //$NON-NLS-1$
	}

	public boolean isNewObject() {
		return isNewObject;
	}

	public void setNewObject(boolean newObject) {
		// A new object gets empty save keys, so its first doSave passes empty strings as the old
		// name and operating system and then reports both as changed.
		if (newObject == true) {
			origBuildType = "";
			origOS = "";
		}
		wasSaved = false;
		isNewObject = newObject;
	}
	
	public void restoreOriginalObject() {
		removeAllChildren();
		init();
		fireModelObjectChanged(this, 5, null, null, null);
	}

	/**
	 * Example: renaming A to B on win saves with keys A and win, fires a Name change from A to B,
	 * skips reparenting, and leaves B and win as the next keys. A changed operating system also
	 * moves the wrapper under a new parent in the data manager.
	 */
	public void doSave() throws EditCheckException, DataException {
		commit();
		//Save the new version of the build type
		SessionManager.getSession().getDataManager().saveBuildType(origBuildType, origOS, buildType);
		if (!buildType.Name.equals(origBuildType))
			fireModelObjectChanged(this, 0, "Name", origBuildType, buildType.Name); //$NON-NLS-1$
		if (!buildType.OperatingSystem.equals(origOS)) {
			MeisterDataManager.getInstance().reparentBuildTypeWrapper(this, buildType.OperatingSystem);
			fireModelObjectChanged(this, 0, "OperatingSystem", origOS, buildType.OperatingSystem); //$NON-NLS-1$
		}
		disposeDirty();
		// Null keys let setOriginalObject take the saved name and operating system as the keys for
		// the next save.
		origBuildType = origOS = null;
		setOriginalObject(buildType);
		// Set after setOriginalObject, which clears it through setNewObject(false).
		wasSaved = true;
		fireModelObjectChanged(this, 3, "BuildType", null, buildType); //$NON-NLS-1$
	}

	/**
	 * As an editor input it reports no existing resource, image or persistable form, and its
	 * tooltip is the current name.
	 */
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
	
	/*
	 * Sort the rules of each build task, starting with the rule that
	 * produces the final target extension
	 */
	public void sortRules(List children, java.lang.String FinalTargetExt) {
		if (children == null || FinalTargetExt == null)
			return;
		for (int x = 0; x < children.size(); x++) {
			if (children.get(x) instanceof BuildTasksWrapper) {
				BuildTasksWrapper btw = (BuildTasksWrapper) children.get(x);
				if(btw != null) {
					MeisterDataParent rulesDp = (MeisterDataParent) btw.getChildNamed("Rules"); //$NON-NLS-1$
					if (rulesDp == null || rulesDp.getChildrenAsList() == null || rulesDp.getChildrenAsList().isEmpty())
						continue;
					Vector rulesV = new Vector(rulesDp.getChildrenAsList());
					if (rulesV != null) {
						Vector sortV = new Vector();
						java.lang.String tgtExt = FinalTargetExt;
						if (tgtExt.compareTo("") == 0) { //$NON-NLS-1$
							tgtExt = ".noext"; //$NON-NLS-1$
						}
						
						RuleWrapper finalRule = null;
						// Takes the first rule whose target extension matches; if none matches,
						// the loop ends on the last rule and that rule is put first.
						for (int i = 0; i < rulesV.size(); i++) {
							finalRule = (RuleWrapper) rulesV.get(i);
							if (finalRule.getTargetExt().compareTo(tgtExt) ==  0) {
								break;
							}
						}
						sortV.addElement(finalRule);
						rulesV.removeElement(finalRule);
						sortV = recurseRules(rulesV, sortV);
						// The rules node's children are replaced with the new order.
						rulesDp.setChildren(new ArrayList(sortV));
					}
				}
			}
		}
	}
	
	/**
	 * Orders unsortedV after the seed in sortV. For each sorted rule in turn, the first unsorted
	 * rule whose target extension equals one of its whitespace-separated source extensions is
	 * appended. If another unsorted rule also consumes that extension, the match is instead moved
	 * to the end of unsortedV and the first unsorted rule is appended. When nothing matches, the
	 * first unsorted rule is appended. Returns null if either list is null.
	 */
	public Vector recurseRules(Vector unsortedV, Vector sortV) {
		if (unsortedV == null || sortV == null)
			return null;
		int iLength;
		iLength = sortV.size();
		int i = 0;
		while (unsortedV.size() > 0 && i < iLength) {
			boolean sortedRule = false;
			boolean breakLoop = false;
			RuleWrapper sortRule = (RuleWrapper)sortV.elementAt(i);
			StringTokenizer st = new StringTokenizer(sortRule.getSourceExts());
			while (st.hasMoreTokens() && unsortedV.size() > 0) {
				java.lang.String sortDepExt = st.nextToken();
				for (int j = 0, jLength = unsortedV.size(); j < jLength && unsortedV.size() > 0; j++) {
					RuleWrapper unsortedRule = (RuleWrapper) unsortedV.elementAt(j);
					java.lang.String unsortTgtExt = unsortedRule.getTargetExt();
					// Example: seed link (source .obj, target .exe) and unsorted compile (source
					// .c, target .obj): the .obj token matches compile, no other rule uses .obj,
					// so the result is link, compile.
					if (unsortTgtExt.compareTo(sortDepExt) == 0) {
						unsortedV.remove(unsortedRule);
						boolean movedRule = false;
						for (int k = 0, kLength = unsortedV.size(); k < kLength && unsortedV.size() > 0; k++) {
							RuleWrapper checkRule = (RuleWrapper) unsortedV.elementAt(k);
							StringTokenizer checkSt = new StringTokenizer(checkRule.getSourceExts());
							while (checkSt.hasMoreTokens() && !movedRule) {
								java.lang.String checkDepExt = checkSt.nextToken();
								if (checkDepExt.compareTo(unsortTgtExt) == 0) {
									// Deferred to the end so that rules consuming its extension
									// come first.
									unsortedV.addElement(unsortedRule);
									movedRule = true;
									breakLoop = true;
									break;
								}
							}
						}
						if (!breakLoop) {
							if (!movedRule) {
								sortV.addElement(unsortedRule);
								sortedRule = true;
								breakLoop = true;
							}
						}
					}
					if (breakLoop) {
						break;
					}
				}
				if (breakLoop) {
					break;
				}
			}
			// Each pass appends exactly one rule while any remain, so sortV grows ahead of i and
			// every rule ends up in the result.
			if (unsortedV.size() > 0 && !sortedRule) {
				sortV.addElement(unsortedV.elementAt(0));
				unsortedV.removeElementAt(0);
			}
			iLength = sortV.size();
			i++;
		}
		return sortV;
	}

	/**
	 * Delegates enablement tests to EnablementFactory; the two-argument form allows every
	 * attribute.
	 */
	public boolean testAttribute(Object target, String name, String value) {
		return EnablementFactory.testAttribute(target, name, value);
	}

	public boolean testAttribute(String attributeName, String attributeValue) {
		return true;
	}

	public int getObjectType() {
		return 1;
	}

	/**
	 * Loads the record first; the label joins the saved operating system and the current, possibly
	 * pending, name with a bar.
	 */
	public String getSecurityLabel() {
		return getBuildType().getOperatingSystem() + "|" + getName(); //$NON-NLS-1$
	}
}
