/*
 * Holds the UI's translatable strings as public static fields. The static initializer fills them
 * from a message bundle when the class first loads, so callers read plain fields such as
 * target_editor_title instead of looking up keys.
 */
package com.elvilix.meister.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets initializeMessages fill these fields by reflection, so the class is only used
 * through its static members.
 */
public class MeisterMessages extends NLS{

	/**
	 * Base name of the properties bundle, resolved from this package's path on the class path.
	 */
	private static final String BUNDLE_NAME = "com.elvilix.meister.ui.resources"; //$NON-NLS-1$

	/**
	 * Each field name must match a bundle key exactly, because NLS assigns values by field name;
	 * renaming only one side leaves the field without its text.
	 */
	public static String buildtype_editor_input_error,
		target_editor_title,
		target_overview_title,
		target_editor_input_error,
		target_editor_buildtype_warning,
		options_section_input_error,
		target_editor_buildtype_warning_title,
		buildtype_editor_title,
		buildtype_overview_title,
		buildtype_detail_title,
		buildtype_name_lbl,
		job_number_lbl,
		job_label_lbl,
		macro_bt,
		data_error_title,
		schedule_data_error_msg,
		no_schedule_msg,
		schedule_label,
		schedule_form;

	/**** Target Editor Strings ****/
	public static String TargetEditor_SAVE_AS_MSG,
	  	TargetEditor_SAVE_AS_TITLE,
		TargetEditor_SAVE_EDITOR_MSG,
		TargetEditor_SAVE_ERROR_TITLE,
		TargetEditor_TOO_MANY_CANCEL_MSG,
		TargetEditor_TOO_MANY_CANCEL_TITLE,
		TargetEditor_ADD_DEP_DIALOG_DESCRIPTION,
		TargetEditor_ADD_DEP_DIALOG_TITLE,
		TargetEditor_EDIT_DEP_DIALOG_TITLE,
		TargetEditor_ADD_DEP_DIALOG_DEP_HEADER,
		TargetEditor_ADD_DEP_DIALOG_EXT_DESCRIPTION,
		TargetEditor_IMPORT_DEP_DIALOG_DESCRIPTION,
		TargetEditor_IMPORT_DEP_DIALOG_TITLE,
		TargetEditor_IMPORT_DEP_DIALOG_SELECT_TYPES_TITLE,
		TargetEditor_IMPORT_DEP_DIALOG_SELECT_ALL_TITLE,
		TargetEditor_IMPORT_DEP_DIALOG_DESELECT_ALL_TITLE,
		TargetEditor_IMPORT_DEP_DIALOG_SELECT_SOURCE_TITLE,
		TargetEditor_IMPORT_DEP_DIALOG_SELECT_SOURCE_MESSAGE,
		TargetEditor_IMPORT_DEP_DIALOG_SOURCE_EMPTY_MESSAGE,
		TargetEditor_IMPORT_DEP_DIALOG_SOURCE_LABEL,
		TargetEditor_IMPORT_DEP_DIALOG_NO_WILDCARD,
		TargetEditor_IMPORT_DEP_DIALOG_EXT_WILDCARD
		;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, MeisterMessages.class);
	}
}
