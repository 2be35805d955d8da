/*
 * A dialog for picking a competency code, either from a curriculum, then period, then competency
 * cascade loaded through VsmartTestGuruAPI, or from a locally stored history list. Building the
 * dialog inflates the views and requests the curricula for the course. Each response is parsed in
 * onHttpClientResponse into a field, and onAfterExecute then turns that field into spinner rows or
 * list rows. Picking a curriculum requests its periods; a period response selects the first period
 * and requests its competencies. Tapping a row in either list sets code and competency, and Choose
 * saves them to history and hands the code to the listener.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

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
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.VsmartTestGuruAPI;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class QuestionCompetencyCode extends Dialog implements HttpClientInterface, View.OnClickListener {

    private VsmartTestGuruAPI mAPI;
    private Context mContext;
    private int mCourseId;

    private ImageView imvClose;
    private ListView lvHistory, lvCompetencies;
    private Spinner spinCurriculumPlanner, spinPeriod;
    private TextView tvTotalRecords;
    private Button btnChoose;
    private EditText etSearch;

    private ArrayList<CurriculumModel> curriculumList;
    private ArrayList<CurriculumPeriodModel> curriculumPeriods;
    /**
     * filterCurriculumCompetencies is the list object the competency adapter is built with.
     * searchCodeCompetency clears and refills it, so list positions refer to filtered rows, while
     * curriculumCompetencies keeps the full response.
     */
    private ArrayList<CurriculumCompetencyModel> curriculumCompetencies, filterCurriculumCompetencies;
    protected int mSelectedItem = -1;
    private CurriculumHistoryAdapter historyAdapter;
    private ArrayList<TextAndID> curriculumSpinnerData, curriculumPeriodsSpinnerData;
    private CurriculumSpinnerAdapter curriculumSpinnerAdapter, curriculumPeriodSpinnerAdapter;
    private CurriculumCompetenciesAdapter curriculumCompetenciesAdapter;

    /**
     * This is the trimmed search text; an empty keyword means every loaded competency is shown.
     */
    private String mKeyword = "";

    /**
     * code and competency hold the last tapped row from either the competency list or the history
     * list, and Choose reads them.
     */
    private String code;
    private String competency;

    QuestionCompetencyCodeListener listener;

    public QuestionCompetencyCode(Context context, int courseID, QuestionCompetencyCodeListener listener){
        super(context);
        mContext = context;
        mCourseId = courseID;

        this.listener = listener;

        // requestWindowFeature has to run before setupViews calls setContentView, which Android
        // requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setupViews();

        adjustDialogSize();
    }

    public void adjustDialogSize() {
        Window window = getWindow();
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // The dialog takes 90% of the display width and 80% of its height; on a 1080 x 1920
        // display that is 972 x 1536, with the casts truncating any fraction.
        window.setLayout((int) (display.getWidth() * 0.9), (int) (display.getHeight() * 0.8));
    }

    private void setupViews() {
        View view = getLayoutInflater().inflate(R.layout.dialog_question_competency_code_v2_1, null);
        lvHistory = (ListView) view.findViewById(R.id.lv_history);
        spinCurriculumPlanner = (Spinner) view.findViewById(R.id.spin_curriculum_planner);
        spinPeriod = (Spinner) view.findViewById(R.id.spin_period);
        tvTotalRecords = (TextView) view.findViewById(R.id.tv_total_records);
        etSearch = (EditText) view.findViewById(R.id.et_search);
        lvCompetencies = (ListView) view.findViewById(R.id.lv_learning_competency);
        btnChoose = (Button) view.findViewById(R.id.btn_choose);
        btnChoose.setOnClickListener(this);
        imvClose = (ImageView) view.findViewById(R.id.imv_close);
        imvClose.setOnClickListener(this);
        setContentView(view);

        // setupData creates the adapters before the listeners below are attached, because every
        // listener calls highlightSelected on them.
        setupData();

        spinCurriculumPlanner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Changing the curriculum clears both highlights and disables Choose, since the
                // earlier pick belongs to the old curriculum.
                disableChooseButton();
                curriculumCompetenciesAdapter.highlightSelected(-1);
                historyAdapter.highlightSelected(-1);

                TextAndID selectedItem = (TextAndID) spinCurriculumPlanner.getItemAtPosition(position);

                // The period list is filled later, in onAfterExecute, once this request finishes.
                mAPI.getPeriodByCurriculumID(selectedItem.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Changing the period resets the selection in the same way as changing the
                // curriculum.
                disableChooseButton();
                curriculumCompetenciesAdapter.highlightSelected(-1);
                historyAdapter.highlightSelected(-1);

                TextAndID selectedItem = (TextAndID) spinPeriod.getItemAtPosition(position);

                mAPI.getCompetencyByPeriodID(selectedItem.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        lvCompetencies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clearing the other list's highlight keeps at most one row highlighted across
                // both lists.
                historyAdapter.highlightSelected(-1);
                curriculumCompetenciesAdapter.highlightSelected(position);

                enableChooseButton();

                // parent.getItemAtPosition reads from the adapter, so the position maps to the
                // filtered row the user actually tapped.
                CurriculumCompetencyModel item = (CurriculumCompetencyModel) parent.getItemAtPosition(position);
                code = item.getCode();
                competency = item.getCompetency();
            }
        });

        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                curriculumCompetenciesAdapter.highlightSelected(-1);
                historyAdapter.highlightSelected(position);

                enableChooseButton();

                CurriculumHistoryModel item = (CurriculumHistoryModel) parent.getItemAtPosition(position);
                code = item.getCode();
                competency = item.getCompetency();
            }
        });

        etSearch.addTextChangedListener(searchTextWatcher);
    }

    /**
     * Matches on the code only, case-insensitively, as a substring. When no competencies are
     * loaded, the shown list is emptied.
     */
    private void searchCodeCompetency() {

        // For example, the keyword "ab" matches the code "MAB-1" because both sides are lowercased
        // first.
        if (curriculumCompetencies != null) {
            filterCurriculumCompetencies.clear();

            for (CurriculumCompetencyModel item : curriculumCompetencies) {
                if (mKeyword != "") {
                    if (item.getCode().toLowerCase().contains(mKeyword.toLowerCase())) {
                        filterCurriculumCompetencies.add(item);
                    }
                } else {
                    filterCurriculumCompetencies.add(item);
                }
            }

            // setData receives the same list object the adapter already holds.
            curriculumCompetenciesAdapter.setData(filterCurriculumCompetencies);
        }
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The list is refiltered on every keystroke, using the trimmed text as the keyword.
            mKeyword = s.toString().trim();

            searchCodeCompetency();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    protected void disableChooseButton() {
        btnChoose.setEnabled(false);
        // The enabled state and the gray or green background are always changed together, so the
        // color shows whether Choose works.
        btnChoose.setBackgroundColor(mContext.getResources().getColor(R.color.color_gray));
    }

    protected void enableChooseButton() {
        btnChoose.setEnabled(true);
        btnChoose.setBackgroundColor(mContext.getResources().getColor(R.color.green));
    }

    /**
     * Each spinner is backed by a TextAndID list that onAfterExecute clears and refills in place.
     * The curriculum request starts here, but its rows appear only after the response arrives.
     */
    private void setupData() {
        curriculumList = new ArrayList<>();
        curriculumSpinnerData = new ArrayList<>();
        curriculumSpinnerAdapter = new CurriculumSpinnerAdapter(mContext, R.layout.test_guru2_spinner_diff_level, R.id.spinnerRowLabel, curriculumSpinnerData);
        spinCurriculumPlanner.setAdapter(curriculumSpinnerAdapter);

        mAPI = new VsmartTestGuruAPI(mContext, this);
        mAPI.getCurriculumByCourseID(mCourseId);

        curriculumPeriods = new ArrayList<>();
        curriculumPeriodsSpinnerData = new ArrayList<>();
        curriculumPeriodSpinnerAdapter = new CurriculumSpinnerAdapter(mContext, R.layout.test_guru2_spinner_diff_level, R.id.spinnerRowLabel, curriculumPeriodsSpinnerData);
        spinPeriod.setAdapter(curriculumPeriodSpinnerAdapter);

        curriculumCompetencies = new ArrayList<>();
        filterCurriculumCompetencies = new ArrayList<>();
        curriculumCompetenciesAdapter = new CurriculumCompetenciesAdapter(mContext, filterCurriculumCompetencies);
        lvCompetencies.setAdapter(curriculumCompetenciesAdapter);

        // The history rows come synchronously from the local database, which saveHistoryData adds
        // to.
        ArrayList list = CompetencyCodeHistoryDB.getCurriculumHistory_v2_1();
        historyAdapter = new CurriculumHistoryAdapter(mContext, list);
        lvHistory.setAdapter(historyAdapter);

        Log.d("TEST", "QuestionCompetencyCode history size: " + list.size());
    }

    // Request codes: 50 = curriculum by course, 51 = periods by curriculum, 52 = competencies by period
    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        // Errors are only printed, so the lists and spinners keep whatever they held before.
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_CURRICULUM_BY_COURSE_ID:
                e.printStackTrace();
                break;
            case VsmartTestGuruAPI.GET_PERIOD_BY_CURRICULUM_ID:
                e.printStackTrace();
                break;
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_PERIOD_ID:
                e.printStackTrace();
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject jsonObject) {
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_CURRICULUM_BY_COURSE_ID:
                try {
                    // If parsing throws, the assignment is skipped and the field keeps its
                    // previous list.
                    curriculumList = mAPI.parseCurriculum(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_PERIOD_BY_CURRICULUM_ID:
                try {
                    curriculumPeriods = mAPI.parseCurriculumPeriod(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_PERIOD_ID:

                try {
                    curriculumCompetencies = mAPI.parseCompetencies(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_CURRICULUM_BY_COURSE_ID:

                break;
            case VsmartTestGuruAPI.GET_PERIOD_BY_CURRICULUM_ID:

                break;
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_PERIOD_ID:

                break;
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_CURRICULUM_BY_COURSE_ID:

                curriculumSpinnerData.clear();
                // Each curriculum becomes one spinner row holding its id and title; the id is what
                // the period request later uses.
                for (CurriculumModel item : curriculumList) {
                    curriculumSpinnerData.add(new TextAndID(item.getCurriculumID(), item.getCurriculumTitle()));
                }
                curriculumSpinnerAdapter.setData(curriculumSpinnerData);
                break;
            case VsmartTestGuruAPI.GET_PERIOD_BY_CURRICULUM_ID:

                curriculumPeriodsSpinnerData.clear();
                for (CurriculumPeriodModel item : curriculumPeriods) {
                    curriculumPeriodsSpinnerData.add(new TextAndID(item.getPeriodID(), item.getName()));
                }
                // This refilters the competencies currently held, using the current keyword,
                // before the new period's competencies are requested.
                searchCodeCompetency();

                curriculumPeriodSpinnerAdapter.setData(curriculumPeriodsSpinnerData);

                // When periods exist, the first is selected and its competencies are requested
                // straight away. When there are none, the period spinner is empty and the
                // competency list keeps its old rows.
                if (curriculumPeriodsSpinnerData.size() > 0) {
                    spinPeriod.setSelection(0);
                    mAPI.getCompetencyByPeriodID(curriculumPeriodsSpinnerData.get(0).getId());
                }
                break;
            case VsmartTestGuruAPI.GET_COMPETENCY_CODE_BY_PERIOD_ID:
                searchCodeCompetency();

                // The count is taken from the unfiltered list. For example, 40 loaded competencies
                // narrowed to 3 by a keyword still shows "40 Total Records".
                tvTotalRecords.setText(curriculumCompetencies.size() + " Total Records");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_close:
                dismiss();
                break;
            case R.id.btn_choose:
                // History is saved before the listener is called. The listener still receives the
                // code when saveHistoryData returns early because a spinner has no selection.
                saveHistoryData();
                listener.onClickChoose(this.code);
                dismiss();
            default:
                break;
        }
    }

    private void saveHistoryData() {
        // The titles of the current spinner selections are stored alongside code and competency,
        // even when those came from a history row rather than from the spinners.
        TextAndID curriculum = (TextAndID) spinCurriculumPlanner.getSelectedItem();
        TextAndID period = (TextAndID) spinPeriod.getSelectedItem();
        if (curriculum == null || period == null) {
            return;
        }
        org.velvalio.vsmart.module.testguru_v2_5.questionbank.CurriculumHistoryModel model =
                new org.velvalio.vsmart.module.testguru_v2_5.questionbank.CurriculumHistoryModel(curriculum.getValue(), period.getValue(), code, competency);
        CompetencyCodeHistoryDB.addData(model);
    }

    /**
     * The caller receives only the code; the competency text goes to history alone.
     */
    public interface QuestionCompetencyCodeListener {
        public void onClickChoose(String cc);
    }
}
