package com.elvilix.meister.ui;

import com.elvilix.generated.BuildTask;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;
import com.elvilix.integration.OMBuildTask;
import com.elvilix.meister.core.IMeisterConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;

/**
 * Static helpers for two jobs. One keeps the "TGT Directories" project of linked folders in step
 * with the "tgt_link_dirs" preference. The other orders a BuildType's rules into build tasks.
 */
public class MeisterUtils implements IMeisterConstants {

    /**
     * Refreshes to full depth so files changed outside Eclipse show up under the links. Creates
     * the project first if it is absent. Failures are only logged.
     */
    public static void refreshTgtLinksProject() {
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

        try {
            IProject project = getTgtLinksProject(root);
            project.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException ce) {
            // log error
            Activator.getInstance().getLog().log(new MultiStatus("com.elvilix.meister.ui", IStatus.OK,
                    "An unexpected exception occurred while refreshing the Target Directories link project", ce));
        }
    }

    public static void addTgtLinkDirectory(IPath fPath) {
        MeisterUtils.addTgtLinkDirectory(fPath, true);
    }

    /**
     * When a workspace file already maps to fPath, nothing is linked. The message box appears only
     * when showMessage is set, and its answer is ignored.
     */
    public static void addTgtLinkDirectory(IPath fPath, boolean showMessage) {
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

        try {
            IFile[] files = root.findFilesForLocation(fPath);

            if (files.length > 0) {
                if (showMessage) {
                    final String msg = "A link to the specified Target Definition is already found in the Target Explorer";
                    final MessageBox messageBox = new MessageBox(
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_WARNING
                                    | SWT.OK | SWT.CANCEL);

                    messageBox.setMessage(msg);
                    messageBox.open();
                }

                return;
            }

            IProject project = getTgtLinksProject(root);

            // create link
            createFolderLink(fPath, project);

            // check for problems
            files = root.findFilesForLocation(fPath);

            // Checks that the file is reachable after linking. This failure and link failures both
            // end in the logging branch below.
            if (!(files.length > 0)) {
                throw new CoreException(new Status(IStatus.ERROR, "com.elvilix.meister.ui", IStatus.OK, fPath.toOSString()
                        + " could not be found through the TGT Link Directories", null));
            }
        } catch (CoreException e) {

            // log exception
            IPath folderPath = fPath.removeLastSegments(1);
            IStatus[] status;

            // Adds an explanatory status when the parent folder lies inside the workspace location
            // or on the path leading to it.
            if (root.getLocation().isPrefixOf(folderPath) || folderPath.isPrefixOf(root.getLocation())) {
                status = new IStatus[2];
                status[0] = e.getStatus();
                status[1] = new Status(IStatus.ERROR, "com.elvilix.meister.ui", IStatus.OK,
                        "Meister cannot access files located in folders on the path to the workspace folder, nor within the workspace folder itself.",
                        null);
            } else {
                status = new IStatus[1];
                status[0] = e.getStatus();
            }

            Activator.getInstance().getLog().log(new MultiStatus("com.elvilix.meister.ui", IStatus.OK, status,
                    "An unexpected exception occurred while creating a link to " + fPath.toString(), e));
        }
    }

    /**
     * A null folder is ignored. The preference entry is removed even when the folder is not a link
     * or its deletion fails.
     */
    public static void removeTgtLinkDirectory(IFolder linkDir) {
        if (linkDir == null) {
            return;
        }
        // remove the target directory from preferences
        removeTgtDirFromPrefs(linkDir);

        if (linkDir.isLinked()) {
            try {
                // Force-deleting a linked folder removes only the link; the directory it points to
                // stays on disk.
                linkDir.delete(true, null);
            } catch (CoreException e) {
                Activator.getInstance().getLog().log(
                        new MultiStatus("com.elvilix.meister.ui", IStatus.OK,
                                "An unexpected exception occurred while removing a linked Target Directory: " + e.getMessage(),
                                e));
            }
        }
    }

    /**
     * A .tgt path is replaced by its parent directory. The link is named "~" plus that directory's
     * last segment, for example /builds/app/main.tgt gives "~app".
     */
    private static void createFolderLink(IPath fPath, IProject prj) throws CoreException {
        IPath tgtDirectory = fPath;

        // if a file was passed in, we want the parent directory
        if (tgtDirectory.toString().endsWith(".tgt")) {
            tgtDirectory = tgtDirectory.removeLastSegments(1);
        }

        String name = "~" + tgtDirectory.segment(tgtDirectory.segmentCount() - 1);
        IFolder link = prj.getFolder(name);

        int i = 0;

        // Suffixes accumulate because name is reassigned on each pass: "~app", then "~app_0", then
        // "~app_0_1".
        while (link.exists()) {
            name = name + "_" + i++;
            link = prj.getFolder(name);
        }
        // With no update flags the target directory must exist, otherwise createLink throws and
        // the preference is not written.
        link.createLink(tgtDirectory, 0, null);

        // add the target directory to preferences
        addTgtDirToPrefs(tgtDirectory.toOSString());
    }

    /**
     * Each stored path is wrapped in "&&", with neighbours sharing a delimiter. Adding a, then b,
     * to an empty value gives "&&a&&b&&". A path already present as "&&path&&" is not added again.
     */
    private static void addTgtDirToPrefs(String path) {
        String tgtLinkDirs = "";

        if (Activator.getInstance().getPreferenceStore().contains("tgt_link_dirs")) {
            tgtLinkDirs = Activator.getInstance().getPreferenceStore().getString("tgt_link_dirs");
        }

        // append the new path to the paths
        if (tgtLinkDirs.indexOf("&&" + path + "&&") < 0) {
            tgtLinkDirs += (tgtLinkDirs.endsWith("&&") ? path + "&&"
                    : "&&" + path + "&&");
        }

        // set the new paths in preferences
        Activator.getInstance().getPreferenceStore().setValue("tgt_link_dirs", tgtLinkDirs);
    }

    private static void removeTgtDirFromPrefs(IFolder linkDir) {
        String tgtLinkDirs = "";

        if (Activator.getInstance().getPreferenceStore().contains("tgt_link_dirs")) {
            tgtLinkDirs = Activator.getInstance().getPreferenceStore().getString("tgt_link_dirs");
        }

        // get the index of the path to be removed
        String path = "&&" + linkDir.getLocation().toOSString();
        int start;

        // if the path is found, remove it
        if ((start = tgtLinkDirs.indexOf(path + "&&")) >= 0) {
            // Removes "&&path" and leaves the following "&&" as the next entry's opener. For
            // "&&a&&b&&", removing b gives "&&a&&" and removing a gives "&&b&&".
            tgtLinkDirs = tgtLinkDirs.substring(0, start) + tgtLinkDirs.substring(start + path.length());
        }

        // save the updated paths to preferences
        Activator.getInstance().getPreferenceStore().setValue("tgt_link_dirs", tgtLinkDirs);
    }

    /**
     * Recreates a link for every stored path. The leading "&&" yields an empty first element,
     * which is skipped. A failing path is logged and the rest are still restored.
     */
    private static void restoreTgtDirsFromPrefs(IProject tgtLinkProj) {
        String tgtLinkDirs = "";

        if (Activator.getInstance().getPreferenceStore().contains("tgt_link_dirs")) {
            tgtLinkDirs = Activator.getInstance().getPreferenceStore().getString("tgt_link_dirs");
        }

        if (tgtLinkDirs.indexOf("&&") >= 0) {
            String[] paths = tgtLinkDirs.split("&&");

            for (int i = 0; i < paths.length; i++) {
                try {
                    if (paths[i] == null || paths[i].equals(""))
                        continue;

                    // createFolderLink writes the path back to the preferences, but the "&&path&&"
                    // check keeps it from being duplicated.
                    createFolderLink(new Path(paths[i]), tgtLinkProj);
                } catch (CoreException ce) {
                    Activator.log("Caught a CoreException while restoring the TGT Link Directories from preferences: "
                            + ce.getMessage(), IStatus.ERROR, ce);
                }
            }
        }
    }

    /**
     * The project is created on first use with only the link nature and is then filled from the
     * preferences. An existing project is just opened and keeps its own links.
     */
    public static IProject getTgtLinksProject(IWorkspaceRoot root) throws CoreException {
        IProject prj = root.getProject("TGT Directories");

        if (!prj.exists()) {
            prj.create(null);
            // The description can be read and set only on an open project, so open must come
            // before getDescription.
            prj.open(null);

            final IProjectDescription description = prj.getDescription();

            final String meisterNature = "com.elvilix.meister.ui.MeisterLinkExternalFilesNature";
            final String[] natures = new String[1];
            natures[0] = meisterNature;
            description.setNatureIds(natures);

            prj.setDescription(description, null);

            // load target directories from preferences
            restoreTgtDirsFromPrefs(prj);
        } else {
            prj.open(null);
        }

        return prj;
    }

    /**
     * Returns null when the type has no final target extension, no final rule can be found, a rule
     * has no parent task name, or sorting fails. Rules are gathered from the final target
     * backwards, one build task per pass.
     */
    public static OMBuildTask[] getSortedOMBuildTasks(BuildType bt) {
        if (bt.getFinalTargetExt() == null)
            return null;

        BuildTask buildTasks[] = bt.getBuildTasks();

        Vector allSortedRules = new Vector();
        Vector allUnsortedRules = new Vector(Arrays.asList(bt.getRules()));

        Rule finalRule = getFinalTargetRule(bt.getFinalTargetExt(), bt.getRules());

        // pick parent Build Task for first rule with the final target extension
        while (allUnsortedRules.size() > 0) {
            if (finalRule == null) // no final Rule could be determined
                return null;

            Vector sortedBuildTaskRules = new Vector();
            sortedBuildTaskRules.addElement(finalRule);

            String atBuildTaskName = finalRule.getParentBuildTask();

            if (atBuildTaskName == null) // shouldn't happen, but things it would be a catastrophic failure if it did, and so we'll cancel the sort, to prevent an exception from being generated down the road.
                return null; // Any non-orphaned Rules must reference a parent Build Task, for which it is required that the name corresponds with one of the existing Build Tasks.

            // A task with a single rule needs no sorting; its final rule is the whole list.
            if (bt.getRules(atBuildTaskName).length > 1) {
                Vector unsortedBuildTaskRules = new Vector(Arrays.asList(bt.getRules(atBuildTaskName)));
                unsortedBuildTaskRules.remove(finalRule);
                sortedBuildTaskRules = getSortedRules(unsortedBuildTaskRules, sortedBuildTaskRules);

                // shouldn't happen, but in case there is some type of problem with the sort that causes it to fail, cancel the sort.
                if (sortedBuildTaskRules == null) {
                    return null;
                }
            }

            // Moves this task's rules out of the pool. The loop ends once every rule has been
            // placed.
            allUnsortedRules.removeAll(sortedBuildTaskRules);
            allSortedRules.addAll(sortedBuildTaskRules);

            finalRule = getNextBuildTaskFinalRule(allUnsortedRules, sortedBuildTaskRules);
        }

        Vector omBuildTasks = new Vector();

        BuildTask atBTask;
        // Assumes the type has at least one build task.
        atBTask = buildTasks[0];
        String lastBTName = "";

        // determine which Build Tasks are included in the sorted rules, and create OMBuildTasks from them
        for (int i = 0; i < allSortedRules.size(); i++) {
            Rule atRule = (Rule) allSortedRules.elementAt(i);

            // If this is the first rule for this build task
            if (lastBTName.compareTo(atRule.getParentBuildTask()) != 0) {
                if (!(atBTask.getName().compareTo(atRule.getParentBuildTask()) == 0)) {
                    // then find the Build Task that owns the new rule
                    boolean foundBuildTask = false;
                    for (int j = 0; !foundBuildTask && j < buildTasks.length; j++) {
                        if (buildTasks[j].getName().compareTo(atRule.getParentBuildTask()) == 0) {
                            atBTask = buildTasks[j];
                            foundBuildTask = true;
                        }
                    }
                }

                // create an OMBuild Task with just the Build Task name
                OMBuildTask omBT = new OMBuildTask();
                omBT.setName(atBTask.getName());

                // add the Option Group names to omBT, but just use the name.
                addOptionGroupsToOMBuildTask(omBT, atBTask);

                // push the new OMBuildTask into the omBuildTasks v;
                omBuildTasks.addElement(omBT);
                lastBTName = atBTask.getName();
            }
        }

        OMBuildTask[] bts = null;

        // Reverse the BuildTasks, so that they are in execution order.
        if (omBuildTasks != null && omBuildTasks.size() > 0) {
            Collections.reverse(omBuildTasks);
            bts = new OMBuildTask[omBuildTasks.size()];
            omBuildTasks.toArray(bts);
        }
        return bts;
    }

    /**
     * An empty extension is treated as ".noext". The first rule whose target extension matches is
     * returned; if none matches, the last rule is returned. The result is null only for an empty
     * array.
     */
    protected static Rule getFinalTargetRule(String finalTargetExt, Rule[] rules) {
        if (finalTargetExt.compareTo("") == 0)
            finalTargetExt = ".noext";

        Rule finalRule = null;

        for (int i = 0; i < rules.length; i++) {
            finalRule = rules[i];

            if (finalRule.getTargetExt().compareTo(finalTargetExt) == 0)
                break;
        }

        return finalRule;
    }

    /*
     * Moves the Rules of unsortedV onto sortV, each after a sorted Rule whose source extensions reference its target.
     */
    protected static Vector getSortedRules(Vector unsortedV, Vector sortV) {

        // exit if incoming unsortedRules Vector is null
        if (unsortedV == null || sortV == null)
            return null;

        // For each Rule on the sorted list
        for (int i = 0, iLength = sortV.size(); unsortedV.size() > 0 && i < iLength; iLength = sortV.size(), i++) {
            // iLength is re-read each pass, so rules appended to sortV are scanned in turn. Each
            // pass appends exactly one rule, so the loop ends once unsortedV is empty.
            boolean sortedRule = false; // a boolean to indicate whether a rule has been sorted
            boolean breakLoop = false; // a boolean to determine whether the loop should break

            // get the sortedRule at position i in the sortV
            Rule sortRule = (Rule) sortV.elementAt(i);

            // create a StringTokenizer for the sortRule Source Extensions, so that they can be analyzed.
            StringTokenizer st = new StringTokenizer(sortRule.getSourceExts());

            // for each source Dependency extension of the sortedRule
            while (st.hasMoreTokens() && unsortedV.size() > 0) {
                String sortDepExt = st.nextToken();

                // for each Rule on the unsorted list
                for (int j = 0, jLength = unsortedV.size(); j < jLength; j++) {
                    if (unsortedV.size() <= 0)
                        break; // make sure that the list still has Rules on it

                    // get the unsortedRule
                    Rule unsortedRule = (Rule) unsortedV.elementAt(j);

                    // get the unsortTgtExt
                    String unsortTgtExt = unsortedRule.getTargetExt();

                    // if the unsortTgtExt indicates that the unsortedRule's target is referenced in the sortedRule's source deps
                    if (unsortTgtExt.compareTo(sortDepExt) == 0) {
                        // take the unsortedRule off the unsorted list
                        unsortedV.remove(unsortedRule);

                        // check whether any remaining unsorted Rule depends on the unsortedRule's target
                        int kLength = unsortedV.size();
                        boolean movedRule = false;

                        // A matched rule whose target another unsorted rule also consumes goes
                        // back to the end of unsortedV. The scan for this sorted rule then stops,
                        // so the matched rule is placed on a later pass.
                        for (int k = 0; k < kLength && unsortedV.size() > 0; k++) { // for each Rule on the unsorted list
                            // get the checkRule
                            Rule checkRule = (Rule) unsortedV.elementAt(k);

                            // create a StringTokenizer for the checkRule Source Extensions
                            StringTokenizer checkSt = new StringTokenizer(checkRule.getSourceExts());

                            // for each source Dependency extension of the checkRule, determine if they are referencing the unsortedRule's target.
                            while (checkSt.hasMoreTokens() && !movedRule) {
                                String checkDepExt = checkSt.nextToken();

                                // but only look for dependents
                                if (checkDepExt.compareTo(unsortTgtExt) == 0) {
                                    // push the unsortedRule back onto the unsorted vector
                                    unsortedV.addElement(unsortedRule);
                                    movedRule = true;
                                    breakLoop = true;
                                    break; // from sourceDep loop
                                }
                            }
                        }

                        // if still have the unsortRule, process it
                        if (!breakLoop) {
                            if (movedRule) {
                                continue; // j loop
                            }

                            // push the unsortedRule onto the sorted vector
                            sortV.addElement(unsortedRule);
                            sortedRule = true;
                            breakLoop = true;
                            break; // from j loop
                        }
                    }
                    if (breakLoop)
                        break; // from j loop
                }
                if (breakLoop)
                    break; // from sourceDep loop
            }
            // When no rule was placed by matching, the head of unsortedV is appended anyway. This
            // keeps every pass making progress.
            if (unsortedV.size() > 0 && !sortedRule) {
                sortV.addElement(unsortedV.elementAt(0));
                unsortedV.removeElementAt(0);
            }
        }
        return sortV;
    }

    /**
     * Uses the same matching as getSortedRules, but returns the first placeable rule instead of
     * appending it. Deferred rules are reordered to the end of unsortedV.
     */
    protected static Rule getNextBuildTaskFinalRule(Vector unsortedV, Vector sortV) {
        // exit if incoming unsortedRules Vector is null
        if (unsortedV == null || sortV == null)
            return null;

        // A single remaining rule is the next final rule without any matching.
        if (unsortedV.size() == 1)
            return (Rule) unsortedV.elementAt(0);

        // For each Rule on the sorted list
        for (int i = 0; unsortedV.size() > 0 && i < sortV.size(); i++) {
            boolean breakLoop = false; // a boolean to determine whether the loop should break

            // get the sortedRule at position i in the sortV
            Rule sortRule = (Rule) sortV.elementAt(i);

            // create a StringTokenizer for the sortRule Source Extensions, so that they can be analyzed.
            StringTokenizer st = new StringTokenizer(sortRule.getSourceExts());

            // for each source Dependency extension of the sortedRule
            for (; st.hasMoreTokens() && unsortedV.size() > 0; ) {
                String sortDepExt = st.nextToken();

                // for each Rule on the unsorted list
                for (int j = 0, jLength = unsortedV.size(); j < jLength; j++) {
                    if (unsortedV.size() <= 0)
                        break; // make sure that the list still has Rules on it

                    // get the unsortedRule
                    Rule unsortedRule = (Rule) unsortedV.elementAt(j);

                    // get the unsortTgtExt
                    String unsortTgtExt = unsortedRule.getTargetExt();

                    // if the unsortTgtExt indicates that the unsortedRule's target is referenced in the sortedRule's source deps
                    if (unsortTgtExt.compareTo(sortDepExt) == 0) {
                        // take the unsortedRule off the unsorted list
                        unsortedV.remove(unsortedRule);

                        // check whether any remaining unsorted Rule depends on the unsortedRule's target
                        int kLength = unsortedV.size();
                        boolean movedRule = false;

                        for (int k = 0; k < kLength && unsortedV.size() > 0; k++) { // for each Rule on the unsorted list
                            // get the checkRule
                            Rule checkRule = (Rule) unsortedV.elementAt(k);

                            // create a StringTokenizer for the checkRule Source Extensions
                            StringTokenizer checkSt = new StringTokenizer(checkRule.getSourceExts());

                            // for each source Dependency extension of the checkRule, determine if they are referencing the unsortedRule's target.
                            while (checkSt.hasMoreTokens() && !movedRule) {
                                String checkDepExt = checkSt.nextToken();

                                // but only look for dependents
                                if (checkDepExt.compareTo(unsortTgtExt) == 0) {
                                    // push the unsortedRule back onto the unsorted vector
                                    unsortedV.addElement(unsortedRule);
                                    movedRule = true;
                                    breakLoop = true;
                                    break; // from sourceDep loop
                                }
                            }
                        }

                        // if still have the unsortRule, process it
                        if (!breakLoop) {
                            if (movedRule) {
                                continue; // j loop
                            }

                            // On this path the returned rule has already been removed from
                            // unsortedV. The size-one and fallback returns leave it in place.
                            return unsortedRule;
                        }
                    }
                    if (breakLoop)
                        break; // from j loop
                }
                if (breakLoop)
                    break; // from sourceDep loop
            }
        }

        if (unsortedV.size() > 0)
            return (Rule) unsortedV.elementAt(0);

        // Reached only when unsortedV is empty, which also ends the caller's loop.
        return null;
    }

    /*
     * This method adds the OptionGroups described in a BuildTask to an OMBuildTask, copying only the group names.
     */
    private static void addOptionGroupsToOMBuildTask(OMBuildTask omBt, BuildTask bt) {
        // A task with no option groups leaves omBt's groups untouched.
        if (bt.getOptionGroups() == null)
            return;

        OptionGroup btOGroups[] = bt.getOptionGroups();
        // Fresh OptionGroup objects are used, so the OMBuildTask shares no instance with the
        // BuildType.
        OptionGroup oGroups[] = new OptionGroup[btOGroups.length];

        for (int i = 0; i < btOGroups.length; i++) {
            oGroups[i] = new OptionGroup();
            oGroups[i].setGroupName(btOGroups[i].getGroupName());
        }
        omBt.setOptionGroups(oGroups);
    }
}
