/*
 * Shows a teacher's gradebook: it loads the user's classes into a spinner, fetches the grade table
 * for whichever class is picked, and passes the activity headers and student rows to a
 * GradeBookTableView. Every network call goes through one VsmartGradebookTeacherAPI that is built
 * with this module as its listener, so results come back through the four HttpClientInterface
 * callbacks, keyed by request code. Parsing a response replaces the shared header and student
 * lists, and the after-execute step then renders them, keeps a descending name sort if one is
 * active, and reapplies the search filter. A search box hides rows whose student name lacks the
 * typed text, and a sort button toggles the name order.
 */
package org.velvalio.vsmart.module.gradebook_v1;

import android.os.Bundle;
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VsmartGradebookTeacherAPI;
import org.velvalio.vibereader.model.VSmartTGClasses;
import org.velvalio.vibereader.model.VSmartTGGradeBody;
import org.velvalio.vibereader.model.VSmartTGGradeHeader;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VSmartTGClassAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class GradebookTeacherModule extends VSmartModule implements HttpClientInterface {
    private View view;
    private VsmartGradebookTeacherAPI mTeacherAPI;
    /**
     * Id of the class chosen in the spinner; 0 means none is chosen yet, and while it stays 0 the
     * update and save callbacks do not reload grades.
     */
    private int selectedClassId = 0;

    private Spinner mClassSpinner;
    private ImageButton mBtnSort;
    private EditText mSearchBarText;

    /**
     * True when mStudentScores is in descending name order; false means ascending after a tap, or
     * the order the server returned.
     */
    private Boolean isSorted = false;

    private GradeBookTableView mGradebookTableView;

    /**
     * Replaced whole by the parsed GET_CLASSES response and then bound to the spinner.
     */
    private ArrayList<VSmartTGClasses> mClasses = new ArrayList<>();
    /**
     * Column headers and student rows of the current class; each parsed GET_GRADES response
     * replaces them, and a grades error clears them so the table never shows another class's data.
     */
    private ArrayList<VSmartTGGradeHeader> mActivityNumbers = new ArrayList<>();
    private ArrayList<VSmartTGGradeBody> mStudentScores = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.gradebook_fragment_main, container, false);
        // Order matters: setupData creates mTeacherAPI, which the listeners set up in setupViews
        // call, and setupTableView starts the class request whose callbacks use the spinner found
        // in setupViews.
        setupData(savedInstanceState);
        setupViews();
        setupTableView();
        return view;
    }

    // setting up the variables needed
    @Override
    protected void setupData(Bundle savedInstanceState) {
        mTeacherAPI = new VsmartGradebookTeacherAPI(mContext, this);
    }

    @Override
    protected void setupViews() {
        mClassSpinner = (Spinner) view.findViewById(R.id.gradebook_class_spinner);
        mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds VSmartTGClasses items, so the chosen item is read back and its
                // id is used to request that class's grades.
                VSmartTGClasses tempClass = (VSmartTGClasses) parent.getItemAtPosition(position);
                selectedClassId = tempClass.getId();
                mTeacherAPI.getGrades(selectedClassId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // setup text change listener to search box
        mSearchBarText = (EditText) view.findViewById(R.id.eTxt_search);
        // Filters as the user types; showSearchedItems applies the same rule after the table is
        // rebuilt.
        mSearchBarText.addTextChangedListener(onSearchListener);

        // set up sorting button on an activity
        mBtnSort = (ImageButton) view.findViewById(R.id.btnSort);
        mBtnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true flips the name order on each tap instead of only redrawing.
                displayTable(true);
            }
        });
    }

    private void setupTableView() {
        try {
            mGradebookTableView = new GradeBookTableView(mContext, view, mTeacherAPI);
            // The user id from the profile preference is parsed to an int for the classes request;
            // if parsing throws, the catch below means no classes are requested.
            mTeacherAPI.getClasses(Integer.parseInt(mProfilePreference.getUserID()));
        } catch (Exception e) {
        }
    }

    // display the spinner
    private void setupSpinner() {
        VSmartTGClassAdapter mClassAdapter = new VSmartTGClassAdapter(mContext, mClasses);
        // Binding a non-empty adapter normally makes the spinner report its first class as
        // selected, which starts the first grades request.
        mClassSpinner.setAdapter(mClassAdapter);
    }

    private void displayTable(Boolean isSortEnabled) {
        // Example with names "bob", "Amy", "carl", trimmed and compared ignoring case: the first
        // tap sorts them descending to carl, bob, Amy and sets isSorted; the next tap sorts them
        // ascending to Amy, bob, carl and clears it.
        if (isSortEnabled)
            if (isSorted) {
                Collections.sort(mStudentScores, new Comparator<VSmartTGGradeBody>() {
                    @Override
                    public int compare(VSmartTGGradeBody lhs, VSmartTGGradeBody rhs) {
                        return lhs.getName().trim().compareToIgnoreCase(rhs.getName().trim());
                    }
                });
                isSorted = false;
            } else {
                Collections.sort(mStudentScores, new Comparator<VSmartTGGradeBody>() {
                    @Override
                    public int compare(VSmartTGGradeBody lhs, VSmartTGGradeBody rhs) {
                        return rhs.getName().trim().compareToIgnoreCase(lhs.getName().trim());
                    }
                });
                isSorted = true;
            }
        else {
            // On a reload without a tap, a descending order is applied again so new data keeps it;
            // otherwise the order the server returned is kept.
            if (isSorted) {
                Collections.sort(mStudentScores, new Comparator<VSmartTGGradeBody>() {
                    @Override
                    public int compare(VSmartTGGradeBody lhs, VSmartTGGradeBody rhs) {
                        return rhs.getName().trim().compareToIgnoreCase(lhs.getName().trim());
                    }
                });
            }
        }

        //---------------
        // inserting record/s into the table
        //---------------
        mGradebookTableView.updateData(mActivityNumbers, mStudentScores);
        // Rows are rebuilt from the list in its current order, so row index i matches
        // mStudentScores index i, which the filter relies on.
        mGradebookTableView.updateTableData(mStudentScores.size());
        showSearchedItems();
    }

    // get/display what is searched using the filter/search bar
    private void showSearchedItems() {
        // Case-insensitive substring match using English-locale lowercasing; for example, the text
        // "an" keeps the rows for "Ann" and "Dan" visible and hides "Bob". An empty box shows
        // every row.
        if (mSearchBarText.length() > 0) {
            mGradebookTableView.hideAllRows();
            for (int i = 0; i < mStudentScores.size(); i++) {
                if (mStudentScores.get(i).getName().toLowerCase(Locale.ENGLISH)
                        .contains(mSearchBarText.getText().toString().toLowerCase(Locale.ENGLISH))) {
                    mGradebookTableView.showRow(i);
                }
            }
        } else
            mGradebookTableView.showAllRows();
    }

    // This is for text change listener on edit text of the search option for the student list
    private TextWatcher onSearchListener = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same filter as showSearchedItems, but it tests the new text s that the watcher
            // passes in.
            if (mSearchBarText.length() > 0) {
                mGradebookTableView.hideAllRows();
                for (int i = 0; i < mStudentScores.size(); i++) {
                    if (mStudentScores.get(i).getName().toLowerCase(Locale.ENGLISH)
                            .contains(s.toString().toLowerCase(Locale.ENGLISH))) {
                        mGradebookTableView.showRow(i);
                    }
                }
            } else
                mGradebookTableView.showAllRows();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /*
    * Below are the callbacks for the HTTP requests made towards the server
    *
    * request codes for the HTTP requests made:
    *   1 = GET CLASSES
    *   2 = GET GRADES
    *   3 = UPDATE GRADE
    *   4 = SAVE GRADE
    * */
    @Override
    public void onAfterExecute(int requestCode) {
        // Runs when a request finishes and renders whatever the shared lists hold at that point.
        switch (requestCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                mHomeCallback.onLoadingFinished();
                // The spinner is rebuilt from mClasses as the parsed response left it.
                setupSpinner();
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                mHomeCallback.onLoadingFinished();
                // With no students, the previous table is emptied and the no-data label is shown.
                if (mStudentScores.size() > 0) {
                    ((TextView) view.findViewById(R.id.txt_no_data)).setVisibility(View.GONE);
                    // False keeps any descending sort without flipping it.
                    displayTable(false);
                    showSearchedItems();
                } else {
                    mGradebookTableView.updateData(mActivityNumbers, mStudentScores);
                    mGradebookTableView.clearTable();
                    ((TextView) view.findViewById(R.id.txt_no_data)).setVisibility(View.VISIBLE);
                }
                break;
            case VsmartGradebookTeacherAPI.UPDATE_GRADE:
                VibeGUIUtility.hideProgressDialog(mContext);
                // After a grade is updated or saved, the current class's grades are fetched again
                // so the table shows the stored values.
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
        // Class and grade fetches use the host's loading indicator, while grade writes show a
        // progress dialog that onAfterExecute hides.
        switch (requestCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                mHomeCallback.onLoadingStart();
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                mHomeCallback.onLoadingStart();
                break;
            case VsmartGradebookTeacherAPI.UPDATE_GRADE:
                VibeGUIUtility.showProgressDialog(mContext, "Updating Grade, please wait...");
                break;
            case VsmartGradebookTeacherAPI.SET_GRADE:
                VibeGUIUtility.showProgressDialog(mContext, "Saving Grade, please wait...");
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        switch (requestCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                // Each failure is shown as a toast with the exception message and is also logged.
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST", String.valueOf(e.getMessage()));
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST", String.valueOf(e.getMessage()));
                // A failed grades fetch empties both lists and the table so the previous class's
                // grades do not stay on screen.
                mActivityNumbers.clear();
                mStudentScores.clear();
                mGradebookTableView.updateData(mActivityNumbers, mStudentScores);
                mGradebookTableView.clearTable();
                break;
            case VsmartGradebookTeacherAPI.UPDATE_GRADE:
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST", String.valueOf(e.getMessage()));
                break;
            case VsmartGradebookTeacherAPI.SET_GRADE:
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST", String.valueOf(e.getMessage()));
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {
        switch (requestCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                try {
                    //---------------
                    // Calling the parse methods
                    //---------------
                    mClasses = mTeacherAPI.parseClasses(response);
                } catch (JSONException e) {
                    Log.d("TEST", "PARSER ERROR GET_CLASSES: " + e.toString());
                    mActivityNumbers.clear();
                    mStudentScores.clear();
                    mGradebookTableView.updateData(mActivityNumbers, mStudentScores);
                    mGradebookTableView.clearTable();
                    e.printStackTrace();
                }
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                try {
                    // Both lists are replaced by new objects, so the table view gets them again
                    // through updateData when rendering; if the header parses but the content
                    // throws, the new headers are cleared below along with the rows.
                    mActivityNumbers = mTeacherAPI.parseTableHeader(response);
                    mStudentScores = mTeacherAPI.parseTableContent(response);
                } catch (JSONException e) {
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
