package com.elvilix.meister.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Nature of the workspace projects that hold the links to external TGT directories (the "TGT
 * Directories" project made by MeisterUtils.getTgtLinksProject). It only marks such projects for
 * the Target Explorer: it adds no builders, so configure and deconfigure do nothing.
 */
public class MeisterLinkExternalFilesNature implements IProjectNature {

	public static final String ID = "com.elvilix.meister.ui.MeisterLinkExternalFilesNature";

	private IProject project;

	public void configure() throws CoreException {
	}

	public void deconfigure() throws CoreException {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
