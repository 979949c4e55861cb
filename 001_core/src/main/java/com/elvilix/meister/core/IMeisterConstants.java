/*
 * Holds shared constants for the plug-in's UI and data handling: timestamp patterns and
 * formatters, report view labels, date-bucket labels with the current date fields used to sort
 * build jobs, dialog texts, and the column indexes, headers and widths for the option and
 * parameter tables. The index constants and the header and width arrays must stay aligned position
 * by position. All fields are static and final, so the date fields and formatters are created
 * once, when the interface is first initialized.
 */
package com.elvilix.meister.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Constants that are used in this plug-in
 * 
 */
public interface IMeisterConstants {
	
		// <!-- For timestamp formatting -->
                public static final String DATE_PATTERN = "yyyy-MM-dd HH_mm_ss";
                /**
                 * Other timestamp layouts kept alongside DATE_PATTERN; the second has no
                 * separators between hours, minutes and seconds and uses a four-digit year.
                 */
                public static final String OLD_LOG_PATTERN = "MM-dd-yy HH_mm_ss";
                public static final String OLD_IMP_PATTERN = "MM-dd-yyyy HHmmss";
		
		/**
		 * Default date format for the JVM's default locale, cast to SimpleDateFormat; the one
		 * instance is shared by every user of this constant.
		 */
		public static final SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
                /**
                 * Display layout with colons; logURLSDF below uses DATE_PATTERN, which has the
                 * same field order but underscores between the time fields.
                 */
                public static final SimpleDateFormat logDisplaySDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                public static final SimpleDateFormat logURLSDF = new SimpleDateFormat(DATE_PATTERN);

                /**
                 * Names for the three analysis kinds.
                 */
                public static final String IMPACT_ANALYSIS = "Impact Analysis";
                public static final String IMPLOSION = "Implosion";
                public static final String EXPLOSION = "Explosion";
		
		/**
		 * Labels for the report views; the label text is what is shown, and some constant names
		 * differ from it, for instance METRICS holds "Workflows" and PERFORMANCE holds "Workflow
		 * Graph".
		 */
		public static final String BUILD_LOGS = "Workflow Logs";
		public static final String BUILD_AUDITS = "Build Audits";
		public static final String BILL_OF_MATERIALS = "Bill of Materials";
		public static final String DIFFS = "Differences";
		public static final String METRICS = "Workflows";
		public static final String PERFORMANCE = "Workflow Graph";
		public static final String ACTIVITY = "Workflow History";
		public static final String BUILDJOBSUM = "Workflow Summary";
		
		// <!-- For sorting buildJobs into sub-categories -->
                public static final Date currentDate = new Date();
                /**
                 * The calendar is built once at initialization, so currentMonth, currentDay,
                 * currentWeek and currentYear reflect that moment and do not advance while the JVM
                 * runs. Calendar.MONTH is zero-based (January is 0) and DAY_OF_WEEK counts Sunday
                 * as 1, so Monday is 2.
                 */
                public static final GregorianCalendar cal = new GregorianCalendar();
                public static final int currentMonth = IMeisterConstants.cal.get(Calendar.MONTH);
                public static final int currentDay = IMeisterConstants.cal.get(Calendar.DAY_OF_WEEK);
                public static final int currentWeek = IMeisterConstants.cal.get(Calendar.WEEK_OF_MONTH);
                public static final int currentYear = IMeisterConstants.cal.get(Calendar.YEAR);

                /**
                 * Labels for grouping build jobs by age, from today back to more than three
                 * months.
                 */
                public static final String TODAY = "Today";
                public static final String YESTERDAY = "Yesterday";
                public static final String WEDNESDAY = "Wednesday";
                public static final String THURSDAY = "Thursday";
                public static final String FRIDAY = "Friday";
                public static final String MONDAY = "Monday";
                public static final String TUESDAY = "Tuesday";
                public static final String TO_THREE_MONTHS = "1 -3 Months ago";
                public static final String ONE_WEEK = "1 Week Ago";
                public static final String TWO_WEEKS = "2 Weeks Ago";
                public static final String THREE_WEEKS = "3 Weeks Ago";
                public static final String FOUR_WEEKS = "4 Weeks Ago";
                public static final String ARCHIVE = "More Than 3 Months Ago";

                /**
                 * Working days only, in calendar order, so index 0 is Monday and index 4 is Friday
                 * regardless of the declaration order above.
                 */
                public static final String[] WEEKDAYS = { MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY };

		//VariousTab
		public static final String TGT_LINK_PROJECT = "TGT Directories";
		
		//BuildService Wizard
		public static final String TGT_OBJECT_VERSION = "6.3";
		/**
		 * Independent of TGT_OPT_COL_NAMES and TGT_OBJECT_VERSION even though the values match;
		 * each must be changed on its own.
		 */
		public static final String BUILDTYPE_OBJECT_VERSION = "6.3";
		
		//IDialog constants
                public static final String DUPLICATE_PROJECT_TITLE = "Duplicate Project";
                /**
                 * Titles and prompts for the project and build service name dialogs.
                 */
                public static final String RENAME_PROJECT_TITLE = "Rename Project";
                public static final String NEW_PROJECT_TITLE = "New Project";
		public static final String NEW_BUILDTYPE_TITLE = "New Build Service";
		public static final String NEW_PROJECT_DESCRIPTION = "Please provide a name for the New Project";
                public static final String DUPLICATE_PROJECT_DESCRIPTION = "Please provide a name for the Duplicate Project";
		public static final String RENAME_PROJECT_DESCRIPTION = "Please provide a name for the Renamed Project";
                public static final String NEW_BUILDTYPE_DESCRIPTION = "Please provide a name for the New Build Service";

		//---------------------------- Building Tab Constants ---------------------------------
		// Option Constants
		public static final int OPT_NAME_COL_IDX = 0;
		/**
		 * Column positions in the option table; each index selects the matching entry in
		 * OPT_COL_NAMES and OPT_COL_WIDTHS, so reordering columns means changing all three
		 * together.
		 */
		public static final int PARAM_COL_IDX = 1;
		public static final int USE_PARAM_COL_IDX = 2;
		public static final int REL_COL_IDX = 3;
		public static final int DEBUG_COL_IDX = 4;
		public static final int REQ_COL_IDX = 5;
                public static final int READ_ONLY_COL_IDX = 6;
                public static final int DESC_COL_IDX = 7;

		public static final String RELEASE_HEADER = "Rel";
		public static final String DEBUG_HEADER = "Debug";
		public static final String REQ_HEADER = "Required";
		public static final String OPT_NAME_HEADER = "Option Name";
                public static final String USE_PARAM_HEADER = "Use Value";
                public static final String PARAM_HEADER = "Value";
                public static final String READ_ONLY_HEADER = "Read Only";
                public static final String DESC_HEADER = "Description";

		/**
		 * Header order follows the index constants, e.g. READ_ONLY_COL_IDX 6 picks "Read Only" and
		 * DESC_COL_IDX 7 picks "Description".
		 */
		public static final String[] OPT_COL_NAMES = new String[] { OPT_NAME_HEADER, PARAM_HEADER, USE_PARAM_HEADER, RELEASE_HEADER, DEBUG_HEADER, REQ_HEADER, READ_ONLY_HEADER, DESC_HEADER};

		/**
		 * One width per header in the same order, eight in all; the description column at index 7
		 * gets 225 and the release column at index 3 gets 30.
		 */
		public static final int[] OPT_COL_WIDTHS = new int[] { 100, 100, 75, 30, 50, 55, 75, 225}; // see COLUMN NAMES variable above
		/**
		 * Field labels, each with a trailing colon.
		 */
		public static final String RELEASE_LBL = "Release:";
		public static final String DEBUG_LBL = "Debug:";
		public static final String OPTION_LBL = "Option:";
		public static final String PARAM_LBL = "Value:";

		// Target Tab
                public static final String FINAL_TARGET = "Final Target";
                public static final String INTERMEDIATE = "Intermediate";
                public static final String DEPENDENCY = "Dependency";
                public static final String INTERMEDIATE_PLUS_DEPENDENCY = "Intermediate + Dependency";

                /**
                 * Choice list in declaration order, so index 0 is the final target and index 3 the
                 * combined intermediate and dependency choice.
                 */
                public static final String[] TARGET_CREATED_IN_LIST = { FINAL_TARGET, INTERMEDIATE, DEPENDENCY, INTERMEDIATE_PLUS_DEPENDENCY };
                /**
                 * Labels for the target tab form fields.
                 */
                public static final String TARGET_BASED_ON = "Results Based on:";
                public static final String TARGET_CREATED_IN = "Results Created in:";
                public static final String COMMAND_SCRIPT_EXECUTE = "Build Method to Execute:";
                public static final String TARGET_EXT = "Results Extension:";
                public static final String FINAL_TARGET_EXT = "Result is Final Target";
                public static final String SRC_EXTS = "Rules Extension(s):";

		//Parameter Tab
                public static final int TGT_USE_COL_IDX = 0;
                /**
                 * Column positions in the parameter table, aligned with TGT_OPT_COL_NAMES,
                 * TGT_OPT_COL_WIDTHS and TGT_OPT_COL_WEIGHTS.
                 */
                public static final int TGT_OPT_NAME_COL_IDX = 1;
                public static final int TGT_PARAM_COL_IDX = 2;
                public static final int TGT_REL_COL_IDX = 3;
                public static final int TGT_DEBUG_COL_IDX = 4;

		/**
		 * Index 0 has an empty header because TGT_USE_COL_IDX 0 is the use column; the remaining
		 * headers reuse the option table's.
		 */
		public static final String[] TGT_OPT_COL_NAMES = new String[] { "", OPT_NAME_HEADER, PARAM_HEADER, RELEASE_HEADER, DEBUG_HEADER };
                public static final int[] TGT_OPT_COL_WIDTHS = { 15, 150, 150, 25, 25 };
                /**
                 * Relative weights add up to 100 (5 + 25 + 50 + 10 + 10), so the value column at
                 * index 2 takes half the share.
                 */
                public static final int[] TGT_OPT_COL_WEIGHTS = { 5, 25, 50, 10, 10 };

		//Instructions Tab
		public static final String[] OS_LIST = new String[] { "AIX", "HP-UX", "Java", "Linux", "Solaris", "Windows", "z/OS" };

                /**
                 * Keys for preference entries: default output directory, automatic loading flags
                 * and target link directories.
                 */
                public static final String PREF_DEFAULT_OUT_DIR = "default_out_dir";
                public static final String PREF_AUTO_LOAD_BT_DATA = "auto_load_build_service_data";
                public static final String PREF_AUTO_LOAD_BM_DATA = "auto_load_build_method_data";
                public static final String PREF_AUTO_LOAD_SD_DATA = "auto_load_dependency_directory_data";
                public static final String PREF_TGT_LINK_DIRS = "tgt_link_dirs";
                public static final String TGT_LINK_DL = "&&";
                /**
                 * The trailing space lets a dependency name be appended directly after the colon.
                 */
                public static final String DEP_NAME_HEADER = "Dependency: ";

}
