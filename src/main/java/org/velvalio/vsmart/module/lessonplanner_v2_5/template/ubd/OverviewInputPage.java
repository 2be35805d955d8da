/*
 * Shows and collects the overview part of a UBD lesson plan: title, school, level, unit, quarter,
 * start and end dates, and a competency list driven by the curriculum. onCreateView inflates the
 * layout and wires the widgets, then starts a curriculum request for the course and, when a
 * lessonPlan argument is present, fills the fields from it. The curriculum, period and competency
 * lists load in a chain: each HTTP response fills one spinner or list, and choosing an item there
 * requests the next. The page adapter later reads the fields back through isDataValid and
 * getOverviewJSON, which need the view to exist.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd;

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

/**
 * Implements HttpClientInterface so that LessonPlanAPI, created with this fragment as its callback
 * in setupData, reports back through the four callback methods below.
 */
public class OverviewInputPage extends Fragment implements HttpClientInterface {
    private static final String TAG = "OverviewInputPage";

    /**
     * Set in onAttach and used for adapters, dialogs and strings; onAttach runs before
     * onCreateView in the fragment lifecycle, so it is set by the time the views are built.
     */
    private Context context;
    private EditText etDateStart;
    private EditText etDateEnd;

    //Curriculum UI
    private CurriculumSpinnerAdapter curriculumAdapter;
    private PeriodSpinnerAdapter periodAdapter;
    private CompetencyListAdapter competencyAdapter;

    private QuarterSpinnerAdapter quarterAdapter;

    private Spinner spinCurriculum;
    private Spinner spinPeriod;
    private Spinner spinQuarter;

    private RecyclerView competencyList;

    /**
     * Created in setupData, after setupViews; the spinner listeners check it for null, so a
     * selection event before then sends no request.
     */
    private LessonPlanAPI api;
    /**
     * Non-null only when the adapter was built with an existing plan, in which case inflateData
     * prefills the form.
     */
    private UBDModel lessonPlan;

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.lesson_planner_ubd_overview, null);

        // setupViews must run first, because inflateData in setupData writes into etDateStart,
        // etDateEnd and spinQuarter, which setupViews assigns; its values also replace the default
        // dates set there.
        setupViews();
        setupData();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    private void setupData(){
        api = new LessonPlanAPI(context, this);
        String courseId = getArguments().getString("courseId");
        // This is the first request of the chain; its GET_CURRICULUMBYCOURSE response fills the
        // curriculum spinner in onHttpClientResponse.
        api.getCurriculumByCourse(courseId);

        lessonPlan = (UBDModel) getArguments().getParcelable("lessonPlan");

        if(lessonPlan != null){
            inflateData();
        }
    }

    private void inflateData(){
        EditText etSubject = (EditText) view.findViewById(R.id.etSubject);
        EditText etSchoolName = (EditText) view.findViewById(R.id.etSchoolName);
        EditText etSchoolAddress = (EditText) view.findViewById(R.id.etSchoolAddress);
        EditText etUnit = (EditText) view.findViewById(R.id.etUnit);
        EditText etLevel = (EditText) view.findViewById(R.id.etLevel);

        etSubject.setText(lessonPlan.getName());
        etSchoolName.setText(lessonPlan.getSchoolName());
        etSchoolAddress.setText(lessonPlan.getSchoolAddress());
        etLevel.setText(lessonPlan.getLevel());
        etUnit.setText(lessonPlan.getUnit());
        // Stored dates use yyyy-MM-dd HH:mm:ss and are shown as full month name, day and year, the
        // same form the date fields use elsewhere; getOverviewJSON converts them back.
        etDateStart.setText(VibeGUIUtility.changeDateFormat(lessonPlan.getStartDate(), "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy") );
        etDateEnd.setText(VibeGUIUtility.changeDateFormat(lessonPlan.getEndDate(), "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy"));

        String[] quarterArray = getResources().getStringArray(R.array.quarter);
        // The quarter is stored one-based while spinner positions are zero-based, so a stored "2"
        // selects position 1; a position outside the quarter array leaves the spinner's current
        // selection.
        int quarterPosition = Integer.parseInt(lessonPlan.getQuarter()) - 1;

        if(quarterPosition >= 0 && quarterPosition < quarterArray.length){
            spinQuarter.setSelection(quarterPosition);
        }
    }

    private void setupViews(){
        setupDetailsInput();
        setupCurriculumInput();
    }

    private void setupDetailsInput(){
        //Setup Date Input UI
        etDateStart = (EditText) view.findViewById(R.id.etDateStart);
        etDateEnd = (EditText) view.findViewById(R.id.etDateEnd);

        //SET DEFAULT DATES
        Date currentDate = new Date();
        // 5 days times 86,400,000 ms per day gives 432,000,000 ms.
        long timeInMillis = 432000000;  //5 days from current date
        Date dateAfter5days = new Date(currentDate.getTime() + timeInMillis);

        // Dates are shown with a two-digit day; the click handlers parse with "MMMM d", which
        // still reads two-digit days because SimpleDateFormat ignores the letter count when
        // parsing numbers.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        String strStartDate = dateFormat.format(currentDate);  //starting date
        String strEndDate = dateFormat.format(dateAfter5days);   //ending date

        etDateStart.setText(strStartDate);
        etDateEnd.setText(strEndDate);

        etDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field opens no dialog. Text that fails to parse leaves currentDate
                // null, and showDateTimeDialog then starts from the current date.
                if(!etDateStart.getText().toString().isEmpty()) {
                    Date currentDate = null;
                    try {
                        currentDate = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH).parse(etDateStart.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("TEST", "End Date: " + etDateStart.getText().toString());
                    }

                    showDateTimeDialog(etDateStart, currentDate);
                }
            }
        });
        etDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!etDateEnd.getText().toString().isEmpty()) {
                    Date currentDate = null;
                    try {
                        currentDate = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH).parse(etDateEnd.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("TEST", "End Date: " + etDateEnd.getText().toString());
                    }

                    showDateTimeDialog(etDateEnd, currentDate);
                }
            }
        });
        // Gaining focus, whether by keyboard navigation or by the requestFocus calls after a date
        // is saved, opens the picker just as a click does.
        etDateStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    etDateStart.performClick();
                }
            }
        });
        etDateEnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    etDateEnd.performClick();
                }
            }
        });


        //Setup Quarter Spinner
        String[] quarter = getResources().getStringArray(R.array.quarter);

        // inflateData selects a quarter by its position in this same array.
        spinQuarter = (Spinner) view.findViewById(R.id.spinQuarter);
        quarterAdapter = new QuarterSpinnerAdapter(context, R.layout.lesson_planner_curriculum_spin_item, quarter);
        spinQuarter.setAdapter(quarterAdapter);
    }

    private void setupCurriculumInput(){
        spinCurriculum = (Spinner) view.findViewById(R.id.spinCurriculum);
        spinPeriod = (Spinner) view.findViewById(R.id.spinPeriod);
        competencyList = (RecyclerView) view.findViewById(R.id.rvCompetency);

        //Initialize Curriculum Spinner
        curriculumAdapter = new CurriculumSpinnerAdapter(context, R.layout.lesson_planner_curriculum_spin_item, R.id.spinnerRowLabel, new ArrayList<CurriculumModel>());
        spinCurriculum = (Spinner) view.findViewById(R.id.spinCurriculum);
        spinCurriculum.setAdapter(curriculumAdapter);
        // Each selection with a real curriculum id (not -1) requests that curriculum's periods;
        // the GET_PERIODBYCURRICULUM response then replaces the period spinner's items.
        spinCurriculum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                CurriculumModel selected = (CurriculumModel) spinCurriculum.getSelectedItem();

                if(selected != null && selected.getCurriculumID() != -1 && api != null){
                    api.getPeriodByCurriculumID(selected.getCurriculumID());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Initialize Period Spinner
        periodAdapter = new PeriodSpinnerAdapter(context, R.layout.lesson_planner_curriculum_spin_item, R.id.spinnerRowLabel, new ArrayList<CurriculumPeriodModel>());
        spinPeriod = (Spinner) view.findViewById(R.id.spinPeriod);
        spinPeriod.setAdapter(periodAdapter);
        // Each selection with a real period id (not -1) requests that period's competencies, which
        // the GET_COMPETENCYBYPERIOD response loads into the competency list.
        spinPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                CurriculumPeriodModel selected = (CurriculumPeriodModel) spinPeriod.getSelectedItem();

                if(selected != null && selected.getPeriodID() != -1 && api != null){
                    api.getCompetencyByPeriodID(selected.getPeriodID());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        //Initialize Competency Recycler view
        //PREPARE DATA
        ArrayList<CurriculumCompetencyModel> selectedCompetencies = getArguments().getParcelableArrayList("competencies");

        //SETUP ADAPTER
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        competencyAdapter = new CompetencyListAdapter(new ArrayList<CurriculumCompetencyModel>(), selectedCompetencies);

        competencyList = (RecyclerView) view.findViewById(R.id.rvCompetency);
        competencyList.setLayoutManager(layoutManager);
        competencyList.setAdapter(competencyAdapter);

        //ENABLE SEARCH
        EditText etSearch = (EditText) view.findViewById(R.id.etSearchCompetency);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs inside the competency adapter on every keystroke, with the text
                // untrimmed.
                competencyAdapter.search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    @Override
    public void onBeforeExecute(int requestCode) {
        Log.d("TEST", "get Curriculum onBeforeExecute");
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject data) {
        // Each case parses the response with the API's parser and replaces one adapter's data; a
        // parse failure is only printed, so that list keeps its previous items.
        switch (requestCode){
            case LessonPlanAPI.GET_CURRICULUMBYCOURSE:

                try{
                    ArrayList<CurriculumModel> curriculums = api.getParser().parseCurriculum(data);
                    Log.d("TEST" , "[Overview Curriculums size: " + curriculums.size());
                    curriculumAdapter.setCurriculums(curriculums);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case LessonPlanAPI.GET_PERIODBYCURRICULUM:
                try{
                    ArrayList<CurriculumPeriodModel> periods = api.getParser().parseCurriculumPeriod(data);

                    Log.d("TEST" , "[LessonPlanAdd] Curriculums periods size: " + periods.size());
                    periodAdapter.setPeriods(periods);
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case LessonPlanAPI.GET_COMPETENCYBYPERIOD:
                try{
                    ArrayList<CurriculumCompetencyModel> competencies = api.getParser().parseCompetencies(data);
                    Log.d("TEST" , "[LessonPlanAdd] Curriculums competencies size: " + competencies.size());

                    competencyAdapter.setCompetencies(competencies);

                } catch (Exception e){
                    e.printStackTrace();
                    Log.d("TEST", "[LessonPlanAdd] Learning Competencies was associated.");
                }
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        // A failed period or competency request empties the lists it would have refilled.
        switch (requestCode){
            // Only logged; the curriculum spinner keeps whatever items it already held.
            case LessonPlanAPI.GET_CURRICULUMBYCOURSE:
                Log.d("TEST", "get Curriculum Error");
                e.printStackTrace();
                break;
            case LessonPlanAPI.GET_PERIODBYCURRICULUM:
                e.printStackTrace();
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
    public void onAfterExecute(int requestCode) {
        Log.d("TEST", "get Curriculum onAfterExecute");
    }

    /**
     * Builds a date-only picker from the date_time_picker layout. The time picker is hidden but
     * still seeded and read, so the saved Calendar carries the starting date's hour and minute,
     * which the output format then drops.
     */
    private void showDateTimeDialog(final EditText etDate, Date date) {
        View dialogContent = View.inflate(context, R.layout.date_time_picker, null);
        final VibeDialog dialog = new VibeDialog(context);
        // The title reuses the field's hint, so a hint of "Start Date" would give "Set Start
        // Date".
        dialog.setTitleText("Set " + etDate.getHint());
        dialog.setBody(dialogContent);

        final DatePicker datePicker = (DatePicker) dialogContent.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) dialogContent.findViewById(R.id.time_picker);

        timePicker.setVisibility(View.GONE);
        datePicker.setCalendarViewShown(false);

        Date currentDate;
        if(date == null)
            currentDate = new Date();
        else
            currentDate = new Date(date.getTime());


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        datePicker.updateDate(year, month, day);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(min);

        dialog.setPositiveBtn(context.getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are zero-based, as GregorianCalendar's constructor expects, so
                // no offset is applied.
                Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                Long time = calendar.getTimeInMillis();

                SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                String dateStr = df.format(new Date(time));

                Log.d("TEST", "showDateTimeDialog calendar " + calendar);
                Log.d("TEST", "showDateTimeDialog time " + time);

                etDate.setText(dateStr);

                // Keep the start date on or before the end date
                if(etDate.equals(etDateStart)
                        && TimeDateUtil.convertStringToDate(etDateStart).after( TimeDateUtil.convertStringToDate(etDateEnd))){
                    // For example, if the end field holds a day earlier than the newly picked
                    // start, the start field takes the end field's text, so both show the same
                    // day; each field is parsed with TimeDateUtil for the comparison.
                    etDate.setText(etDateEnd.getText().toString());
                }
                else if(etDate.equals(etDateEnd)
                        && TimeDateUtil.convertStringToDate(etDateEnd).before(TimeDateUtil.convertStringToDate(etDateStart))){
                    // This is the mirror case: an end picked before the start is set to the start
                    // field's text.
                    etDate.setText(etDateStart.getText().toString());
                }

                // The dialog is dismissed once the fields are final, so the focus requests below
                // reach the page, where the focus listeners reopen the picker for a field left
                // empty.
                dialog.dismiss();

                //TRIGGER EDIT TEXT FOR VALIDATION
                if(etDateEnd.getText().toString().isEmpty())    etDateEnd.requestFocus();
                if(etDateStart.getText().toString().isEmpty())  etDateStart.requestFocus();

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
     * Checks fields in a fixed order and stops at the first one that is empty after trimming,
     * showing a single dialog for that field and returning false; true means every checked field
     * has text. It reads the inflated view, so it needs onCreateView to have run.
     */
    public boolean isDataValid(){
        boolean isValid = true;
        EditText etSubject = (EditText) view.findViewById(R.id.etSubject);
        EditText etSchoolName = (EditText) view.findViewById(R.id.etSchoolName);
        EditText etSchoolAddress = (EditText) view.findViewById(R.id.etSchoolAddress);
        EditText etUnit = (EditText) view.findViewById(R.id.etUnit);
        EditText etLevel = (EditText) view.findViewById(R.id.etLevel);

        if(etSubject.getText().toString().trim().isEmpty()){
            showMissingFields(context.getString(R.string.label_title), etSubject);
            isValid = false;
        } else if(etSchoolName.getText().toString().trim().isEmpty()){
            showMissingFields(context.getString(R.string.label_school_name), etSchoolName);
            isValid = false;
        } else if(etSchoolAddress.getText().toString().trim().isEmpty()){
            showMissingFields(context.getString(R.string.label_school_address), etSchoolAddress);
            isValid = false;
        } else if(etLevel.getText().toString().trim().isEmpty()){
            showMissingFields(context.getString(R.string.label_grade_level), etLevel);
            isValid = false;
        } else if(etUnit.getText().toString().trim().isEmpty()){
            showMissingFields(context.getString(R.string.label_unit), etUnit);
            isValid = false;
        } else if(spinQuarter.getSelectedItem().toString().trim().isEmpty()){
            // The quarter check passes no EditText, so its dialog moves focus nowhere.
            showMissingFields( context.getString(R.string.label_quarter), null);
            isValid = false;
        } else if(etDateStart.getText().toString().trim().isEmpty()){
            showMissingFields(context.getString(R.string.label_start_date), etDateStart);
            isValid = false;
        } else if(etDateEnd.getText().toString().trim().isEmpty()){
            showMissingFields(context.getString(R.string.label_end_date), etDateEnd);
            isValid = false;
        }

        return isValid;
    }

    /**
     * The message joins the fill-out label, the field title and the field label with spaces. OK
     * dismisses the dialog and, when an EditText was given, focuses it; for the date fields that
     * focus opens the picker through their focus listeners.
     */
    public void showMissingFields(String title, final EditText et){
        final VibeDialog dialog = new VibeDialog(context);
        dialog.setTitleText(context.getString(R.string.label_missing_field));
        dialog.setMessageText(context.getString(R.string.label_pls_fill_out) + " " + title + " "  + context.getString(R.string.label_field));
        dialog.setNeutralBtn(context.getResources().getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if(et != null)
                    et.requestFocus();
            }
        });
        dialog.show();
    }

    /**
     * Reads the form into the request keys, trimming name, level and unit but sending school name
     * and address as typed. Dates go from the display form back to yyyy-MM-dd HH:mm:ss, the
     * reverse of inflateData.
     */
    public JSONObject getOverviewJSON(){
        JSONObject data = new JSONObject();
        try {
            EditText etSubject = (EditText) view.findViewById(R.id.etSubject);
            EditText etSchoolName = (EditText) view.findViewById(R.id.etSchoolName);
            EditText etSchoolAddress = (EditText) view.findViewById(R.id.etSchoolAddress);
            EditText etUnit = (EditText) view.findViewById(R.id.etUnit);
            EditText etLevel = (EditText) view.findViewById(R.id.etLevel);

            String subject = etSubject.getText().toString().trim();
            String level = etLevel.getText().toString().trim();
            String unit = etUnit.getText().toString().trim();
            // quarter is the spinner's selected item id turned into a string, not the item's text.
            String quarter = String.valueOf(spinQuarter.getSelectedItemId());
            String startDate = VibeGUIUtility.changeDateFormat(etDateStart.getText().toString(), "MMMM dd, yyyy", "yyyy-MM-dd HH:mm:ss");
            String endDate = VibeGUIUtility.changeDateFormat(etDateEnd.getText().toString(), "MMMM dd, yyyy", "yyyy-MM-dd HH:mm:ss");
            String courseId = getArguments().getString("courseId");

            // course_id comes from the courseId argument, not from the unit text: an empty
            // courseId gives 0, and a numeric one such as "12" gives 12. This runs before any put,
            // so if parsing throws, the returned object is empty.
            int intUnit = (unit != null && !courseId.isEmpty()) ? Integer.parseInt(courseId) : 0;

            data.put("name", subject);
            data.put("course_id", intUnit);
            data.put("level", level);
            data.put("unit", unit);
            data.put("quarter", quarter);
            data.put("start_date", startDate);
            data.put("end_date", endDate);
            data.put("school_name", etSchoolName.getText().toString());
            data.put("school_address", etSchoolAddress.getText().toString());

        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Both methods delegate to the competency adapter, which holds the selection state, so they
     * need onCreateView to have run.
     */
    public JSONObject getCompetenciesJSON(){
        return competencyAdapter.getCompetenciesJSON();
    }

    public ArrayList<CurriculumCompetencyModel> getSelectedCompetencies(){
        return competencyAdapter.getSelectedCompetencies();
    }
}
