/*
 * Shows a teacher's gradebook. It loads the teacher's classes into a spinner, fetches the grades
 * of whichever class is picked, and draws them in a GradeBookTableView that can be sorted by
 * student name and filtered by a search box. Every request goes through VsmartGradebookTeacherAPI,
 * built with this fragment as its HttpClientInterface. onBeforeExecute starts a loading indicator
 * or progress dialog, onHttpClientResponse parses the JSON into the list fields, and
 * onAfterExecute pushes those lists into the spinner or the table.
 */
package org.velvalio.vsmart.module.gradebook_v2_1;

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
     * The host activity implements these. They bracket the class-list and grade fetches, while
     * grade writes show a progress dialog instead.
     */
    public interface OnDashboardListener {
        public void onLoadingStart();
        public void onLoadingFinished();
    }

    private View view;
    private Context mContext;

    /**
     * Id of the class last picked in the spinner. 0 means none has been picked yet, and in that
     * case no reload follows a grade update or save.
     */
    private int selectedClassId = 0;
    /**
     * True while the student list is held in descending name order. Each press of the sort button
     * flips it, and a fresh grade load reapplies descending order while it is set.
     */
    private Boolean isSorted = false;

    private ArrayList<VSmartTGClasses> mClasses = new ArrayList<>();
    /**
     * The parses in onHttpClientResponse replace these lists instead of filling them in place, so
     * the table has to be given the new references again through updateData.
     */
    private ArrayList<VSmartTGGradeHeader> mActivityNumbers = new ArrayList<>();
    private ArrayList<VSmartTGGradeBody> mStudentScores = new ArrayList<>();

    private GradeBookTableView mGradebookTableView;
    private VibeVSmartProfile mProfile;
    private VsmartGradebookTeacherAPI mTeacherAPI;
    private OnDashboardListener mDashboardCallback;

    private Spinner mClassSpinner;
    private EditText mSearchBarText;
    private ImageButton mBtnSort;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // If the activity does not implement OnDashboardListener, the ClassCastException is
            // only printed and mDashboardCallback stays null.
            mDashboardCallback = (OnDashboardListener) activity;
        }catch(ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The context is taken from the container, so this needs a non-null parent view group.
        mContext = container.getContext();
        view = inflater.inflate(R.layout.gradebook_fragment_main, container, false);

        // setupData must run first because it creates mProfile and mTeacherAPI, which the spinner
        // listener and setupTableView use. setupTableView also needs the inflated view and sends
        // the first request.
        setupData();
        setupView();
        setupTableView();

        return view;
    }

    private void setupView() {
        mClassSpinner = (Spinner) view.findViewById(R.id.gradebook_class_spinner);
        mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VSmartTGClasses selectedClass = (VSmartTGClasses) parent.getItemAtPosition(position);
                // Kept so onAfterExecute can reload this class's grades after an update or save.
                selectedClassId =selectedClass.getId();

                // The result comes back through onHttpClientResponse and onAfterExecute under
                // GET_GRADES, which replace the lists and redraw the table.
                mTeacherAPI.getGrades(selectedClassId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSearchBarText = (EditText) view.findViewById(R.id.eTxt_search);
        mSearchBarText.addTextChangedListener(onSearchListener);

        mBtnSort = (ImageButton) view.findViewById(R.id.btnSort);
        mBtnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks a user click, so displayTable flips the sort direction instead of
                // keeping it.
                displayTable(true);
            }
        });
    }

    private void setupData() {

        // PROFILE PREFERENCE
        mProfile = new VibeVSmartProfile(mContext);

        // API
        mTeacherAPI = new VsmartGradebookTeacherAPI(mContext,this);
    }

    private void setupTableView() {

        // The table view shares this API instance, so the callbacks for any requests it makes also
        // land in this fragment.
        mGradebookTableView = new GradeBookTableView(mContext,view,mTeacherAPI);

        // GET THE LIST OF CLASSES
        mTeacherAPI.getClasses(Integer.parseInt(mProfile.getUserID()));

    }

    /**
     * Called from onAfterExecute once GET_CLASSES completes. The adapter wraps the mClasses list
     * that onHttpClientResponse set for that request.
     */
    private void setupSpinner(){

        // ADAPTER FOR THE CLASSES
        VSmartTGClassAdapter adapter =
                new VSmartTGClassAdapter(mContext,mClasses);

        // SPINNER ATTACH ADAPTER
        mClassSpinner.setAdapter(adapter);

    }

    /**
     * Applies the name sort, hands both lists to the table, rebuilds it and reapplies the search
     * filter. Names are trimmed and compared ignoring case. With clickedName true the order
     * toggles: for "ana" and "Ben", the first click (isSorted false) sorts descending to Ben, ana
     * and sets isSorted, and the next click sorts ascending to ana, Ben and clears it. With
     * clickedName false, as after a grade load, descending order is reapplied only when isSorted
     * is set. Otherwise the server's order stays.
     */
    private void displayTable(Boolean clickedName){
        //sort by name here

        if(clickedName)
        {
            if(isSorted)
            {
                Collections.sort(mStudentScores, new Comparator<VSmartTGGradeBody>() {
                    @Override
                    public int compare(VSmartTGGradeBody lhs, VSmartTGGradeBody rhs) {return lhs.getName().trim().compareToIgnoreCase(rhs.getName().trim());}
                });

                isSorted = false;
            }else{
                Collections.sort(mStudentScores, new Comparator<VSmartTGGradeBody>() {
                    @Override
                    public int compare(VSmartTGGradeBody lhs, VSmartTGGradeBody rhs) {return rhs.getName().trim().compareToIgnoreCase(lhs.getName().trim());}
                });

                isSorted = true;
            }
        }
        else {
            if(isSorted)
            {
                Collections.sort(mStudentScores, new Comparator<VSmartTGGradeBody>() {
                    @Override
                    public int compare(VSmartTGGradeBody lhs, VSmartTGGradeBody rhs) {return rhs.getName().trim().compareToIgnoreCase(lhs.getName().trim());}
                });
            }

        }


        mGradebookTableView.updateData(mActivityNumbers,mStudentScores);
        // Table rows follow the order of mStudentScores, so the search filter can show rows by
        // their list position.
        mGradebookTableView.updateTableData(mStudentScores.size());

        showSearchedItems();
    }

    /**
     * Hides every row, then shows each row whose name contains the search text. Both strings are
     * lowercased with Locale.ENGLISH so matching does not depend on the device locale; for
     * example, "an" shows "Ana" and "Jordan". An empty box shows all rows. This runs after each
     * rebuild, so an active search survives sorting and reloads.
     */
    private void showSearchedItems(){
        if (mSearchBarText.length() > 0){

            mGradebookTableView.hideAllRows();

            for(int cntr = 0 ; cntr < mStudentScores.size() ; cntr++ ){
                if (mStudentScores.get(cntr).getName().toLowerCase(Locale.ENGLISH).contains(mSearchBarText.getText().toString().toLowerCase(Locale.ENGLISH))){
                    mGradebookTableView.showRow(cntr);
                }
            }
        }else{
            mGradebookTableView.showAllRows();
        }
    }

    /**
     * Runs the same filter as showSearchedItems on every keystroke, using the new text passed in
     * instead of reading the box.
     */
    private TextWatcher onSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (mSearchBarText.length() > 0){

                mGradebookTableView.hideAllRows();

                for(int cntr = 0 ; cntr < mStudentScores.size() ; cntr++ ){
                    if (mStudentScores.get(cntr).getName().toLowerCase(Locale.ENGLISH).contains(charSequence.toString().toLowerCase(Locale.ENGLISH))){
                        mGradebookTableView.showRow(cntr);
                    }
                }
            }else{
                mGradebookTableView.showAllRows();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    };

    // Reference codes: 1 = classes, 2 = grades, 3 = update grade, 4 = add grade
    @Override
    public void onAfterExecute(int referenceCode) {
        switch (referenceCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES :

                // setupSpinner reads mClasses, which onHttpClientResponse replaced for this
                // request.
                mDashboardCallback.onLoadingFinished();
                setupSpinner();
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES :
                mDashboardCallback.onLoadingFinished();
                // false keeps the current sort direction rather than toggling it.
                displayTable(false);
                showSearchedItems();
                // renderDataInTable leaves the previous class's rows when there are no students.
                if (mStudentScores.isEmpty())
                    mGradebookTableView.clearTable();
                break;
            case VsmartGradebookTeacherAPI.UPDATE_GRADE :
                VibeGUIUtility.hideProgressDialog(mContext);
                // After an update the current class is reloaded so the table shows the stored
                // values. The reload is skipped if no class has been picked.
                if(selectedClassId != 0)
                    mTeacherAPI.getGrades(selectedClassId);
                break;
            case VsmartGradebookTeacherAPI.SET_GRADE :
                VibeGUIUtility.hideProgressDialog(mContext);
                // Same reload as after an update, this time for a newly saved grade.
                if(selectedClassId != 0)
                    mTeacherAPI.getGrades(selectedClassId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBeforeExecute(int referenceCode) {
        switch (referenceCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES :
                // Class and grade fetches report through the host activity, whereas the writes
                // below show a progress dialog that onAfterExecute hides.
                mDashboardCallback.onLoadingStart();
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES :
                mDashboardCallback.onLoadingStart();
                break;
            case VsmartGradebookTeacherAPI.UPDATE_GRADE :
                // Show some progress dialog
                VibeGUIUtility.showProgressDialog(mContext,"Updating Grade, please wait...");
                break;
            case VsmartGradebookTeacherAPI.SET_GRADE :
                // Show some progress dialog
                VibeGUIUtility.showProgressDialog(mContext,"Saving Grade, please wait...");
                break;
            default:
                break;
        }

    }

    @Override
    public void onHttpClientErrorException(int referenceCode, Exception exp) {
        switch (referenceCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                ToastHandler.ShowToast(mContext,exp.getMessage());
                // String.valueOf turns a null exception message into the text "null" for the log.
                Log.d("TEST",String.valueOf(exp.getMessage()));
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                ToastHandler.ShowToast(mContext,exp.getMessage());

                Log.d("TEST",String.valueOf(exp.getMessage()));

                // The previous class's grades are dropped so the table does not go on showing them
                // after this class's fetch failed.
                mActivityNumbers.clear();
                mStudentScores.clear();

                mGradebookTableView.updateData(mActivityNumbers,mStudentScores);
                mGradebookTableView.clearTable();
                break;
            case VsmartGradebookTeacherAPI.UPDATE_GRADE :
                ToastHandler.ShowToast(mContext,exp.getMessage());
                Log.d("TEST",String.valueOf(exp.getMessage()));
                break;
            case VsmartGradebookTeacherAPI.SET_GRADE :
                ToastHandler.ShowToast(mContext,exp.getMessage());
                Log.d("TEST",String.valueOf(exp.getMessage()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int referenceCode, JSONObject response) {
        switch (referenceCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                try {
                    // On success the whole class list is replaced. On a parse error mClasses keeps
                    // its old contents while the grade table is emptied.
                    mClasses = mTeacherAPI.parseClasses(response);
                } catch (JSONException e) {

                    Log.d("TEST", "PARSER ERROR GET_CLASSES: " + e.toString());

                    mActivityNumbers.clear();
                    mStudentScores.clear();

                    mGradebookTableView.updateData(mActivityNumbers,mStudentScores);
                    mGradebookTableView.clearTable();

                    e.printStackTrace();
                }
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                try {
                    // If the header parses but the content throws, mActivityNumbers already holds
                    // the new header. The catch clears both lists so the table is left empty and
                    // consistent.
                    mActivityNumbers = mTeacherAPI.parseTableHeader(response);
                    mStudentScores = mTeacherAPI.parseTableContent(response);
                } catch (JSONException e) {

                    Log.d("TEST","PARSER ERROR GET_GRADES: " + e.toString());

                    mActivityNumbers.clear();
                    mStudentScores.clear();

                    mGradebookTableView.updateData(mActivityNumbers,mStudentScores);
                    mGradebookTableView.clearTable();

                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
