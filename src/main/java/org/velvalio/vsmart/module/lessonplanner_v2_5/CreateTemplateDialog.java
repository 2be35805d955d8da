/*
 * Builds a titleless dialog on a transparent window from the create-template layout and sizes its
 * main panel to 70% of a base width that depends on orientation. A helper opens a second dialog
 * with a date picker and, on Save, writes the chosen date as text into a given EditText, then
 * moves focus to whichever of the start and end date fields is still empty.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class CreateTemplateDialog extends Dialog{
    private Context mContext;
    private EditText etDateStart, etDateEnd;

    public CreateTemplateDialog(Context context) {
        super(context);
        this.mContext = context;
        setupViews();
    }


    private void setupViews(){
        View view = this.getLayoutInflater().inflate(R.layout.lesson_plan_create_template_dialog, null);

        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(view);
        // The window background is made transparent so only the inflated layout's own background
        // shows around the panel.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout llMain = view.findViewById(R.id.create_template_dialog);
        int width = 0;
        int height = VibeGUIUtility.getScreenHeight(mContext);
        int dialogWidth = 0;

        // In portrait the screen width is the base, otherwise the screen height
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = VibeGUIUtility.getScreenWidth(mContext);
        } else {
            width = height;
        }

        // The cast truncates toward zero, so a base of 1081 gives 756, not 756.7.
        dialogWidth = (int) (width * 0.7);

        llMain.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void setupDatePickers(){

    }

    private void showDateTimeDialog(final EditText etDate) {
        View view = View.inflate(mContext, R.layout.date_time_picker, null);

        final VibeDialog dialog = new VibeDialog(mContext);
        // The title is built from the target field's hint, so the field decides what the picker
        // dialog says it sets.
        dialog.setTitleText("Set " + etDate.getHint());
        dialog.setBody(view);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

        // The time picker is hidden but still set to the current hour and minute, and those values
        // go into the calendar built on Save.
        timePicker.setVisibility(View.GONE);
        datePicker.setCalendarViewShown(false);

        Calendar now = Calendar.getInstance();
        final int year = now.get(Calendar.YEAR);
        final int month = now.get(Calendar.MONTH);
        final int day = now.get(Calendar.DAY_OF_MONTH);
        final int hour = now.get(Calendar.HOUR_OF_DAY);
        final int min = now.get(Calendar.MINUTE);

        datePicker.updateDate(year, month, day);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(min);

        dialog.setPositiveBtn(mContext.getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = new GregorianCalendar(datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());

                Long time = calendar.getTimeInMillis();
                // The text shows a full month name, a two-digit day and a four-digit year, with
                // English month names on any device locale; the hour and minute are dropped from
                // it.
                String dateString = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).format(new Date(time));
                Log.d("TEST", "showDateTimeDialog calendar " + calendar);
                Log.d("TEST", "showDateTimeDialog time " + time);
                etDate.setText(dateString);
                dialog.dismiss();

                // The start field is checked last, so when both fields are empty the start field
                // ends up with focus.
                if(etDateEnd.getText().toString().isEmpty()){
                    etDateEnd.requestFocus();
                }

                if(etDateStart.getText().toString().isEmpty()){
                    etDateStart.requestFocus();
                }
            }
        });
        dialog.setNegativeBtn(mContext.getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
