/*
 * Builds and drives a form page that edits one SearchPathWrapper: a name entry, a table of its
 * child directories, and a column of buttons that add, edit, remove, reorder, copy or insert
 * reusable entries. Every action that changes the child list ends in commitDir, which refreshes
 * the table from input, sets save type 3 and fires a save-needed notice. Button enablement is
 * recomputed by setButtons from a row's position and write permission, both when the table
 * selection changes and after each move. fillBody reads the name and paths of input, so
 * castEditorInput must have set it first, and initListeners needs the controls fillBody creates.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.IApplicationConstants;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.DataParent;
import com.elvilix.core.privileges.EnablementFactory;
import com.elvilix.core.ui.OMContentProvider;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.OMLabelProvider;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.controls.FormEntry;
import com.elvilix.core.ui.controls.FormEntryAdapter;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMFormPart;
import com.elvilix.meister.core.MeisterDataManager;
import com.elvilix.meister.core.models.SearchPathDirectoryWrapper;
import com.elvilix.meister.core.models.SearchPathWrapper;
import com.elvilix.meister.ui.actions.EditDependencyDirectoryAction;
import com.elvilix.meister.ui.dialogs.BrowseTreeDialog;
import com.elvilix.meister.ui.dialogs.DirPropertiesDialog;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class DependencyDirectoryPart extends OMFormPart implements IApplicationConstants {
	/**
	 * The editor input cast to its concrete type; its child list is the table's model and every
	 * button changes it in place.
	 */
	SearchPathWrapper input;
	FormEntry spDirNameFE;
	Button browserBT;
	Button editBT;
	Button newBT;
	Button delBT;
	Button upBT;
	Button downBT;
	Button duplicateBT;
	Button dirReusableBT;
	Button depReusableBT;
	TableViewer spTableViewer;
	/**
	 * Last dialog opened by Edit or New; showNewDirDialog reads the new entry back from it after
	 * OK.
	 */
	DirPropertiesDialog dirPropsDialog;
	DependencyDirectoryPart thisDepDirPart = this;
	/**
	 * Scratch array holding the current selection, refilled by getSelectedDirs at the start of
	 * each move, remove and copy.
	 */
	DataParent dpArray[];

	public DependencyDirectoryPart( IEditorInput input ) {
		super( input, 1 );
	}

	protected void castEditorInput( IEditorInput input ) {
		// Any input other than a SearchPathWrapper fails this assertion, so later methods use
		// input without further type checks.
		Assert.isTrue( input instanceof SearchPathWrapper, "Error" ); //$NON-NLS-1$
		this.input = (SearchPathWrapper)input;
	}

	protected void setPageTitle( ScrolledForm form ) {
		form.setText( "Page Title" ); //$NON-NLS-1$		
	}

	protected void fillBody( final IManagedForm managedForm,
							 OMFormToolkit toolkit,
							 Composite body ) {
		// main container
		Composite right = toolkit.createComposite( body );
        TableWrapLayout layout = new TableWrapLayout();
        layout.verticalSpacing = 20;
        right.setLayout(layout);
        right.setLayoutData( new TableWrapData( TableWrapData.FILL_GRAB ) );

        Composite depDirComp = FormUtils.createSection( managedForm, 
  				toolkit, 
  				right, 
  				"Dependency Directory Editor", 
  				"Configure the dependency directories to be included in the build. At build time, dependencies will be found " +
  				"based on the top-down order defined here.", 
  				2 ); 
        
		Composite nameLabelComp = FormUtils.createComposite( depDirComp, 
				toolkit, 
				2, 
				2,
				true); 
		spDirNameFE = FormUtils.createFormEntry( nameLabelComp,
				toolkit,
				"Dependency Directory Name:", //$NON-NLS-1$
				false );
		// Shows the stored name, which requires input to be set already by castEditorInput.
		spDirNameFE.setValue( input.getName(), true );
		FormUtils.createSpacer( toolkit, depDirComp, 2 );
		//get column names
		String[] COL_NAMES = { "Dependency Directories", "Proj","TGT","Src","Lib" }; //$NON-NLS-1$
		// Starting from the header length keeps the first column at least as wide as its title,
		// which is 22 characters.
		int maxLen = COL_NAMES[0].length();  //find the longest path to size the first column
		// Null paths are treated as an empty array, leaving maxLen at the header length.
		String[] paths = input.getSearchPath().getPaths() == null ? new String[0] : input.getSearchPath().getPaths();

		for (int i = 0; i < paths.length; i++) {
			if( maxLen < paths[i].length() ) {
				maxLen = paths[i].length();
			}
		}
		int[] COL_WIDTHS = new int[] { 500, 31, 31, 31, 31 }; //default column widths
		// About six pixels per character plus five characters of padding: a longest path of 40
		// characters gives (40 + 5) * 6 = 270, and with no path longer than the header it is (22 +
		// 5) * 6 = 162, replacing the 500 default.
		COL_WIDTHS[0] = ( maxLen + 5 ) * 6; //arithmetic to specify table width size by the biggest dir in table
		spTableViewer = FormUtils.createTableViewer( depDirComp,
				toolkit,
				COL_NAMES,
				COL_WIDTHS,
				500,
				true,
				true );

		spTableViewer.setContentProvider( new OMContentProvider() );
		spTableViewer.setLabelProvider( new OMLabelProvider() );

		// button column
		Composite depDirButtonComp = FormUtils.createComposite(depDirComp, 
  				toolkit, 
  				1, 
  				1,
  				false); 
 
  		// buttons
		newBT = FormUtils.createButton( toolkit, 
				depDirButtonComp, 
				"New...", //$NON-NLS-1$
				SWT.PUSH, 
				1 );
		newBT.setToolTipText( "Add New Directory" ); //$NON-NLS-1$ 
		editBT = FormUtils.createButton( toolkit, 
				depDirButtonComp, 
				"Edit...", //$NON-NLS-1$
				SWT.PUSH, 
				1 );
		editBT.setToolTipText( "Edit Selected Directory" ); //$NON-NLS-1$		
		delBT = FormUtils.createButton( toolkit, 
				depDirButtonComp, 
				"Remove", //$NON-NLS-1$
				SWT.PUSH, 
				1 );
		delBT.setToolTipText( "Remove Selected Directory" ); //$NON-NLS-1$	
		browserBT = FormUtils.createButton( toolkit, 
				depDirButtonComp, 
				"Browse...", //$NON-NLS-1$
				SWT.PUSH, 
				1 );
		browserBT.setToolTipText( "Insert Filesystem Directory" ); //$NON-NLS-1$		
		dirReusableBT = FormUtils.createButton( toolkit, 
				depDirButtonComp, 
				"Reuse Dir...", //$NON-NLS-1$
				SWT.PUSH, 
				1 );
		dirReusableBT.setToolTipText( "Insert Reusable Directory" ); //$NON-NLS-1$		
		depReusableBT = FormUtils.createButton( toolkit, 
				depDirButtonComp, 
				"Reuse Dep...", //$NON-NLS-1$
				SWT.PUSH, 
				1 );
		depReusableBT.setToolTipText( "Insert Reusable Dependency" ); //$NON-NLS-1$		
		upBT = FormUtils.createButton( toolkit, 
				depDirButtonComp, 
				"Up", //$NON-NLS-1$
				SWT.PUSH, 
				1 );
		upBT.setToolTipText( "Move Selected Directory Up in Search Order" ); //$NON-NLS-1$	
		downBT = FormUtils.createButton( toolkit, 
				depDirButtonComp, 
				"Down", //$NON-NLS-1$
				SWT.PUSH, 
				1 );
		downBT.setToolTipText( "Move Selected Directory Down in Search Order" ); //$NON-NLS-1$	
		duplicateBT = FormUtils.createButton( toolkit, 
				depDirButtonComp, 
				"Duplicate", //$NON-NLS-1$
				SWT.PUSH, 
				1 );
		duplicateBT.setToolTipText( "Duplicate Selected Directory" ); //$NON-NLS-1$
		
		//disable all buttons until a row is selected
		editBT.setEnabled( false );
		delBT.setEnabled( false );
		upBT.setEnabled( false );
		downBT.setEnabled( false );
		duplicateBT.setEnabled( false );
		
		//initialize the spTableViewer cell editors
		CellEditor editors[] = new CellEditor[COL_NAMES.length];
		// One TextCellEditor per column, each limiting typed text to 60 characters.
		for( int i = 0; i < editors.length; i++ ) {

			editors[i] = new TextCellEditor( spTableViewer.getTable() );
			((Text)editors[i].getControl() ).setTextLimit( 60 );
			editors[i].activate();
			editors[i].performSelectAll();
			editors[i].setFocus();
		}
		spTableViewer.setCellEditors( editors );
	}
	
	protected void registerControls() {
		// unregisterControls mirrors this list, so a control added here must also be removed
		// there.
		registerControl( editBT );
		registerControl( browserBT );
		registerControl( newBT );
		registerControl( delBT );
		registerControl( upBT );
		registerControl( downBT );
		registerControl( duplicateBT );
		registerControl( dirReusableBT );
		registerControl( depReusableBT );
		registerControl( duplicateBT );
		registerControl( spDirNameFE.getText() );
		
		// The entry's button is optional, so it is registered only when createFormEntry produced
		// one.
		if( spDirNameFE.getButton() != null ) {
			registerControl( spDirNameFE.getButton() );
		}

		registerControl( spTableViewer.getTable() );
	}
	
	protected void unregisterControls() {
		unregisterControl( editBT );
		unregisterControl( browserBT );
		unregisterControl( newBT );
		unregisterControl( delBT );
		unregisterControl( upBT );
		unregisterControl( downBT );
		unregisterControl( duplicateBT );
		unregisterControl( dirReusableBT );
		unregisterControl( depReusableBT );
		unregisterControl( duplicateBT );
		unregisterControl( spDirNameFE.getText() );
		
		if( spDirNameFE.getButton() != null ) {
			unregisterControl( spDirNameFE.getButton() );
		}

		unregisterControl( spTableViewer.getTable() );
	}
	
	protected void initListeners() {
		spTableViewer.addSelectionChangedListener( new TableSelectionListener() );
		spDirNameFE.setFormEntryListener( new FormEntryAdapter( this ) {
			public void textValueChanged( FormEntry entry ) {
				// The check reads the name stored before commitName writes the new value: save
				// type 0 when that name was null or empty, otherwise 1.
				if( input.getName() == null || input.getName().equals( "" ) ) { //$NON-NLS-1$
					input.setSaveType( 0 );  
				} else {
					input.setSaveType( 1 );
				}
				commitName();
			}
		});

		spTableViewer.addDoubleClickListener( new IDoubleClickListener() {
			public void doubleClick( DoubleClickEvent event ) {
				// A double click opens the same editor as the Edit button.
				editDirProperties();
			}
		});

        browserBT.addListener (SWT.Selection, new Listener () { 
			public void handleEvent (Event event) {
				DirectoryDialog directoryDialog = new DirectoryDialog( UIUtils.getActiveWorkbenchShell() );
				directoryDialog.setMessage( "Please select a directory and click OK to insert." );
				// open returns null when the dialog is cancelled, and commitNewDir then adds
				// nothing.
				String dir = directoryDialog.open();
				commitNewDir( dir );
			}
		});
		dirReusableBT.addListener (SWT.Selection, new Listener () {
			public void handleEvent( Event event ) {
				// false gives the "Insert Reusable Directories" dialog, while the Reuse Dep button
				// passes true for dependencies.
				showBrowseTreeDialog( false );
			}
		});
		depReusableBT.addListener (SWT.Selection, new Listener () {
			public void handleEvent( Event event ) {
				showBrowseTreeDialog( true );
			}
		});
		editBT.addSelectionListener( new SelectionListener () {
			public void widgetDefaultSelected( SelectionEvent e ) { /* not used */ }
			public void widgetSelected( SelectionEvent e ) {
				editDirProperties();
			}
		});

		newBT.addSelectionListener( new SelectionListener () {
			public void widgetDefaultSelected( SelectionEvent e ) { }

			public void widgetSelected( SelectionEvent e ) {
				showNewDirDialog();
			}
		});

		delBT.addSelectionListener( new SelectionListener() {
			public void widgetDefaultSelected( SelectionEvent e ) { /* not used */ }
			public void widgetSelected( SelectionEvent e ) {
				removeDir();
			}
		});

        upBT.addListener (SWT.Selection, new Listener () { 
			public void handleEvent (Event event) {
				dpArray = getSelectedDirs();
				if( dpArray == null ) {
					return;
				}
				// Moves the selected rows up one step each in selection order; before each
				// upChild, setTopRow gets the row's 1-based place in the selection, e.g. 1, 2, 3
				// for three selected rows, and setButtons then reflects the row's new position.
				for( int i = 0; i < dpArray.length; i++ ) {
					input.setTopRow( i + 1 );
					input.upChild( dpArray[i] );
					setButtons( dpArray[i] );
				}
				commitDir();
			}
		});
        downBT.addListener (SWT.Selection, new Listener () {
			public void handleEvent( Event event ) {
				dpArray = getSelectedDirs();
				if( dpArray == null ) {
					return;
				}
				// Walks the selection backwards so the lowest row moves first; setBottomRow gets
				// childCount - selected + i, e.g. with 10 children and 3 selected rows the values
				// are 9, 8, 7 for i = 2, 1, 0.
				for( int i = dpArray.length -1; i >= 0; i-- ) {
					input.setBottomRow( input.childCount() - dpArray.length + i );
					input.downChild( dpArray[i] ); 
					setButtons( dpArray[i] );
				}
				
				commitDir();
			}
		});
		
		duplicateBT.addSelectionListener( new SelectionListener() {
			public void widgetDefaultSelected( SelectionEvent e ) {
			}

			public void widgetSelected( SelectionEvent e ) {
				//adds a dep dir copy of the one hilited
				copyDir();
			}
		});
	}

	protected void update() {

		if( input != null) {
			spTableViewer.setInput( input   );
			// Selecting the first row fires the selection listener, which enables the buttons for
			// that row.
			TableItem item = spTableViewer.getTable().getItem(0);

			spTableViewer.setSelection( new StructuredSelection(
					item.getData() ));

		} else {
			spTableViewer.setInput( null );
		}
	}
	
	public void commit( boolean onSave ) {
		super.commit( onSave );
	}

	private void commitName() {
		// setName may reject the value with EditCheckException; the entry is then marked invalid
		// and an error recorded, and a later accepted value clears both.
		try {
			this.input.setName( spDirNameFE.getValue() );
			spDirNameFE.setValid();
			removeError( spDirNameFE );
		}  catch( EditCheckException ece ) {
			spDirNameFE.setInvalid( ece.getMessage() );
			addError( spDirNameFE, ece.getMessage() );
		}
	}
	
	public DirPropertiesDialog getDirPropsDialog() {
		return dirPropsDialog;
	}

	public void setDirPropsDialog( DirPropertiesDialog dirPropsDialog ) {
		this.dirPropsDialog = dirPropsDialog;
	}

	public void modelChanged( IModelChangedEvent event ) {
        // Only returns early once the page is disposed; no model event changes the page.
        if( this.isDisposed() ) {
            return;
        }
	}

	/**
	 * Wraps a filesystem path chosen in the directory dialog as a new child of input.
	 */
	private void commitNewDir( String dir ) {
		if( dir != null ) {
			SearchPathDirectoryWrapper spd = new SearchPathDirectoryWrapper( this.input, dir );
			input.addChild( spd );
			commitDir();
		} else {
			System.out.println( "dir is null" ); //$NON-NLS-1$
		}
	}

	/**
	 * A null entry from the New dialog adds nothing and does not mark the editor dirty.
	 */
	private void commitNewDir( DataParent dp ) {
		if( dp != null ) {
			this.input.addChild( dp );
			commitDir();
		}
	}
	/**
	 * Common end of every change to the child list: the table is redrawn from input, save type 3
	 * is set and the editor is told a save is needed.
	 */
	private void commitDir() {
		spTableViewer.refresh();
		this.input.setSaveType( 3 );
		fireSaveNeeded();
	}
	
	/**
	 * Returns null rather than an empty array when nothing is selected, and each caller tests for
	 * null before looping; every selected element must be a DataParent for toArray to succeed.
	 */
	private DataParent[] getSelectedDirs() {
		ISelection selection = spTableViewer.getSelection();       
		IStructuredSelection iSelection;   
		List iSelectionList = null;

		if(( selection == null ) || ( selection.isEmpty() == true )) { 

			return null;
		}

		// Collect the selected entries into an array
		iSelection = ( IStructuredSelection )selection;
		iSelectionList = iSelection.toList();
		DataParent[] dpArray = new DataParent[iSelectionList.size()];
		iSelectionList.toArray( dpArray );
		return dpArray;
	}
	
	private void removeDir() {
		dpArray = getSelectedDirs();
		if( dpArray == null ) {
			return;
		}
		// Each selected row is removed from input; the table only shows the change after commitDir
		// refreshes it.
		for(int i = 0; i < dpArray.length; i++ ) {			
			this.input.removeChild( dpArray[i] );
		}
		commitDir();
	}
	
	private void copyDir() {
		dpArray = getSelectedDirs();
		if( dpArray == null ) {
			return;
		}
		// A directory row is copied as a new SearchPathDirectoryWrapper built from its name alone,
		// a nested SearchPathWrapper row is passed to addChild itself, and rows of any other type
		// are skipped.
		for(int i = 0; i < dpArray.length; i++ ) {
			if( dpArray[i] instanceof SearchPathDirectoryWrapper ) {
				this.input.addChild(new SearchPathDirectoryWrapper( this.input, 
						dpArray[i].getName() ));
			} else if( dpArray[i] instanceof SearchPathWrapper ) {
				this.input.addChild( dpArray[i] );
			}
		}
		commitDir();
	}
	
	/**
	 * Only the first selected row decides the branch: a nested SearchPathWrapper opens
	 * EditDependencyDirectoryAction for that row, otherwise the whole selection goes to the
	 * properties dialog.
	 */
	private void editDirProperties() {
		if( this.getSelectedDirs() == null ) {
			return;
		}
		if( this.getSelectedDirs()[0] instanceof SearchPathWrapper ) {
			EditDependencyDirectoryAction editAction = new EditDependencyDirectoryAction();
			editAction.setInput( (SearchPathWrapper)this.getSelectedDirs()[0] );
			editAction.run();
			editAction.dispose();
		} else {
			showEditDirDialog();
		}
	}


	private void showEditDirDialog() {
		dirPropsDialog = new DirPropertiesDialog( UIUtils.getActiveWorkbenchShell(),
				getSelectedDirs() );
		
		// Cancelling leaves the table untouched; changes are committed only on OK.
		if( dirPropsDialog.open() != Window.OK ) {
			return;
		}

		commitDir();
	}

	private void showNewDirDialog() {
		// The dialog gets a single placeholder with an empty name; the entry to add is read back
		// from the dialog after OK.
		SearchPathDirectoryWrapper spd[] = new SearchPathDirectoryWrapper[1]; 
		spd[0] = new SearchPathDirectoryWrapper( this.input, "" ); //$NON-NLS-1$
		dirPropsDialog = new DirPropertiesDialog( UIUtils.getActiveWorkbenchShell(), spd);
		
		if( dirPropsDialog.open() != Window.OK ) {
			return;
		}
		this.commitNewDir( dirPropsDialog.getNewDependencyDirectory() );
	}

	private void showBrowseTreeDialog( boolean insertAsReusable ) {
		String title;
		
		if( insertAsReusable == true ) {
			title = "Insert Reusable Dependencies"; //$NON-NLS-1$
		} else {
			title = "Insert Reusable Directories"; //$NON-NLS-1$
		}
		
		try {
			// The dialog receives the project root and input as arguments; commitDir runs only
			// when it closes with OK.
			BrowseTreeDialog treeDialog = new BrowseTreeDialog(
					UIUtils.getActiveWorkbenchShell(),
					MeisterDataManager.getInstance().getProjectRoot(false),
					this.input,
					null,
					insertAsReusable,
					title );

			if( treeDialog.open() != Window.OK ) {
				return;
			}
			this.commitDir();
		} catch( Exception e ) {
			return;
		}
	}
	
	private void setButtons( DataParent dp ) {
		// Up is disabled at position 0, Down at position childCount - 1 and Remove for the "."
		// entry; e.g. with 5 children, position 4 enables Up and disables Down. Nothing changes
		// when input is not writable.
		int childPos = this.input.getChildPosition( dp );
		if( EnablementFactory.canWrite( this.input )  == true) {
			editBT.setEnabled( true );
			duplicateBT.setEnabled( true );
			if( childPos < 1 ) {
				upBT.setEnabled( false );
			} else {
				upBT.setEnabled( true );
			}
			if( dp.getName().equals( "." ) ) { //don't delete the standard dependency directory //$NON-NLS-1$
				delBT.setEnabled( false );
			} else {
				delBT.setEnabled( true );
			}
			if( childPos == this.input.childCount() - 1 ) {
				downBT.setEnabled( false );
			} else {
				downBT.setEnabled( true );
			}
		}
	}
	/**
	 * Calls setButtons for each selected row in turn, so with several rows the last one's position
	 * sets the final button state; an empty selection leaves the buttons as they were.
	 */
	class TableSelectionListener implements ISelectionChangedListener { 
		
		IStructuredSelection selection;
		
		public void selectionChanged( SelectionChangedEvent event ) {
			if( event.getSelection().isEmpty() ) {
				return;
			}
			if( event.getSelection() instanceof IStructuredSelection  ) {
				selection = (IStructuredSelection)event.getSelection();
				for( Iterator iterator = selection.iterator(); iterator.hasNext(); ) {
					DataParent selDp = (DataParent) iterator.next();
					setButtons( selDp );
				}
			}
		}
	}
}
