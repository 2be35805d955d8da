/*
 * Shows the logged-in user's grades for one course at a time, split into exercises and quizzes. A
 * background thread fetches the course list into the spinner. Picking a course, or pulling to
 * refresh, fetches that course's assessment grades on another thread, and the handler's thread
 * then sorts them into the exercise and quiz lists. Two tabs choose which list the adapter shows,
 * and the search text and sort button filter and reorder that list. View updates go through
 * mHandler messages, while currentTab and isExercisesShown hold the tab that later fetches and
 * searches act on.
 */
package org.velvalio.vsmart.module.gradebook_v1;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.velvalio.vibereader.api.VSmartGradebookAPI;
import org.velvalio.vibereader.model.VSmartAssessmentGrades;
import org.velvalio.vibereader.model.VSmartCourseList;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.view.adapter.VSmartGradebookAdapter;
import org.velvalio.vibereader.view.adapter.VSmartGradebookCourseListAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

public class GradebookStudentModule extends VSmartModule implements View.OnClickListener{

	/**
	 * Message codes read by mHandler; each one names a single view update to run on the handler's
	 * thread.
	 */
	private static final int MSG_UPDATE_LIST = 0;
	private static final int MSG_HIDE_LIST = 1;
	private static final int MSG_UPDATE_SPINNER = 2;
	private static final int MSG_SHOW_EXERCISES = 3;
	private static final int MSG_SHOW_QUIZZES = 4;
	private static final String TAG = "GradebookStudentModule";
	
	private PullToRefreshListView mGradebookList;
	private VSmartGradebookAdapter mGradebookAdapter;
	private VSmartGradebookCourseListAdapter mGradebookCourseListAdapter;
	/**
	 * Last fetched grades for the selected course, replaced on each fetch; the adapter is created
	 * with the first empty list and later switched to mExercises or mQuizzes.
	 */
	private ArrayList<VSmartAssessmentGrades> mAssessments = new ArrayList<VSmartAssessmentGrades>();
	/**
	 * Exercises and quizzes of the selected course, cleared and refilled on every fetch; search
	 * and sort work on whichever one is shown.
	 */
	private ArrayList<VSmartAssessmentGrades> mExercises;
	private ArrayList<VSmartAssessmentGrades> mQuizzes;
	private ArrayList<VSmartCourseList> mCourseList = new ArrayList<VSmartCourseList>();
	private View view;
	private VSmartGradebookAPI mGradebookApi;
	private Spinner mGradebookQuizzesSpinner;
	private EditText mEtx_Search;
	/**
	 * Direction of the next sort: true gives A to Z, and each sort flips it. Both tabs share this
	 * flag.
	 */
	private boolean isAsc_alphabet = true;
	/**
	 * Which list search and sort act on; set by showExercises and showQuizzes.
	 */
	private boolean isExercisesShown = true;
	private TextView mExerciseTab;
	private TextView mQuizzesTab;
	/**
	 * 0 for exercises, 1 for quizzes; set by tab clicks and read after a fetch to decide which tab
	 * to draw again.
	 */
	private int currentTab = 0;
	
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that creates the
	 * module, so messages sent from worker threads run there in order.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Redraws the rows, ends the loading indicator and closes the pull-to-refresh header;
			// sent after any change to the shown list.
			case MSG_UPDATE_LIST:
				mGradebookAdapter.notifyDataSetChanged();
				mHomeCallback.onLoadingFinished();
				mGradebookList.onRefreshComplete();
				break;
			case MSG_UPDATE_SPINNER:
				mGradebookCourseListAdapter.setCourseList(mCourseList);
				mGradebookCourseListAdapter.notifyDataSetChanged();
				break;
			case MSG_HIDE_LIST:
				hideGradebook();
				mHomeCallback.onLoadingFinished();
				break;
			case MSG_SHOW_EXERCISES:
				showExercises();
				break;
			case MSG_SHOW_QUIZZES:
				showQuizzes();
				break;
			}
		}
		
	};
	
	/**
	 * Pull to refresh listener; Refresh gradebook view
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> onListPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			load();
		}
	};
	
	private TextWatcher onSearchListener = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				ArrayList<VSmartAssessmentGrades> sorted = new ArrayList<VSmartAssessmentGrades>();
				ArrayList<VSmartAssessmentGrades> assessments = new ArrayList<VSmartAssessmentGrades>();
				// Filters the full list of the shown tab, not the adapter's current rows, so
				// deleting characters widens the result again.
				if(isExercisesShown)
					assessments = mExercises;
				else assessments = mQuizzes;
				
				// Case-insensitive substring match: search text "quiz" keeps "Math Quiz 1" and
				// drops "Essay". Empty text restores the whole list in its current sort order.
				if (mEtx_Search.length() > 0) {
					for (int i = 0; i < assessments.size(); i++) {
						if ((assessments.get(i).getActivityName().toLowerCase(Locale.ENGLISH))
								.contains(s.toString().toLowerCase(Locale.ENGLISH))) {
							sorted.add(assessments.get(i));
						}
					}
					mGradebookAdapter.setAssessments(sorted);
				} else {
					mGradebookAdapter.setAssessments(assessments);
				}
				mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
			} catch (Exception e) {
				// Any exception, such as one from a null activity name, is only printed, and the
				// adapter keeps its previous rows.
				e.printStackTrace();
			}
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.gradebook_fragment_student_main, container, false);
		// The lists must exist before setupViews hands them to the adapters, so these two calls
		// must stay in this order.
		setupData(savedInstanceState);
		setupViews();
		// The course list is fetched off the calling thread; results come back through mHandler.
		new Thread() {
			@Override
			public void run() {
				setupCourses();
			}
		}.start();

		return view;
	}

	@Override
	protected void setupData(Bundle savedInstanceState){
		mGradebookApi = new VSmartGradebookAPI(mContext);
		mAssessments = new ArrayList<VSmartAssessmentGrades>();
		mExercises = new ArrayList<VSmartAssessmentGrades>();
		mQuizzes = new ArrayList<VSmartAssessmentGrades>();
		mCourseList = new ArrayList<VSmartCourseList>();
	}
	
	/**
	 * Setup views and adapter for course list and gradebook list
	 */
	@Override
	protected void setupViews(){
		mExerciseTab = (TextView) view.findViewById(R.id.gradebook_tab_exercises);
		mQuizzesTab = (TextView) view.findViewById(R.id.gradebook_tab_quizzes);
		
		mGradebookList = (PullToRefreshListView) view.findViewById(R.id.gradebook_listview);
		mGradebookList.setOnRefreshListener(onListPulled);
		mGradebookAdapter = new VSmartGradebookAdapter(mContext, mAssessments);
		mGradebookList.setAdapter(mGradebookAdapter);
		
		mGradebookQuizzesSpinner = (Spinner) view.findViewById(R.id.gradebook_courselist_spinner);
		mGradebookCourseListAdapter = new VSmartGradebookCourseListAdapter(mContext, mCourseList);
		mGradebookQuizzesSpinner.setAdapter(mGradebookCourseListAdapter);
		
		ImageButton mBtn_SortAlpha = (ImageButton) view
				.findViewById(R.id.btnSort);
		mEtx_Search = (EditText) view.findViewById(R.id.eTxt_search);
		
		mExerciseTab.setOnClickListener(this);
		mQuizzesTab.setOnClickListener(this);
		mGradebookQuizzesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Runs when a course is chosen in the spinner; its cs_id must parse as an integer,
				// or parseInt throws NumberFormatException inside the new thread.
				final VSmartCourseList courseList = mCourseList.get(pos);
				Thread thread = new Thread() {
					@Override
					public void run() {
						setupAssessments(Integer.parseInt(courseList.getCs_id()));
					}
				};
				thread.start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		mBtn_SortAlpha.setOnClickListener(this);
		mEtx_Search.addTextChangedListener(onSearchListener);

		// Starts on the exercises tab, which shows the empty view until grades arrive.
		showExercises();
	}
	
	/**
	 * Fetches the grades again for the selected course. With no course loaded it only ends the refresh.
	 * When offline it reports a connection error and ends the refresh.
	 */
	private void load(){
		if(VibeConnectionUtility.isOnline(mContext)){
			mHomeCallback.onLoadingStart();
			Thread thread = new Thread() {
				@Override
				public void run() {
					// With no courses loaded nothing is fetched, but MSG_UPDATE_LIST is still sent
					// so the refresh animation ends.
					if(mCourseList.size() > 0 && mCourseList.get(0) != null){
						int portion = 0;
						// Picks the spinner's selected course: with three courses and the third
						// chosen, position 2 gives mCourseList.get(2). No selection (-1) or an
						// empty spinner falls back to the first course.
						if (mGradebookQuizzesSpinner != null
								&& mGradebookQuizzesSpinner.getCount() > 0) {
							if (mGradebookQuizzesSpinner
									.getSelectedItemPosition() == -1)
								portion = 0;
							else
								portion = mGradebookQuizzesSpinner
										.getSelectedItemPosition();
						}
						setupAssessments(Integer.parseInt((mCourseList.get(portion).getCs_id())));
					}
					mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
				}
			};
			thread.start();

		}else{
			// Offline, the refresh header must be closed here, because no message will be sent to
			// close it.
			mHomeCallback.onConnectionError();
			mGradebookList.onRefreshComplete();
		}
	}

	
	/**
	 * Fetch assessment grades for specific cs_id
	 * @param cs_id course id
	 */
	private void setupAssessments(int cs_id) {
		Log.d(TAG, "setupAssessments cs_id: " + cs_id);
		// Called only from worker threads in this module; the stored user ID must be numeric or
		// parseInt throws.
		int uid = Integer.parseInt(mProfilePreference.getUserID());
		
		final ArrayList<VSmartAssessmentGrades> fetched = mGradebookApi.getAssessmentGrades(uid, cs_id);
		// The lists the adapter reads are only changed on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mAssessments = fetched;
				mExercises.clear();
				mQuizzes.clear();
				if(mAssessments != null && mAssessments.size() > 0){
					Log.d(TAG, "--- mAssessments: " + mAssessments.size());
					for(VSmartAssessmentGrades assessment : mAssessments){
						int activityType = -1;
						// A missing or blank type id becomes -1, so such rows join neither list,
						// and any id other than 10 or 8 is dropped too. A non-numeric id throws
						// here.
						if(assessment.getActivityTypeId() != null && !assessment.getActivityTypeId().trim().isEmpty())
							activityType = Integer.parseInt(assessment.getActivityTypeId().trim());
						// activity type 10 is an exercise, 8 is a quiz
						switch(activityType){
						case 10:
							mExercises.add(assessment);
							break;
						case 8:
							mQuizzes.add(assessment);
							break;
						}
					}
					Log.d(TAG, "--- setupAssessments mExercises.size(): " + mExercises.size());
					Log.d(TAG, "--- setupAssessments mQuizzes.size(): " + mQuizzes.size());
				}
				mGradebookAdapter.notifyDataSetChanged();
				// Redraws the tab the user last chose, so a refresh while on quizzes stays on
				// quizzes.
				if(currentTab == 0)
					mHandler.sendEmptyMessage(MSG_SHOW_EXERCISES);
				else mHandler.sendEmptyMessage(MSG_SHOW_QUIZZES);
			}
		});
	}
	
	/**
	 * Fetch course list with logged-in user
	 */
	private void setupCourses(){
		int uid = Integer.parseInt(mProfilePreference.getUserID());
		// getCourseList runs a second time when its first result is non-null; a null result keeps
		// the previous list.
		if(mGradebookApi.getCourseList(uid)!=null){
			mCourseList = mGradebookApi.getCourseList(uid);
		} 
		// With no courses, the empty view is shown and loading ends on the handler's thread.
		if(mCourseList == null || mCourseList.size() <= 0){
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					hideGradebook();
					mHomeCallback.onLoadingFinished();
				}
				
			});
		}
		else{
			Log.d(TAG, "setupCourses mCourseList.size(): " + mCourseList.size());
			// The spinner adapter gets the new list on the handler's thread.
			mHandler.sendEmptyMessage(MSG_UPDATE_SPINNER);
		}
	}
	
	/**
	 * Shows Gradebook and hides emptyview
	 */
	private void showGradebook(){
		TextView emptyView = (TextView) view.findViewById(R.id.gradebook_empty_text_view);
		emptyView.setVisibility(TextView.GONE);
		mGradebookList.setVisibility(ListView.VISIBLE);
	}
	
	/**
	 * Hides Gradebook and shows emptyview
	 */
	private void hideGradebook(){
		TextView emptyView = (TextView) view.findViewById(R.id.gradebook_empty_text_view);
		emptyView.setVisibility(TextView.VISIBLE);
		mGradebookList.setVisibility(ListView.GONE);
	}
	
	private void resetTabs(){
		// Does nothing unless isAdded() is true; otherwise both tabs return to the unselected
		// colours before one is highlighted.
		if(isAdded()){
			mExerciseTab.setBackgroundColor(getResources().getColor(R.color.mac_blue5));
			mQuizzesTab.setBackgroundColor(getResources().getColor(R.color.mac_blue5));
			mExerciseTab.setTextColor(getResources().getColor(R.color.color_gray));
			mQuizzesTab.setTextColor(getResources().getColor(R.color.color_gray));	
		}
	}
	
	/**
	 * Shows exercises on gradebook list
	 */
	private void showExercises(){
		// Nothing runs unless isAdded() is true; otherwise isExercisesShown is set even when the
		// exercise list is empty.
		if(isAdded()){
			resetTabs();
			isExercisesShown = true;
			mExerciseTab.setBackgroundColor(getResources().getColor(R.color.mac_blue2));
			mExerciseTab.setTextColor(getResources().getColor(R.color.color_white));	
			TextView col_gradebook_header = (TextView) view.findViewById(R.id.gradebook_col_header_quiz_name);
			col_gradebook_header.setText(R.string.label_exercise_name);
			// An empty exercise list is replaced by the empty view, but MSG_UPDATE_LIST is still
			// sent so loading ends.
			if(mExercises != null && mExercises.size() > 0){
				showGradebook();
				mGradebookAdapter.setAssessments(mExercises);
				mGradebookQuizzesSpinner.setVisibility(Spinner.VISIBLE);
				mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
			}else{
				mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
				hideGradebook();
			}
		}
	}
	
	/**
	 * Shows quizzes on gradebook list
	 */
	private void showQuizzes(){
		if(isAdded()){
			resetTabs();
			isExercisesShown = false;
			mQuizzesTab.setBackgroundColor(getResources().getColor(R.color.mac_blue2));
			mQuizzesTab.setTextColor(getResources().getColor(R.color.color_white));	
			TextView col_gradebook_header = (TextView) view.findViewById(R.id.gradebook_col_header_quiz_name);
			col_gradebook_header.setText(R.string.label_quiz_name);
			// Mirrors showExercises for quizzes, except that an empty quiz list only shows the
			// empty view and sends no update message.
			if(mQuizzes != null && mQuizzes.size() > 0){
				showGradebook();
				mGradebookAdapter.setAssessments(mQuizzes);
				mGradebookQuizzesSpinner.setVisibility(Spinner.VISIBLE);
				mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
			}else{
				hideGradebook();
			}		
		}
	}
	
	/**
	 * Sort exercises or quizzes alphabetically
	 * @param assessments
	 */
	private void sortAlphabetically(ArrayList<VSmartAssessmentGrades> assessments){
		// Sorts the list in place by lower-cased activity name and flips the direction. For
		// example, "beta", "Alpha" becomes "Alpha", "beta" on the first press and goes back to
		// "beta", "Alpha" on the next.
		if (isAsc_alphabet){
			Collections.sort(assessments, new Comparator<VSmartAssessmentGrades>() {
				@Override
				public int compare(VSmartAssessmentGrades lhs,
						VSmartAssessmentGrades rhs) {
					return lhs
							.getActivityName().toLowerCase(Locale.ENGLISH).compareTo(
									rhs.getActivityName().toLowerCase(Locale.ENGLISH));
				}
			});
			isAsc_alphabet = false;
		}else {
			Collections.sort(assessments, new Comparator<VSmartAssessmentGrades>() {
				@Override
				public int compare(VSmartAssessmentGrades lhs,
						VSmartAssessmentGrades rhs) {
					return rhs.getActivityName().toLowerCase(Locale.ENGLISH).compareTo(
							lhs.getActivityName().toLowerCase(Locale.ENGLISH));
				}
			});
			isAsc_alphabet = true;
		}
		mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
		
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.btnSort:
				// Sorts the full list of the current tab, then applies the search text again so the
				// list the adapter shows follows the new order.
				if(isExercisesShown)
					sortAlphabetically(mExercises);
				else sortAlphabetically(mQuizzes);
				onSearchListener.onTextChanged(mEtx_Search.getText(), 0, 0, 0);
			break;
			case R.id.gradebook_tab_exercises:
				// currentTab is kept apart from isExercisesShown so that fetched results reopen
				// the tab the user picked.
				currentTab = 0;
				showExercises();
				break;
			case R.id.gradebook_tab_quizzes:
				currentTab = 1;
				showQuizzes();
				break;
			default:
				break;
		}
	}

}
