/*
 * Lets the user add or edit a dependency of a build task, and accepts a name only when its
 * extension is a source extension of one of the task's rules. The constructor gathers those
 * extensions, then registers a name field and an extension list. overrideListeners looks up both
 * widgets and rechecks the name on every edit, selecting the matching extension and switching OK
 * on or off. On OK the name goes into the given OMDependency, or into a new one.
 */
package com.elvilix.meister.ui.dialogs;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.core.ui.dialogs.OMDialog;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.Rule;
import com.elvilix.integration.OMDependency;
import com.elvilix.meister.core.IMeisterConstants;
import com.elvilix.meister.ui.MeisterMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditDepDialog extends OMDialog implements IMeisterConstants{
	public final String DEP_NAME_HEADER = MeisterMessages.TargetEditor_ADD_DEP_DIALOG_DEP_HEADER;
	public final String DEP_EXT_HEADER = MeisterMessages.TargetEditor_ADD_DEP_DIALOG_EXT_DESCRIPTION;

	/**
	 * Dependency being edited; null for a new one until setOMDependency creates it on OK.
	 */
	OMDependency input;
	String parentBuildTask;
    String parentOptionGroup;
    BuildType bt;
	String depString;
	/**
	 * Distinct whitespace-separated extensions from all rules of the task, in first-seen order;
	 * checkField matches names against it.
	 */
	List extsList;
	String extsString;
	String[] extsArray;
	
	org.eclipse.swt.widgets.List exts;
	Text textField;
	boolean modifiedByList;
	
	public EditDepDialog(Shell parentShell, String parentBuildTask, String parentOptionGroup, BuildType bt, OMDependency input){
		super(parentShell, "");
		this.input = input;
        this.parentBuildTask = parentBuildTask;
        this.parentOptionGroup = parentOptionGroup;
        this.bt = bt;
        groupExtensions();
		addTextField(DEP_NAME_HEADER, (input!=null ? input.getName() : null), false, 250);
		if(input==null)
			setTitle(MeisterMessages.TargetEditor_ADD_DEP_DIALOG_TITLE);
		else
			setTitle(MeisterMessages.TargetEditor_EDIT_DEP_DIALOG_TITLE);
		setDescription(MeisterMessages.TargetEditor_ADD_DEP_DIALOG_DESCRIPTION);
		addList(DEP_EXT_HEADER, extsArray, "", false, false, 20, 100);
		modifiedByList=false;
	}
	
	/**
	 * Splits each rule's source extensions on whitespace and keeps each token once, so rules ".c
	 * .h" and ".c .cpp" yield [.c, .h, .cpp]. With no rules, extsList is empty and extsArray stays
	 * null.
	 */
	public void groupExtensions(){
	    Rule[] rules = bt.getRules(parentBuildTask);
        extsList = new ArrayList(1);
        extsString = "";
        if(rules!=null && rules.length>0 ){
            for(int i=0; i<rules.length; i++){
                extsString += ("\n" + rules[i].getSourceExts());
                StringTokenizer checkSt = new StringTokenizer(rules[i].getSourceExts());
                while(checkSt.hasMoreTokens()){
                    String s = checkSt.nextToken();
                    if(!extsList.contains(s))
                        extsList.add(s);
                }
            }
            extsArray = new String[extsList.size()];
            for(int i=0; i<extsList.size(); i++){
                extsArray[i] = (String)extsList.get(i);
            }
        }
	}
	
    @Override
    public void validateFields() {
    }
	
	private void checkField() throws EditCheckException{
		depString = textField.getText().trim();
		String checkExt;

		EditCheckUtils.isNullOrEmpty(this, DEP_NAME_HEADER, depString);

		// The extension is everything from the last dot, dot included: "lib.tar.gz" gives ".gz",
		// and a name with no dot is matched as ".noext".
		if(depString.lastIndexOf(".")>=0){
			checkExt = depString.substring(depString.lastIndexOf("."));
		}else{
			checkExt=".noext";
		}
		// The match is exact and case-sensitive, so "Foo.C" does not match ".c".
		if(extsList.contains(checkExt)){
			exts.select(exts.indexOf(checkExt));
			exts.showSelection();
			getButton(Dialog.OK).setEnabled(true);
		}else{
			getButton(Dialog.OK).setEnabled(false);
			exts.deselectAll();
		}
	}
	
	public OMDependency getOMDependency(){
		return input;
	}
	
	private void setOMDependency(){
		if(input==null){
			input = new OMDependency();
			// New dependencies get type 5 and are tied to the task and option group given to the
			// constructor.
			input.setType(5);
			input.setParentBuildTask(parentBuildTask);
            input.setParentOptionGroup(parentOptionGroup);
		}
		input.setName(getStringValue(DEP_NAME_HEADER).trim());
	}

	/**
	 * super.okPressed runs before the name is stored, and getOMDependency returns null for a new
	 * dependency until this has run.
	 */
	protected void okPressed(){
		super.okPressed();
		setOMDependency();
	}
	
	protected void overrideListeners(){
		
		// Widgets are fetched by the same header strings used to register them in the constructor.
		if(exts==null) 
			exts = (org.eclipse.swt.widgets.List)getControl(DEP_EXT_HEADER);
		
		if(textField==null) 
			textField=(Text)getControl(DEP_NAME_HEADER);
		
		textField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				if(modifiedByList)
					return;
				try{
					checkField();
				}catch(EditCheckException ece){
					System.out.println(ece.getMessage());
					getButton(Dialog.OK).setEnabled(false);					
				}				
			}
		});
		
		exts.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent event){}
			
			public void widgetSelected(SelectionEvent event){
				
			}
		});
	}
	
}
