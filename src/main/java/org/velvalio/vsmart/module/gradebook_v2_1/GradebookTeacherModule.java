/*
 * Shows a teacher's gradebook: it loads the teacher's classes, lets the teacher pick one from a
 * spinner, loads that class's grades and renders them in a GradeBookTableView with name search and
 * a sort toggle. All network work goes through VsmartGradebookTeacherAPI, which calls back into
 * this module. onHttpClientResponse parses JSON into the list fields, and onAfterExecute then
 * drives the UI from those lists. onBeforeExecute and onHttpClientErrorException show progress and
 * errors. Class loading starts in setupTableView, each spinner selection requests grades, and a
 * successful grade update or save requests them again for the selected class.
 */
package org.velvalio.vsmart.module.gradebook_v2_1;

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

	private View 		view;
	private Spinner 	mClassSpinner;
	private EditText 	mSearchBarText;
	private ImageButton mBtnSort;
	
	private GradeBookTableView mGradebookTableView;
	/**
	 * Id of the class chosen in the spinner; it stays 0 until a selection is made, and the update
	 * and save callbacks reload grades only when it is not 0.
	 */
	private int	 selectedClassId = 0;
	/**
	 * True when mStudentScores is in descending name order (Z to A); false means ascending or the
	 * order the server sent. Each sort-button press flips it.
	 */
	private Boolean isSorted = false;

	private VsmartGradebookTeacherAPI mTeacherAPI;

	private ArrayList<VSmartTGClasses> 		mClasses 		= new ArrayList<VSmartTGClasses>();
	/**
	 * Column headers and student rows of the selected class, replaced whole on each grade load;
	 * the table shows or hides row i by its index into mStudentScores.
	 */
	private ArrayList<VSmartTGGradeHeader> 	mActivityNumbers = new ArrayList<VSmartTGGradeHeader>();
	private ArrayList<VSmartTGGradeBody> 	mStudentScores	 = new ArrayList<VSmartTGGradeBody>();

	private TextWatcher onSearchListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Case-insensitive substring match on student names using the English locale; for
			// example the query "CRU" shows a student named "Ana Cruz". An empty field shows every
			// row again.
			if (mSearchBarText.length() > 0) {
				// Hide everything first, then reveal matches by their index in mStudentScores,
				// which has to follow the table's row order.
				mGradebookTableView.hideAllRows();
				for(int i = 0; i < mStudentScores.size(); i++){
					if (mStudentScores.get(i).getName().toLowerCase(Locale.ENGLISH).contains(s.toString().toLowerCase(Locale.ENGLISH))){
						mGradebookTableView.showRow(i);
					}
				}
			}
			else {
				mGradebookTableView.showAllRows();
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.gradebook_fragment_main, container, false);

		// Order matters: setupData creates the API that the listeners from setupViews and
		// setupTableView use, and setupViews finds the spinner that setupSpinner later fills when
		// the classes response arrives.
		setupData(savedInstanceState);
		setupViews();
		setupTableView();

		return view;
	}

	@Override
    protected void setupData(Bundle savedInstanceState) {
        
       mTeacherAPI = new VsmartGradebookTeacherAPI(mContext, this);

	}

	@Override
    protected void setupViews() {
        
        mClassSpinner = (Spinner) view.findViewById(R.id.gradebook_class_spinner);
		mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {

				// The adapter holds VSmartTGClasses items, so the selected item is cast back to
				// read its id; each selection fetches that class's grades.
				VSmartTGClasses seletedItem = (VSmartTGClasses) parent.getItemAtPosition(position);
		        selectedClassId = seletedItem.getId();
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
				// Each press flips the name sort direction and redraws the table.
				displayTable(true);
			}
		});
    }
	
	private void setupTableView(){
		try {
			mGradebookTableView =  new GradeBookTableView(mContext, view, mTeacherAPI);
			// Requests the teacher's classes using the stored user id; a non-numeric id throws
			// NumberFormatException here, which the catch only prints, so no classes are
			// requested.
			mTeacherAPI.getClasses(Integer.parseInt(mProfilePreference.getUserID()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupSpinner(){
		// Runs once the classes response has filled mClasses; setting the adapter gives the
		// spinner the classes to choose from.
		VSmartTGClassAdapter adapter = new VSmartTGClassAdapter(mContext, mClasses);
		mClassSpinner.setAdapter(adapter);
	}
	
	/**
	 * With sortClicked true the direction flips: ascending when it was descending, otherwise
	 * descending. With false (fresh grade data) a descending state is applied again, so a
	 * descending view stays descending after a reload; otherwise the server order is kept. Names
	 * are trimmed and compared ignoring case, so " bea" sorts before "Carl".
	 */
	private void displayTable(Boolean sortClicked){
		if (sortClicked) {
			if (isSorted) {
				Collections.sort(mStudentScores, new Comparator<VSmartTGGradeBody>() {
					@Override
					public int compare(VSmartTGGradeBody one, VSmartTGGradeBody other) {
						return (one.getName().trim()).compareToIgnoreCase(other.getName().trim());
					}
				});
				isSorted = false;
			}
			else {
				Collections.sort(mStudentScores, new Comparator<VSmartTGGradeBody>() {
					@Override
					public int compare(VSmartTGGradeBody one, VSmartTGGradeBody other) {
						return (other.getName().trim()).compareToIgnoreCase(one.getName().trim());
					}
				});
				isSorted = true;
			}
		}
		else {
			if (isSorted) {
				Collections.sort(mStudentScores, new Comparator<VSmartTGGradeBody>() {
					@Override
					public int compare(VSmartTGGradeBody one, VSmartTGGradeBody other) {
						return (other.getName().trim()).compareToIgnoreCase(one.getName().trim());
					}
				});
			}
		}
		// The table gets the sorted lists and is rebuilt for the new row count, then the current
		// search text is applied to the new rows.
		mGradebookTableView.updateData(mActivityNumbers, mStudentScores);
		mGradebookTableView.updateTableData(mStudentScores.size());
		showSearchedItems();
	}

	/**
	 * Same filter as onSearchListener, but it reads the query from the search field, so it can run
	 * when the data changes rather than the text.
	 */
	private void showSearchedItems() {
		if (mSearchBarText.length() > 0) {
			mGradebookTableView.hideAllRows();
			for(int i = 0; i < mStudentScores.size(); i++){
				if (mStudentScores.get(i).getName().toLowerCase(Locale.ENGLISH).contains(mSearchBarText.getText().toString().toLowerCase(Locale.ENGLISH))){
					mGradebookTableView.showRow(i);
				}
			}
		}
		else {
			mGradebookTableView.showAllRows();
		}
	}
	
	@Override
    public void onAfterExecute(int responseNum) {
        // For the two load requests this reads the lists that onHttpClientResponse set from the
        // parsed JSON.
        switch(responseNum){
		case VsmartGradebookTeacherAPI.GET_CLASSES:
			mHomeCallback.onLoadingFinished();
			setupSpinner();
			break;
		case VsmartGradebookTeacherAPI.GET_GRADES:
			mHomeCallback.onLoadingFinished();
			// With no students the table is emptied and the no-data text is shown.
			TextView txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
			if (mStudentScores.size() > 0) {
				txtNoData.setVisibility(View.GONE);
				displayTable(false);
				showSearchedItems();
			}
			else {
				mGradebookTableView.updateData(mActivityNumbers, mStudentScores);
				mGradebookTableView.clearTable();
				txtNoData.setVisibility(View.VISIBLE);
			}
			break;
		case VsmartGradebookTeacherAPI.UPDATE_GRADE:
			VibeGUIUtility.hideProgressDialog(mContext);
			// Reload the grades so the table shows the changed score; with no class selected there
			// is nothing to reload.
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
    public void onBeforeExecute(int responseNum) {
        // Class and grade loads use the home loading indicator, while grade edits use a progress
        // dialog that onAfterExecute hides.
        switch(responseNum){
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
	public void onHttpClientErrorException(int responseNum, Exception ex) {
		switch(responseNum){
		case VsmartGradebookTeacherAPI.GET_CLASSES:
			ToastHandler.ShowToast(mContext, ex.getMessage());
			Log.d("TEST", String.valueOf(ex.getMessage()));
			break;
		case VsmartGradebookTeacherAPI.GET_GRADES:
			ToastHandler.ShowToast(mContext, ex.getMessage());
			Log.d("TEST", String.valueOf(ex.getMessage()));
			// Clear both lists and the table so grades of a previously selected class are not left
			// on screen after a failed load.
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
	public void onHttpClientResponse(int responseNum, JSONObject jsonObj) {
		switch(responseNum){
		case VsmartGradebookTeacherAPI.GET_CLASSES: // GET_CLASSES
			try {
				// Replaces the class list; the spinner takes it up in onAfterExecute.
				mClasses = mTeacherAPI.parseClasses(jsonObj);
			} catch (JSONException e) {
				Log.d("TEST", "PARSER ERROR GET_CLASSES: " + e.toString());
				mActivityNumbers.clear();
				mStudentScores.clear();
				mGradebookTableView.updateData(mActivityNumbers, mStudentScores);
				mGradebookTableView.clearTable();
				e.printStackTrace();
			}
			break;
		case VsmartGradebookTeacherAPI.GET_GRADES: // GET_GRADES
			try {
				// Header and rows are replaced as new lists, not merged; if parsing throws, both
				// are cleared so the table shows nothing.
				mActivityNumbers = mTeacherAPI.parseTableHeader(jsonObj);
				mStudentScores = mTeacherAPI.parseTableContent(jsonObj);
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

	@Override
	public void onBackButtonPressed() {
		super.onBackButtonPressed();
		mHomeCallback.logActivities("Left Gradebook module via Android Device", 9);
	}
}
