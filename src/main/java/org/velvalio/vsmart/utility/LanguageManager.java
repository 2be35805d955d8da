/*
 * Turns numeric module ids and user-type strings into localized display text from the app's string
 * resources, using the Context given at construction.
 */
package org.velvalio.vsmart.utility;

import android.content.Context;
import android.util.Log;

import org.velvalio.vsmart.R;

public class LanguageManager {
	
	private Context context;
	
	public LanguageManager(Context ctx) {
		this.context = ctx;
	}
	
	/**
	 * The id must be a decimal number string; parseInt throws NumberFormatException otherwise, for
	 * example on "abc". Ids without a case, such as "1" or "15", are logged and return "" without
	 * any resource lookup.
	 */
	public String getModuleName(String moduleId) {
		int moduleID = Integer.parseInt(moduleId);
		int string_key = 0;
		switch(moduleID) {
			case 3: string_key = R.string.social_stream_module; break; 
			case 4: string_key = R.string.school_stream_module; break;
			case 5: string_key = R.string.test_guru_module; break;
			case 6: string_key = R.string.course_module; break;
			case 7: string_key = R.string.notes_module; break;
			case 8: string_key = R.string.textbook_module; break;
			case 9: string_key = R.string.gradebook_module; break;
			case 10: string_key = R.string.calendar_module; break;
			case 11: string_key = R.string.educational_app_module; break;
			case 12: string_key = R.string.lessonplan_module; break;
			case 13: string_key = R.string.analytics_module; break;
			case 14: string_key = R.string.playlist_module; break;
			
			case 22: string_key = R.string.curriculumplanner_module; break;
			case 23: string_key = R.string.gradebook_reports; break;
			default: {
				Log.d("LANG","unknow module id :" + moduleId);
				return "";
			}
		}
		
		Log.d("LANG"," " + context.getResources().getString(string_key));
		return context.getResources().getString(string_key);
	}

	/**
	 * The match ignores case, so "Teacher" and "TEACHER" both give the teacher label. Any other
	 * value, including an empty string, gives the student label. A null argument throws, because
	 * equalsIgnoreCase is called on it.
	 */
	public String getProfilePosition(String vibeUserType) {
		int value = 0;
		if (vibeUserType.equalsIgnoreCase("teacher")) {
			value = R.string.profile_teacher;
		} else {
			value = R.string.profile_student;
		}
		return context.getResources().getString(value);
	}
}
