package org.velvalio.vsmart.module.calendar;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The calendar's date picker. The listener (VSmartCalPickDate) writes the picked date into its
 * field and dismisses the dialog.
 */
public class VSmartCalDatePickerDialog extends DatePickerDialog {

	public VSmartCalDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}
}
