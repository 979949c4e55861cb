/*
 * Overview page of the build type editor. castEditorInput checks that the input is a
 * BuildTypeWrapper and stores it, and addParts places one BuildTypeOverviewPart built from the
 * editor input. selectReveal accepts only build types, and model changes are ignored.
 */
package com.elvilix.meister.ui.editors;

import com.elvilix.core.SessionManager;
import com.elvilix.core.events.IModelChangedEvent;
import com.elvilix.core.ui.OMFormToolkit;
import com.elvilix.core.ui.editors.OMFormPage;
import com.elvilix.meister.core.models.BuildTypeWrapper;
import com.elvilix.meister.ui.MeisterMessages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Overview page of the build type editor; it hosts a single BuildTypeOverviewPart.
 */
public class BuildTypeOverviewPage extends OMFormPage
{
	public static final String ID = "com.elvilix.meister.ui.BuildTypeOverviewPage";
	
	/**
	 * Set by castEditorInput; the assertion there guarantees a BuildTypeWrapper.
	 */
	BuildTypeWrapper input;
	
	public BuildTypeOverviewPage(FormEditor editor)
	{
		super(editor, ID, MeisterMessages.buildtype_overview_title);
	}
	
	  protected void castEditorInput(IEditorInput input) 
	  {
		  // A non-BuildTypeWrapper input fails the assertion with the message below instead of a
		  // ClassCastException.
		  Assert.isTrue(input instanceof BuildTypeWrapper, MeisterMessages.buildtype_editor_input_error);
		  this.input = (BuildTypeWrapper)input;
	  }
	  
	  protected void setPageTitle(ScrolledForm form)
	  {
		  form.setText(MeisterMessages.buildtype_overview_title);
	  }
	  
	  protected void setPageImage(ScrolledForm form)
	  {
		  form.setBackgroundImage(SessionManager.getImage("form_banner.gif"));
		  
	  }
	  
	  protected void addParts(IManagedForm managedForm, OMFormToolkit toolkit) 
	  {
		  // The part receives getEditorInput() rather than the cast field.
		  BuildTypeOverviewPart part = new BuildTypeOverviewPart(this.getEditorInput());
		  managedForm.addPart(part);
	  }
	  
	  /**
	   * Returns true for any BuildTypeWrapper without changing the page, and false for everything
	   * else.
	   */
	  public boolean selectReveal(Object object) 
	  {
		  if(object instanceof BuildTypeWrapper) return true;
		  return false;
	  }
	  
	  public void modelChanged(IModelChangedEvent event)
	  {
	  }
}
