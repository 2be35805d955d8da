/*
 * Shows a dialog where the user picks a competency code for a course, either from saved history or
 * by choosing a curriculum, then a period, then a competency. Each level loads through
 * VsmartTestGuruAPI callbacks: a curriculum selection requests periods, and a period response or
 * period selection requests competencies. onHttpClientResponse stores parsed lists in fields, and
 * onAfterExecute turns them into spinner or list data for the same request code. A row click in
 * either list sets the shared code and competency fields and enables Choose, which saves history
 * and passes the code to the listener.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.db.CompetencyCodeHistoryDB;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.view.VibeFullListView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_5.VsmartTestGuruAPI;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * The dialog is its own HttpClientInterface, so every API request made through mAPI reports back
 * to the switch statements below.
 */
public class QuestionCompetencyCode extends Dialog implements HttpClientInterface, View.OnClickListener {

    private Context mContext;
    private int mCourseId;
    private ListView lvHistory;
    private Spinner spinCurriculumPlanner, spinPeriod;
    private TextView tvTotalRecords;
    private EditText etSearch;
    private VibeFullListView lvCompetencies;
    private Button btnChoose;
    private ImageView imvClose;
    /**
     * Called only from the Choose branch of onClick, with the code of the last clicked row.
     */
    QuestionCompetencyCodeListener listener;

    public QuestionCompetencyCode(Context context, int cid, QuestionCompetencyCodeListener l) {
        super(context);
        mContext = context;
        mCourseId = cid;
        listener = l;

        // Window features must be requested before content is set, and setupViews calls
        // setContentView, so this line has to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setupViews();

        adjustDialogSize();
    }

    /**
     * The dialog takes 90% of the screen width and 80% of its height, so a 1080 by 1920 display
     * gives 972 by 1536, with the casts truncating any fraction.
     */
    public void adjustDialogSize(){
        Window window = this.getWindow();

        Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        double width = display.getWidth();
        double height = display.getHeight();
        window.setLayout((int)(width * 0.9), (int)(height * 0.8));
    }

    @Override
    public void show() {
        super.show();
        // The size is applied again once the window is showing, in addition to the call made from
        // the constructor.
        adjustDialogSize();
    }

    private void setupViews(){
        View v = getLayoutInflater().inflate(R.layout.dialog_question_competency_code, null);

        lvHistory = (ListView) v.findViewById(R.id.lv_history);
        spinCurriculumPlanner = (Spinner) v.findViewById(R.id.spin_curriculum_planner);
        spinPeriod = (Spinner) v.findViewById(R.id.spin_period);
        tvTotalRecords = (TextView) v.findViewById(R.id.tv_total_records);
        etSearch = (EditText) v.findViewById(R.id.et_search);
        lvCompetencies = (VibeFullListView) v.findViewById(R.id.lv_learning_competency);
        btnChoose = (Button) v.findViewById(R.id.btn_choose); btnChoose.setOnClickListener(this);
        imvClose = (ImageView) v.findViewById(R.id.imv_close); imvClose.setOnClickListener(this);

        setContentView(v);

        // setupData creates the adapters and mAPI that the listeners below use, and starts the
        // curriculum request.
        setupData();

        spinCurriculumPlanner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                disableChooseButton();
                // Passing -1 clears the highlight in both lists, so no row from the old data stays
                // marked while new periods load.
                curriculumCompetenciesAdapter.highlightSelected(-1);
                historyAdapter.highlightSelected(-1);
                TextAndID curriculum = (TextAndID) spinCurriculumPlanner.getItemAtPosition(position);
                // The period response is handled in onAfterExecute, which fills the period spinner
                // and asks for competencies of its first entry.
                mAPI.getPeriodByCurriculumID(curriculum.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                disableChooseButton();
                curriculumCompetenciesAdapter.highlightSelected(-1);
                historyAdapter.highlightSelected(-1);
                TextAndID period = (TextAndID) spinPeriod.getItemAtPosition(position);
                // Selecting a period only requests competencies; the list refreshes when that
                // request's onAfterExecute runs.
                mAPI.getCompetencyByPeriodID(period.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        lvCompetencies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                historyAdapter.highlightSelected(-1);
                curriculumCompetenciesAdapter.highlightSelected(position);
                enableChooseButton();

                CurriculumCompetencyModel item = (CurriculumCompetencyModel) parent.getItemAtPosition(position);
                // code and competency are shared with the history click handler, so whichever list
                // was clicked last decides what Choose saves and returns.
                code = item.getCode(); competency = item.getCompetency();
            }
        });
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                curriculumCompetenciesAdapter.highlightSelected(-1);
                historyAdapter.highlightSelected(position);
                enableChooseButton();

                CurriculumHistoryModel item = (CurriculumHistoryModel) parent.getItemAtPosition(position);
                code = item.getCode(); competency = item.getCompetency();
            }
        });
        etSearch.addTextChangedListener(searchTextWatcher);
    }
    protected int mSelectedItem = -1;
    /**
     * mKeyword starts empty, so the filter keeps every competency until the user types.
     */
    private String code, competency, mKeyword = "";
    private TextWatcher searchTextWatcher =  new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming means input like "  ab " filters the same as "ab".
            mKeyword = s.toString().trim();
            // Filtering runs locally on each text change and sends no network request.
            searchCodeCompetency();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Case-insensitive substring match on the code only, so "ab" keeps a code like "MAB-1". An
     * empty keyword keeps every row. With no competencies loaded, the filtered list is emptied.
     */
    private void searchCodeCompetency(){
        if (curriculumCompetencies != null){
            // The adapter was built with this same list in setupData, so it is cleared and
            // refilled in place rather than replaced.
            filterCurriculumCompetencies.clear();
            for (CurriculumCompetencyModel curriculumCompetency : curriculumCompetencies) {
                if ((mKeyword != "" &&
                        curriculumCompetency.getCode().toLowerCase().contains(mKeyword.toLowerCase())) || mKeyword == ""){
                    filterCurriculumCompetencies.add(curriculumCompetency);
                }
            }
            curriculumCompetenciesAdapter.setData(filterCurriculumCompetencies);
        }
    }

    protected void disableChooseButton(){
        btnChoose.setEnabled(false);
        // Gray marks the disabled state and green the enabled one, so the colour always matches
        // whether Choose can be pressed.
        btnChoose.setBackgroundColor(mContext.getResources().getColor(R.color.color_gray));
    }

    protected void enableChooseButton(){
        btnChoose.setEnabled(true);
        btnChoose.setBackgroundColor(mContext.getResources().getColor(R.color.green));
    }

    private VsmartTestGuruAPI mAPI;

    private ArrayList<CurriculumModel> curriculumList;
    private CurriculumSpinnerAdapter curriculumSpinnerAdapter;
    private ArrayList<TextAndID> curriculumSpinnerData;

    private ArrayList<CurriculumPeriodModel> curriculumPeriods;
    private ArrayList<TextAndID> curriculumPeriodsSpinnerData;
    private CurriculumSpinnerAdapter curriculumPeriodSpinnerAdapter;

    private ArrayList<CurriculumCompetencyModel> curriculumCompetencies;
    private ArrayList<CurriculumCompetencyModel> filterCurriculumCompetencies;
    private CurriculumCompetenciesAdapter curriculumCompetenciesAdapter;

    private CurriculumHistoryAdapter historyAdapter;

    /**
     * Each level keeps a model list from the API, a TextAndID list for its spinner and an adapter
     * bound to that list.
     */
    private void setupData(){
        curriculumList = new ArrayList<>();
        curriculumSpinnerData = new ArrayList<>();
        curriculumSpinnerAdapter = new CurriculumSpinnerAdapter(mContext, R.layout.test_guru2_spinner_diff_level, R.id.spinnerRowLabel, curriculumSpinnerData);
        spinCurriculumPlanner.setAdapter(curriculumSpinnerAdapter);
        mAPI = new VsmartTestGuruAPI(mContext, this);
        // Only the curriculum request starts here; periods and competencies are requested later
        // from selection handlers and onAfterExecute.
        mAPI.getCurriculumByCourseID(mCourseId);

        curriculumPeriods = new ArrayList<>();
        curriculumPeriodsSpinnerData = new ArrayList<>();
        curriculumPeriodSpinnerAdapter = new CurriculumSpinnerAdapter(mContext, R.layout.test_guru2_spinner_diff_level, R.id.spinnerRowLabel, curriculumPeriodsSpinnerData);
        spinPeriod.setAdapter(curriculumPeriodSpinnerAdapter);

        curriculumCompetencies = new ArrayList<>();
        filterCurriculumCompetencies = new ArrayList<>();
        curriculumCompetenciesAdapter = new CurriculumCompetenciesAdapter(mContext, filterCurriculumCompetencies);
        lvCompetencies.setAdapter(curriculumCompetenciesAdapter);

        // History is read once when the dialog is built; saveHistoryData does not reload this
        // list.
        ArrayList<CurriculumHistoryModel> histories = CompetencyCodeHistoryDB.getCurriculumHistory();
        historyAdapter = new CurriculumHistoryAdapter(mContext, histories);
        lvHistory.setAdapter(historyAdapter);
        Log.d("TEST", "QuestionCompetencyCode history size: " + histories.size());
    }

    // Request codes: 50 = curriculum, 51 = curriculum period, 52 = competencies
    @Override
    public void onHttpClientErrorException(int reqCode, Exception error) {
        // Errors are only printed, so the fields keep their previous lists and the views keep
        // showing old data.
        switch(reqCode){
            case VsmartTestGuruAPI.GET_CURRICULUM_BY_COURSE_ID:
                error.printStackTrace();
                break;
            case VsmartTestGuruAPI.GET_PERIOD_BY_CURRICULUM_ID:
                error.printStackTrace();
                break;
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_PERIOD_ID:
                error.printStackTrace();
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int reqCode, JSONObject resp) {
        switch(reqCode){
            case VsmartTestGuruAPI.GET_CURRICULUM_BY_COURSE_ID:
                try {
                    // If parsing throws, the assignment is skipped and curriculumList keeps its
                    // previous value, at first the empty list from setupData.
                    curriculumList = mAPI.parseCurriculum(resp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_PERIOD_BY_CURRICULUM_ID:
                try {
                    curriculumPeriods = mAPI.parseCurriculumPeriod(resp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_PERIOD_ID:
                try {
                    curriculumCompetencies = mAPI.parseCompetencies(resp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onAfterExecute(int reqCode) {
        switch(reqCode){
            case VsmartTestGuruAPI.GET_CURRICULUM_BY_COURSE_ID:
                // This list is the one the spinner adapter holds, so it is refilled in place.
                curriculumSpinnerData.clear();
                for (CurriculumModel curriculum : curriculumList) {
                    curriculumSpinnerData.add(new TextAndID(curriculum.getCurriculumID(), curriculum.getCurriculumTitle()));
                }
                curriculumSpinnerAdapter.setData(curriculumSpinnerData);
                break;
            case VsmartTestGuruAPI.GET_PERIOD_BY_CURRICULUM_ID:
                curriculumPeriodsSpinnerData.clear();
                for (CurriculumPeriodModel period : curriculumPeriods) {
                    curriculumPeriodsSpinnerData.add(new TextAndID(period.getPeriodID(), period.getName()));
                }
                // At this point curriculumCompetencies still holds the previous period's
                // competencies, which are filtered again before the new ones arrive.
                searchCodeCompetency();
                curriculumPeriodSpinnerAdapter.setData(curriculumPeriodsSpinnerData);
                if (curriculumPeriodsSpinnerData.size() > 0){
                    spinPeriod.setSelection(0);
                    // The first period's competencies are requested directly here, alongside
                    // setting the spinner to its first entry.
                    mAPI.getCompetencyByPeriodID(curriculumPeriodsSpinnerData.get(0).getId());
                }
                break;
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_PERIOD_ID:
                searchCodeCompetency();
                // The count comes from the unfiltered list, so 12 loaded competencies still show
                // "12 Total Records" when the keyword leaves 3 rows.
                tvTotalRecords.setText(curriculumCompetencies.size() + " Total Records");
                break;
        }
    }

    @Override
    public void onBeforeExecute(int reqCode) {
        // No request currently needs any work before it starts.
        switch(reqCode){
            case VsmartTestGuruAPI.GET_CURRICULUM_BY_COURSE_ID:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_choose:
                // History is written before the listener is called and the dialog closes.
                // saveHistoryData() saves nothing unless both spinners have a selected item; Choose is enabled
                // only after a list row is clicked.
                saveHistoryData();
                // Only the code reaches the listener; the competency text goes only into history.
                listener.onClickChoose(code); code = "";
                dismiss();
                break;
            case R.id.imv_close:
                dismiss();
                break;
        }
    }

    private void saveHistoryData(){
        TextAndID curriculum = (TextAndID) spinCurriculumPlanner.getSelectedItem();
        TextAndID period = (TextAndID) spinPeriod.getSelectedItem();
        // For example, if the curriculum request failed and its spinner is empty, Choose returns
        // the code but writes no history row.
        if (curriculum == null || period == null) return;
        // Each history row takes getValue of both selected spinner items plus the code and
        // competency from the last row click.
        CurriculumHistoryModel item = new CurriculumHistoryModel(curriculum.getValue(), period.getValue(), code, competency);
        CompetencyCodeHistoryDB.addData(item);
    }

    /**
     * Implemented by the caller to receive the chosen code just before the dialog dismisses
     * itself.
     */
    public interface QuestionCompetencyCodeListener{
        public void onClickChoose(String code);
    }
}
