/*
 * Writes a date picked in a date dialog into an EditText as a full English month name, a two-digit
 * day and the year, then closes the dialog. setDatePickerDialog must be called before a date is
 * picked, since onDateSet calls dismiss on that field.
 */
package org.velvalio.vibereader.model;

import android.app.DatePickerDialog;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.velvalio.vsmart.module.calendar.VSmartCalDatePickerDialog;

public class VSmartCalPickDate implements DatePickerDialog.OnDateSetListener {

    private EditText dateEditText;
    private VSmartCalDatePickerDialog datePickerDialog;

    public VSmartCalPickDate(EditText dateEditText) {
        this.dateEditText = dateEditText;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        view.updateDate(year, monthOfYear, dayOfMonth);

        // The picker's month is zero-based, so 1 is added: month 0 and day 5 become "1 5 ..."
        // before parsing.
        String str = String.valueOf(monthOfYear + 1) + " " + dayOfMonth + " " + year;
        Log.d("TEST", "SSS: " + str);
        SimpleDateFormat sdf = new SimpleDateFormat("MM dd yyyy", Locale.ENGLISH);
        // This output pattern spells the month out, so "1 5 ..." is rewritten as "January 05,
        // ...".
        SimpleDateFormat f = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(str);
            Log.d("TEST", "date: " + date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String dateStr = f.format(date);

        dateEditText.setText(dateStr);
        datePickerDialog.dismiss();
    }

    public void setDatePickerDialog(
            VSmartCalDatePickerDialog datePickerDialog) {
        this.datePickerDialog = datePickerDialog;
    }
}
