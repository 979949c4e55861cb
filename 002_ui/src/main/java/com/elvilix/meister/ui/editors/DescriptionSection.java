/*
 * Fills a collapsible form section with a multi-line text entry and shows in it the description of
 * whatever object update receives. A build task or an option group supplies its stored
 * description, while null, any other type or a missing description clears the text. No listeners
 * are attached, so the text is only refreshed through update.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.controls.FormEntry;
import com.elvilix.core.ui.editors.FormUtils;
import com.elvilix.core.ui.editors.OMSectionPart;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.core.models.BuildTasksWrapper;
import com.elvilix.meister.core.models.OptionGroupWrapper;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Section;

public class DescriptionSection extends OMSectionPart implements IMeisterConstants {
	FormEntry desc;
    
	public DescriptionSection( IManagedForm  managedForm, 
							   OMFormToolkit toolkit, 
							   Composite comp ) {
		super( managedForm, toolkit, comp, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.TWISTIE );
		getSection().setText( "Description" ); //$NON-NLS-1$
		getSection().setDescription( "Description for the compile options." ); //$NON-NLS-1$
	}

	protected void fillBody( final IManagedForm managedForm, 
			 				 OMFormToolkit toolkit, 
			 				 Composite client ) {

		desc = FormUtils.createFormEntryMulti( client, 
				   toolkit,
				   null, 
				   false, 
				   60);
		// Starts empty until update supplies an object.
		desc.setValue( ""); //$NON-NLS-1$
	}

	protected void registerControls() {
		registerControl( desc.getText() );
		
		// The entry's button is optional, so it is registered only when one was created;
		// unregisterControls mirrors this check.
		if( desc.getButton() != null ) {
			registerControl( desc.getButton() );
		}
	}
	
	protected void unregisterControls() {
		unregisterControl( desc.getText() );
		
		if( desc.getButton() != null ) {
			unregisterControl( desc.getButton() );
		}
	}
	
	protected void initListeners() { 
	}
	
	public void update( Object input ) {
		// A null input clears the text instead of keeping the previous description.
		if( input == null ) {
			desc.setValue( ""); //$NON-NLS-1$
			return;
		}

		// The description comes from the wrapped task or option group, and a null value there is
		// shown as empty text.
		if( input instanceof BuildTasksWrapper ) {
			BuildTasksWrapper btw = (BuildTasksWrapper)input;
			
			if( btw.getTask().getDescription() != null ) {
				desc.setValue( btw.getTask().getDescription() );
			} else {
				desc.setValue( ""); //$NON-NLS-1$
			}
		} else if( input instanceof OptionGroupWrapper ) {
			OptionGroupWrapper ogw = ( OptionGroupWrapper )input;
			
			if( ogw.getOptionGroup().getDescription() != null ) {
				desc.setValue( ogw.getOptionGroup().getDescription() );
			} else {
				desc.setValue( "" ); //$NON-NLS-1$
			}
		} else {
			desc.setValue( "" ); //$NON-NLS-1$
		}
	}
}
