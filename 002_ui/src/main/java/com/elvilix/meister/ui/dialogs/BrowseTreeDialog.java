package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.models.DataParent;
import com.elvilix.core.ui.OMSorter;
import com.elvilix.meister.core.models.ProjectWrapper;
import com.elvilix.meister.core.models.SearchPathDirectoryWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;
import com.elvilix.meister.ui.filters.DependencyDirectoryFilter;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/** 
 * The Browse for Dependency Directory Dialog
 */
public class BrowseTreeDialog extends SearchPathDirDialog {

  //Data
  DataParent data;
  Vector selectedV;
  IStructuredSelection selection = StructuredSelection.EMPTY;
  ViewerFilter filter;
  SearchPathWrapper input;

  /** specifies whether the search dialog should be used for reusable dependencies
   * or '*' directories within sps */
  boolean insertAsReusable;

  /**
	 * Adds the selected items to the input when OK is pressed.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
  @Override
	protected void okPressed() {
    super.okPressed();
    setSelected();
  }

  /**
   * Constructs a Dependency Directory Search Dialog for the associated arguments
   * 
   * @param shell the parent shell
   * @param data the data to use for the search
   * @param input the parent search path of the search path directory list
   * @param filter the filter to hide the data on
   * @param insertAsReusable specifies whether the search dialog should be used for reusable dependencies
   * @param title a title for the dialog
   */
  public BrowseTreeDialog(Shell shell, final DataParent data, final SearchPathWrapper input, final ViewerFilter filter, boolean insertAsReusable, String title) {
    // No inputs are passed to the superclass; this dialog works on data and input instead.
    super(shell, null, title);
		this.data=data;
    this.filter = filter;
    this.input = input;
    this.insertAsReusable = insertAsReusable;
    		
		// Every child of data is cast to ProjectWrapper, and every child of a project to
		// SearchPathWrapper. Any other type fails here.
		List pl = data.getChildrenAsList();
		
		//Before creating the dialog, lets make sure each sp has their kids.
		for (int i = 0; i < pl.size(); i++) {
			List spl = ((ProjectWrapper) pl.get(i)).getChildrenAsList();
			
			if (spl != null) {
				for (int k = 0; k < spl.size(); k++) {
					SearchPathWrapper sp = (SearchPathWrapper) spl.get(k);
					
					if (sp != null) {						
						// Children are read before retrieveKBSObject, so the emptiness test uses
						// the state from before that call.
						Object o[] = sp.getChildren();
              sp.retrieveKBSObject();
						// Search paths that already have children keep them. Only empty ones are
						// built from their path list.
						if (o != null && o.length != 0) {
							//do nothing
						} else {
							if (sp.getSearchPath() != null) {
								// A search path with no path list is wrapped with an empty array,
								// never null.
								sp.wrapChildren(sp.getSearchPath().getPaths()==null ? new String[0] : sp.getSearchPath().getPaths());
							}
						}
					}
        }
      }
    }

    // The label chosen here is the key createDialogArea uses to find the viewer again, so each
    // mode must use the same constant in both places.
    if(insertAsReusable)
      addStructuredTree(Messages.BrowseTreeDialog_REUSABLE_DEPENDENCIES, data, "",true,false, 250, 250, new TreeSelectionListener());
    else
      addStructuredTree(Messages.BrowseTreeDialog_REUSABLE_DEPENDENCY_DIRS, data, "",true,true, 250, 250, new TreeSelectionListener());

    // The directory flag checkboxes exist only in directory mode, the only mode in which
    // setDirProps and updateCheckBoxes are reached with meaningful values.
    if (!insertAsReusable) {
      addCheckBoxes();
    }
  }

  /* (non-Javadoc)
   * @see com.elvilix.core.ui.dialogs.OMDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(final Composite parent) {
    final Composite container = (Composite) super.createDialogArea(parent);
    // apply the filters and sorting for the new dialog as necessary

    if (insertAsReusable) {
      final TreeViewer tree = (TreeViewer) getViewer(Messages.BrowseTreeDialog_REUSABLE_DEPENDENCIES);
      // In reusable mode the tree is filtered by the input's owning project name and its own name,
      // so the input's parent must be a ProjectWrapper.
      tree.addFilter( new DependencyDirectoryFilter(((ProjectWrapper)input.getParent()).getName(),input.getName()));
      tree.setSorter(new OMSorter());
    } else {
      final TreeViewer tree = (TreeViewer) getViewer(Messages.BrowseTreeDialog_REUSABLE_DEPENDENCY_DIRS);
      tree.setSorter(new OMSorter());
    }

    return container;
  }

  /**
	 * @return Returns the selection.
	 */
  public IStructuredSelection getSelection() {
    return selection;
  }
	
  /**
	 * @param selection The selection to set.
	 */
  public void setSelection(IStructuredSelection selection) {
    this.selection = selection;
  }

  private void setSelected() {
		//get current selections
    if (insertAsReusable) {
      // selection is set only by the tree listener, which ignores empty selections, so it holds
      // the last non-empty selection made in the tree, or stays empty when none was made.
      final IStructuredSelection selection = getSelection();
      for(final Iterator iterator = selection.iterator(); iterator.hasNext();) {
        final Object selObj = iterator.next();
        // In reusable mode, a selected project adds all of its search paths.
        if(selObj instanceof SearchPathWrapper) {
          input.addChild(selObj);
        } else if(selObj instanceof ProjectWrapper) {
          final Object[] spws = ((ProjectWrapper) selObj).getChildren();
          for(int i = 0; i<spws.length; i++) {
            input.addChild(spws[i]);
          }
        }
      }
    } else {
      final IStructuredSelection selection = getSelection();
		
      for(final Iterator iterator = selection.iterator(); iterator.hasNext();) {
        final Object selObj = iterator.next();
        // In directory mode, a search path adds all of its directories. Any other DataParent adds
        // the directories of all its search paths.
        if(selObj instanceof SearchPathDirectoryWrapper) {
          input.addChild(selObj);
          // The flags come from the checkboxes at OK time, so every directory added in one OK gets
          // the same four flags.
          setDirProps((DataParent)selObj);
        } else if(selObj instanceof SearchPathWrapper) {
          final SearchPathWrapper spw = (SearchPathWrapper) selObj;
          final Object spds[] = spw.getChildren();
          for(int i = 0; i<spds.length; i++) {
            input.addChild(spds[i]);
            setDirProps((DataParent)spds[i]);
				}
        } else if(selObj instanceof DataParent) {
          final Object[] spws = ((DataParent) selObj).getChildren();
          for(int i = 0; i<spws.length; i++) {
            // Every child of a selected DataParent that is not a search path must be a
            // SearchPathWrapper.
            SearchPathWrapper spw = (SearchPathWrapper) spws[i];
            final Object spds[] = spw.getChildren();
            for(int x = 0; x<spds.length; x++) {
              input.addChild(spds[x]);
              setDirProps((DataParent)spds[x]);
						}
					}
        }
      }
    }
  }

  /**
	 * Grabs dir props of selected item and updates checkboxes accordingly.
	 * 
	 * @param selection
	 */
	private void updateCheckBoxes(IStructuredSelection selection){
		// Only the first element of a multi-selection drives the checkboxes. Selecting anything
		// that is not a directory clears all four.
		if(selection.getFirstElement() instanceof SearchPathDirectoryWrapper){		
			SearchPathDirectoryWrapper spd = (SearchPathDirectoryWrapper)selection.getFirstElement();
			setCheckedValue(this.projDirCB, spd.isProjDir());
			setCheckedValue(this.tgtDirCB, spd.isTgtDir());
			setCheckedValue(this.srcDirCB, spd.isSrcDir());			
			setCheckedValue(this.libDirCB, spd.isLibDir());
		}
    else{
			setCheckedValue(this.projDirCB, false);
			setCheckedValue(this.tgtDirCB, false);
			setCheckedValue(this.srcDirCB, false);			
			setCheckedValue(this.libDirCB, false);
		}
	}
	
  /**
   * Sets the dir props of parent data passed in, according to the checkBox properties 
   * 
   * @param dp
   */
  private void setDirProps(DataParent dp) {
    if (dp instanceof SearchPathDirectoryWrapper) {
      SearchPathDirectoryWrapper spd = (SearchPathDirectoryWrapper) dp;
      spd.setProjDir(getCheckedValue(this.projDirCB));
      spd.setTgtDir(getCheckedValue(this.tgtDirCB));
      spd.setSrcDir(getCheckedValue(this.srcDirCB));
      spd.setLibDir(getCheckedValue(this.libDirCB));
		}
	}
	
  /**
	 * Listens to selections, stores them and updates the check boxes
	 * from the selected directory.
	 */
  class TreeSelectionListener implements ISelectionChangedListener {
    IStructuredSelection selection;
    public void selectionChanged(SelectionChangedEvent event) {
      // Empty selections are ignored, so the stored selection and the checkboxes keep their last
      // state.
      if (event.getSelection().isEmpty())
        return;
      if (event.getSelection() instanceof IStructuredSelection) {
        selection = (IStructuredSelection) event.getSelection();
        setSelection(selection);
        updateCheckBoxes(selection);
			}
		}
	}
}
