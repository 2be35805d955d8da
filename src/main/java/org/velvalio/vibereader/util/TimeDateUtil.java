package org.velvalio.vibereader.util;

import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions for the date fields of the lesson plan forms.
 */
public class TimeDateUtil {

	/**
	 * Reads a field holding a date such as "March 05, 2021" (English month names). A field that
	 * is empty or holds no such date gives the current date.
	 */
	public static Date convertStringToDate(EditText editText) {
		String text = editText.getText().toString().trim();
		try {
			return new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return new Date();
		}
	}
}
