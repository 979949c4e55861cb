// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core;

import com.elvilix.core.exceptions.DataException;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.Project;
import com.elvilix.generated.SearchPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * Access to the KB data. The stand-in keeps it as plain files in the KB folder (see KBFolder),
 * read again at every call, so what is saved reads back and what is deleted is gone:
 * <ul>
 * <li>buildservices/&lt;OS&gt;/&lt;name&gt;.xml - a BuildType (Castor, clientmap.xml)</li>
 * <li>projects/&lt;project&gt;/&lt;dependency directory&gt;.xml - a SearchPath; a project is its
 * folder</li>
 * <li>myprojects.txt - the user's project filter, one name a line</li>
 * <li>methods/&lt;name&gt;.sc - a build method's text</li>
 * <li>flags/&lt;compiler&gt;.txt - reusable flags of a compiler, one a line</li>
 * <li>perl/&lt;module&gt;.pm - the Perl modules</li>
 * </ul>
 * Names become file names URL-encoded (z/OS is z%2FOS). Projects and dependency directories are
 * found ignoring case. In the text files, lines starting with "#" are comments.
 */
public class DataManager {

	private Mapping mapping;

	DataManager() {
	}

	// Projects and dependency directories

	/**
	 * Every project name to an ArrayList of its SearchPaths.
	 */
	public Hashtable getProjectAndSearchPaths(boolean forceReload) throws DataException {
		Hashtable projects = new Hashtable();
		File[] dirs = list(KBFolder.get("projects"), null);
		for (int i = 0; i < dirs.length; i++) {
			if (!dirs[i].isDirectory())
				continue;
			ArrayList sps = new ArrayList();
			File[] files = list(dirs[i], ".xml");
			for (int k = 0; k < files.length; k++)
				sps.add(read(files[k]));
			projects.put(decode(dirs[i].getName(), ""), sps);
		}
		return projects;
	}

	/**
	 * The dependency directory of the project, or null when there is none.
	 */
	public SearchPath getSearchPath(boolean forceReload, String projectName, String spName) throws DataException {
		File file = find(find(KBFolder.get("projects"), projectName, ""), spName, ".xml");
		return file == null ? null : (SearchPath) read(file);
	}

	/**
	 * Saves a dependency directory of a project. saveType 0 adds it (it must be new), 1 replaces
	 * the one named spName (renaming it to sp's name), 2 deletes the one named spName.
	 */
	public void saveSp(String spName, String projectName, SearchPath sp, int saveType) throws DataException {
		File projectDir = find(KBFolder.get("projects"), projectName, "");
		File old = find(projectDir, spName, ".xml");
		if (saveType == 2) {
			if (old == null)
				throw new DataException("Dependency Directory " + spName + " of Project " + projectName + " does not exist.");
			delete(old);
			return;
		}
		if (projectDir == null)
			projectDir = new File(KBFolder.get("projects"), encode(projectName, ""));
		File existing = find(projectDir, sp.getName(), ".xml");
		if (existing != null && (saveType == 0 || !existing.equals(old)))
			throw new DataException("Dependency Directory " + sp.getName() + " of Project " + projectName + " already exists.");
		if (old != null)
			delete(old);
		write(sp, new File(projectDir, encode(sp.getName(), ".xml")));
	}

	/**
	 * Saves a whole project under its name: a project named origName is renamed first ("" for a
	 * new project), then its dependency directories are replaced by the project's (kept when it
	 * has none). A dependency directory without a name is refused before anything changes.
	 */
	public void saveProject(String origName, Project project, int saveType) throws DataException {
		for (int i = 0; project.SearchPaths != null && i < project.SearchPaths.length; i++) {
			if (project.SearchPaths[i].getName() == null || project.SearchPaths[i].getName().length() == 0)
				throw new DataException("A Dependency Directory of Project " + project.Name + " has no name.");
		}
		File projects = KBFolder.get("projects");
		File dir = find(projects, project.Name, "");
		File orig = origName == null || origName.length() == 0 ? null : find(projects, origName, "");
		if (dir != null && !dir.equals(orig))
			throw new DataException("Project " + project.Name + " already exists.");
		if (dir == null) {
			dir = new File(projects, encode(project.Name, ""));
			if (orig != null && !orig.renameTo(dir))
				throw new DataException("Unable to rename Project " + origName + " to " + project.Name + ".");
		}
		dir.mkdirs();
		if (project.SearchPaths == null)
			return;
		File[] files = list(dir, ".xml");
		for (int i = 0; i < files.length; i++)
			delete(files[i]);
		for (int i = 0; i < project.SearchPaths.length; i++)
			write(project.SearchPaths[i], new File(dir, encode(project.SearchPaths[i].getName(), ".xml")));
	}

	/**
	 * Deletes the project with all its dependency directories.
	 */
	public void deleteProject(Project project) throws DataException {
		File dir = find(KBFolder.get("projects"), project.Name, "");
		if (dir == null)
			throw new DataException("Project " + project.Name + " does not exist.");
		File[] files = list(dir, null);
		for (int i = 0; i < files.length; i++)
			delete(files[i]);
		delete(dir);
	}

	/**
	 * The projects the user chose to see; all projects while the user has not chosen.
	 */
	public String[] getMyProjects() throws DataException {
		File file = KBFolder.get("myprojects.txt");
		if (!file.exists())
			return projectNames();
		return lines(file);
	}

	public void setMyProjects(String[] projects) throws DataException {
		writeText(KBFolder.get("myprojects.txt"), String.join("\n", projects) + "\n");
	}

	String[] projectNames() throws DataException {
		File[] dirs = list(KBFolder.get("projects"), null);
		List names = new ArrayList();
		for (int i = 0; i < dirs.length; i++) {
			if (dirs[i].isDirectory())
				names.add(decode(dirs[i].getName(), ""));
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	// Build services

	/**
	 * The build service of the operating system, or null when there is none.
	 */
	public BuildType getBuildType(String os, String name) throws DataException {
		File file = buildTypeFile(os, name);
		return file.isFile() ? (BuildType) read(file) : null;
	}

	/**
	 * Saves a build service. It replaces the one stored under origName and origOS (both empty for
	 * a new one). A new one, or one renamed away from a stored original, must not take the OS and
	 * name of another; with the original gone (saved under the new name before) it updates.
	 */
	public void saveBuildType(String origName, String origOS, BuildType bt) throws DataException {
		if (bt.Name == null || bt.OperatingSystem == null)
			throw new DataException("A Build Service needs a name and an operating system.");
		File file = buildTypeFile(bt.OperatingSystem, bt.Name);
		File orig = origName == null || origName.length() == 0 ? null : buildTypeFile(origOS, origName);
		if (file.exists() && (orig == null || (orig.exists() && !file.equals(orig))))
			throw new DataException("Build Service " + bt.Name + " already exists for " + bt.OperatingSystem + ".");
		if (orig != null && orig.exists())
			delete(orig);
		write(bt, file);
	}

	public void deleteBuildType(BuildType bt) throws DataException {
		File file = buildTypeFile(bt.OperatingSystem, bt.Name);
		if (!file.exists())
			throw new DataException("Build Service " + bt.Name + " does not exist for " + bt.OperatingSystem + ".");
		delete(file);
		File osDir = file.getParentFile();
		if (list(osDir, null).length == 0)
			delete(osDir);
	}

	Object[] buildTypeLabels() throws DataException {
		List labels = new ArrayList();
		File[] osDirs = list(KBFolder.get("buildservices"), null);
		for (int i = 0; i < osDirs.length; i++) {
			File[] files = list(osDirs[i], ".xml");
			for (int k = 0; k < files.length; k++)
				labels.add(decode(osDirs[i].getName(), "") + "|" + decode(files[k].getName(), ".xml"));
		}
		return labels.toArray();
	}

	private File buildTypeFile(String os, String name) {
		return new File(new File(KBFolder.get("buildservices"), encode(os, "")), encode(name, ".xml"));
	}

	// Build methods, reusable flags, Perl modules

	/**
	 * The names of the build methods, without their ".sc".
	 */
	public String[] getScripts(boolean forceReload) throws DataException {
		File[] files = list(KBFolder.get("methods"), ".sc");
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
			names[i] = decode(files[i].getName(), ".sc");
		return names;
	}

	/**
	 * The text of the build method file (name with ".sc"), or null when there is none.
	 */
	public String getScript(String scriptName) throws DataException {
		File file = new File(KBFolder.get("methods"), encode(scriptName, ""));
		if (!file.isFile())
			return null;
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new DataException("Unable to read Build Method " + scriptName + ": " + e.getMessage(), e);
		}
	}

	public void setScript(String scriptName, String text) throws DataException {
		writeText(new File(KBFolder.get("methods"), encode(scriptName, "")), text == null ? "" : text);
	}

	/**
	 * Deletes the build method file; nothing happens when there is none.
	 */
	public void delScript(String scriptName) throws DataException {
		File file = new File(KBFolder.get("methods"), encode(scriptName, ""));
		if (file.exists())
			delete(file);
	}

	public boolean containsReusableOptions(String compilerName) throws DataException {
		return getReusableFlags(compilerName).length > 0;
	}

	/**
	 * The reusable flags of the compiler (a build method name without ".sc").
	 */
	public String[] getReusableFlags(String compilerName) throws DataException {
		File file = new File(KBFolder.get("flags"), encode(compilerName, ".txt"));
		return file.isFile() ? lines(file) : new String[0];
	}

	/**
	 * The names of the Perl modules, without ".pm".
	 */
	public Vector getPerlModules() throws DataException {
		Vector modules = new Vector();
		File[] files = list(KBFolder.get("perl"), ".pm");
		for (int i = 0; i < files.length; i++)
			modules.add(files[i].getName().substring(0, files[i].getName().length() - 3));
		return modules;
	}

	// Files

	private static String encode(String name, String ext) {
		return URLEncoder.encode(name, StandardCharsets.UTF_8) + ext;
	}

	private static String decode(String fileName, String ext) {
		return URLDecoder.decode(fileName.substring(0, fileName.length() - ext.length()), StandardCharsets.UTF_8);
	}

	/**
	 * The files of the folder (with the extension, when not null) sorted by name; none when the
	 * folder is missing.
	 */
	private static File[] list(File dir, String ext) {
		File[] files = dir == null ? null : dir.listFiles(f -> ext == null || (f.isFile() && f.getName().endsWith(ext)));
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	/**
	 * The entry of the folder whose decoded name equals name ignoring case, or null.
	 */
	private static File find(File dir, String name, String ext) {
		if (name == null)
			return null;
		File[] files = list(dir, ext.length() == 0 ? null : ext);
		for (int i = 0; i < files.length; i++) {
			if (decode(files[i].getName(), ext).equalsIgnoreCase(name))
				return files[i];
		}
		return null;
	}

	private static String[] lines(File file) throws DataException {
		try {
			List lines = new ArrayList();
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() > 0 && !line.startsWith("#"))
					lines.add(line.trim());
			}
			return (String[]) lines.toArray(new String[lines.size()]);
		} catch (IOException e) {
			throw new DataException("Unable to read " + file + ": " + e.getMessage(), e);
		}
	}

	private static void writeText(File file, String text) throws DataException {
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new DataException("Unable to write " + file + ": " + e.getMessage(), e);
		}
	}

	private static void delete(File file) throws DataException {
		if (!file.delete())
			throw new DataException("Unable to delete " + file + ".");
	}

	private Mapping mapping() throws DataException {
		if (mapping == null) {
			try {
				Mapping m = new Mapping(DataManager.class.getClassLoader());
				m.loadMapping(Utils.getCoreResource("/clientmap.xml"));
				mapping = m;
			} catch (Exception e) {
				throw new DataException("Unable to load the KB mapping: " + e.getMessage(), e);
			}
		}
		return mapping;
	}

	private Object read(File file) throws DataException {
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return new Unmarshaller(mapping()).unmarshal(new InputSource(reader));
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			throw new DataException("Unable to read " + file + ": " + e.getMessage(), e);
		}
	}

	private void write(Object object, File file) throws DataException {
		file.getParentFile().mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			Marshaller marshaller = new Marshaller(writer);
			marshaller.setMapping(mapping());
			marshaller.marshal(object);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			throw new DataException("Unable to write " + file + ": " + e.getMessage(), e);
		}
	}
}
