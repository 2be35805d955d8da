/*
 * Shows a paged, searchable, sortable list of courses for the profile's user, and opens a course's
 * lesson list when a row is tapped. Setup builds the views, then requests page 1 through
 * LessonPlanAPI. onBeforeExecute starts the progress indicator, and onHttpClientResponse parses
 * the reply and either replaces or extends mCourses. onAfterExecute then sorts by course name,
 * hands the list to LessonPlanMainAdapter, updates the header count and reapplies any search text.
 * mCourses and currentPage are shared by the refresh, Load More, search and error paths, so
 * currentPage must stay in step with the page last requested.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.LessonPlannerMainModel;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class LessonPlanMain extends VSmartModule implements
HttpClientInterface{

	/**
	 * Bundle key under which the tapped course model is passed to LessonPlanLessonList.
	 */
	public static final String KEY = "fragLessonPlannerMain_key";
	public static String Tag = "fragLessonPlannerMain_tag";
	private VibeVSmartProfile mProfile;
	private Context mcontext;
	private ImageButton mBtnSort;
	private LessonPlanAPI mLesPlannerAPI;
	private LessonPlanMainAdapter mLessonListAdapter;
	private PullToRefreshListView mLessonList;
	private EditText mEtx_Search;
	/**
	 * Courses gathered from every page loaded so far, plus the paging totals from the latest
	 * reply. It is created in setupData and filled only by onHttpClientResponse.
	 */
	private FilteredCourseList mCourses;
	/**
	 * Sort direction toggle for the sort button: false means the next tap sorts A to Z, true means
	 * Z to A.
	 */
	private boolean isClick = false;
	private Button btnLoadMore;
	/**
	 * One-based number of the page most recently requested: reset to 1 on setup and refresh,
	 * raised by Load More, lowered again if that request fails.
	 */
	private int currentPage = 1;
	
	/**
	 * If list item is clicked, then open the lesson list of the clicked course.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View v,
				int position, long id) {
			Log.d("test","---onItemClick----------");
			LessonPlannerMainModel item = (LessonPlannerMainModel) adapter.getItemAtPosition(position);

			Bundle args = new Bundle();
			// The whole clicked model travels as a Parcelable, so the next fragment needs no
			// second lookup.
			args.putParcelable(KEY, item);
			
			LessonPlanLessonList fragment = new LessonPlanLessonList();
			fragment.setArguments(args);
			
			startNewFragment(fragment);
		}
	};
	
	/**
	 * Search functionality - filters the list
	 */
	
	protected TextWatcher onSearchListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Text of only spaces counts as empty, so the else branch restores the full list and
			// paging button.
			if (mEtx_Search != null && !mEtx_Search.getText().toString().trim().isEmpty()) {
				ArrayList<LessonPlannerMainModel> filteredList = new ArrayList<LessonPlannerMainModel>();
				
				for(int i=0; i < mCourses.getCourses().size(); i++){
					LessonPlannerMainModel model = mCourses.getCourses().get(i);
					
					String searchData1 = model.getsection_name().toLowerCase();
					String searchData2 = model.getGrade_level().toLowerCase();
					String searchData3 = model.getCourse_name().toLowerCase();
					String searchData4 = model.getDescription().toLowerCase();
					String query = s.toString().toLowerCase();
					
					// The else-if chain adds a course at most once even when several fields match.
					// Matching is a case-insensitive substring test, e.g. the query "math" matches
					// the course name "Mathematics 7".
					if (searchData1.contains(query)) {
						filteredList.add(model);
					} else if (searchData2.contains(query)) {
						filteredList.add(model);
					} else if (searchData3.contains(query)) {
						filteredList.add(model);
					} else if (searchData4.contains(query)) {
						filteredList.add(model);
					}
				}
				
				mLessonListAdapter.updateList(filteredList);
				TextView header = (TextView) view.findViewById(R.id.tvHeader);
				header.setText(mContext.getString(R.string.label_course_list) + 
						" (" + filteredList.size() + ")");
				// Load More stays hidden while a query is active and comes back only once the
				// field is cleared.
				btnLoadMore.setVisibility(View.GONE);

			} else {
				mLessonListAdapter.updateList(mCourses.getCourses());
				TextView header = (TextView) view.findViewById(R.id.tvHeader);
				header.setText(mContext.getString(R.string.label_course_list) + 
						" (" + mCourses.getCourses().size() + ")");
				setLoadMoreVisibility();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	};
	
	/**
	 * On pull list view event
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Going back to page 1 makes onHttpClientResponse replace the course list rather than
			// append to it.
			currentPage = 1;

			mLesPlannerAPI.courseListV2(Integer.parseInt(mProfile.getUserID()),
					mProfile.getPaginationSettings(), currentPage);		
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		try {
			view = inflater.inflate(R.layout.lesson_planner_main, container, false);
			mHomeCallback.hideProfileInfo();
			// This context is later cast to Activity when the keyboard is shown, so the container
			// must belong to an Activity.
			mcontext = container.getContext(); 

			setupViews();
			setupData(savedInstanceState);
		
			return view;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during view or data setup is logged and leaves the fragment with no
			// view.
			return null; 
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Restores the profile info hidden in onCreateView.
		mHomeCallback.showCurrentProfileState();
	}
	
	@Override
	protected void setupData(Bundle data) {
		mProfile = new VibeVSmartProfile(mcontext);
		mLesPlannerAPI = new LessonPlanAPI(mcontext, this);
		
		currentPage = 1;		
		
		mLesPlannerAPI.courseListV2(Integer.parseInt(mProfile.getUserID()),
				mProfile.getPaginationSettings(), currentPage);
		
		mCourses = new FilteredCourseList();
	}

	@Override
	protected void setupViews() {
		mLessonListAdapter = new LessonPlanMainAdapter(mcontext, new ArrayList<LessonPlannerMainModel>());
		
		mLessonList = (PullToRefreshListView) view.findViewById(R.id.list_lesson_plan);
		mLessonList.setOnItemClickListener(onItemClick);
		mLessonList.setOnRefreshListener(onListViewPulled);
		mLessonList.setAdapter(mLessonListAdapter);
		mLessonList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
	
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires while the last row is on screen. Load More is then shown only if there are
				// more pages and the search field is empty.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (mEtx_Search != null) {
						if (mEtx_Search.getText().toString().trim().isEmpty()) {
							setLoadMoreVisibility();
						}
					}
				}
			}
		});
		
		btnLoadMore = (Button) view.findViewById(R.id.btnLoadMore);
		btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);

		btnLoadMore.setText("Load More");
		btnLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));
		btnLoadMore.setVisibility(View.GONE);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button stays disabled until a response or an error re-enables it, so further
				// taps cannot request more pages while one is pending.
				currentPage = currentPage + 1;
				btnLoadMore.setEnabled(false);
				mLesPlannerAPI.courseListV2(Integer.parseInt(mProfile.getUserID()),
						mProfile.getPaginationSettings(), currentPage);
			}
		});
		
		((TextView) view.findViewById(R.id.tvHeader)).setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
		((TextView) view.findViewById(R.id.tvHeader)).setText("Course List");
		
		((TextView) view.findViewById(R.id.course_title)).setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
		((TextView) view.findViewById(R.id.tvSection)).setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
		((TextView) view.findViewById(R.id.tvGradeLevel)).setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
		

		mEtx_Search = (EditText) view.findViewById(R.id.eTxt_search);
		mEtx_Search.setTypeface(VibeFont.getRobotoLightTypeFace(mcontext));
		// keyboard stays hidden until the search field is clicked
		mEtx_Search.setInputType(InputType.TYPE_NULL);
		mEtx_Search.setTextColor(mcontext.getResources().getColor(R.color.color_black));
				
		mEtx_Search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEtx_Search.setInputType(InputType.TYPE_CLASS_TEXT);
				mEtx_Search.requestFocus();
				InputMethodManager imm = (InputMethodManager) ((Activity)mcontext).getSystemService(Context.INPUT_METHOD_SERVICE);
				// Called after the input type switch so the keyboard appears on this first click.
				imm.showSoftInput((View)mEtx_Search, InputMethodManager.SHOW_FORCED);
			}
		});
		
		mEtx_Search.addTextChangedListener(onSearchListener);
		
		mBtnSort = (ImageButton) view.findViewById(R.id.btnSort);
		mBtnSort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sortAlphabetically();
			}
		});
		
		ImageButton back = (ImageButton) view.findViewById(R.id.header_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mHomeCallback.goBack();
			}
		});
		
		
	}

	@Override
	public void onAfterExecute(int accessKey) {
		switch (accessKey) {
		case LessonPlanAPI.GET_COURSE_LIST:
			mHomeCallback.onProgressFinished();
			mLessonList.onRefreshComplete();
			
			// This sorts the list held by mCourses itself, A to Z ignoring case. The adapter then
			// receives that same list object.
			Collections.sort(mCourses.getCourses(),new Comparator<LessonPlannerMainModel>() {
				@Override
				public int compare(LessonPlannerMainModel first,LessonPlannerMainModel second) {
					return first.getCourse_name().compareToIgnoreCase(second.getCourse_name());
				}
			});	
			

			mLessonListAdapter.updateList(mCourses.getCourses());
			TextView header = (TextView) view.findViewById(R.id.tvHeader);
			header.setText(mContext.getString(R.string.label_course_list) + 
					" (" + mCourses.getCourses().size() + ")");
			// Reapplies the current query, so newly loaded courses are filtered the same way and
			// Load More stays hidden.
			if (mEtx_Search != null && !mEtx_Search.getText().toString().trim().isEmpty()) {
				onSearchListener.onTextChanged(mEtx_Search.getText(), 0, 0, 0);
			}
			break;		
		}
	}
	
	@Override
	public void onBeforeExecute(int accessKey) {
		switch (accessKey) {
		case LessonPlanAPI.GET_COURSE_LIST:
			mHomeCallback.onProgressStart(mContext.getString(R.string.status_loading));
			break;
		}
	}
	
	@Override
	public void onHttpClientErrorException(int accessKey, Exception exception) {
		// The progress indicator is cleared and paging is restored. The list keeps its current contents.
		exception.printStackTrace();
		mHomeCallback.onProgressFinished();
		// Example: if loading page 2 fails, currentPage drops back to 1, so the next Load More tap
		// asks for page 2 again. Page 1 is never lowered.
		if (accessKey == LessonPlanAPI.GET_COURSE_LIST && currentPage > 1) {
			currentPage = currentPage - 1;
		}
		btnLoadMore.setEnabled(true);
	}

	@Override
	public void onHttpClientResponse(int accessKey, JSONObject response) {
		mHomeCallback.onProgressFinished();
		
		switch (accessKey) {
		case LessonPlanAPI.GET_COURSE_LIST:
			FilteredCourseList mCourseListTemp = new FilteredCourseList();
			
			mCourseListTemp = mLesPlannerAPI.getParser().parseCourseListV2(response);
			
			// Example: page 1 with 10 courses, then page 2 with 10 more, leaves 20 in mCourses.
			// The totals and current page always come from the latest reply.
			if (currentPage > 1) {
				mCourses.getCourses().addAll(mCourseListTemp.getCourses());
				mCourses.setCurrentPage(mCourseListTemp.getCurrentPage());
				mCourses.setTotalFiltered(mCourseListTemp.getTotalFiltered());
				mCourses.setTotalItems(mCourseListTemp.getTotalItems());
				mCourses.setTotalPages(mCourseListTemp.getTotalPages());
			} else {
				mCourses.setCourses(mCourseListTemp.getCourses());
				mCourses.setCurrentPage(mCourseListTemp.getCurrentPage());
				mCourses.setTotalFiltered(mCourseListTemp.getTotalFiltered());
				mCourses.setTotalItems(mCourseListTemp.getTotalItems());
				mCourses.setTotalPages(mCourseListTemp.getTotalPages());
			}
			
			btnLoadMore.setEnabled(true);
				
			break;		
		}   
	}
	
	/**
	 * Toggles between A to Z and Z to A by course name on each tap and shows the result without
	 * changing mCourses.
	 */
	protected void sortAlphabetically()
	{		
		try {
			// Sorting a copy keeps mCourses in the order set by onAfterExecute.
			ArrayList<LessonPlannerMainModel> activeCourses = new ArrayList<LessonPlannerMainModel>();
			
			if(mCourses.getCourses().size() > 0)
			{
				activeCourses.addAll(mCourses.getCourses());
			}
			else
			{
				activeCourses.addAll(mCourses.getCourses());
			}
			
			// isClick is not reset when new data arrives, so after a reload the next tap uses
			// whichever direction follows the last tap.
			if (!isClick) {
				Collections.sort(activeCourses,new Comparator<LessonPlannerMainModel>() {
					@Override
					public int compare(LessonPlannerMainModel first,LessonPlannerMainModel second) {
						return first.getCourse_name().compareToIgnoreCase(second.getCourse_name());
					}
				});
				
				isClick = true;
			} else {
				Collections.sort(activeCourses,new Comparator<LessonPlannerMainModel>() {
					@Override
					public int compare(LessonPlannerMainModel first,LessonPlannerMainModel second) {
						return second.getCourse_name().compareToIgnoreCase(first.getCourse_name());
					}
				});
				
				isClick = false;
			}
			
			mLessonListAdapter.updateList(activeCourses);	
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void setLoadMoreVisibility() {
		// Example: with 3 total pages and current page 2 the button shows; at page 3 of 3 it
		// hides.
		if (mCourses.getTotalPages() > mCourses.getCurrentPage()) {
			btnLoadMore.setVisibility(View.VISIBLE);			
		} else {
			btnLoadMore.setVisibility(View.GONE);
		}
	}
	
}
