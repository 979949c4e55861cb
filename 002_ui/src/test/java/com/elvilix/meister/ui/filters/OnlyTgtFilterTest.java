/*
 * Feeds proxy resources, a project, a folder and four files, through OnlyTgtFilter.select and
 * checks which are kept, using each proxy's toString as its name. Of the files only demo.tgt and
 * OLD.TGT pass, so the extension match ignores case. Makefile, with no extension, is dropped like
 * readme.txt.
 */
package com.elvilix.meister.ui.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/**
 * The Target Explorer shows the linked TGT directories with their folders, and of their files only
 * the target definitions.
 */
class OnlyTgtFilterTest {

	@Test
	void onlyTgtFilesAreShownBesideFoldersAndProjects() {
		List<Object> shown = Arrays.stream(new Object[] { resource(IProject.class, "TGT Directories"),
				resource(IFolder.class, "~release"), resource(IFile.class, "demo.tgt"), resource(IFile.class, "OLD.TGT"),
				resource(IFile.class, "readme.txt"), resource(IFile.class, "Makefile") })
				.filter(r -> new OnlyTgtFilter().select(null, null, r)).toList();

		assertEquals("[TGT Directories, ~release, demo.tgt, OLD.TGT]", shown.toString());
	}

	private static Object resource(Class<?> type, String name) {
		// Answers toString with the name and getFileExtension through Path, which gives null for
		// Makefile. Every other method returns null.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "toString":
				return name;
			case "getFileExtension":
				return new Path(name).getFileExtension();
			default:
				return null;
			}
		});
	}
}
