package com.elvilix.meister.ui.editors;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.ui.OMContentProvider;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.OMLabelProvider;
import com.elvilix.core.ui.UIUtils;
import com.elvilix.core.ui.controls.FormEntry;
import com.elvilix.core.ui.controls.FormEntryAdapter;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMSectionPart;
import com.elvilix.generated.Option;
import com.elvilix.generated.OptionGroup;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.models.BuildTasksWrapper;
import com.elvilix.meister.core.models.MeisterDataParent;
import com.elvilix.meister.core.models.OptionGroupWrapper;
import com.elvilix.meister.core.models.OptionWrapper;
import com.elvilix.meister.core.models.RuleWrapper;
import com.elvilix.meister.ui.dialogs.EditOptionDialog;

import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Section;

/*
 * The OptionSection is the master part for a Form which will display the Option View.
 * The OptionSection will be updated with the current OptionGroupWrapper through the 
 * update() method.
 */
public class OptionSection extends OMSectionPart implements IMeisterConstants 
{
	/**
	 * The Name entry commits its text to the build task when btw is set, otherwise to
	 * optionGroupWrapper.
	 */
	FormEntry      nameFE;
	
	Button         newBT, editBT, removeBT, upBT, downBT;
	TableViewer    optTableViewer;
	
	OptionGroupWrapper optionGroupWrapper;
	RuleWrapper ruleWrapper;
	BuildTasksWrapper btw;
	
	Object         saveInput = null;
	/**
	 * Buttons are force-disabled only on the first update(); after that the table's selection
	 * listener alone decides their state.
	 */
	boolean        FirstView = true;
	
	public OptionSection( IManagedForm managedForm,
	                      OMFormToolkit    toolkit,
	                      Composite        comp )
	{
		super(managedForm, toolkit, comp, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.TWISTIE );
		
		// set section properties
		getSection().setText( "Options" );
		getSection().setDescription( "Configure the options for the compiler." );
	}
	
	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMSectionPart#fillBody(org.eclipse.ui.forms.IManagedForm, com.elvilix.core.ui.OMFormToolkit, org.eclipse.swt.widgets.Composite)
	 */
	protected void fillBody( IManagedForm      managedForm,
	                         OMFormToolkit        toolkit,
                             Composite          client )
	{
		// OptionSection contains a composite with name label and field
		Composite nameLabelComp = FormUtils.createComposite( client, toolkit, 2, 2, true );
		nameFE  = FormUtils.createFormEntry( nameLabelComp, toolkit, "Name:", false );
		
		// spacer so alignment looks correct
		FormUtils.createSpacer( toolkit, nameLabelComp, 1 );
		
		// composite holding the table viewer and button sub-composite
		Composite tableComp = FormUtils.createComposite( client, toolkit, 2, 2, true );
		optTableViewer   = FormUtils.createTableViewer( tableComp, toolkit, OPT_COL_NAMES, OPT_COL_WIDTHS, 250, true );
		
		// configure the table viewer - model and label providers
		optTableViewer.setContentProvider( new OMContentProvider() );
		optTableViewer.setLabelProvider( new OMLabelProvider() );
		
		// configure tool tips for the table
		configureTableToolTips( optTableViewer.getTable() );
         
		
		// create the buttons for the sub-composite
		Composite envButtonComp = FormUtils.createComposite( tableComp, toolkit, 1, 1, false );
		newBT    = FormUtils.createButton( toolkit, envButtonComp, "New...", SWT.PUSH, 1 );
		editBT   = FormUtils.createButton( toolkit, envButtonComp, "Edit...", SWT.PUSH, 1 );
		removeBT = FormUtils.createButton( toolkit, envButtonComp, "Remove", SWT.PUSH, 1 );
		upBT     = FormUtils.createButton( toolkit, envButtonComp, "Up", SWT.PUSH, 1 );
		downBT   = FormUtils.createButton( toolkit, envButtonComp, "Down", SWT.PUSH, 1 );
		
		// disable the buttons until a table row is selected
		editBT.setEnabled( false );
		removeBT.setEnabled( false );
		upBT.setEnabled( false );
		downBT.setEnabled( false );
				
		// set the values to empty string
		nameFE.setValue( "" );
	}
	
	/*
	 * Configure table tool tips.
	 */
	private void configureTableToolTips( final Table table )
	{
		// Replaces the table's native tool tip with a borderless shell that shows an option's
		// description. It is shown on hover and closed on key press, mouse move, table disposal or
		// leaving the label.
		final Display display = UIUtils.getDisplay();
		final Shell shell     = table.getShell();
		
		/*
		 * Implementation is based on a 2-stage activity:
		 * 1. When mouse hovers over a table item, a tool tip is
		 *    created and positioned near the item. A label is 
		 *    associated with the tool tip to display the item's
		 *    description.
		 * 2. When the mouse moves over the table or leaves the
		 *    description label, or a key is pressed, the tool tip
		 *    shell is disposed.
		 * 
		 * Note that the tool tip text is the item's description.
		 */
		table.setToolTipText( "" );
		
		/*
		 * Listener associated with the tool tip label. Listen for:
		 * 
		 * 1. mouse exit - should deactivate this tool tip
		 * 2. mouse button press - redirect this event to the table
		 *    item so the item gets selected.
		 */
		final Listener labelListener = new Listener() 
		{
			public void handleEvent( Event event ) 
			{
				Label label     = (Label)event.widget;
				Shell tipShell  = label.getShell();
				
				switch ( event.type ) 
				{
				// reselect the table item associated with this label
				case SWT.MouseDown :
					Event e = new Event();
					// The event carries the hovered row in e.item so selection listeners see it.
					// setSelection alone sends no Selection event, so notifyListeners is called
					// next.
					e.item = (TableItem)label.getData( "_TABLEITEM" );
					// Assuming table is single select, set the selection on this item
					table.setSelection( new TableItem [] { (TableItem)e.item } );
					// Pass on select event to table
					table.notifyListeners( SWT.Selection, e );
					// dispose the tool tip
					tipShell.dispose();
					// focus the table
					table.setFocus();
					break;
					
	            // dispose the tool tip when the mouse leaves the label
				case SWT.MouseExit : 
					tipShell.dispose(); 
					break;
				} 
			}
		};
		
		/*
		 * Listener associated with the table. Listen for:
		 * 
		 * 1. key press, mouse move, dispose - if tool tip is 
		 *    displayed, dispose the tool tip shell
		 * 2. MouseHover - activate tool tip
		 */
		Listener tableListener = new Listener() 
		{
			// the tool tip shell object
			Shell tip   = null;
			// the label associated with the tool tip
			Label label = null;
			
			public void handleEvent( Event event ) 
			{	
				// KeyDown and MouseMove deliberately fall through into the Dispose case, so all
				// three close any open tip.
				switch ( event.type ) 
				{
                // key pressed
				case SWT.KeyDown :
					
				// mouse moves
				case SWT.MouseMove :
					
				// table disposed
				case SWT.Dispose :
					// return if no currently active tool tip
					if ( tip == null )
						break;
					// dispose the tool tip and reset shell, label
					tip.dispose();
					// The label listener disposes the shell without clearing these fields, so tip
					// can hold a disposed shell. The hover case checks isDisposed before disposing
					// it again.
					tip   = null;
					label = null;
					break;
				
				// cursor hovers over tool
				case SWT.MouseHover:
					
					// determine table item that the mouse is over
					Point itemPoint = new Point( event.x, event.y );
					TableItem item = table.getItem( itemPoint );
					UIUtils.TableColumnResult colResult;
					
					// return if no valid item  at this mouse location
					if ( item == null )
						break;
					
					// determine if we are in the description column
					colResult = UIUtils.findColumn( table, itemPoint );
					// The hover case is the last one, so return here has the same effect as break.
					if ( colResult == null )
						return;
					
					// get data item associated with row
					String toolTip = null;
					// Only the column at index 7 supplies tool tip text, taken from the row's
					// OptionWrapper description. Any other column, or an empty description, shows
					// no tip.
					int colIdx = colResult.index;
					
					// get the tool tip text from the description column
					if ( colIdx == DESC_COL_IDX && item.getData() instanceof OptionWrapper )
					{
						toolTip = ((OptionWrapper)item.getData()).getDescription();
					}
					
					// if no tool tip text defined, return
					if ( toolTip == null || toolTip.equals( "" ) )
						return;
					
									
					// dispose existing display if it is active
					if ( tip != null && !tip.isDisposed() )
					    tip.dispose();
					
					// create new tool tip parented by the shell
					tip = new Shell( shell, SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL );
					
					// tool tip colors
					tip.setBackground( display.getSystemColor( SWT.COLOR_INFO_BACKGROUND ) );
					
					// layout of the tool tip
					FillLayout layout = new FillLayout();
					// The FillLayout makes the single wrapping label fill the tip shell with a
					// 2-pixel side margin.
					layout.marginWidth = 2;
					
					tip.setLayout( layout );
					// tool tip text is associated with label
					label = new Label( tip, SWT.WRAP );
					label.setForeground( display.getSystemColor( SWT.COLOR_INFO_FOREGROUND ) );
					label.setBackground( display.getSystemColor( SWT.COLOR_INFO_BACKGROUND ) );

					// save the table item in the label's data
					label.setData( "_TABLEITEM", item );
					
					// set the label text
					label.setText( toolTip );
									
					// add listeners to label
					label.addListener( SWT.MouseExit, labelListener );
					label.addListener( SWT.MouseDown, labelListener );

									
					// compute optimal size of the shell
					final int MAX_DISPLAY_WIDTH = 250;
					// Passing a width hint of 250 makes the SWT.WRAP label break long descriptions
					// onto more lines rather than widening the tip.
					Point size = tip.computeSize( MAX_DISPLAY_WIDTH, SWT.DEFAULT );
					
				    // get the location of the table item and map to the display
					Rectangle rect = item.getBounds( 0 );
					// The item bounds are table-relative, so they are mapped to display
					// coordinates because the tip is a separate top-level shell.
					Point pt    = table.toDisplay( rect.x, rect.y );
				    
					// the horizontal location of the shell is offset from the cursor location by 10 pixels
					int x = UIUtils.calculateXLocationRelativeToDisplay( pt.x + event.x + 10, size.x );
					
					// finally set the bounds and visibility of the shell
					tip.setBounds( x, pt.y, size.x, size.y );
					// SWT.NO_FOCUS on the tip keeps keyboard focus on the table, so a KeyDown
					// there still reaches the table listener and closes the tip.
					tip.setVisible( true );
				}
			}
		};
		
		// Listening for Dispose closes an open tip when the table itself goes away.
		table.addListener( SWT.Dispose,    tableListener );
		table.addListener( SWT.KeyDown,    tableListener );
		table.addListener( SWT.MouseMove,  tableListener );
		table.addListener( SWT.MouseHover, tableListener );
	}

	/*
	 * (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMSectionPart#registerControls()
	 */
	protected void registerControls()
	{
		registerControl( newBT );
		registerControl( editBT );
		registerControl( removeBT );
		registerControl( upBT );
		registerControl( downBT );
		registerControl( nameFE.getText() );
		// The Name entry may have no button, so it is registered only when present.
		// unregisterControls mirrors this.
		if ( nameFE.getButton() != null )
			registerControl( nameFE.getButton() );
		registerControl( optTableViewer.getTable() );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMSectionPart#unregisterControls()
	 */
	protected void unregisterControls()
	{
		unregisterControl( newBT );
		unregisterControl( editBT );
		unregisterControl( removeBT );
		unregisterControl( upBT );
		unregisterControl( downBT );
		unregisterControl( nameFE.getText() );
		if ( nameFE.getButton() != null )
			unregisterControl( nameFE.getButton() );
		unregisterControl( optTableViewer.getTable() );
	}
	/*
	 * Initialize listeners for tableviewer and buttons.
	 */
	protected void initListeners()
	{
		optTableViewer.addSelectionChangedListener( new ISelectionChangedListener() 
		{
			public void selectionChanged( SelectionChangedEvent event ) 
			{
				TableViewer tv = optTableViewer;
				IStructuredSelection selection = (IStructuredSelection) tv.getSelection();
				// getSelectionIndex returns -1 when no row is selected, which disables every
				// row-specific button.
				int i = tv.getTable().getSelectionIndex();
				
				if ( i < 0 )
				{
					editBT.setEnabled( false );
					removeBT.setEnabled( false );
					upBT.setEnabled( false );
					downBT.setEnabled( false );
					return;
				}
				else
				{
					editBT.setEnabled( true );
					removeBT.setEnabled( true );
					upBT.setEnabled( true );
					downBT.setEnabled( true );
				}
				
				// With a single row, index 0 is also the last index, so both Up and Down end up
				// disabled.
				if ( i == 0 )
					upBT.setEnabled( false );
					
				if ( i == tv.getTable().getItemCount() -1 )
					downBT.setEnabled( false );
			}
		});
		
		nameFE.setFormEntryListener( new FormEntryAdapter( this )
		{
			public void textValueChanged( FormEntry entry )
			{
				// While a build task is shown, update() also sets optionGroupWrapper from it.
				// Checking btw first sends the name to the build task rather than to its option
				// group.
				if ( btw != null )
					commitBuildTaskName();
				else
				if ( optionGroupWrapper != null )
					commitGroupName();
			}
		});
		
		
		optTableViewer.addDoubleClickListener( new IDoubleClickListener() {
            public void doubleClick( DoubleClickEvent event )
            {
            	// A double-click behaves like Edit on the first selected row.
            	ISelection selection = optTableViewer.getSelection();
            	OptionWrapper ow = null;  
        		if ( selection != null && !selection.isEmpty() )
            	{
            	    // there is a selection, get the option wrapper object
            		ow = (OptionWrapper) ((IStructuredSelection)selection).getFirstElement();
            		showOptionDialog( ow );
            	}
            }
	    });
		
		newBT.addSelectionListener( new SelectionListener() 
		{
			public void widgetDefaultSelected( SelectionEvent e ) {}

			public void widgetSelected( SelectionEvent e ) 
			{
				// Passing the group rather than an option makes showOptionDialog create a new
				// option. Without a group, as for a build task with no "Build Task Options",
				// there is nothing to add to.
				if ( optionGroupWrapper != null )
					showOptionDialog( optionGroupWrapper );
			}
		});
		
		editBT.addSelectionListener( new SelectionListener() 
		{
			public void widgetDefaultSelected( SelectionEvent e ) {}

			public void widgetSelected( SelectionEvent e ) 
			{
				ISelection selection = optTableViewer.getSelection();
                OptionWrapper ow = null;
            	if ( selection != null && !selection.isEmpty() )
            	{
            	    // there is a selection, get the option wrapper object
            		ow = (OptionWrapper) ((IStructuredSelection)selection).getFirstElement();
				    showOptionDialog( ow );
				}
			}
		});
		
		removeBT.addSelectionListener( new SelectionListener() 
		{
			public void widgetDefaultSelected( SelectionEvent e ) {}

			public void widgetSelected( SelectionEvent e ) 
			{
				IStructuredSelection ssel = (IStructuredSelection) optTableViewer.getSelection();
					if ( ssel.size() == 1 && ssel.getFirstElement() instanceof OptionWrapper )
				{
					OptionWrapper optionWrapper = 
						(OptionWrapper) ssel.getFirstElement();
					
					MeisterDataParent parent = (MeisterDataParent)optionWrapper.getParent();
					List oldList = parent.getChildrenAsList();
					// The new array is one shorter than the old list because exactly one entry,
					// the selected wrapper, is left out.
					OptionWrapper[] newList = new OptionWrapper[oldList.size() - 1];
					int Sel = 0, k = 0;
					
					for ( int i = 0; i < (oldList.size()); ++i )
					{
						// Wrappers are compared by identity. Sel becomes the row above the removed
						// one, e.g. removing B from [A,B,C] leaves [A,C] and selects row 0.
						if ( optionWrapper == (OptionWrapper)oldList.get(i) )
							Sel = i - 1;
						else 
						{
							newList[k] = (OptionWrapper)oldList.get(i);
							k++;
						}
					}
					
					// The children are rebuilt as fresh OptionWrapper objects around the same
					// Option values, so wrappers held from before this point are no longer
					// children.
					parent.removeAllChildren();
					
					for ( int i = 0; i < (newList.length); ++i )
						parent.addChild( new OptionWrapper( parent, newList[i].getOption() ) );
					
					OptionSection.this.update(parent);
					
					// Removing the first row gives Sel = -1, so nothing is selected afterwards.
					if ( Sel >= 0 )
					    optTableViewer.getTable().select( Sel );
										
					// notify page that model needs to be saved
					fireSaveNeeded();
				}
			}
		});
		
		upBT.addSelectionListener( new SelectionListener() 
		{
			public void widgetDefaultSelected( SelectionEvent e ) {}

			public void widgetSelected( SelectionEvent e ) 
			{
				IStructuredSelection ssel = (IStructuredSelection) optTableViewer.getSelection();
				if ( ssel.size() == 1 && ssel.getFirstElement() instanceof OptionWrapper )
				{
					OptionWrapper optionWrapper = (OptionWrapper) ssel.getFirstElement();
					
					MeisterDataParent parent = (MeisterDataParent)optionWrapper.getParent();
					List oldList = parent.getChildrenAsList();
					OptionWrapper[] newList = new OptionWrapper[oldList.size()];
					int Sel = 0;
					
					if ( oldList.size() <= 1 )
						return;
					
					// The ascending order matters because the swap overwrites slot i-1 after the
					// earlier pass filled it. For [A,B,C] with C selected the result is [A,C,B]
					// and Sel is 1. Moving the first row leaves the order as it is, with Sel = -1.
					for ( int i = 0; i < oldList.size(); ++i )
					{
						if ( optionWrapper == (OptionWrapper)oldList.get(i) )
						{
							Sel = i - 1;
							
							if ( i == 0 )
							    newList[i] = (OptionWrapper)oldList.get(i);
							else
							{
							    newList[i - 1] = (OptionWrapper)oldList.get(i);
								newList[i] = (OptionWrapper)oldList.get(i - 1);
							}
						}
						else 
				            newList[i] = (OptionWrapper)oldList.get(i);
					}
					
					parent.removeAllChildren();
					
					for ( int i = 0; i < newList.length; ++i )
						parent.addChild( new OptionWrapper( parent, newList[i].getOption() ) );
					
					OptionSection.this.update(parent);
					
					if ( Sel >= 0 )
					{
						
						// The row is looked up by index because the rebuilt children are new
						// wrapper objects and the old selection no longer matches any of them.
						TableItem item = optTableViewer.getTable().getItem( Sel );
						optTableViewer.setSelection( new StructuredSelection( item.getData() ) );
						
							
					}
					
					// notify page that model needs to be saved
					fireSaveNeeded();
				}
			}
		});
		
		downBT.addSelectionListener( new SelectionListener() 
		{
			public void widgetDefaultSelected( SelectionEvent e ) {}

			public void widgetSelected( SelectionEvent e ) 
			{
				IStructuredSelection ssel = (IStructuredSelection) optTableViewer.getSelection();
				if ( ssel.size() == 1 && ssel.getFirstElement() instanceof OptionWrapper )
				{
					OptionWrapper optionWrapper = (OptionWrapper) ssel.getFirstElement();
					
					MeisterDataParent parent = (MeisterDataParent)optionWrapper.getParent();
					List oldList = parent.getChildrenAsList();
					OptionWrapper[] newList = new OptionWrapper[oldList.size()];
					int Sel = 0;
					
					if ( oldList.size() <= 1 )
						return;
					
					// The descending order lets the swap overwrite slot i+1 after it was already
					// written. For [A,B,C] with A selected the result is [B,A,C] and Sel is 1.
					for ( int i = oldList.size() - 1; i >= 0; --i )
					{
						if ( optionWrapper == (OptionWrapper)oldList.get(i) )
						{
							Sel = i + 1;
							
							if ( i == oldList.size() )
							    newList[i] = (OptionWrapper)oldList.get(i);
							else
							{
							    newList[i + 1] = (OptionWrapper)oldList.get(i);
								newList[i] = (OptionWrapper)oldList.get( i + 1);
							}
						}
						else 
				            newList[i] = (OptionWrapper)oldList.get(i);
					}
					
					parent.removeAllChildren();
					
					for ( int i = 0; i < newList.length; ++i )
						parent.addChild( new OptionWrapper( parent, newList[i].getOption() ) );
					
					OptionSection.this.update(parent);
					
					if ( Sel >= 0 )
					{
						TableItem item = optTableViewer.getTable().getItem( Sel );
						optTableViewer.setSelection( new StructuredSelection( item.getData() ) );
						
							
					}
					
					// notify page that model needs to be saved
					fireSaveNeeded();
				}
			}
		});
	}
	
	private void commitGroupName()
	{
		try 
		{
			// On success the entry's error marker is cleared. An EditCheckException leaves the
			// model value as the setter left it and shows its message on the entry.
			optionGroupWrapper.setGroupName( nameFE.getValue() );
			nameFE.setValid();
		    removeError( nameFE );
		} catch (EditCheckException ece) {
			// unable to complete save due to edit check error,
			// display error message
			nameFE.setInvalid( ece.getMessage() );
			addError( nameFE, ece.getMessage() );
		}
	}
	
	private void commitBuildTaskName()
	{
		try 
		{
			btw.setName( nameFE.getValue() );
			nameFE.setValid();
			removeError( nameFE );
		} catch (EditCheckException ece) {
			// unable to complete save due to edit check error,
			// display error message
			nameFE.setInvalid( ece.getMessage() );
			addError( nameFE, ece.getMessage() );
		}
	}
	
	/*
	 * Called by the DetailsPart when an object in the viewer is selected.
	 * The object may be a rule, an option group or a build task. The section
	 * will update the name field and the table with the information 
	 * from the option group.
	 * @see com.elvilix.core.ui.editors.OMSectionPart#update(java.lang.Object)
	 */
	public void update(Object input)
	{
		// reset the current model objects
		btw = null;
		// Only btw and optionGroupWrapper are reset here. ruleWrapper keeps its last value until
		// another RuleWrapper arrives.
		optionGroupWrapper = null;
		
		nameFE.setVisible( true );
		
		if ( input != null )
		{
			if ( input instanceof RuleWrapper )
			{
				// Rules hide the Name entry, so their group name is not edited here.
				nameFE.setVisible( false );
				
				ruleWrapper = (RuleWrapper)input;
				
				// A rule with no group, or with no children, gets a group created and added as a
				// child here. Showing such a rule therefore changes the model.
				if ( ((RuleWrapper)input).getOptionGroup() == null || ((RuleWrapper)input).getChildren().length == 0 )
				{
					if ( ((RuleWrapper)input).getOptionGroup() == null )
						ruleWrapper.optionGroup = new OptionGroup();
					
					optionGroupWrapper = new OptionGroupWrapper( ruleWrapper , ((RuleWrapper)input).getOptionGroup() );
					
					ruleWrapper.addChild( optionGroupWrapper );
				}
				else
				{
					// use the first child of the rule as the option group
					List l = ((RuleWrapper)input).getChildrenAsList();
					
					if ( l != null && l.size() != 0 )
						input = (OptionGroupWrapper)l.get(0);
					else
						input = null;
				
					optionGroupWrapper = (OptionGroupWrapper)input;
				}
					
				// A null name or the placeholder "New Option Group..." is not copied into the Name
				// entry. Instead the page is marked as needing a save.
				if( optionGroupWrapper.getName() != null && !optionGroupWrapper.getName().equals( "New Option Group..." ) )
				   nameFE.setValue( optionGroupWrapper.getName(), true );       
				else
					fireSaveNeeded();
			}
			else
			if ( input instanceof OptionGroupWrapper )
			{
				optionGroupWrapper = (OptionGroupWrapper)input;
				
				if( optionGroupWrapper.getName() != null && !optionGroupWrapper.getName().equals( "New Option Group..." ) )
					nameFE.setValue( optionGroupWrapper.getName(), true );
				else
					fireSaveNeeded();
			}
			else if ( input instanceof BuildTasksWrapper )
			{
				// locate the build task options group by name
				btw = (BuildTasksWrapper)input;
				nameFE.setValue( btw.getName(), true );
				// The build task's options are found by the child names "Option Groups" and then
				// "Build Task Options". If either is missing, the table gets a null input.
				MeisterDataParent optgrp = (MeisterDataParent)btw.getChildNamed( "Option Groups" );
				if ( optgrp != null )
					optionGroupWrapper = (OptionGroupWrapper)optgrp.getChildNamed( "Build Task Options" );
			}
		}
        
		
		// A null optionGroupWrapper, as for unknown or null input, gives the table no input.
		optTableViewer.setInput( optionGroupWrapper );
		optTableViewer.refresh( optionGroupWrapper );
		
		/*
		 * Set button status
		 */
	
		if ( FirstView )
		{		
			editBT.setEnabled( false );
			removeBT.setEnabled( false );
			upBT.setEnabled( false );
			downBT.setEnabled( false );
		
			FirstView = false;
		}
	}
	
	/*
	 * Shows the option edit dialog
	 * @param input the current object
	 */
	private void showOptionDialog( Object input )
	{
		// An OptionWrapper opens an edit of that option, and an OptionGroupWrapper opens a new
		// option in that group.
		OptionGroupWrapper parent = null;
		OptionWrapper ow = null;
		EditOptionDialog optionDialog = null;
		RuleWrapper rw = null;
		
		// determine which object is being edited
		// an option group means this is a new option
		if ( input instanceof OptionWrapper )
		{
			ow = (OptionWrapper)input;
			parent = (OptionGroupWrapper)ow.getParent();
			String scriptName = null;
			
			// Editing an existing option through this branch passes no compiler name to the
			// dialog.
			optionDialog = new EditOptionDialog( UIUtils.getActiveWorkbenchShell(), ow.getOption(), scriptName );
		}
		else if( input instanceof OptionGroupWrapper )
		{
			parent = (OptionGroupWrapper)input;
			String scriptName = null;
			
			if ( parent.getParent() instanceof RuleWrapper )
			{
				rw = (RuleWrapper)parent.getParent();
				// A compiler name is only supplied when the group belongs to a rule.
				scriptName = rw.getCompilerName();
			}
			
			optionDialog = new EditOptionDialog( UIUtils.getActiveWorkbenchShell(),	null, scriptName );
		}
		else
		{
			ow = (OptionWrapper)input;
			parent = (OptionGroupWrapper)ow.getParent();
			rw = (RuleWrapper)parent.getParent();
			
			optionDialog = new EditOptionDialog(
					UIUtils.getActiveWorkbenchShell(),
					ow.getOption(),
					rw.getCompilerName() );
			
		}
		
		// return with no action if cancelled
		if ( optionDialog.open() != Window.OK )
			return;
		
		// get the option from the dialog
	   	Option newOption = optionDialog.getOption();
		
	   	// Getting here means open() returned 0, which is the JFace OK code. Any other code
	   	// returned above without changes.
	   	try {
		
		   	// no option wrapper to be edited, create it
		   	if ( ow == null )
		   	{
		   		// A new wrapper is added to the group before the setters run, so it stays a child
		   		// even if a setter then throws.
		   		ow = new OptionWrapper( parent, newOption );
		   		parent.addChild( ow );
		   	}
		   		
		   	// set the wrapper values from user input
			ow.setFlag( newOption.getFlag() );
			ow.setDescription( newOption.getDescription() );
			ow.setParameter( newOption.getParameter() );
			ow.setType( newOption.getType() );
			// rename the wrapper to the flag
			ow.rename( newOption.getFlag() );
			
			// refresh the viewer
			optTableViewer.refresh( true );
				
			// notify page that model needs to be saved
			fireSaveNeeded();
			
			// setOptions runs last, after the wrapper values, the viewer refresh and the save
			// flag. An EditCheckException from any earlier step skips it and everything after that
			// step.
			parent.setOptions();
		
	   	} catch (EditCheckException ece) {
	   		// edit check exception, do nothing
	   	}
	}
}
