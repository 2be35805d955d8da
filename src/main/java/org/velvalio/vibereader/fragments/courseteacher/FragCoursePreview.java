/*
 * Shows one course's details and its enrolled students for a teacher. onCreateView first reads the
 * chosen course from the hosting VSmartCourseTeacherActivity, setupView fills the detail labels
 * from it, and setupData requests the students by the course's cs_id. The HttpClientInterface
 * callbacks then show the loading bar, store the parsed studentList, and finally re-run the search
 * filter and attach the adapter when any students came back. The search box filters by first or
 * last name into studentListFilter, the sort button reorders a copy of the shown list, and tapping
 * a student hands it to the activity. Pull-to-refresh repeats the request.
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
import org.velvalio.vibereader.model.VSmartCourseStudent;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.view.adapter.VSmartCourseTeacherStudentAdapter;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class FragCoursePreview extends Fragment implements View.OnClickListener, HttpClientInterface {
	public final static String KEY = "FragCoursePreview_KEY";
	public static String Tag = "FragCoursePreview_TAG";
	
	private ImageButton btnSort;
	private VibeVSmartProfile mProfile;
	private VSmartCourseAPI mAPI;
	/**
	 * Read from the activity once in onCreateView; the labels and every student request use it, so
	 * the activity must hold a course before this fragment is created.
	 */
	private CourseListModel mCourse;
	
	private Context mContext;
	private ImageView mLoadingBar;
	/**
	 * Null until the first response; onHttpClientResponse replaces it with each parsed result.
	 */
	private ArrayList<VSmartCourseStudent> studentList;
	private PullToRefreshListView ptrlv;
	private TextView tvNoData;
	/**
	 * Created in setupData over the initial empty studentListFilter, but attached to the list view
	 * only in onAfterExecute once students exist.
	 */
	private VSmartCourseTeacherStudentAdapter mAdapter;
	private EditText etSearch;
	/**
	 * Sort key flag: false means the next click sorts by first name, true means by last name; both
	 * orders are ascending.
	 */
	private boolean isClick = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			final View view = inflater.inflate(
					R.layout.courseteacher_course_preview, container, false);
			mContext = container.getContext();
			// Fetched before setupView because setupView writes the course fields into the labels
			// right away.
			mCourse = ((VSmartCourseTeacherActivity)mContext).getmCourse();
			
			setupView(view);
			setupData();
			
			return view;

		} catch (Exception e) {
			// display the error
			e.printStackTrace();

		}

		return null;
	}

	private void setupView(View view) {
		mLoadingBar = (ImageView) view.findViewById(R.id.loading_bar);
		// As in the course list, the unattached view makes isShown() false, so the bar is always
		// shown at this point.
		showLoading();
		TextView tv = (TextView)view.findViewById(R.id.tvHeader);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		// tv is reused to set the bold face on each underscore-suffixed label; the value labels
		// without the suffix are styled below.
		tv = (TextView)view.findViewById(R.id.tvCourseName_);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tv = (TextView)view.findViewById(R.id.tvCourseCode_);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tv = (TextView)view.findViewById(R.id.tvSchedule_);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tv = (TextView)view.findViewById(R.id.tvRoom_);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tv = (TextView)view.findViewById(R.id.tvSection_);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tv = (TextView)view.findViewById(R.id.tvDescription_);
		tv.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		TextView tvCourseName = (TextView)view.findViewById(R.id.tvCourseName);
		TextView tvCourseCode = (TextView)view.findViewById(R.id.tvCourseCode);
		TextView tvSchedule = (TextView)view.findViewById(R.id.tvSchedule);
		TextView tvRoom = (TextView)view.findViewById(R.id.tvRoom);		
		TextView tvSection = (TextView)view.findViewById(R.id.tvSection);
		TextView tvDescription = (TextView)view.findViewById(R.id.tvDescription);		
		tvCourseName.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvCourseCode.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvSchedule.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvRoom.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvSection.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvDescription.setTypeface(VibeFont.getBoldTypeFace(mContext));
			
		// Values go straight from the course model into the labels; TextView shows null as empty
		// text.
		tvCourseName.setText(mCourse.getCourse_name());
		tvCourseCode.setText(mCourse.getCourse_code());
		tvSchedule.setText(mCourse.getSchedule());
		tvRoom.setText(mCourse.getVenue());
		tvSection.setText(mCourse.getSection_name());
		tvDescription.setText(mCourse.getDescription());
		
		tvNoData = (TextView)view.findViewById(R.id.tvNoData);
		etSearch = (EditText)view.findViewById(R.id.eTxt_search);
		btnSort = (ImageButton) view.findViewById(R.id.btnSort);
		ptrlv = (PullToRefreshListView) view.findViewById(R.id.ptrlv);
		
		ptrlv.setOnRefreshListener(onListViewPulled);
		ptrlv.setOnItemClickListener(onItemClicked);
		
		tvNoData.setTypeface(VibeFont.getBoldTypeFace(mContext));
		etSearch.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		etSearch.addTextChangedListener(onSearchListener);
		
		btnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortList();			
			}
		});
		
	}
	// Each click toggles between sorting by first name and by last name
	public void sortList(){	

		try{
			ArrayList<VSmartCourseStudent> sortedList = new ArrayList<VSmartCourseStudent>();
			// This sorts a copy of the current filter result while a search is entered, or of the
			// full list otherwise. The stored lists keep their order.
			if(etSearch.length() > 0){
				sortedList.addAll(studentListFilter);
			}else{
				sortedList.addAll(studentList);
			}
			// Example: "Ana Zed" and "Ben Young" sort as Ana, Ben on the first click (by first
			// name) and as Ben Young, Ana Zed on the next (by last name, Young before Zed).
			if(!isClick){
				Collections.sort(sortedList,new Comparator<VSmartCourseStudent>(){
					@Override
					public int compare(VSmartCourseStudent lhs,VSmartCourseStudent rhs) {
						return lhs.getFirst_name().compareToIgnoreCase(rhs.getFirst_name());
					}						
				});
				isClick = true;
			}else{
				Collections.sort(sortedList,new Comparator<VSmartCourseStudent>(){
					@Override
					public int compare(VSmartCourseStudent lhs,VSmartCourseStudent rhs) {
						return lhs.getLast_name().compareToIgnoreCase(rhs.getLast_name());
					}						
				});
				isClick = false;
			}
			// Only the adapter gets the sorted copy; a later keystroke or reload re-filters from
			// studentList and drops this order.
			mAdapter.setData(sortedList);	
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}

	private void setupData() {
		mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
		// Unlike the course list, the API here gets the activity context rather than the
		// application context.
		mAPI = new VSmartCourseAPI(mContext,this);
		// The adapter starts on the empty studentListFilter; the first onAfterExecute refills it
		// through the search listener.
		mAdapter = new VSmartCourseTeacherStudentAdapter(mContext, studentListFilter);
		// The chosen course's cs_id selects whose students are fetched; the refresh listener
		// repeats this exact call.
		mAPI.getStudentsByCsId(mCourse.getCs_id());

	}
	private boolean isLoading() {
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
		// Posting defers start() until the current UI-thread work is done, after the view has been
		// set up.
		mImageView.post(new Runnable() {
			public void run() {
				if (mAnimation != null) {
					mAnimation.start();
				}
			}
		});
	}


	/**
	 * The student is stored on the activity before it is asked to switch with argument 2, so the
	 * next screen can read it.
	 */
	protected void startStudentInfo(VSmartCourseStudent student) {
		((VSmartCourseTeacherActivity)mContext).setmStudent(student);
		((VSmartCourseTeacherActivity)mContext).startFragment(2);
		
	}
	//-Listeners
	private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {			
			mAPI.getStudentsByCsId(mCourse.getCs_id());
		}
	};
	
	private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			VSmartCourseStudent sd = (VSmartCourseStudent)parent.getItemAtPosition(position);
			startStudentInfo(sd);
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
			ArrayList<VSmartCourseStudent> filterStudent = new ArrayList<VSmartCourseStudent>();
			if(etSearch.length() > 0){

				for(int i = 0 ; i < studentList.size(); i++){
					// A student matches when the query, lowercased but not trimmed, appears in the
					// trimmed, lowercased first or last name. Example: the query "an" keeps "Ana
					// Zed" through the first name and "Ben Hanson" through the last name.
					if(studentList.get(i).getFirst_name().toString().trim().toLowerCase(Locale.ENGLISH).contains(s.toString().toLowerCase(Locale.ENGLISH)) ||
							studentList.get(i).getLast_name().toString().trim().toLowerCase(Locale.ENGLISH).contains(s.toString().toLowerCase(Locale.ENGLISH))){
						filterStudent.add(studentList.get(i));
					}
				}
				// The filter result is kept so sortList can sort the rows being shown.
				studentListFilter = filterStudent;
				mAdapter.setData(filterStudent);
			}
			else{
				// With an empty box the filter field points at studentList itself, not a copy.
				studentListFilter = studentList;
				mAdapter.setData(studentList);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		}			
	};	
	/**
	 * Starts as an empty list so sortList and the initial adapter have a list to work on before
	 * any search.
	 */
	private ArrayList<VSmartCourseStudent> studentListFilter = new ArrayList<VSmartCourseStudent>();
	
	@Override
	public void onAfterExecute(int type) {
		switch(type){
		case VSmartCourseAPI.COURSE_GET_STUDENT_BYCSID:			
			hideLoading();
			ptrlv.onRefreshComplete();
			// Runs before the empty check so the adapter already holds the current filter of the
			// new list; with an empty box that is the full list.
			onSearchListener.onTextChanged(etSearch.getText(), 0, 0, 0);
			// The adapter is attached only when students came back; an empty result shows the
			// no-data label and leaves the list view's adapter as it was.
			if(studentList != null && studentList.size() > 0){
				tvNoData.setVisibility(View.GONE);
				
				ptrlv.setAdapter(mAdapter);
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
		case VSmartCourseAPI.COURSE_GET_STUDENT_BYCSID:			
			showLoading();
			break;
		}		
	
	}
	@Override
	public void onHttpClientErrorException(int type, Exception e) {
		// Only logs; the loading bar and refresh state are left as they are.
		Log.d("TEST","[FragCourseList] onHttpClientErrorException"+ e.getMessage());
	}
	@Override
	public void onHttpClientResponse(int type, JSONObject output) {
		switch(type){
		case VSmartCourseAPI.COURSE_GET_STUDENT_BYCSID:			
		
			// Only the field changes here; onAfterExecute pushes it to the screen.
			studentList =  mAPI.parseStudentList(output);
			Log.d("TEST","[FragCoursePreview] onHttpClientResponse studentList "+ studentList.size());
			break;
		}
	
	}
	/**
	 * Empty: the sort button reaches sortList through its own listener set in setupView.
	 */
	@Override
	public void onClick(View v) {
	}
}
