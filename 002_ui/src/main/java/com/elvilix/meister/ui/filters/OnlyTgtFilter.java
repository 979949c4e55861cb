/*
 * Shows only files with the extension "tgt", in any case, among workspace resources. Projects,
 * folders, target wrappers, data parents and any other element stay visible.
 */
package com.elvilix.meister.ui.filters;

import com.elvilix.core.models.DataParent;
import com.elvilix.meister.core.models.OMTargetWrapper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class OnlyTgtFilter extends ViewerFilter {

	   /**
	   * @see ViewerFilter#select(Viewer, Object, Object)
	   */
	 public boolean select(Viewer viewer, Object parentElement, Object element) {
		 
		 if(element instanceof OMTargetWrapper)
			 return true;

		 if(element instanceof IResource) {
			 if(element instanceof IFile) {
				 String ext = ((IResource)element).getFileExtension();
				 // getFileExtension gives null for a file name with no dot suffix, so a file such
				 // as "Makefile" is hidden.
				 if(ext != null && ext.equalsIgnoreCase("tgt")) {  
					 return true;
				 } else {
					 return false;
				 }
			 } else if(element instanceof IProject) {
				 return true;
			 }
		 } else if(element instanceof DataParent) {
			 return true;
		 }
		 return true;
	 }
}
