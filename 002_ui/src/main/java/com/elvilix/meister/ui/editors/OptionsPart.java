package com.elvilix.meister.ui.editors;

import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMDetailsPart;
import com.elvilix.generated.Option;
import com.elvilix.meister.core.models.BuildTasksWrapper;
import com.elvilix.meister.core.models.OptionGroupWrapper;
import com.elvilix.meister.core.models.OptionWrapper;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

/*
 * OptionsPart is the DetailsPart and top level part for the
 * Options Page. It contains two sections - DescriptionSection
 * and OptionSection.
 */
public class OptionsPart extends OMDetailsPart 
{
	private Object           input;
	OptionSection         optionSection;
	DescriptionSection    descSection;
	
	/**
	 * @param cols for this part
	 */
	public OptionsPart( int cols )
	{
		super( cols ); 
	}
	
	/* Keeps the editor input if it is an option group wrapper.
	 * @see com.elvilix.core.ui.editors.OMDetailsPart#castEditorInput(org.eclipse.ui.IEditorInput)
	 */
	protected void castEditorInput( IEditorInput input )
	{
		// Any other editor input is ignored and leaves the current input unchanged.
		if ( input instanceof OptionGroupWrapper )
			this.input = (OptionGroupWrapper)input;
	}
	
	
	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMDetailsPart#fillBody(org.eclipse.ui.forms.IManagedForm, com.elvilix.core.ui.OMFormToolkit, org.eclipse.swt.widgets.Composite)
	 */
	protected void fillBody( IManagedForm          managedForm,
			                 OMFormToolkit         toolkit,
			                 Composite             body )
	{
		// description section, initially collapsed
		Composite descComp = FormUtils.createComposite( body, toolkit, 1, 1, true );
		descSection    = new DescriptionSection( managedForm, toolkit, descComp );
		descSection.expandSection( false );
		
		// option section manages the table of options
		Composite optComp = FormUtils.createComposite( body, toolkit, 1, 1, true );
		optionSection    = new OptionSection( managedForm, toolkit, optComp );
	}
	
	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMDetailsPart#registerControls()
	 */
	protected void  registerControls()
	{
		// register window with all child controls
		// done in descSection and optionSection
	}
	
	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMDetailsPart#unregisterControls()
	 */
	protected void  unregisterControls()
	{
		// unregister window with all child controls
		// done in descSection and optionSection
	}
	
	/* (non-Javadoc)
	 * @see com.elvilix.core.ui.editors.OMDetailsPart#initListeners()
	 */
	protected void  initListeners()
	{
		// Not needed
	}
	
	/**
	 * Creates a spacer label.
	 * @param toolkit toolkit used to create the label
	 * @param parent composite holding the spacer
	 * @param span number of columns the spacer spans
	 */
	@SuppressWarnings("unused")
	private void createSpacer( OMFormToolkit toolkit, Composite parent, int span )
	{
		Label spacer = toolkit.createLabel( parent, "" ); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		spacer.setLayoutData( gd );
	}
	
	/*
	 * @see com.elvilix.core.ui.editors.OMDetailsPart#update()
	 */
	protected void  update()
	{
		// Sections exist only after fillBody has run, so updates before initialization are
		// dropped.
		if ( ! isInitialized() )
			return;

		// update the description section
		if (input != null)
			descSection.update( input );
		else
			descSection.update( null );
			
		
		if ( input != null )
		{			
				if ( input instanceof OptionGroupWrapper )
		        {
					OptionGroupWrapper ogw = (OptionGroupWrapper)input;
					// The child wrappers are rebuilt from the underlying OptionGroup on every
					// update. Wrappers held from an earlier update are discarded.
					Option[] opts = ogw.getOptionGroup().getOptions();
					
					if ( opts != null )
					{
						ogw.removeAllChildren();
						
						for ( int i = 0; i < opts.length; ++i )
						{
							ogw.addChild( new OptionWrapper( ogw, opts[i] ) );
						}
						optionSection.update( ogw );
						
						return;
					}
					
					// When the group has no option array, its existing children are kept and shown
					// as they are.
					optionSection.update( ogw );
		        }
				else if ( input instanceof BuildTasksWrapper )
				{
					BuildTasksWrapper btw = (BuildTasksWrapper)input;
					optionSection.update( btw );
				}
				else
				{
					optionSection.update( null );
				}
		}
		else
		{
			optionSection.update( null );
		}
	}
	
	/* 
	 * If the page switches selection in the outline view, update 
	 * the information in the sections.
	 * @see com.elvilix.core.ui.editors.OMDetailsPart#selectionChanged(org.eclipse.ui.forms.IFormPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void  selectionChanged( IFormPart         part,
	                               ISelection        selection  ) 
	{
		// Only a single selected option group or build task becomes the input. Multi-selection or
		// any other type clears both sections.
		IStructuredSelection ssel = (IStructuredSelection)selection;
		if ( ssel.size() == 1 && ssel.getFirstElement() instanceof OptionGroupWrapper )
		{
		    input = (OptionGroupWrapper)ssel.getFirstElement();
		}
		else
			if ( ssel.size() == 1 && ssel.getFirstElement() instanceof BuildTasksWrapper )
			{
			    input = (BuildTasksWrapper)ssel.getFirstElement();
			}
			else
			{
				input = null;
			}
		
		
		// update the information in the sections
		update(); 
	}
	
	/*
	 * Commits any changes to the model. Called by the
	 * sections.
	 * @see com.elvilix.core.ui.editors.OMDetailsPart#commit(boolean)
	 */
	@Override
	public void commit( boolean onSave ) 
	{
		super.commit( onSave );
	}
	
	public void dispose()
	{}
	
	public boolean isDirty() 
	{
		// The part never reports itself dirty. Changes are signalled from OptionSection through
		// fireSaveNeeded.
		return false;
	}
	
	public boolean isStale() {
		return false;
	}
	
	/**
	 * Refresh rereads the model, so the option rows are rebuilt from the OptionGroup.
	 */
	public void refresh() 
	{
		// refresh the sections with the values from the model
		update();
	}
	
	public boolean setFormInput( Object input ) 
	{
		// Returning false means this part never accepts form input directly. Input arrives only
		// through selectionChanged and castEditorInput.
		return false;
	}

	// model observer
	public void  modelChanged( IModelChangedEvent event )
	{
	}
}
