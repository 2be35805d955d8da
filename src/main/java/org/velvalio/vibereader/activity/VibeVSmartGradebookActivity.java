/*
 * Shows a student's graded assessments for one course at a time, split into an exercises tab and a
 * quizzes tab, with prefix search and an alphabetical sort. onCreate reads the intent and the
 * stored profile, builds the views, then load() starts a worker thread that fetches the course
 * list and the first course's grades; picking a course in the spinner fetches that course's grades
 * the same way. Worker threads pass results to the screen through runOnUiThread and mHandler
 * messages, which refresh the adapters, the loading bar and the pull-to-refresh indicator.
 * mExercises and mQuizzes are shared: setupAssessments fills them, and the tab, search and sort
 * code read them, with isExercisesShown choosing which one the adapter shows.
 */
package org.velvalio.vibereader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.velvalio.vibereader.api.VSmartGradebookAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartAssessmentGrades;
import org.velvalio.vibereader.model.VSmartCourseList;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vibereader.view.adapter.VSmartGradebookAdapter;
import org.velvalio.vibereader.view.adapter.VSmartGradebookCourseListAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;

import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Displays the assessment grades of the student per course,
 * split into exercises and quizzes.
 */
public class VibeVSmartGradebookActivity extends Activity implements View.OnClickListener, NotificationListener {

	private VibeVSmartProfile mProfile;
	private VibeVSmartProfileView mProfileView;
	private VibeShelfBookListWrapper mShelfBookListWrapper;
	
	private PullToRefreshListView mGradebookList;
	private VSmartGradebookAdapter mGradebookAdapter;
	private VSmartGradebookCourseListAdapter mGradebookCourseListAdapter;
	
	private ImageView mLoadingBar;
	private TextView mTxtNoContent;
	private EditText mEtx_Search;
	
	private Spinner mGradebookQuizzesSpinner;
	private TextView mExerciseTab;
	private TextView mQuizzesTab;
	
	private VSmartGradebookAPI mGradebookAPI;
	private int mUserId;

	/**
	 * Handed to the grade adapter when the views are built; after that setupAssessments replaces
	 * this field with each fetch result, and the adapter gets its rows through setAssessments
	 * instead.
	 */
	private ArrayList<VSmartAssessmentGrades> mAssessments = new ArrayList<VSmartAssessmentGrades>();
	/**
	 * Created once in setupData, then only cleared, refilled and sorted in place, so the adapter
	 * keeps pointing at the same list object after setAssessments.
	 */
	private ArrayList<VSmartAssessmentGrades> mExercises;
	private ArrayList<VSmartAssessmentGrades> mQuizzes;	
	/**
	 * setupCourses replaces this with the API's list, and the spinner listener reads it by
	 * position, so it must match the order the spinner adapter shows.
	 */
	private ArrayList<VSmartCourseList> mCourseList = new ArrayList<VSmartCourseList>();
	
	/**
	 * Direction of the next sort press: true gives A to Z, false Z to A. It flips on every press
	 * and is shared by both tabs.
	 */
	private boolean isAsc_alphabet = true;
	/**
	 * Which tab is open; search, sort and the tab messages read it to pick mExercises or mQuizzes.
	 */
	private boolean isExercisesShown = true;
	
	/**
	 * Message codes for mHandler, which is created while the activity is built on the main thread,
	 * so worker threads can get view changes run there.
	 */
	private static final int MSG_UPDATE_LIST = 0;
	private static final int MSG_HIDE_LIST = 1;
	private static final int MSG_UPDATE_SPINNER = 2;
	private static final int MSG_SHOW_EXERCISES = 3;
	private static final int MSG_SHOW_QUIZZES = 4;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Redraws the rows, hides the loading bar and ends any pull-to-refresh spinner in
				// one step; the tab, search and sort code use it for all three.
				case MSG_UPDATE_LIST:			
					mGradebookAdapter.notifyDataSetChanged();
					hideLoading();
					mGradebookList.onRefreshComplete();				
					break;
				
				case MSG_HIDE_LIST:
					hideGradebook();
					hideLoading();
					break;
					
				// setupCourses may have replaced mCourseList with a new list object, so the
				// spinner adapter is given the current one before it redraws.
				case MSG_UPDATE_SPINNER:
					mGradebookCourseListAdapter.setCourseList(mCourseList);
					mGradebookCourseListAdapter.notifyDataSetChanged();
					break;
					
				case MSG_SHOW_EXERCISES:
				case MSG_SHOW_QUIZZES:
					// A worker sends the tab that was open when it finished. The tab open now is
					// shown again, so one the user picked in the meantime stays.
					if (isExercisesShown) {
						showExercises();
					} else {
						showQuizzes();
					}
					break;
					
				
			}
		}
	};

	// Pull-to-refresh event listener
	private PullToRefreshBase.OnRefreshListener<ListView> onListPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull reloads everything: the course list and then the first course's grades.
			load();
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vsmart_gradebook_activity);

		// setupData must run first because the profile box reads the intent's wrapper and the
		// adapters take the lists made there. load runs last because it shows the loading bar
		// built by setupViews.
		setupData();
		setupViews();
		load();
	}
	
	/*
	 * Handles the Exercises and Quizzes tabs and the sort button
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		int viewId = v.getId();

		switch (viewId) {
		case R.id.gradebook_tab_exercises:
			showExercises();
			break;
		case R.id.gradebook_tab_quizzes:
			showQuizzes();
			break;
		case R.id.btnSort:
			if (isExercisesShown) {
				sortAlphabetically(mExercises);
			} else {
				sortAlphabetically(mQuizzes);
			}
			// Reapplies the current search text to the list that was just sorted, so a filter
			// typed earlier stays in force; the watcher ignores the three numeric arguments, so
			// zeros are enough.
			onSearchListener.onTextChanged(mEtx_Search.getText(), 0, 0, 0);
			break;
		}
	}
	
	/** Setup initial data from Intent, profile, etc */
	private void setupData() {
		Intent i = getIntent();
		// setupProfileViewBox calls getBookList on this, so the starting intent must carry the
		// wrapper.
		mShelfBookListWrapper = (VibeShelfBookListWrapper) i.getSerializableExtra("shelf_booklist_wrapper");

		mProfile = new VibeVSmartProfile(this);
		mGradebookAPI = new VSmartGradebookAPI(this);				
		mAssessments = new ArrayList<VSmartAssessmentGrades>();
		mExercises = new ArrayList<VSmartAssessmentGrades>();
		mQuizzes = new ArrayList<VSmartAssessmentGrades>();
		
		//get current logged user ID
		mUserId = Integer.parseInt(mProfile.getUserID());
		mCourseList = new ArrayList<VSmartCourseList>();

	}
	
	private void setupViews() {
		setupProfileViewBox();
		setupShortcuts();
		setupContentViews();
		// The lists are still empty here, so this highlights the exercises tab and shows the empty
		// text until the first fetch finishes.
		showExercises();
		
		// Portrait shows the profile box; landscape hides it and saves it as hidden.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			showProfileState();
		} else { 
			hideProfileInfo();
         }

	}
	
   public void hideProfileInfo() {
        //save profile visibility
        VibeVSmartProfile prof = new VibeVSmartProfile(this);
  		prof.setProfileVisibility(false);
  		
  		mProfileView.hideProfile();
   	}
       
   /**
    * Writes the stored profile flag back as the visibility setting, then shows the box.
    */
   public void showProfileState() {
       VibeVSmartProfile prof = new VibeVSmartProfile(this);
        prof.setProfileVisibility(new VibeVSmartProfile(this).getProfileFlag());  
        
        mProfileView.showProfile();
   	}
   
	/** Setups the views for Profile View */
	private void setupProfileViewBox() {
		mProfileView = new VibeVSmartProfileView(
				this, (RelativeLayout) findViewById(R.id.vsmart_profile_view), mShelfBookListWrapper .getBookList());
		mProfileView.setupViews();
	}

	/** Setups the views for shortcuts */
	private void setupShortcuts() {
		VSmartShortcutsView shortcuts = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
		shortcuts.setup(this, mShelfBookListWrapper);
	}
	
	/** Setups the views for Lists, TextViews, etc. */
	@SuppressLint("NewApi")
	private void setupContentViews() {
		
		mLoadingBar = (ImageView) findViewById(R.id.gradebook_loading_bar);
		// Starts the frame animation once, on creation; later the bar is only made visible or
		// hidden.
		animateNow(mLoadingBar, R.anim.animation_loading_bar);
		
		mExerciseTab = (TextView) findViewById(R.id.gradebook_tab_exercises);
		mQuizzesTab = (TextView) findViewById(R.id.gradebook_tab_quizzes);

		mExerciseTab.setOnClickListener(this);
		mQuizzesTab.setOnClickListener(this);
		
		mTxtNoContent = (TextView) findViewById(R.id.gradebook_empty_text_view);
		mGradebookList = (PullToRefreshListView) findViewById(R.id.gradebook_listview);
		mGradebookList.setOnRefreshListener(onListPulled);
		mGradebookAdapter = new VSmartGradebookAdapter(this, mAssessments);
		mGradebookList.setAdapter(mGradebookAdapter);
		
		mGradebookQuizzesSpinner = (Spinner) findViewById(R.id.gradebook_courselist_spinner);
		mGradebookCourseListAdapter = new VSmartGradebookCourseListAdapter(this, mCourseList);
		mGradebookQuizzesSpinner.setAdapter(mGradebookCourseListAdapter);
		mGradebookQuizzesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// The spinner position indexes mCourseList directly, which holds because
				// MSG_UPDATE_SPINNER gives the spinner adapter this same list.
				final VSmartCourseList courseList = mCourseList.get(position);
				
				// The grade fetch is a network call, so it runs off the main thread; its two
				// messages then redraw the rows and show the open tab again.
				new Thread() {
					@Override
					public void run() {
						setupAssessments(Integer.parseInt(courseList.getCs_id()));
						mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
						mHandler.sendEmptyMessage(isExercisesShown ? MSG_SHOW_EXERCISES : MSG_SHOW_QUIZZES);
					}
				}.start();
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
		
		ImageButton imgbtn_sort = (ImageButton) findViewById(R.id.btnSort);
		imgbtn_sort.setOnClickListener(this);
		
		mEtx_Search = (EditText) findViewById(R.id.eTxt_search);
		mEtx_Search.addTextChangedListener(onSearchListener);
	}
	
	/**
	 * Filters the open tab's list by a case-insensitive prefix of the activity name: typing "qu"
	 * keeps "Quiz 1" and "quarter test" but not "Pop Quiz". An empty box restores the whole tab
	 * list.
	 */
	private TextWatcher onSearchListener = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			ArrayList<VSmartAssessmentGrades> newQuizzesArrList = new ArrayList<VSmartAssessmentGrades>();
			ArrayList<VSmartAssessmentGrades> quizzesArrList = new ArrayList<VSmartAssessmentGrades>();

			try {
				if (isExercisesShown) {
					quizzesArrList = mExercises;
				} else {
					quizzesArrList = mQuizzes;
				}

				// Checks the EditText itself, not s, to decide between filtering and showing the
				// full list.
				if (mEtx_Search.length() > 0) {
					for (int i = 0; i < quizzesArrList.size(); i++) {
						
						if (quizzesArrList.get(i).getActivityName().toLowerCase(Locale.ENGLISH).startsWith(s.toString().toLowerCase(Locale.ENGLISH))) {
							newQuizzesArrList.add(quizzesArrList.get(i));
						}
					}
					mGradebookAdapter.setAssessments(newQuizzesArrList);
				} else {
					mGradebookAdapter.setAssessments(quizzesArrList);
				}
				mHandler.sendEmptyMessage(MSG_UPDATE_LIST);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Offline, it closes the progress dialog, ends the pull indicator and shows the no-connection
	 * dialog, leaving the loaded lists as they were.
	 */
	private void load() {
		if (VibeConnectionUtility.isOnline(this)) {				
			showLoading();
			
			new Thread() {
				public void run() {
					setupCourses();
					// Only the first course's grades are loaded here; other courses are fetched
					// when chosen in the spinner.
					if (mCourseList.size() > 0) {
						if (mCourseList.get(0) != null) {
							setupAssessments(Integer.parseInt(mCourseList.get(0).getCs_id()));
							mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
							// The open tab is shown again with the loaded lists.
							mHandler.sendEmptyMessage(isExercisesShown ? MSG_SHOW_EXERCISES : MSG_SHOW_QUIZZES);
						}
					}
				}
			}.start();
		} else {
			VibeGUIUtility.hideProgressDialog(this);
			mGradebookList.onRefreshComplete();
			VibeGUIUtility.showDialog(this, getString(R.string.error_no_connection_title), getString(R.string.error_no_connection_message));
		}

	}
	
	/**
	 * Runs on a worker thread. The fetch happens here, but sorting into the two lists is posted to
	 * the main thread, where the adapter reads them; that post is queued ahead of the messages the
	 * worker sends next, so the lists are filled before the rows redraw.
	 */
	private void setupAssessments(int cs_id) {
		Log.d("TEST", "[VibeVSmartGradebookActivity] setupAssessments setupQuizzes().cs_id: " + cs_id);
		final ArrayList<VSmartAssessmentGrades> assessments = mGradebookAPI.getAssessmentGrades(mUserId, cs_id);
		runOnUiThread(new Runnable() {
			public void run() {
		// A null result leaves both lists empty after the clears below, so both tabs show the
		// empty text.
		mAssessments = assessments;
		
		mExercises.clear();
		mQuizzes.clear();

		if (mAssessments != null) {
			if (mAssessments.size() > 0) {
				Log.d("TEST", "--- mAssessments: " + mAssessments.size());
				for (VSmartAssessmentGrades assmtGrades : mAssessments) {
					// Null or blank type ids stay -1 and, like any type but 8 or 10, are dropped
					// from both tabs. " 10 " trims to 10 and lands in exercises; text that is not
					// a number makes parseInt throw on the main thread.
					int actvTypeId = -1;
					//8-Quizzes, 10-Exercises
					if (assmtGrades.getActivityTypeId() != null && !(assmtGrades.getActivityTypeId().trim().isEmpty()))
						actvTypeId = Integer.parseInt(assmtGrades.getActivityTypeId().trim());
						
					switch (actvTypeId) {
						case 8:
							mQuizzes.add(assmtGrades);
							break;
						case 10:
							mExercises.add(assmtGrades);
							break;
						default:
							break;
					}
				}
				
				Log.d("TEST", "--- [VibeVSmartGradebookActivity] setupAssessments mExercises.size(): " + mExercises.size());
				Log.d("TEST", "--- [VibeVSmartGradebookActivity] setupAssessments mQuizzes.size(): " + mQuizzes.size());
			}
		}
			}
		});
	}
	
	/**
	 * The course list is fetched on the worker thread; a null result keeps whatever list was
	 * loaded before.
	 */
	private void setupCourses() {
		
		if (mGradebookAPI.getCourseList(mUserId) != null) {
			 mCourseList = mGradebookAPI.getCourseList(mUserId);
		}
		
		if (mCourseList != null && mCourseList.size() > 0) {
			Log.d("TEST", "[VibeVSmartGradebookActivity] setupCourses mCourseList.size(): " + mCourseList.size());
			mHandler.sendEmptyMessage(MSG_UPDATE_SPINNER);
		} else {
			/*Toast: No items to view. */
			runOnUiThread(new Runnable() {
				public void run() {
					ToastHandler.ShowToast(getApplicationContext(), getString(R.string.msg_no_items));
					hideGradebook();
					hideLoading();
					mGradebookList.onRefreshComplete();
				}
			});

		}			
	}
	
	private void showGradebook() {
		mTxtNoContent.setVisibility(View.GONE);
		mGradebookList.setVisibility(View.VISIBLE);
	}
	
	private void hideGradebook() {
		mTxtNoContent.setVisibility(View.VISIBLE);
		mGradebookList.setVisibility(View.GONE);
	}
	
	private boolean isLoading() {
		// isShown is false when the bar or any parent is hidden, so the show and hide helpers
		// below only change visibility when it differs.
		return mLoadingBar.isShown();
	}

	private void showLoading() {
		if (!isLoading()) {
			mLoadingBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (isLoading()) {
			mLoadingBar.setVisibility(View.GONE);
		}
	}

	// Animates the loading bar
	private void animateNow(ImageView loadingBar, int resId) {
		
		// Clears any image so only the animated background shows.
		loadingBar.setImageBitmap(null);
		loadingBar.setBackgroundResource(resId);
		animateLoadingBar(loadingBar);
	}

	// Starts the animation in a posted Runnable so that it runs once the view
	// is attached and ready to be drawn
	private void animateLoadingBar(final ImageView loadingBar) {
		// The background must be an AnimationDrawable or this cast throws. Starting is posted to
		// run after the view is laid out.
		final AnimationDrawable mAnimation = (AnimationDrawable) loadingBar.getBackground();

		loadingBar.post(new Runnable() {
			public void run() {
				if (mAnimation != null) {
					mAnimation.start();
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void resetTabs() {
		mExerciseTab.setBackgroundColor(getResources().getColor(R.color.mac_blue5));
		mQuizzesTab.setBackgroundColor(getResources().getColor(R.color.mac_blue5));
		mExerciseTab.setTextColor(getResources().getColor(R.color.color_gray));
		mQuizzesTab.setTextColor(getResources().getColor(R.color.color_gray));
	}
	
	@SuppressWarnings("deprecation")
	private void showExercises() {
		resetTabs();
		isExercisesShown = true;
		mExerciseTab.setBackgroundColor(getResources().getColor(R.color.mac_blue2));
		mExerciseTab.setTextColor(getResources().getColor(R.color.color_white));
		
		((TextView) findViewById(R.id.gradebook_col_header_quiz_name)).setText(R.string.label_exercise_name);
		
		// With no rows, the adapter keeps its previous list but the empty text covers it.
		if (mExercises != null && mExercises.size() > 0) {
			showGradebook();
			mGradebookAdapter.setAssessments(mExercises);
			mGradebookQuizzesSpinner.setVisibility(View.VISIBLE);
			// Sent as a message so the loading bar and pull indicator are cleared along with the
			// redraw.
			mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
		} else {
			mGradebookAdapter.notifyDataSetChanged();
			hideGradebook();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showQuizzes() {
		resetTabs();
		isExercisesShown = false;
		mQuizzesTab.setBackgroundColor(getResources().getColor(R.color.mac_blue2));
		mQuizzesTab.setTextColor(getResources().getColor(R.color.color_white));
		
		((TextView) findViewById(R.id.gradebook_col_header_quiz_name)).setText(R.string.label_quiz_name);
		
		if (mQuizzes != null && mQuizzes.size() > 0) {
			showGradebook();
			mGradebookAdapter.setAssessments(mQuizzes);
			mGradebookQuizzesSpinner.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
		} else {
			hideGradebook();
		}
	}
	
	/**
	 * Sorts the given list in place; since the adapter holds that same list object, the redraw
	 * shows the new order. Example: "b", "A", "c" becomes "A", "b", "c" on one press and "c", "b",
	 * "A" on the next.
	 */
	private void sortAlphabetically(ArrayList<VSmartAssessmentGrades> assessments) {
		if (isAsc_alphabet) {
			Collections.sort(assessments, new Comparator<VSmartAssessmentGrades>() {
				public int compare(VSmartAssessmentGrades first, VSmartAssessmentGrades second) {

					return first.getActivityName().toLowerCase(Locale.ENGLISH).compareTo(second.getActivityName().toLowerCase(Locale.ENGLISH));
				}
			});
			isAsc_alphabet = false;
		} else {
			Collections.sort(assessments, new Comparator<VSmartAssessmentGrades>() {
				public int compare(VSmartAssessmentGrades first, VSmartAssessmentGrades second) {
					return second.getActivityName().toLowerCase(Locale.ENGLISH).compareTo(first.getActivityName().toLowerCase(Locale.ENGLISH));
				}
			});
			isAsc_alphabet = true;
		}
		mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are ignored; each accepted request code hands the returned
		// data to the profile box.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case VibeConstants.PICK_FROM_CAMERA:
				Log.d("TEST","===== PICK_FROM_CAMERA =====");
				mProfileView.pickFromCamera();
				break;
	
			case VibeConstants.CROP_FROM_CAMERA:
				Log.d("TEST","===== CROP_FROM_CAMERA =====");
				mProfileView.cropFromCamera(intent);
				// After a crop, the avatar options are shown again with 0 as their argument.
				mProfileView.showAvatarUpdateOptions(0);
				break;
	
			case VibeConstants.PICK_FROM_FILE:
				Log.d("TEST","===== PICK_FROM_FILE =====");
				mProfileView.pickFromFile(intent);
				break;
		}
	}

@Override
public void onBackPressed() {

	super.onBackPressed();
	Intent vsmart = new Intent(this, VSmartHomeActivity.class);
	startActivity(vsmart);
	finish();
	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
}

	/**
	 * The shortcut bar's notification list (2.5) calls this when its stored notifications change;
	 * the broadcast carries them to its receiver, as the other hosting screens do.
	 */
	@Override
	public void broadcastNotification() {
		// The broadcast is limited to this app's package and carries the unseen count and the
		// stored notifications of the logged-in user.
		VibeVSmartProfile profile = new VibeVSmartProfile(this);
		Intent intent = new Intent("org.velvalio.vsmart");
		intent.setPackage(getPackageName());
		intent.putExtra("notif_count", profile.getUnseenNotificationCount());
		intent.putParcelableArrayListExtra("notif_list",
				new NotificationDB().getNotification(Integer.parseInt(profile.getUserID())));
		sendBroadcast(intent);
	}
}
