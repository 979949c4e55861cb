/*
 * Lets the user create or edit a build option. The dialog shows the option's name, value and
 * description, plus checkboxes that mirror bits of its type, and on OK it builds a new Option from
 * those fields. When reusable options exist for the script, a link beside the name opens
 * ReusableOptionsDialog and copies the chosen name into the field.
 */
package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.ui.controls.OMLabel;
import com.elvilix.core.ui.dialogs.OMDialog;
import com.elvilix.generated.Option;
import com.elvilix.meister.core.MeisterDataManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

public class EditOptionDialog extends OMDialog {

    private Option newOption;
    private String scriptName;

	public EditOptionDialog(Shell parentShell, Option opt, String scriptName) {
		super(parentShell,"");
		this.scriptName = scriptName;
		
		setTitle("Option Details");
		
		// Defaults for a new option: Release and Debug checked, so an untouched form yields type
		// 8|0x10 = 24.
		if(opt == null) {
			if(MeisterDataManager.getInstance().containsReusableOptions(scriptName))
			    addLinkTextField("Option Name","",false, 120);
			else
			    addTextField("Option Name","",false, 120);
			
			addTextField("Value","",true, 120);
			addCheckBox("Uses Value",false);
			addCheckBox("Release",true);
			addCheckBox("Debug",true);
			addCheckBox("Required Option",false);
			addCheckBox("Read Only",false);
			addTextField("Description","",true, 120);
		}
		else if (opt != null) {
		    if(MeisterDataManager.getInstance().containsReusableOptions(scriptName))
		        addLinkTextField("Option Name",(opt.getFlag()!=null ? opt.getFlag() : ""),false, 120);
		    else
		        addTextField("Option Name",(opt.getFlag()!=null ? opt.getFlag() : ""),false, 120);  
			
			addTextField("Value", (opt.getParameter()!=null ? opt.getParameter() : ""), true, 120);
			// Each checkbox mirrors one bit of the type (2 uses value, 8 release, 0x10 debug, 1
			// required, 4 read only), and updateOption sets the same bits back.
			addCheckBox("Uses Value", (opt.getType() & 2) == 2);
			addCheckBox("Release", (opt.getType() & 8) == 8);
			addCheckBox("Debug", (opt.getType() & 0x10) == 16);
			addCheckBox("Required Option", (opt.getType() & 1) == 1);
			addCheckBox("Read Only", (opt.getType() & 4) == 4);
			addTextField("Description", (opt.getDescription()!=null ? opt.getDescription() : ""), true, 120);
		}
	}
	
	/**
	 * Wires the link beside the name field. The keys "Option Name" and "Option Name_link" are
	 * fixed, so this only serves the name field whatever labelText is.
	 */
	protected void createLinkTextField(final String labelText, String initialValue,
            boolean allowEmpty, int widthHint) {
        
        super.createLinkTextField(labelText, initialValue, allowEmpty, widthHint);
        
        OMLabel link = (OMLabel) getControl("Option Name_link");
        final Text text = (Text) getControl("Option Name");
        final String compiler = scriptName;
        link.addHyperlinkListener(new IHyperlinkListener() {

            @Override
            public void linkActivated(HyperlinkEvent e) {
               ReusableOptionsDialog dialog = new ReusableOptionsDialog(getShell(), compiler);
               int code = dialog.open();
               // A cancelled picker or a null name leaves the text as it was.
               if(code == Dialog.OK) {
                   String optName = dialog.getOptionName();
                   if(optName != null)
                       text.setText(optName);
               }
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
            }

            @Override
            public void linkExited(HyperlinkEvent e) {
            }
            
        });
        
    }

    public Option getOption(){
		return newOption;
	}
	
	/**
	 * Builds a fresh Option from the fields alone, and nothing else from the option given to the
	 * constructor is carried over. Example: Release, Debug and Uses Value checked give 8|0x10|2 =
	 * 26.
	 */
	protected void updateOption() {
		int Type= 0;
		
		newOption = new Option();
		
		if(this.getCheckedValue("Release"))
			Type |= 8;
		if(this.getCheckedValue("Debug"))
			Type |= 0x10;
		if(this.getCheckedValue("Required Option"))
			Type |= 1;
		if(this.getCheckedValue("Read Only"))
			Type |= 4;
		if(this.getCheckedValue("Uses Value"))
			Type |= 2;
		
		newOption.setType(Type);
		newOption.setFlag(this.getStringValue("Option Name"));
    	newOption.setParameter(this.getStringValue("Value"));
    	newOption.setDescription(this.getStringValue("Description"));
	}
	
	/**
	 * getOption returns null until this has run.
	 */
	protected void okPressed(){
		super.okPressed();
		
		updateOption();
	}
}
