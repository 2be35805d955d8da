/*
 * Shows a teacher's course list: on creation it reads the user ID from the profile and asks
 * VSmartCourseAPI for all courses, and the HttpClientInterface callbacks then drive the screen.
 * onBeforeExecute shows the animated loading bar, onHttpClientResponse replaces arrCourses with
 * the parsed result, and onAfterExecute hides the bar, builds a new adapter on arrCourses and
 * re-runs the search filter. Typing narrows the shown list by course name into arrCoursesFilter,
 * the sort button reorders a copy of whichever list is shown, and tapping a row hands that course
 * to the hosting activity. Pull-to-refresh repeats the same fetch.
 */
package org.velvalio.vibereader.fragments.courseteacher;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;
import org.velvalio.vibereader.activity.VSmartCourseTeacherActivity;
import org.velvalio.vibereader.api.VSmartCourseAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.view.adapter.VSmartCourseTeacherAdapter;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class FragCourseList extends Fragment implements View.OnClickListener, HttpClientInterface {
	public final static String KEY = "FragCourseList_key";
	public static String Tag = "FragCourseList_tag";
	private ImageButton btnSort;
	
	private PullToRefreshListView ptrlv;
	private VibeVSmartProfile mProfile;
	private String userID;
	/**
	 * Full list from the last response; each fetch replaces it rather than merging into it. It
	 * starts empty, so filtering before the first response finds nothing.
	 */
	private ArrayList<CourseListModel> arrCourses = new ArrayList<CourseListModel>();
	private VSmartCourseAPI mCourseAPI;
	
	private Context mContext;
	private ImageView mLoadingBar;
	private TextView tvNoData;
	private EditText etSearch;
	/**
	 * Sort direction flag: false means the next click sorts ascending, true means descending. It
	 * is not reset by reloads or searches, so the direction alternates on every click whatever
	 * changed in between.
	 */
	private boolean isClick = false;
	/**
	 * Null until onAfterExecute creates it after the first fetch completes.
	 */
	private VSmartCourseTeacherAdapter mCourseAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			final View view = inflater.inflate(
					R.layout.courseteacher_course_list, container, false);
			// The container's context is kept because startCoursePreview casts it to
			// VSmartCourseTeacherActivity, so this fragment has to sit inside that activity.
			mContext = container.getContext();

			// The request callbacks use the views that setupView looks up, so the views are found
			// before setupData starts the fetch.
			setupView(view);
			setupData();
			// Tapping the fragment's root view hides the loading bar; nothing here cancels the
			// request.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLoading();
				}
			});
			return view;

		} catch (Exception e) {
			// display the error
			e.printStackTrace();

		}

		// Reached only when inflation or setup throws; the exception is printed and no view is
		// returned.
		return null;
	}

	private void setupView(View view) {
		mLoadingBar = (ImageView) view.findViewById(R.id.loading_bar);
		// The inflated view is not attached to a window yet, so isShown() returns false and
		// showLoading always makes the bar visible and starts its animation here.
		showLoading();

		TextView tv = (TextView)view.findViewById(R.id.tvHeader);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvNoData = (TextView)view.findViewById(R.id.tvNoData);
		etSearch = (EditText)view.findViewById(R.id.eTxt_search);
		
		tvNoData.setTypeface(VibeFont.getBoldTypeFace(mContext));
		etSearch.setTypeface(VibeFont.getBoldTypeFace(mContext));
				
		etSearch.addTextChangedListener(onSearchListener);
		btnSort = (ImageButton) view.findViewById(R.id.btnSort);
		btnSort.setOnClickListener(this);
		ptrlv = (PullToRefreshListView) view.findViewById(R.id.ptrlv);
		ptrlv.setOnRefreshListener(onListViewPulled);
		ptrlv.setOnItemClickListener(onItemClicked);		
	}

	private void setupData() {
		mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
		userID = mProfile.getUserID();
		mCourseAPI = new VSmartCourseAPI(getActivity().getApplicationContext(),this);
		mCourseAPI.getAllCourses(userID);
	}

	private boolean isLoading() {
		// isShown() is true only when this view and every ancestor are visible and the view is
		// attached to a window, not merely when its own visibility is VISIBLE.
		return mLoadingBar.isShown();
	}

	private void showLoading() {
		if (!isLoading()) {
			mLoadingBar.setVisibility(View.VISIBLE);
			animateNow(mLoadingBar, R.anim.animation_loading_bar);
		}
	}

	private void hideLoading() {
		if (isLoading()) {
			mLoadingBar.setVisibility(View.GONE);
		}
	}

	private void animateNow(ImageView mImageView, int id) {
		mImageView.setImageBitmap(null);
		mImageView.setBackgroundResource(id);
		animateLoadingBar(mImageView);
	}

	private void animateLoadingBar(ImageView mImageView) {
		final AnimationDrawable mAnimation = (AnimationDrawable) mImageView.getBackground();
		// Posting defers start() to the view's message queue, so the animation starts after the
		// current UI-thread work rather than during view setup.
		mImageView.post(new Runnable() {
			public void run() {
				if (mAnimation != null) {
					mAnimation.start();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSort){
			sortList();
		}		
	}
	
	/**
	 * The course is stored on the activity before it is asked to switch with argument 1, so the
	 * next screen can read it back through getmCourse.
	 */
	protected void startCoursePreview(CourseListModel courses) {
		((VSmartCourseTeacherActivity)mContext).setmCourse(courses);
		((VSmartCourseTeacherActivity)mContext).startFragment(1);
		
	}

	//-Listeners
	private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {			
			mCourseAPI.getAllCourses(userID);
		}
	};
	
	private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			// The item comes from the adapter currently shown, so a tap picks from the filtered or
			// sorted order the user sees.
			CourseListModel mList = (CourseListModel)parent.getItemAtPosition(position);
			startCoursePreview(mList);
		}		
	};
	
	private TextWatcher onSearchListener = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try{
			ArrayList<CourseListModel> filterCourse = new ArrayList<CourseListModel>();
			if(etSearch.length() > 0){

				for(int i = 0  ; i < arrCourses.size();i++){
					// Names are trimmed and lowercased but the query is only lowercased, giving a
					// case-insensitive substring test. Example: " Algebra I" becomes "algebra i";
					// the query "GEB" matches it, but "geb " with a trailing space does not.
					if(arrCourses.get(i).getCourse_name().toString().trim().toLowerCase(Locale.ENGLISH).contains(s.toString().toLowerCase(Locale.ENGLISH))){
						filterCourse.add(arrCourses.get(i));
					}
				}
				// The last result is kept so sortList can sort what the user is seeing.
				arrCoursesFilter = filterCourse;
				mCourseAdapter.updateList(filterCourse);
			}
			else{
				// With an empty box the filter field points at the full list itself, not a copy.
				arrCoursesFilter = arrCourses;
				mCourseAdapter.updateList(arrCourses);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		}			
	};
	private ArrayList<CourseListModel> arrCoursesFilter = new ArrayList<CourseListModel>();


	// Each click toggles between ascending and descending order by course name
	public void sortList(){	
		try{
			// Sorting a copy leaves arrCourses and arrCoursesFilter in fetch order, so the next
			// keystroke re-filters from that order and the sort is lost.
			ArrayList<CourseListModel> sortedList = new ArrayList<CourseListModel>();
			// When the search box is empty, the full list is sorted.
			if(etSearch.length() > 0){
				sortedList.addAll(arrCoursesFilter);
			}else{
				sortedList.addAll(arrCourses);
			}
			if(!isClick){
				Collections.sort(sortedList,new Comparator<CourseListModel>(){
					@Override
					public int compare(CourseListModel lhs,CourseListModel rhs) {
						// Example: "biology", "Art" sorts to "Art", "biology" because case is
						// ignored; the other branch swaps the operands to get the reverse order.
						return lhs.getCourse_name().compareToIgnoreCase(rhs.getCourse_name());
					}						
				});
				isClick = true;
			}else{
				Collections.sort(sortedList,new Comparator<CourseListModel>(){
					@Override
					public int compare(CourseListModel lhs,CourseListModel rhs) {
						return rhs.getCourse_name().compareToIgnoreCase(lhs.getCourse_name());
					}						
				});
				isClick = false;
			}
			mCourseAdapter.updateList(sortedList);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onAfterExecute(int type) {
		switch(type){
		case VSmartCourseAPI.COURSE_API_FETCH_COURSES:			
			hideLoading();
			ptrlv.onRefreshComplete();

			// Each completed load builds a new adapter from arrCourses, and the search in the box
			// is applied again to the new list.
			mCourseAdapter = new VSmartCourseTeacherAdapter(mContext,arrCourses);
			ptrlv.setAdapter(mCourseAdapter);
			onSearchListener.onTextChanged(etSearch.getText(), 0, 0, 0);
			// The no-data label follows the full list size, so a search with no hits shows an
			// empty list without the label.
			if(arrCourses.size() > 0){
				tvNoData.setVisibility(View.GONE);
			}
			else{
				tvNoData.setVisibility(View.VISIBLE);
			}
			break;
		}
		
	}

	@Override
	public void onBeforeExecute(int type) {
		switch(type){
		case VSmartCourseAPI.COURSE_API_FETCH_COURSES:			
			showLoading();
			break;
		}		
	}

	@Override
	public void onHttpClientErrorException(int type, Exception e) {
		// Only logs; nothing here hides the loading bar or ends the refresh.
		Log.d("TEST","[FragCourseList] onHttpClientErrorException"+ e.getMessage());
	}

	@Override
	public void onHttpClientResponse(int type, JSONObject output) {
		switch(type){
		case VSmartCourseAPI.COURSE_API_FETCH_COURSES:			
			// Only the field is reassigned here; the screen changes in onAfterExecute, which
			// builds a new adapter on this list.
			arrCourses =  mCourseAPI.parseCourse2(output);
			Log.d("TEST","[FragCourseList] onHttpClientResponse arrCourses "+ arrCourses.size());
			break;
		}
	}
}
