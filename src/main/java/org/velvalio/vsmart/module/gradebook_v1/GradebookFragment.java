/*
 * Shows a teacher's gradebook. It fetches the teacher's classes and fills a class spinner, then
 * fetches grades for the picked class and renders them in a GradeBookTableView with a name filter
 * and a name-sort toggle. Requests go through VsmartGradebookTeacherAPI, which reports back
 * through the four HttpClientInterface callbacks keyed by request code. onHttpClientResponse
 * stores parsed lists in the fields, and onAfterExecute renders them. Sorting, rendering and
 * search all use mStudentScores, and search shows row i for list entry i, so the table rows must
 * follow that list's order.
 */
package org.velvalio.vsmart.module.gradebook_v1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VsmartGradebookTeacherAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartTGClasses;
import org.velvalio.vibereader.model.VSmartTGGradeBody;
import org.velvalio.vibereader.model.VSmartTGGradeHeader;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VSmartTGClassAdapter;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class GradebookFragment extends Fragment implements HttpClientInterface {

    /**
     * The loading callbacks call this without a null check, so the host activity must implement
     * OnDashboardListener.
     */
    private OnDashboardListener mDashboardCallback;
    private Context mContext;
    private Spinner mClassSpinner;
    private View view;
    private GradeBookTableView mGradebookTableView;
    private VibeVSmartProfile mProfile;
    private VsmartGradebookTeacherAPI mTeacherAPI;
    /**
     * Id of the class last picked in the spinner. 0, the initial value, means no class has been
     * chosen yet, so no grade reload follows an update or save.
     */
    private int selectedClassId = 0;
    /**
     * True when mStudentScores is in descending name order. False means ascending after a toggle,
     * or the order the server sent before any toggle.
     */
    private Boolean isSorted = false;
    private EditText mSearchBarText;
    private ImageButton mBtnSort;

    public interface OnDashboardListener {
        void onLoadingStart();
        void onLoadingFinished();
    }

    /**
     * Filled by GET_CLASSES parsing and handed to the spinner adapter.
     */
    private ArrayList<VSmartTGClasses> mClasses = new ArrayList<>();
    /**
     * Header and row data of the selected class, replaced wholesale on each GET_GRADES parse and
     * cleared on failure.
     */
    private ArrayList<VSmartTGGradeHeader> mActivityNumbers = new ArrayList<>();
    private ArrayList<VSmartTGGradeBody> mStudentScores = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            mDashboardCallback = (OnDashboardListener) activity;
        }catch (ClassCastException e){
            // On a failed cast the callback stays null and the exception is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container must be non-null here, because its context is used for the profile, the API
        // client and the table.
        mContext = container.getContext();

        view = inflater.inflate(R.layout.gradebook_fragment_main, container, false);

        // setupData must run first: the spinner listener and setupTableView both use mTeacherAPI,
        // and setupTableView reads the user id from mProfile.
        setupData();
        setupView();
        setupTableView();
        return view;
    }

    private void setupView()
    {
        mClassSpinner = (Spinner) view.findViewById(R.id.gradebook_class_spinner);
        mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VSmartTGClasses class_spinner = (VSmartTGClasses)parent.getItemAtPosition(position);

                // Remembered so that an update or save can reload this same class.
                selectedClassId = class_spinner.getId();
                mTeacherAPI.getGrades(selectedClassId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSearchBarText = (EditText) view.findViewById(R.id.eTxt_search);
        mSearchBarText.addTextChangedListener(onSearchListener);

        mBtnSort = (ImageButton)view.findViewById(R.id.btnSort);
        mBtnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true flips the current sort direction.
                displayTable(true);
            }
        });
    }

    private void setupData()
    {
        mProfile = new VibeVSmartProfile(mContext);
        mTeacherAPI = new VsmartGradebookTeacherAPI(mContext, this);
    }

    private void setupTableView()
    {
        mGradebookTableView = new GradeBookTableView(mContext,view,mTeacherAPI);
        // parseInt throws NumberFormatException if the stored user id is not a plain integer.
        mTeacherAPI.getClasses(Integer.parseInt(mProfile.getUserID()));
    }

    private void setupSpinner() {
        // Runs once GET_CLASSES completes, and setting the adapter lets the spinner select an
        // item, which leads to the grade request.
        VSmartTGClassAdapter adapter = new VSmartTGClassAdapter(mContext, mClasses);
        mClassSpinner.setAdapter(adapter);
    }

    /**
     * Passing true reverses the current order; passing false reapplies a descending sort to
     * freshly loaded data and otherwise leaves the server order. Names are trimmed and compared
     * ignoring case, so Cruz, alba, Bell becomes Cruz, Bell, alba on the first toggle (isSorted
     * set) and alba, Bell, Cruz on the next.
     */
    private void displayTable(Boolean toggle) {
        if(toggle){
            if (isSorted){
                Collections.sort(mStudentScores, new Comparator<VSmartTGGradeBody>() {
                    @Override
                    public int compare(VSmartTGGradeBody lhs, VSmartTGGradeBody rhs) {
                    return lhs.getName().trim().compareToIgnoreCase(rhs.getName().trim());
                    }
                });
                isSorted = false;
            }else{
                Collections.sort(mStudentScores, new Comparator<VSmartTGGradeBody>() {
                    @Override
                    public int compare(VSmartTGGradeBody lhs, VSmartTGGradeBody rhs) {
                        return rhs.getName().trim().compareToIgnoreCase(lhs.getName().trim());
                    }
                });
                isSorted = true;
            }
        }else{
            // Fresh grades arrive in server order, so a descending view is reapplied here, while
            // an ascending view is not and the new data shows unsorted.
            if (isSorted){
                Collections.sort(mStudentScores, new Comparator<VSmartTGGradeBody>() {
                    @Override
                    public int compare(VSmartTGGradeBody lhs, VSmartTGGradeBody rhs) {
                        return rhs.getName().trim().compareToIgnoreCase(lhs.getName().trim());
                    }
                });
            }
        }

        // Data is pushed only after sorting so that the rebuilt rows follow the list order that
        // the search filter indexes by.
        mGradebookTableView.updateData(mActivityNumbers, mStudentScores);
        mGradebookTableView.updateTableData(mStudentScores.size());
        // Reapplies any search text to the rebuilt rows.
        showSearchedItems();
    }

    private TextWatcher onSearchListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text shows every row. Otherwise all rows are hidden and only rows whose name
            // contains the text are shown again.
            if (mSearchBarText.length() > 0) {
                mGradebookTableView.hideAllRows();
                for (int i=0; i < mStudentScores.size(); i++){
                    if (mStudentScores.get(i).getName().toLowerCase(Locale.ENGLISH).contains(s.toString().toLowerCase(Locale.ENGLISH))) {
                        mGradebookTableView.showRow(i);
                    }
                }
            }else{
                mGradebookTableView.showAllRows();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same filter as onSearchListener, but it reads the text field, so it can run after the table
     * is redrawn.
     */
    private void showSearchedItems()
    {
        if (mSearchBarText.length() > 0) {
            mGradebookTableView.hideAllRows();
            for (int i=0; i < mStudentScores.size(); i++){
                if (mStudentScores.get(i).getName().toLowerCase(Locale.ENGLISH).contains(mSearchBarText.getText().toString().toLowerCase(Locale.ENGLISH))) {
                    mGradebookTableView.showRow(i);
                }
            }
        }else{
            mGradebookTableView.showAllRows();
        }
    }

    // Request codes: 1 = get classes, 2 = get grades, 3 = update grade, 4 = save grade
    @Override
    public void onAfterExecute(int requestCode) {
        // GET_CLASSES and GET_GRADES render what onHttpClientResponse stored. UPDATE_GRADE and
        // SET_GRADE close their progress dialog and reload the selected class's grades.
        switch (requestCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                mDashboardCallback.onLoadingFinished();
                setupSpinner();
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                mDashboardCallback.onLoadingFinished();
                displayTable(false);
                showSearchedItems();
                // renderDataInTable leaves the previous class's rows when there are no students.
                if (mStudentScores.isEmpty())
                    mGradebookTableView.clearTable();
                break;
            case VsmartGradebookTeacherAPI.UPDATE_GRADE:
                VibeGUIUtility.hideProgressDialog(mContext);
                if (selectedClassId != 0) {
                    mTeacherAPI.getGrades(selectedClassId);
                }
                break;
            case VsmartGradebookTeacherAPI.SET_GRADE:
                VibeGUIUtility.hideProgressDialog(mContext);
                if (selectedClassId != 0) {
                    mTeacherAPI.getGrades(selectedClassId);
                }
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        // Class and grade loads use the host's loading indicator, while grade writes show a
        // progress dialog that onAfterExecute hides.
        switch (requestCode){
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                mDashboardCallback.onLoadingStart();
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                mDashboardCallback.onLoadingStart();
                break;
            case VsmartGradebookTeacherAPI.UPDATE_GRADE:
                VibeGUIUtility.showProgressDialog(mContext,"Updating Grade, please wait...");
                break;
            case VsmartGradebookTeacherAPI.SET_GRADE:
                VibeGUIUtility.showProgressDialog(mContext,"Saving Grade, please wait...");
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception ex) {
        switch (requestCode)
        {
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                ToastHandler.ShowToast(mContext, ex.getMessage());
                // String.valueOf turns a null message into the text null before logging.
                Log.d("TEST", String.valueOf(ex.getMessage()));
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                ToastHandler.ShowToast(mContext, ex.getMessage());
                Log.d("TEST", String.valueOf(ex.getMessage()));
                // Clears the lists and the table so a failed load does not leave the previous
                // class's grades on screen.
                mActivityNumbers.clear();
                mStudentScores.clear();
                mGradebookTableView.updateData(mActivityNumbers, mStudentScores);
                mGradebookTableView.clearTable();
                break;
            case VsmartGradebookTeacherAPI.UPDATE_GRADE:
                ToastHandler.ShowToast(mContext, ex.getMessage());
                Log.d("TEST", String.valueOf(ex.getMessage()));
                break;
            case VsmartGradebookTeacherAPI.SET_GRADE:
                ToastHandler.ShowToast(mContext, ex.getMessage());
                Log.d("TEST", String.valueOf(ex.getMessage()));
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {
        switch (requestCode){
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                try {
                    // Only mClasses is replaced here; the spinner is filled later in
                    // onAfterExecute.
                    mClasses =  mTeacherAPI.parseClasses(response);
                }catch (JSONException e){
                    Log.d("TEST", "PARSER ERROR GET_CLASSES: " + e.toString());
                    mActivityNumbers.clear();
                    mStudentScores.clear();
                    mGradebookTableView.updateData(mActivityNumbers, mStudentScores);
                    mGradebookTableView.clearTable();
                    e.printStackTrace();
                }
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                try{
                    // Both lists are replaced with newly parsed objects. If the content parse
                    // fails after the header parse succeeds, the new header list is cleared along
                    // with the scores.
                    mActivityNumbers = mTeacherAPI.parseTableHeader(response);
                    mStudentScores = mTeacherAPI.parseTableContent(response);
                }catch (JSONException e){
                    Log.d("TEST", "PARSER ERROR GET_GRADES: " + e.toString());
                    mActivityNumbers.clear();
                    mStudentScores.clear();
                    mGradebookTableView.updateData(mActivityNumbers, mStudentScores);
                    mGradebookTableView.clearTable();
                    e.printStackTrace();
                }
                break;
        }
    }
}
