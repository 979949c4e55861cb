/*
 * Runs once over the plugins folder in three passes. First the Batik jars are merged, so that
 * later passes see only the merged bundle. Then commons-jxpath gets its manifest rewritten, and
 * every other jar without a Bundle-SymbolicName is deleted. The jars that remain become
 * osgi.bundles in config.ini. The folder is listed again for each pass because earlier passes add
 * and delete files.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

/**
 * Turns the jars that Maven copied into PLUGINS into an Eclipse runtime for run.sh:
 * wraps the plain Batik jars into the bundle org.apache.batik.css, makes the imports
 * of commons-jxpath that nothing offers optional, drops the other plain jars, and
 * writes CONFIG/config.ini.
 * <p>
 * Usage: java Assemble.java PLUGINS CONFIG CUSTOMIZATION
 */
public class Assemble {

	/**
	 * File name of the merged bundle; it carries a Bundle-SymbolicName, so the cleanup keeps it.
	 */
	static final String BATIK = "org.apache.batik.css_1.17.0.jar";

	public static void main(String[] args) throws IOException {
		Path plugins = Path.of(args[0]).toAbsolutePath();
		Path config = Path.of(args[1]).toAbsolutePath();
		Path customization = Path.of(args[2]).toAbsolutePath();
		// Must come before the cleanup loop, which would otherwise delete the Batik parts as plain
		// jars.
		wrapBatik(plugins);
		for (Path jar : jars(plugins)) {
			String name = jar.getFileName().toString();
			if (name.startsWith("commons-jxpath-")) {
				optionalImports(jar, "javax.servlet", "org.jdom", "org.apache.commons.beanutils");
			} else if (manifest(jar).getValue("Bundle-SymbolicName") == null) {
				System.out.println("Assemble: not a bundle, left out: " + name);
				Files.delete(jar);
			}
		}
		List<String> bundles = new ArrayList<>();
		for (Path jar : jars(plugins)) {
			String name = jar.getFileName().toString();
			// The framework jar, which Launch loads from the class path, is not listed as a bundle
			// to install.
			if (name.startsWith("org.eclipse.osgi-")) {
				continue;
			}
			String start = "";
			// Felix SCR, Equinox common and Equinox event get "@2:start", so they start at level
			// 2, before the default level 4; core.runtime gets a plain "@start". Example: the SCR
			// jar becomes "reference:file:" + its name + "@2:start".
			if (name.startsWith("org.apache.felix.scr-") || name.startsWith("org.eclipse.equinox.common-")
					|| name.startsWith("org.eclipse.equinox.event-")) {
				start = "@2:start";
			} else if (name.startsWith("org.eclipse.core.runtime-")) {
				start = "@start";
			}
			bundles.add("reference:file:" + name + start);
		}
		Files.createDirectories(config);
		// Entries are joined with a backslash and a newline so the properties value continues over
		// several lines. Backslashes in the customization path become slashes because a properties
		// reader treats a backslash as an escape.
		Files.writeString(config.resolve("config.ini"), "osgi.bundles=" + String.join(",\\\n  ", bundles) + "\n"
				+ "osgi.bundles.defaultStartLevel=4\n"
				+ "eclipse.application=org.eclipse.ui.ide.workbench\n"
				+ "eclipse.pluginCustomization=" + customization.toString().replace("\\", "/") + "\n");
	}

	static List<Path> jars(Path dir) throws IOException {
		try (var s = Files.list(dir)) {
			// Sorted so every pass and the bundle list follow file-name order; the .tmp file
			// written by optionalImports does not end in .jar and is skipped.
			return s.filter(p -> p.toString().endsWith(".jar")).sorted().collect(Collectors.toList());
		}
	}

	static Attributes manifest(Path jar) throws IOException {
		try (JarFile f = new JarFile(jar.toFile())) {
			Manifest m = f.getManifest();
			// A jar without a manifest gives empty attributes, so getValue returns null instead of
			// failing.
			return m == null ? new Attributes() : m.getMainAttributes();
		}
	}

	/** Batik 1.17 and its helpers as one bundle, embedded jars on its class path, all packages exported. */
	static void wrapBatik(Path plugins) throws IOException {
		List<Path> parts = new ArrayList<>();
		for (Path jar : jars(plugins)) {
			String name = jar.getFileName().toString();
			if ((name.startsWith("batik-") && !name.startsWith("batik-shared-resources"))
					|| name.startsWith("xmlgraphics-commons-") || name.startsWith("xml-apis-ext-")) {
				parts.add(jar);
			}
		}
		// With no parts, no bundle is written, so a rerun keeps the bundle made before.
		if (parts.isEmpty()) {
			return;
		}
		TreeSet<String> packages = new TreeSet<>();
		List<String> classPath = new ArrayList<>();
		for (Path jar : parts) {
			classPath.add("lib/" + jar.getFileName());
			try (JarFile f = new JarFile(jar.toFile())) {
				// Each directory that holds a class becomes an exported package; classes at the
				// root are skipped. Example: org/apache/batik/css/engine/CSSEngine.class gives
				// org.apache.batik.css.engine. The TreeSet removes duplicates across jars and
				// keeps the packages sorted.
				f.stream().map(JarEntry::getName).filter(n -> n.endsWith(".class") && n.indexOf('/') > 0)
						.forEach(n -> packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.')));
			}
		}
		Manifest m = new Manifest();
		Attributes a = m.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", "org.apache.batik.css");
		a.putValue("Bundle-Version", "1.17.0");
		a.putValue("Bundle-ClassPath", String.join(",", classPath));
		a.putValue("Export-Package", packages.stream()
				.map(p -> p + ";version=\"" + (p.equals("org.w3c.css.sac") ? "1.3.0" : "1.17.0") + "\"")
				.collect(Collectors.joining(",")));
		// Lets the embedded classes load javax, org.w3c and org.xml types from other bundles
		// without fixed imports.
		a.putValue("DynamicImport-Package", "javax.*,org.w3c.*,org.xml.*");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(plugins.resolve(BATIK)), m)) {
			for (Path jar : parts) {
				// Each part is stored whole under lib/, matching Bundle-ClassPath, and then
				// deleted from PLUGINS.
				out.putNextEntry(new JarEntry("lib/" + jar.getFileName()));
				Files.copy(jar, out);
				out.closeEntry();
				Files.delete(jar);
			}
		}
	}

	/** Rewrites the jar with resolution:=optional on the imports that start with one of the prefixes. */
	static void optionalImports(Path jar, String... prefixes) throws IOException {
		Path fixed = jar.resolveSibling(jar.getFileName() + ".tmp");
		try (JarFile f = new JarFile(jar.toFile())) {
			Manifest m = f.getManifest();
			List<String> clauses = new ArrayList<>();
			// Splits on commas outside double quotes: the lookahead requires an even number of
			// quotes after the comma, so version="[1.0,2.0)" stays in one clause.
			for (String c : m.getMainAttributes().getValue("Import-Package").split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
				for (String p : prefixes) {
					// A clause that already has a resolution directive is left alone; when several
					// prefixes match, only the first adds one, because the next sees it.
					if (c.startsWith(p) && !c.contains("resolution:=")) {
						c += ";resolution:=optional";
					}
				}
				clauses.add(c);
			}
			m.getMainAttributes().putValue("Import-Package", String.join(",", clauses));
			try (OutputStream os = Files.newOutputStream(fixed); JarOutputStream out = new JarOutputStream(os, m)) {
				for (JarEntry e : (Iterable<JarEntry>) f.stream()::iterator) {
					// The old manifest is skipped because JarOutputStream has already written the
					// new one.
					if (e.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) {
						continue;
					}
					out.putNextEntry(new JarEntry(e.getName()));
					try (InputStream in = f.getInputStream(e)) {
						in.transferTo(out);
					}
					out.closeEntry();
				}
			}
		}
		// The new jar is written to a .tmp sibling and moved over the original only after the
		// JarFile is closed, because the jar is still being read while the new one is written.
		Files.move(fixed, jar, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}
}
