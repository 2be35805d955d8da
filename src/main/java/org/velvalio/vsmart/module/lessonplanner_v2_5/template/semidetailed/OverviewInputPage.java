/*
 * Collects the overview part of a semi-detailed lesson plan: title, unit, quarter, start and end
 * dates, and learning competencies. When the view is built, the date fields default to today and
 * five days later, a curriculum request is sent for the course in the arguments, and fields are
 * filled from a passed lesson plan if there is one. Choosing a curriculum requests its periods,
 * and choosing a period requests its competencies. Responses come back through the
 * HttpClientInterface callbacks and replace the contents of the spinner and list adapters.
 * isDataValid and the public getters let a caller check and read what was entered.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed;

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
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.QuarterSpinnerAdapter;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class OverviewInputPage extends Fragment implements HttpClientInterface {

    /**
     * Set in onAttach and used for the API, the adapters and every dialog, so the fragment must be
     * attached before onCreateView builds anything.
     */
    private Context context;
    /**
     * Root of the inflated layout; every findViewById in this class goes through it, so the public
     * getters and isDataValid need onCreateView to have run.
     */
    private View view;

    // Curriculum Selection
    private Spinner spinCurriculum;
    private Spinner spinPeriod;
    private Spinner spinQuarter;
    private QuarterSpinnerAdapter quarterAdapter;
    /**
     * Both fields hold English "MMMM dd, yyyy" text, which is parsed back to seed the picker and
     * converted to yyyy-MM-dd in getOverviewJSON.
     */
    private EditText etDateStart, etDateEnd;

    private RecyclerView competencyList;

    /**
     * Created in setupData, which runs after setupViews has installed the spinner listeners, so
     * those listeners check it for null before sending requests.
     */
    private LessonPlanAPI api;

    private CurriculumSpinnerAdapter curriculumAdapter;
    private PeriodSpinnerAdapter periodAdapter;

    private CompetencyListAdapter competencyAdapter;
    /**
     * Comes from the "lessonPlan" argument; when it is null, the inputs keep the defaults set in
     * setupDetailsInput.
     */
    private SemiDetailedModel lessonPlan;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the root is not attached to or sized against the
        // container here; the fragment returns it for attachment.
        view = inflater.inflate(R.layout.lesson_planner_dll_overview, null);

        // setupViews must run first because inflateData writes into etDateStart, etDateEnd and
        // spinQuarter, which are assigned only there.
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
        api = new LessonPlanAPI(context, this);

        // The arguments must exist and hold "courseId", or this throws; getOverviewJSON reads the
        // same key again.
        String courseId = getArguments().getString("courseId");
        // The reply is routed by onHttpClientResponse under GET_CURRICULUMBYCOURSE to
        // requestCurriculum, which fills the curriculum spinner.
        api.getCurriculumByCourse(courseId);

        lessonPlan = getArguments().getParcelable("lessonPlan");
        if(lessonPlan == null) return;
        inflateData();
    }

    private void inflateData() {
        EditText etSubject = view.findViewById(R.id.etSubject);
        EditText etLevel = view.findViewById(R.id.etLevel);

        etSubject.setText(lessonPlan.getName());
        etLevel.setText(lessonPlan.getUnit());

        // Stored dates use "yyyy-MM-dd HH:mm:ss" and are rewritten into the display pattern the
        // pickers and getOverviewJSON expect; the time part is dropped.
        etDateStart.setText(VibeGUIUtility.changeDateFormat(lessonPlan.getStartDate(), "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy"));
        etDateEnd.setText(VibeGUIUtility.changeDateFormat(lessonPlan.getEndDate(), "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy"));

        String curriculumQuarter[] = getResources().getStringArray(R.array.quarter);
        // The quarter is stored as one-based text, so "3" selects spinner position 2.
        // Integer.parseInt requires numeric text, and values such as "0", or ones past the array
        // length, leave the default selection.
        int quarterIdx = Integer.parseInt(lessonPlan.getQuarter())-1;
        if(quarterIdx >= 0 && quarterIdx < curriculumQuarter.length )
            spinQuarter.setSelection(quarterIdx);
    }

    private void setupViews() {
        setupDetailsInput();
        setupCurriculumInput();
    }

    private void setupDetailsInput() {
        etDateStart = view.findViewById(R.id.etDateStart);
        etDateEnd = view.findViewById(R.id.etDateEnd);

        Date currentDate = new Date();
        // 432000000 ms is 5 × 24 × 60 × 60 × 1000, so the default end lands five days after the
        // start; only the date is shown.
        Date newDate = new Date(currentDate.getTime() + 432000000L); // 5 days

        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        String dateString = formatter.format(currentDate);
        String nextDateString = formatter.format(newDate);

        etDateStart.setText(dateString);
        etDateEnd.setText(nextDateString);

        etDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field opens no picker. The "d" pattern also parses the two-digit days
                // that "dd" writes. If parsing fails, endDate stays null and the dialog falls back
                // to the current date.
                if (!etDateStart.getText().toString().isEmpty()) {
                    Date endDate = null;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
                        endDate = sdf.parse(etDateStart.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("TEST", "End Date: " + etDateStart.getText().toString());
                    }
                    showDateTimeDialog(etDateStart, endDate);
                }
            }
        });

        etDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!etDateEnd.getText().toString().isEmpty()) {
                    Date endDate = null;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
                        endDate = sdf.parse(etDateEnd.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("TEST", "End Date: " + etDateEnd.getText().toString());
                    }
                    showDateTimeDialog(etDateEnd, endDate);
                }
            }
        });

        // Gaining focus, for example by moving through fields with the keyboard, fires the same
        // click handler, so the picker opens without a tap.
        etDateStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) etDateStart.performClick();
            }
        });

        etDateEnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) etDateEnd.performClick();
            }
        });

        // The position in this array is what inflateData selects, while getOverviewJSON reads the
        // adapter's item id instead.
        String curriculumQuarter[] = getResources().getStringArray(R.array.quarter);
        spinQuarter = view.findViewById(R.id.spinQuarter);
        quarterAdapter = new QuarterSpinnerAdapter(context, R.layout.lesson_planner_curriculum_spin_item, curriculumQuarter);
        spinQuarter.setAdapter(quarterAdapter);
    }

    /**
     * Wires a three-step chain: curriculum selection loads periods, period selection loads
     * competencies, and the search box filters the competency list.
     */
    private void setupCurriculumInput() {
        spinCurriculum = view.findViewById(R.id.spinCurriculum);
        spinPeriod = view.findViewById(R.id.spinPeriod);

        competencyList = view.findViewById(R.id.rvCompetency);

        /** area 1 - curriculum **/
        curriculumAdapter = new CurriculumSpinnerAdapter(context, R.layout.lesson_planner_curriculum_spin_item, R.id.spinnerRowLabel, new ArrayList<>());
        spinCurriculum = view.findViewById(R.id.spinCurriculum);
        spinCurriculum.setAdapter(curriculumAdapter);
        spinCurriculum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int parent, long l) {
                // An item whose curriculum id is -1 sends no request, so the period spinner keeps
                // its current contents.
                CurriculumModel curriculum = (CurriculumModel) spinCurriculum.getSelectedItem();
                if (curriculum != null && curriculum.getCurriculumID() != -1 && api != null)
                    api.getPeriodByCurriculumID(curriculum.getCurriculumID());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /** area 2 - curriculum/period **/
        periodAdapter = new PeriodSpinnerAdapter(context, R.layout.lesson_planner_curriculum_spin_item, R.id.spinnerRowLabel, new ArrayList<>());
        spinPeriod = view.findViewById(R.id.spinPeriod);
        spinPeriod.setAdapter(periodAdapter);
        spinPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int parent, long l) {
                // Same rule as the curriculum spinner: a period id of -1 sends no competency
                // request.
                CurriculumPeriodModel period = (CurriculumPeriodModel) spinPeriod.getSelectedItem();
                if (period != null && period.getPeriodID() != -1 && api != null)
                    api.getCompetencyByPeriodID(period.getPeriodID());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /** area 3 - period/competencies **/
        ArrayList competencies = getArguments().getParcelableArrayList("competencies");
        LinearLayoutManager manager = new LinearLayoutManager(context);
        competencyAdapter = new CompetencyListAdapter(new ArrayList<CurriculumCompetencyModel>(), competencies);
        competencyList = view.findViewById(R.id.rvCompetency);
        competencyList.setLayoutManager(manager);
        competencyList.setAdapter(competencyAdapter);

        EditText etSearchCompetency = view.findViewById(R.id.etSearchCompetency);
        etSearchCompetency.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The full current text is passed on every change, so each keystroke filters again
                // from scratch.
                competencyAdapter.search(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        Log.d("TEST", "get Curriculum onBeforeExecute");
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject result) {
        // Each request code maps to one parser; codes not listed here are ignored.
        switch(requestCode) {
            case LessonPlanAPI.GET_CURRICULUMBYCOURSE:
                requestCurriculum(result);
                break;
            case LessonPlanAPI.GET_PERIODBYCURRICULUM:
                requestCurriculumList(result);
                break;
            case LessonPlanAPI.GET_COMPETENCYBYPERIOD:
                requestCompetencies(result);
                break;
        }
    }

    /**
     * If parsing fails, the stack trace is printed and the curriculum spinner keeps its previous
     * items.
     */
    private void requestCurriculum(JSONObject result) {
        try {
            ArrayList<CurriculumModel> curriculums = api.getParser().parseCurriculum(result);
            Log.d("TEST","[Overview Curriculums size: " + curriculums.size());
            curriculumAdapter.setCurriculums(curriculums);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestCurriculumList(JSONObject result) {
        try {
            // Setting the periods here is what leads to a period selection, which in turn sends
            // the competency request.
            ArrayList<CurriculumPeriodModel> periods = api.getParser().parseCurriculumPeriod(result);
            Log.d("TEST","[LessonPlanAdd] Curriculums periods size: " + periods.size());
            periodAdapter.setPeriods(periods);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestCompetencies(JSONObject result) {
        try {
            ArrayList<CurriculumCompetencyModel> competencies = api.getParser().parseCompetencies(result);
            Log.d("TEST","[LessonPlanAdd] Curriculums competencies size: " + competencies.size());
            // Replaces the whole competency list with the competencies of the newly chosen period.
            competencyAdapter.setCompetencies(competencies);

        } catch(Exception e) {
            e.printStackTrace();
            Log.d("TEST", "[LessonPlanAdd] Learning Competencies was associated.");
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        switch(requestCode) {
            case LessonPlanAPI.GET_CURRICULUMBYCOURSE:
                Log.d("TEST", "get Curriculum Error");
                e.printStackTrace();
                break;
            // A failed period request also clears the competencies, so a list from the previous
            // curriculum is not left showing.
            case LessonPlanAPI.GET_PERIODBYCURRICULUM:
                e.printStackTrace();
                periodAdapter.setPeriods(new ArrayList<CurriculumPeriodModel>());
                competencyAdapter.setCompetencies(new ArrayList<CurriculumCompetencyModel>());
                break;
            // A failed competency request empties the list. A failed curriculum request, above,
            // only logs.
            case LessonPlanAPI.GET_COMPETENCYBYPERIOD:
                e.printStackTrace();
                competencyAdapter.setCompetencies(new ArrayList<CurriculumCompetencyModel>());
                break;
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        Log.d("TEST", "get Curriculum onAfterExecute");
    }

    /**
     * Opens a dialog showing only a date picker; the time picker is hidden but still seeded and
     * read on save.
     */
    private void showDateTimeDialog(final EditText etDate, Date paramDate) {
        final View dialogView = View.inflate(context, R.layout.date_time_picker, null);
        final VibeDialog dialog = new VibeDialog(context);
        dialog.setTitleText("Set " + etDate.getHint());
        dialog.setBody(dialogView);

        final DatePicker datePicker = dialogView.findViewById(R.id.date_picker);
        final TimePicker timePicker = dialogView.findViewById(R.id.time_picker);

        timePicker.setVisibility(View.GONE);

        datePicker.setCalendarViewShown(false);
        // A null date, from unparseable field text, makes the picker start at the current date.
        if (paramDate == null)
            paramDate = new Date();

        Date date = new Date(paramDate.getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        datePicker.updateDate(year, month, day);

        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);

        dialog.setPositiveBtn(context.getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hidden time picker adds the hour and minute of paramDate, but the display
                // format drops them again.
                Calendar cal = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());

                Long time = cal.getTimeInMillis();

                SimpleDateFormat fmt = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);

                String stringDate = fmt.format(new Date(time));
                Log.d("TEST", "showDateTimeDialog calendar " + cal);
                Log.d("TEST", "showDateTimeDialog time " + time);

                // The chosen date is written first, and the check below compares it with the other
                // field.
                etDate.setText(stringDate);

                // Keep the start date from passing the end date and vice versa
                if (etDate.equals(etDateStart) && TimeDateUtil.convertStringToDate(etDateStart).after(TimeDateUtil.convertStringToDate(etDateEnd))) {
                    // For example, choosing a start date after the current end copies the end text
                    // into the start, so the range becomes a single day.
                    etDate.setText(etDateEnd.getText().toString());
                } else if (etDate.equals(etDateEnd) && TimeDateUtil.convertStringToDate(etDateEnd).before(TimeDateUtil.convertStringToDate(etDateStart))) {
                    etDate.setText(etDateStart.getText().toString());
                }


                dialog.dismiss();

                // The start check runs last, so when both fields are empty the start field ends up
                // focused. Focusing an empty field opens no picker, because the click handlers
                // skip empty text.
                if (etDateEnd.getText().toString().isEmpty())
                    etDateEnd.requestFocus();
                if (etDateStart.getText().toString().isEmpty())
                    etDateStart.requestFocus();

            }
        });

        dialog.setNegativeBtn(context.getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Checks title, unit, quarter, start date, then end date. The first empty one shows a dialog
     * and returns false, and true is returned only when all five are filled.
     */
    public boolean isDataValid() {
        EditText etSubject = view.findViewById(R.id.etSubject);
        EditText etLevel = view.findViewById(R.id.etLevel);

        if(etSubject.getText().toString().trim().isEmpty()) {
            showMissingFields(getString(R.string.label_title), etSubject);
        } else if(etLevel.getText().toString().trim().isEmpty()) {
            showMissingFields(getString(R.string.label_unit2), etLevel);
        } else if(spinQuarter.getSelectedItem().toString().trim().isEmpty()) {
            // The quarter is a spinner, so there is no text field to move focus to after the
            // dialog closes.
            showMissingFields(getString(R.string.label_quarter), null);
        } else if(etDateStart.getText().toString().trim().isEmpty()) {
            showMissingFields(getString(R.string.label_start_date), etDateStart);
        } else if(etDateEnd.getText().toString().trim().isEmpty()) {
            showMissingFields(getString(R.string.label_end_date), etDateEnd);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Builds the message from the given field label; a null editText means no field is focused
     * when OK is pressed.
     */
    public void showMissingFields(String fields, EditText editText) {
        final VibeDialog dialog = new VibeDialog(context);

        dialog.setTitleText(getString(R.string.label_missing_field));
        dialog.setMessageText(getString(R.string.label_pls_fill_out) + " " + fields + " " + getString(R.string.label_field));
        dialog.setNeutralBtn(getResources().getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(editText != null) editText.requestFocus();
            }
        });
        dialog.show();
    }

    public JSONObject getOverviewJSON() {
        JSONObject obj = new JSONObject();
        try {
            EditText etSubject = view.findViewById(R.id.etSubject);
            EditText etLevel = view.findViewById(R.id.etLevel);

            String title     = etSubject.getText().toString().trim();
            String unit      = etLevel.getText().toString().trim();
            // Uses the adapter's item id for the selected quarter rather than its label text.
            String quarter   = String.valueOf(spinQuarter.getSelectedItemId());

            String stringDateStart = etDateStart.getText().toString();
            String stringDateEnd   = etDateEnd.getText().toString();
            // Turns display text such as a "MMMM dd, yyyy" date into yyyy-MM-dd for the request
            // body.
            String dateStart = VibeGUIUtility.changeDateFormat(stringDateStart, "MMMM dd, yyyy", "yyyy-MM-dd");
            String dateEnd = VibeGUIUtility.changeDateFormat(stringDateEnd, "MMMM dd, yyyy", "yyyy-MM-dd");
            String courseId = getArguments().getString("courseId");

            obj.put("name", title);
            obj.put("course_id", courseId);
            obj.put("level", unit);
            // The same unit text is sent under both "level" and "unit".
            obj.put("unit", unit);
            obj.put("quarter", quarter);
            obj.put("start_date", dateStart);
            obj.put("end_date", dateEnd);

        } catch (Exception e) {
        	e.printStackTrace();
        }
        return obj;
    }

    public JSONObject getCompetenciesJSON() {
        // Both competency getters hand back the adapter's state, so they reflect the current
        // period's list and the user's choices in it.
        return competencyAdapter.getCompetenciesJSON();
    }

    public ArrayList<CurriculumCompetencyModel> getSelectedCompetencies() {
        return competencyAdapter.getSelectedCompetencies();
    }
}
