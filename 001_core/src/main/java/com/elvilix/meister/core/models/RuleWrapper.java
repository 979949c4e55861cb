/*
 * Wraps a generated Rule so it can be edited and shown as a tree node and editor input. Setters
 * write into a lazily created dirtyRule shadow copy and fire a model change event that carries the
 * committed value from rule as the old value. Getters read the dirty value when one is set and
 * otherwise fall back to rule. commit() copies each non-null dirty field into rule, lets a
 * grandparent BuildTypeWrapper override the Makefile, commits child option-group wrappers, and
 * then discards the dirty copy.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.Utils;
import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.core.models.EditCheckUtils;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/*
 * This class wraps a Rule object around which remaining interface will
 * be implemented.
 */

public class RuleWrapper extends MeisterDataParent implements IEditorInput 
{
    /**
     * The committed rule. Only commit() writes its fields, and every change event reports its
     * values as the old value.
     */
    private Rule rule;
    /**
     * Pending edits. Null means nothing has been edited, and within it a null field means that
     * field is unchanged.
     */
    private Rule dirtyRule;
    public OptionGroup optionGroup; // this is option group for inferred rule option group 
    
    public RuleWrapper(MeisterDataParent parent, Rule rule)
    {
    	// The node label is "target < sources". For example, ".o" and ".c" give ".o < .c"; if
    	// either value is null the label is "".
    	super(parent,(((rule.getTargetExt()  != null) && (rule.getSourceExts()!= null))  ? rule.getTargetExt() + " < " + rule.getSourceExts() : ""));
    	this.parent = parent;
        this.rule = rule;
        optionGroup = rule.getOptionGroup();
         
        //-----------------------------------------
        // check whether OptionGroup exist or not 
        // if not - create optionGroup and set initial value, name and type 
        //-----------------------------------------       
        if( optionGroup == null)
        {        	
        	// The default group is kept only in this wrapper's field; the wrapped rule is not
        	// changed here.
        	optionGroup = new OptionGroup();
        	optionGroup.setGroupName("Rule Options");
        	optionGroup.setType(2);
        }
        

    }

    /**
     * Gets the name of this object.
     * 
     * @param editCheck
     *            If true, then perform the editchecks on the name, if any.
     * @return The name of this object.
     * @throws EditCheckException
     */
    public String getName(boolean editCheck) throws EditCheckException 
    {
        // The dirty pair is used only when both dirty extensions are set. If only one was edited,
        // the name still comes from the committed pair. This form has no spaces around "<", unlike
        // the tree label.
        String check = ((dirtyRule != null && dirtyRule.getTargetExt()!= null  && dirtyRule.getSourceExts()!= null )) ? dirtyRule.getTargetExt() + "<" + dirtyRule.getSourceExts() : rule.getTargetExt() + "<" + rule.getSourceExts();
        if (editCheck) editCheckName(check);
        return check;
    }
    
    /**
     * Gets the Target Extension for this rule on an as needed basis
     * 
     * @return The TargetExtension of this object.
     *  
     */
    public String getTargetExt()
    {
    	// Looks at the dirty value first, then the committed one, and gives "" instead of null.
    	if (((dirtyRule != null  && dirtyRule.getTargetExt()!= null ))) return dirtyRule.getTargetExt();   
    	if (rule == null) return ""; 
    	if (rule.getTargetExt() == null) return "";
    	return rule.getTargetExt();
    } 

    /**
     * Gets the SourceExt for this rule on an as needed basis
     * 
     * @return The SourceExtensions of this object.
     *  
     */   
    public String getSourceExts()
    {
    	if ((dirtyRule  != null && dirtyRule.getSourceExts()!= null )) return dirtyRule.getSourceExts();   
    	if (rule == null) return "";
    	if (rule.getSourceExts() == null) return "";
    	return rule.getSourceExts();
    }
    
    
    // Wrap around all the get/set method of Rule object //
    public Rule getRule()
    {
        return rule;
    }
    
    public Rule getDirtyRule()
    {
        return dirtyRule;
    }
    
    public OptionGroup getOptionGroup()
    {
    	return optionGroup;
    }
    
    // make sure that dirtyRule is not null, if null then create 
    private void checkDirtyRule()
    {
    	// Created on the first edit, so a null dirtyRule means no edits since construction or the
    	// last commit.
    	if (dirtyRule == null)   	
    		dirtyRule = new Rule();
    }
    
    // make the dirtyRule - object null 
    public void disposeDirty()
    {
    	// After this, every getter reads the committed rule again.
    	dirtyRule = null;
    }
    
    
    public void setParentBuildTask(String ParentBuildTask) throws EditCheckException {
        checkDirtyRule(); 
             dirtyRule.setParentBuildTask(ParentBuildTask);
            // The old value is always the committed one, so a series of edits before a commit all
            // report the same old value.
            fireModelObjectChanged(this, 0, "ParentBuildTask",
                    rule.ParentBuildTask, ParentBuildTask);
    }
    
    public void setTargetExt(String TargetExt) throws EditCheckException {
        checkDirtyRule();
        
        // The argument must not be null, because it is trimmed before the check.
        TargetExt = TargetExt.trim();        
        // The edit-check methods in this class always return true, so a rejected value can only
        // show up as an EditCheckException thrown from EditCheckUtils.
        if (editCheckTargetExt(TargetExt))
            {
            dirtyRule.setTargetExt(TargetExt);
              
            // Without a dirty source the label ends at " < " and does not fall back to the
            // committed sources. For example, ".o" gives ".o < ".
            if (dirtyRule.getSourceExts() == null) {
            	this.setName(TargetExt + " < ");            	
            }
            else
            {
            	this.setName(TargetExt + " < " + dirtyRule.getSourceExts());
            }            
            
                fireModelObjectChanged(this, 0, "TargetExt",
                        rule.TargetExt, TargetExt);
            }
    }
    
    public void setName(String name)
    {
        this.name = name;
        // The old name sent with the event is built from the committed rule, not from the label
        // shown before this call.
        fireModelObjectChanged(this, 0, "name", rule.getTargetExt()+ " < " + rule.getSourceExts(),
                name);
    }
    
    public void setSourceExts(String SourceExts) throws EditCheckException {
        checkDirtyRule();
        
        // A null becomes "" and is then passed to the empty-value edit check.
        if (SourceExts == null) SourceExts = ""; 
        SourceExts = SourceExts.trim();
         if(Utils.isWin32())
         {
        	// On Windows each run of whitespace is collapsed to one space, so ".c   .cpp" becomes
        	// ".c .cpp".
        	Pattern pattern = Pattern.compile("\\s+");
        	Matcher matcher = pattern.matcher(SourceExts);
        	matcher.find();
        	SourceExts = matcher.replaceAll(" ");  
         }         
        if (editCheckSourceExts(SourceExts))
            {
            dirtyRule.setSourceExts(SourceExts);
            //This setName will take care of the caption for the Rule displayed in the Tree.
            if (dirtyRule.getTargetExt() == null) {
            	// With no dirty target, the label pairs the committed target with the new sources.
            	this.setName(rule.getTargetExt() + " < " + SourceExts);
            }
            else
            {
            	this.setName(dirtyRule.getTargetExt() + " < " + SourceExts); 
            }      
            
                fireModelObjectChanged(this, 0, "SourceExts", rule.SourceExts,
                        SourceExts);
            }
    }
    
	public void setNameFrom(String NameFrom) throws EditCheckException {
		checkDirtyRule(); 
		// A null argument is not accepted here, because it is trimmed before the check.
		NameFrom = NameFrom.trim();
		
		if (editCheckNameFrom(NameFrom))
		{
			dirtyRule.setNameFrom(NameFrom);
			fireModelObjectChanged(this, 0, "NameFrom", rule.NameFrom,
					NameFrom);
		}
	}
 	
	public String getNameFrom()
	{
		// Unlike getTargetExt, this falls back to the committed value as is, which can be null.
		return (dirtyRule != null && dirtyRule.getNameFrom() != null) ? dirtyRule.getNameFrom() : rule.getNameFrom();
	}
	
	
	public String getCompilerName()
	{
		return (dirtyRule != null && dirtyRule.getCompilerName() != null) ? dirtyRule.getCompilerName() : rule.getCompilerName();
	}
	
	public String getToDir()
	{
		return (dirtyRule != null && dirtyRule.getToDir() != null) ? dirtyRule.getToDir() : rule.getToDir();
	}

	public void setCompilerName(String CompilerName) throws EditCheckException {
		checkDirtyRule(); 
		// The ".sc" suffix is added here, so callers pass the bare name: "cc" is stored as
		// "cc.sc". getCompilerName returns the value with the suffix.
		dirtyRule.setCompilerName(CompilerName + ".sc");
		fireModelObjectChanged(this, 0, "CompilerName", rule.CompilerName,
				CompilerName + ".sc");
	}
	
    public void setMakefile(String Makefile) throws EditCheckException {
        checkDirtyRule(); 
        dirtyRule.setMakefile(Makefile);
        fireModelObjectChanged(this, 0, "Makefile", rule.Makefile,
                Makefile);
    }	
	
    public void setToDir(String ToDir) throws EditCheckException {
        checkDirtyRule();
        dirtyRule.setToDir(ToDir); 
        fireModelObjectChanged(this, 0, "ToDir", rule.ToDir,
                ToDir);
    }
    
    public void setCommonFlags(String CommonFlags) throws EditCheckException {
        checkDirtyRule();
        dirtyRule.setCommonFlags(CommonFlags);
        fireModelObjectChanged(this, 0, "CommonFlags",
                rule.CommonFlags, CommonFlags); 
    }
    
    public void setReleaseFlags(String ReleaseFlags) throws EditCheckException {
        checkDirtyRule();         
        dirtyRule.setReleaseFlags(ReleaseFlags);
        fireModelObjectChanged(this, 0, "ReleaseFlags",
                rule.ReleaseFlags, ReleaseFlags); 
    }

    public void setDebugFlags(String DebugFlags) throws EditCheckException {
        checkDirtyRule(); 
        dirtyRule.setDebugFlags(DebugFlags);
        fireModelObjectChanged(this, 0, "DebugFlags",
                rule.DebugFlags, DebugFlags);
    }
    
    public void setOptionGroup(OptionGroup optionGroup) throws EditCheckException {
        checkDirtyRule(); 
        // The new group goes only into the dirty copy. The public optionGroup field and the
        // committed rule keep their values until commit.
        dirtyRule.setOptionGroup(optionGroup);
        fireModelObjectChanged(this, 0, "OptionGroup",
                rule.OptionGroup, optionGroup);
    }    
    
    protected boolean editCheckTargetExt(String TargetExt)
            throws EditCheckException 
    {
    	EditCheckUtils.isNullOrEmpty(this, "TargetExt",TargetExt.trim());
        return true;
    }

    protected boolean editCheckSourceExts(String SourceExts) throws EditCheckException 
    {
    	EditCheckUtils.isNullOrEmpty(this, "Source Extension",SourceExts.trim());
        return true;
    }    
      
    protected boolean editCheckName(String name) throws EditCheckException 
    {
    	// Besides being non-empty, a rule name must not contain double-quote characters.
    	EditCheckUtils.isNullOrEmpty(this, "Rule Name", name);
    	EditCheckUtils.containsDoubleQuoteChars(this, "Rule Name", name);
        return true;
    }
    
    protected boolean editCheckNameFrom(String NameFrom)
    throws EditCheckException {
    	EditCheckUtils.isNullOrEmpty(this, "Target Based On",NameFrom.trim());
		return true;
 	}
    
	//
	// Commit the Data into the Rule
	//
    protected void commit() throws EditCheckException
    { 
        // Makes sure dirtyRule exists, so a commit with no edits copies nothing and leaves rule as
        // it was.
        checkDirtyRule();
        // For each field, a non-null dirty value replaces the committed one, and a null leaves it
        // alone.
        rule.ParentBuildTask = dirtyRule.ParentBuildTask != null ? dirtyRule.ParentBuildTask : rule.ParentBuildTask;        
        rule.TargetExt = dirtyRule.TargetExt != null ? dirtyRule.TargetExt : rule.TargetExt; 
        rule.SourceExts = dirtyRule.SourceExts != null ? dirtyRule.SourceExts : rule.SourceExts; 
        rule.NameFrom = dirtyRule.NameFrom != null ? dirtyRule.NameFrom : rule.NameFrom;
        rule.CompilerName = dirtyRule.CompilerName != null ? dirtyRule.CompilerName : rule.CompilerName;
        rule.Makefile = dirtyRule.Makefile != null ? dirtyRule.Makefile : rule.Makefile;
        // the Makefile is taken from the operating system of the owning build type
        if(getParent() != null && getParent() instanceof  BuildTasksWrapper)
        {
        	BuildTasksWrapper buildtask = (BuildTasksWrapper)getParent();
        	if(buildtask.getParent() != null && buildtask.getParent() instanceof  BuildTypeWrapper)
        	{
        		BuildTypeWrapper bt = (BuildTypeWrapper)buildtask.getParent();
        		rule.Makefile = (bt.getOperatingSystem(false) != null) ? bt.getOperatingSystem(false) : rule.Makefile;
        	}	
        }
        rule.ToDir = dirtyRule.ToDir != null ? dirtyRule.ToDir : rule.ToDir; 
        rule.CommonFlags = dirtyRule.CommonFlags != null ? dirtyRule.CommonFlags : rule.CommonFlags; 
        rule.ReleaseFlags = dirtyRule.ReleaseFlags != null ? dirtyRule.ReleaseFlags : rule.ReleaseFlags; 
        rule.DebugFlags = dirtyRule.DebugFlags != null ? dirtyRule.DebugFlags : rule.DebugFlags; 
		
        // Every child is assumed to be an OptionGroupWrapper. Each one is committed, and the last
        // child's group is the one left in dirtyRule.
        if(children != null && children.size() > 0) 
		{
			for (int i=0; i<children.size(); i++)
			{
				((OptionGroupWrapper)children.get(i)).commit();
				dirtyRule.OptionGroup=((OptionGroupWrapper)children.get(i)).getOptionGroup();
			}
		}
        // Takes the group from the children, or otherwise from setOptionGroup; with neither, the
        // committed group stays.
        rule.OptionGroup = dirtyRule.OptionGroup != null ? dirtyRule.OptionGroup : rule.OptionGroup; 

        // Clears the pending edits, so the next edit starts from a fresh dirty copy.
        disposeDirty(); 
    }
    
    //-----------------------------------------------------
    // IEditorInput implementation 
    //-----------------------------------------------------    
	public boolean exists() 	{	return false;	}
	/**
	 * In the Eclipse IEditorInput contract, a null persistable means the editor input is not saved
	 * and restored across sessions.
	 */
	public ImageDescriptor getImageDescriptor() {	return null;	}
	public IPersistableElement getPersistable() {	return null;	}
	public String getToolTipText() {	return getName();	}

 	   
}
