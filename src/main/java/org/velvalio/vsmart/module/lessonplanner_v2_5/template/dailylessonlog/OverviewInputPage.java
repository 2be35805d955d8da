/*
 * Builds the overview step of a daily lesson log form: subject, level, quarter, start and end
 * dates, and a cascade of curriculum, period and competency pickers. Views are created first, then
 * the API object is made and the curriculum list for the course is requested, and a lesson plan
 * passed in the arguments, if any, prefills the fields. Each spinner selection fires the next
 * request, and every reply comes back through the HttpClientInterface callbacks, routed by request
 * code into the matching adapter. The hosting screen reads the results through isDataValid,
 * getOverviewJSON, getCompetenciesJSON and getSelectedCompetencies.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.util.TimeDateUtil;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.lessonplanner_v2_5.LessonPlanAPI;
import org.velvalio.vsmart.module.lessonplanner_v2_5.PeriodSpinnerAdapter;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CompetencyListAdapter;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumPeriodModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumSpinnerAdapter;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class OverviewInputPage extends Fragment implements HttpClientInterface{
    private Context context;
    private View view;
    /**
     * Read from the "lessonPlan" argument; only when it is non-null are the subject, level, dates
     * and quarter prefilled.
     */
    private DLLModel lessonPlan;

    private EditText etDateStart, etDateEnd;

    private Spinner spinCurriculum, spinQuarter, spinPeriod;
    /**
     * The curriculum, period and competency adapters all start with empty lists and are filled
     * only by onHttpClientResponse.
     */
    private CurriculumSpinnerAdapter curriculumAdapter;
    private QuarterSpinnerAdapter quarterAdapter;
    private PeriodSpinnerAdapter periodAdapter;

    private CompetencyListAdapter competencyAdapter;
    private RecyclerView competencyList;

    /**
     * Created in setupData, after setupViews has attached the spinner listeners, so those
     * listeners check it for null before sending a request.
     */
    private LessonPlanAPI api;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setupViews must run before setupData, because inflateData writes into etDateStart,
        // etDateEnd and spinQuarter, which setupViews assigns.
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.lesson_planner_dll_overview, null);

        setupViews();
        setupData();

        return view;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    private void setupData() {
        // The fragment passes itself as the HttpClientInterface, so the request below and every
        // later one answer into onHttpClientResponse or onHttpClientErrorException.
        api = new LessonPlanAPI(context, this);

        // Expects a "courseId" string argument; the same value is sent again as course_id in
        // getOverviewJSON.
        String courseID = getArguments().getString("courseId");
        api.getCurriculumByCourse(courseID);

        lessonPlan = getArguments().getParcelable("lessonPlan");

        if (lessonPlan != null) {
            inflateData();
        }
    }

    /**
     * Stored dates come as "yyyy-MM-dd HH:mm:ss" and are shown as "MMMM dd, yyyy", the form
     * getOverviewJSON converts back.
     */
    private void inflateData() {
        EditText etSubject = (EditText) view.findViewById(R.id.etSubject);
        EditText etLevel = (EditText) view.findViewById(R.id.etLevel);

        etSubject.setText(lessonPlan.getName());
        etLevel.setText(lessonPlan.getUnit());

        etDateStart.setText(VibeGUIUtility.changeDateFormat(lessonPlan.getStartDate(), "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy"));
        etDateEnd.setText(VibeGUIUtility.changeDateFormat(lessonPlan.getEndDate(), "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy"));

        String[] quarters = getResources().getStringArray(R.array.quarter);
        // The stored quarter is 1-based while spinner positions are 0-based, so "3" selects
        // position 2; values outside the array leave the default selection.
        int quarterValue = Integer.parseInt(lessonPlan.getQuarter()) - 1;

        if (quarterValue >= 0 && quarterValue < quarters.length) {
            spinQuarter.setSelection(quarterValue);
        }
    }

    private void setupViews() {
        setupDetailsInput();
        setupCurriculumInput();
    }

    /**
     * Fills both date fields with defaults, hooks them to the date picker dialog and sets up the
     * quarter spinner.
     */
    private void setupDetailsInput() {
        etDateStart = (EditText) view.findViewById(R.id.etDateStart);
        etDateEnd = (EditText) view.findViewById(R.id.etDateEnd);

        Date currentDate = new Date();

        long dateTime = currentDate.getTime();
        // The start date counts as the first weekday
        int dayCount = 1;

        // Steps one day at a time until the end date is the fifth weekday counting today, giving
        // at most seven steps. Monday gives Friday of that week; Friday skips Saturday and Sunday
        // and lands on the next Thursday.
        for (int i = 0; i < 7; i++) {
            if (dayCount>=5) {
                break;
            }
            // Adds a fixed 24 hours in milliseconds, and the loop checks the weekday of the new
            // date.
            dateTime += 1000 * 60 * 60 * 24;
            Date weekDate = new Date(dateTime);
            boolean isWeekend = false;

            //Convert to calendar
            Calendar c = Calendar.getInstance();
            c.setTime(weekDate);

            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ||
                    c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                isWeekend = true;
            }
            if (!isWeekend) {
                dayCount++;
            }
        }

        // dateTime now holds the last day added, which becomes the default end date.
        Date futureDate = new Date(dateTime);


        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        String defaultDateStar = sdf.format(currentDate);
        String defaultDateEnd = sdf.format(futureDate);

        etDateStart.setText(defaultDateStar);
        etDateEnd.setText(defaultDateEnd);

        // Turns the shown text back into a Date so the picker opens on it; an empty field opens
        // nothing.
        etDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etDateStart.getText().toString().isEmpty()) {
                    Date startDate = null;
                    // The single-letter day pattern also reads two-digit days such as "March 05,
                    // 2020". If parsing fails, startDate stays null and the dialog falls back to
                    // today.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
                    try {
                        startDate = sdf.parse(etDateStart.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("TEST", "End Date: " + etDateStart.getText().toString());
                    }
                    showDateTimeDialog(etDateStart, startDate);
                }
            }
        });

        etDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etDateEnd.getText().toString().isEmpty()) {
                    Date endDate = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
                    try {
                        endDate = sdf.parse(etDateEnd.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("TEST", "End Date: " + etDateEnd.getText().toString());
                    }
                    showDateTimeDialog(etDateEnd, endDate);
                }
            }
        });

        // Clicking on focus makes the first tap or a requestFocus call open the picker, instead of
        // only placing the cursor.
        etDateStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etDateStart.performClick();
                }
            }
        });

        etDateEnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etDateEnd.performClick();
                }
            }
        });

        // The adapter reports item ids as position + 1, which getOverviewJSON sends as the quarter
        // number.
        String[] quarters = getResources().getStringArray(R.array.quarter);
        spinQuarter = (Spinner) view.findViewById(R.id.spinQuarter);
        quarterAdapter = new QuarterSpinnerAdapter(context, R.layout.lesson_planner_curriculum_spin_item, quarters);
        spinQuarter.setAdapter(quarterAdapter);
    }

    /**
     * Sets up the curriculum to period to competency chain and the competency search box.
     */
    private void setupCurriculumInput() {
        spinCurriculum = (Spinner) view.findViewById(R.id.spinCurriculum);
        spinPeriod = (Spinner) view.findViewById(R.id.spinPeriod);
        competencyList = (RecyclerView) view.findViewById(R.id.rvCompetency);

        // Curriculum Spinner
        curriculumAdapter = new CurriculumSpinnerAdapter(
                context,
                R.layout.lesson_planner_curriculum_spin_item,
                R.id.spinnerRowLabel,
                new ArrayList<CurriculumModel>()
        );
        spinCurriculum = (Spinner) view.findViewById(R.id.spinCurriculum);
        spinCurriculum.setAdapter(curriculumAdapter);
        // Choosing a curriculum requests its periods; an id of -1 sends no request.
        spinCurriculum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CurriculumModel curriculum = (CurriculumModel) spinCurriculum.getSelectedItem();

                if (curriculum != null && curriculum.getCurriculumID() != -1 && api != null) {
                    api.getPeriodByCurriculumID(curriculum.getCurriculumID());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Period Spinner
        periodAdapter = new PeriodSpinnerAdapter(
                context,
                R.layout.lesson_planner_curriculum_spin_item,
                R.id.spinnerRowLabel,
                new ArrayList<CurriculumPeriodModel>()
        );
        spinPeriod = (Spinner) view.findViewById(R.id.spinPeriod);
        spinPeriod.setAdapter(periodAdapter);
        // Choosing a period requests its competencies; an id of -1 sends no request, and the
        // replies go to competencyAdapter.
        spinPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CurriculumPeriodModel period = (CurriculumPeriodModel) spinPeriod.getSelectedItem();

                if (period != null && period.getPeriodID() != -1 && api != null) {
                    api.getCompetencyByPeriodID(period.getPeriodID());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Competencies
        ArrayList<CurriculumCompetencyModel> selectedCompetencies =
                getArguments().getParcelableArrayList("competencies");

        LinearLayoutManager llm = new LinearLayoutManager(context);
        // Starts with no competencies to show, plus the list from the "competencies" argument as
        // the ones already selected, which getSelectedCompetencies reports back later.
        competencyAdapter = new CompetencyListAdapter(new ArrayList<CurriculumCompetencyModel>(),
                selectedCompetencies);

        competencyList = (RecyclerView) view.findViewById(R.id.rvCompetency);
        competencyList.setLayoutManager(llm);
        competencyList.setAdapter(competencyAdapter);
        
        EditText etSearch = (EditText) view.findViewById(R.id.etSearchCompetency);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke passes the whole current text to the adapter's search.
                competencyAdapter.search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onBeforeExecute(int i) {
        Log.d("TEST", "get Curriculum onBeforeExecute");
    }

    /**
     * One callback serves all three requests; the request code picks which parser and adapter to
     * use.
     */
    @Override
    public void onHttpClientResponse(int requestCode, JSONObject jsonObject) {
        switch (requestCode) {
            case LessonPlanAPI.GET_CURRICULUMBYCOURSE:
                try {
                    // If parsing throws, the exception is only printed and the adapter keeps its
                    // old list.
                    ArrayList<CurriculumModel> allCurriculums = api.getParser().parseCurriculum(jsonObject);
                    Log.d("TEST", "[Overview Curriculums size: " + allCurriculums.size());
                    curriculumAdapter.setCurriculums(allCurriculums);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LessonPlanAPI.GET_PERIODBYCURRICULUM:
                try {
                    ArrayList<CurriculumPeriodModel> allPeriods = api.getParser().parseCurriculumPeriod(jsonObject);
                    Log.d("TEST", "[LessonPlanAdd] Curriculums periods size: " + allPeriods.size());
                    periodAdapter.setPeriods(allPeriods);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LessonPlanAPI.GET_COMPETENCYBYPERIOD:
                try {
                    ArrayList<CurriculumCompetencyModel> allCompetencies = api.getParser().parseCompetencies(jsonObject);
                    Log.d("TEST", "[LessonPlanAdd] Curriculums competencies size: " + allCompetencies.size());
                    competencyAdapter.setCompetencies(allCompetencies);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("TEST", "[LessonPlanAdd] Learning Competencies was associated.");
                }
                break;
        }
    }

    /**
     * A failed curriculum request is only logged and the curriculum spinner keeps its list.
     */
    @Override
    public void onHttpClientErrorException(int i, Exception e) {
        switch (i) {
            case LessonPlanAPI.GET_CURRICULUMBYCOURSE:
                Log.d("TEST", "get Curriculum Error");
                e.printStackTrace();
                break;
            case LessonPlanAPI.GET_PERIODBYCURRICULUM:
                e.printStackTrace();
                // Competencies are cleared along with periods because the ones on screen belong to
                // a period that may no longer apply.
                periodAdapter.setPeriods(new ArrayList<CurriculumPeriodModel>());
                competencyAdapter.setCompetencies(new ArrayList<CurriculumCompetencyModel>());
                break;
            case LessonPlanAPI.GET_COMPETENCYBYPERIOD:
                e.printStackTrace();
                competencyAdapter.setCompetencies(new ArrayList<CurriculumCompetencyModel>());
                break;
        }
    }

    @Override
    public void onAfterExecute(int i) {
        Log.d("TEST", "get Curriculum onAfterExecute");
    }

    /**
     * Opens a date dialog seeded from currentDate, or from now when it is null, and on save writes
     * the chosen day into etDate as "MMMM dd, yyyy".
     */
    private void showDateTimeDialog(final EditText etDate, final Date currentDate) {
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.date_time_picker, null);

        final VibeDialog dialog = new VibeDialog(context);
        dialog.setTitleText("Set " + etDate.getHint());
        dialog.setBody(dialogView);

        final DatePicker datePicker  = (DatePicker) dialogView.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        // The time picker stays hidden but is still seeded and read on save; the saved text drops
        // the time anyway.
        timePicker.setVisibility(View.GONE);

        datePicker.setCalendarViewShown(false);

        Date prevDate = currentDate == null ? new Date() : currentDate;

        long dateTime = prevDate.getTime();
        Date date = new Date(dateTime);

        //Convert to calendar
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        datePicker.updateDate(year, month, day);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        dialog.setPositiveBtn(context.getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month comes from the DatePicker as 0-based, the same base GregorianCalendar
                // expects.
                Calendar calendar = new GregorianCalendar(
                        datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute()
                );

                Long time = calendar.getTimeInMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                String dateTime = sdf.format(new Date(time));

                Log.d("TEST", "showDateTimeDialog calendar " + calendar);
                Log.d("TEST", "showDateTimeDialog time " + time);

                etDate.setText(dateTime);

                // Keeps start no later than end, comparing the two fields through
                // TimeDateUtil.convertStringToDate. Picking a start of June 10 when end is June 7
                // sets start to "June 07"; an end picked before the start is set to the start
                // date.
                if ( etDate.equals(etDateStart) &&
                        TimeDateUtil.convertStringToDate(etDateStart).after(TimeDateUtil.convertStringToDate(etDateEnd))) {
                    etDate.setText(etDateEnd.getText().toString());
                }
                else if ( etDate.equals(etDateEnd) &&
                        TimeDateUtil.convertStringToDate(etDateEnd).before(TimeDateUtil.convertStringToDate(etDateStart))) {
                    etDate.setText(etDateStart.getText().toString());
                }

                dialog.dismiss();


                // Start is checked last, so when both fields are empty the start field takes the
                // final focus, and through its focus listener reopens the picker.
                if (etDateEnd.getText().toString().isEmpty()) {
                    etDateEnd.requestFocus();
                }
                if (etDateStart.getText().toString().isEmpty()) {
                    etDateStart.requestFocus();
                }
            }
        });
        dialog.setNegativeBtn(context.getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Checks title, quarter, start date and end date in that order and shows a dialog only for the
     * first empty one; returns true only when all four are filled.
     */
    public boolean isDataValid() {
        EditText etSubject = (EditText) view.findViewById(R.id.etSubject);
        EditText etLevel = (EditText) view.findViewById(R.id.etLevel);

        if (etSubject.getText().toString().trim().isEmpty()) {
            showMissingFields(getString(R.string.label_title), etSubject);
        }
        else if (spinQuarter.getSelectedItem().toString().trim().isEmpty()) {
            // There is no text field for the quarter, so the dialog's button only closes it.
            showMissingFields(getString(R.string.label_quarter), null);
        }
        else if (etDateStart.getText().toString().trim().isEmpty()) {
            showMissingFields(getString(R.string.label_start_date), etDateStart);
        }
        else if (etDateEnd.getText().toString().trim().isEmpty()) {
            showMissingFields(getString(R.string.label_end_date), etDateEnd);
        }
        else {
            return true;
        }

        return false;
    }

    /**
     * The message joins three strings with spaces around the field name; et may be null, in which
     * case nothing takes focus after closing.
     */
    public void showMissingFields(String fieldName, final EditText et) {
        final VibeDialog dialog = new VibeDialog(context);
        dialog.setTitleText(getString(R.string.label_missing_field));
        dialog.setMessageText(getString(R.string.label_pls_fill_out) + " " + fieldName + " " + getString(R.string.label_field));
        dialog.setNeutralBtn(this.getResources().getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (et != null) {
                    et.requestFocus();
                }
            }
        });
        dialog.show();
    }

    /**
     * Gathers the overview fields into the JSON sent with the lesson plan, with dates turned back
     * from "MMMM dd, yyyy" into "yyyy-MM-dd HH:mm:ss".
     */
    public JSONObject getOverviewJSON() {
        JSONObject json = new JSONObject();

        try {
            EditText etSubject = (EditText) view.findViewById(R.id.etSubject);
            EditText etLevel = (EditText) view.findViewById(R.id.etLevel);

            String subject = etSubject.getText().toString().trim();
            String level = etLevel.getText().toString().trim();

            // getItemId in QuarterSpinnerAdapter returns position + 1, so the second quarter is
            // sent as "2", the same 1-based value inflateData reads.
            String quarter = String.valueOf(spinQuarter.getSelectedItemId());

            String dateStart = VibeGUIUtility.changeDateFormat(etDateStart.getText().toString(), "MMMM dd, yyyy", "yyyy-MM-dd HH:mm:ss");
            String dateEnd = VibeGUIUtility.changeDateFormat(etDateEnd.getText().toString(), "MMMM dd, yyyy", "yyyy-MM-dd HH:mm:ss");

            String courseID = getArguments().getString("courseId");

            json.put("name",        subject);
            json.put("course_id",   courseID);
            // The level text is written under both "level" and "unit", and inflateData reads it
            // back from the unit.
            json.put("level",       level);
            json.put("unit",        level);
            json.put("quarter",     quarter);
            json.put("start_date",  dateStart);
            json.put("end_date",    dateEnd);
            json.put("school_name", "");
            json.put("school_address", "");

        } catch (Exception e) {
            // Keys put before an exception stay in the returned object, so a failure mid-way
            // returns a partly filled JSON instead of throwing.
            e.printStackTrace();
        }

        return json;
    }

    public JSONObject getCompetenciesJSON() {
        // Both getters delegate to the competency adapter, which holds the selection made in the
        // list.
        return competencyAdapter.getCompetenciesJSON();
    }

    public ArrayList<CurriculumCompetencyModel> getSelectedCompetencies() {
        return competencyAdapter.getSelectedCompetencies();
    }



}
