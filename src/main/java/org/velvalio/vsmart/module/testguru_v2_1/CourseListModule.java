/*
 * Shows a teacher's courses together with the chosen package's name and image. Courses are fetched
 * from the server page by page, and search works only on the pages already loaded. setupViews
 * reads the package data from TestGuruSharedPreference and builds the list with a Load More
 * footer, then setupData fetches page 1. Each response replaces or extends mFilteredCourseList and
 * its paging totals, which decide whether Load More shows. Tapping a course saves its ID and name
 * to the preferences and opens TestGuruModule.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import org.velvalio.vibereader.api.VSmartCourseAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class CourseListModule extends VSmartModule implements HttpClientInterface, View.OnClickListener {

	private VSmartCourseAPI mApi;
	private CourseListAdapter mListAdapter;
	private ListView mListView;
	private EditText etSearch;
	private ImageView imvPackageImg;
	private TextView tvPackageName;
	private TextView tvNoData;
	private Button btnLoadMore;

	private int packageID;
	private String packageName;
	private String packageImage;

	/**
	 * Holds every loaded course and the paging numbers from the last response; it is created here
	 * so the adapter built in setupViews has a list before any response.
	 */
	private FilteredCourseList mFilteredCourseList = new FilteredCourseList();
	/**
	 * The page last requested; it is raised before a Load More request and lowered again if that
	 * request fails.
	 */
	private int currentPage = 1;
	private int mTeacherId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("TEST", "TestGuruCourseListModule onCreateView ***");
		// setupViews runs before setupData because the fetch callbacks use the adapter, list view
		// and footer button that setupViews creates.
		try {
			view = inflater.inflate(R.layout.test_guruv2_course_list_module_v2_1, container, false);
			setupViews();
			setupData(savedInstanceState);

		} catch (Exception e) {
			Log.d("TEST", "TestGuruCourseListModule onCreateView ERROR ***");
			e.printStackTrace();
			return null;
		}
		return view;
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// A non-numeric user ID fails to parse here, and the exception ends onCreateView with a
		// null view.
		mTeacherId = Integer.parseInt(new VibeVSmartProfile(getActivity().getApplicationContext()).getUserID());
		mApi = new VSmartCourseAPI(mContext, this);
		currentPage = 1;
		// Each setup restarts at page 1, using the profile's pagination setting.
		mApi.getAllCoursesV2(mTeacherId, mProfilePreference.getPaginationSettings(), currentPage);
		
	}

	@Override
	protected void setupViews() {
		
		TestGuruSharedPreference pref = new TestGuruSharedPreference(mContext);
		packageID = pref.getTestGuruPackageId();
		packageName = pref.getTestGuruPackageName();
		packageImage = pref.getTestGuruPackageImageUrl();
		
		TextView tvHeaderTitle = (TextView) view.findViewById(R.id.header_title);
		tvHeaderTitle.setText("Course List");
		
		Button headerBack = (Button) view.findViewById(R.id.header_back);
		headerBack.setText("");
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(this);
		
		imvPackageImg = (ImageView) view.findViewById(R.id.imvPackageImg);
		tvPackageName = (TextView) view.findViewById(R.id.tvPackageName);
		
		etSearch = (EditText) view.findViewById(R.id.search_input_box);
		etSearch.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		etSearch.addTextChangedListener(onSearchListener);
		
		tvNoData = (TextView) view.findViewById(R.id.tv_no_available_data);

		tvHeaderTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		headerBack.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
		tvPackageName.setText(packageName);
		// The image URL is the domain base URL, a slash, then the stored package image path.
		String img = VibeConstants.getDomainBaseURL(mContext) 
				+ "/" + packageImage;
		Picasso.with(mContext)
		.load(img)
		.into(imvPackageImg);
		
		mListAdapter = new CourseListAdapter(mContext,
				mFilteredCourseList.getCourses());
		mListView = (ListView) view.findViewById(R.id.course_list_view);
		
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// the adapter holds the currently shown (possibly filtered) list
				CourseListModel selected = mListAdapter.getListItems().get(position);
				// The course ID is stored as a string and parsed here; the next module receives it
				// only through the preferences, since the fragment is started with a null bundle.
				int course_id = Integer.parseInt(selected.getCourse_id());
				
				Log.d("TEST", "Selected Course ID: " + course_id);
				String courseName = selected.getCourse_name();
				TestGuruSharedPreference pref = new TestGuruSharedPreference(mContext);
				pref.saveTestGuruCourseId(course_id);
				pref.saveTestGuruCourseName(courseName);
				
				startNewFragment(new TestGuruModule(), null);
			}
		});
		
		btnLoadMore = new Button(mContext);
		btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
		btnLoadMore.setText("Load More");
		btnLoadMore.setTextColor(getResources().getColorStateList(
				R.color.color_white));
		
		// The footer starts hidden; onHttpClientResponse and the search listener show it only
		// while more pages remain.
		mListView.addFooterView(btnLoadMore);
		btnLoadMore.setVisibility(View.GONE);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage += 1;
				// The button stays disabled until a response or an error re-enables it, so taps
				// made during a request are ignored.
				btnLoadMore.setEnabled(false);
				mApi.getAllCoursesV2(mTeacherId, mProfilePreference.getPaginationSettings(), currentPage);
			}
		});
		
	}

	@Override
	public void onAfterExecute(int requestCode) {
		switch (requestCode) {
		case VSmartCourseAPI.COURSE_API_FETCH_COURSES:

			mHomeCallback.onLoadingFinished();
			// The empty-state text and the list's visibility depend on the loaded list, not on any
			// search result.
			tvNoData.setVisibility(mFilteredCourseList.getCourses().size() > 0 ? View.GONE : View.VISIBLE);
			mListView.setVisibility(mFilteredCourseList.getCourses().size() > 0 ? View.VISIBLE : View.GONE);
			
			break;
		}

	}

	@Override
	public void onBeforeExecute(int requestCode) {
		switch (requestCode) {
		case VSmartCourseAPI.COURSE_API_FETCH_COURSES:
			mHomeCallback.onLoadingStart();
			break;
		}
	}

	@Override
	public void onHttpClientErrorException(int requestCode, Exception exception) {
		switch (requestCode) {
		case VSmartCourseAPI.COURSE_API_FETCH_COURSES:
			exception.printStackTrace();
			// Rolls back the page that Load More raised, so the next tap asks for the same page
			// again; page 1 is never lowered. For example, a failed request for page 3 leaves
			// currentPage at 2.
			if(currentPage > 1){
				currentPage -= 1;
			}
			btnLoadMore.setEnabled(true);
			break;
		}
	}

	@Override
	public void onHttpClientResponse(int requestCode, JSONObject response) {
		switch (requestCode) {
		case VSmartCourseAPI.COURSE_API_FETCH_COURSES:
			
			FilteredCourseList listItems = new FilteredCourseList();
			listItems = mApi.parseCourse4_v2_1(response);
			Log.d("TEST", "CourseListModule mCourseListItems.size(): " + listItems.getCourses().size());
			
			// Pages after the first are appended to the loaded courses, while page 1 replaces
			// them, so starting over from setupData does not repeat rows. The paging fields are
			// copied in both cases.
			if(currentPage > 1){
				mFilteredCourseList.getCourses().addAll(listItems.getCourses());
				mFilteredCourseList.setCurrentPage(listItems.getCurrentPage());
				mFilteredCourseList.setTotalFiltered(listItems.getTotalFiltered());
				mFilteredCourseList.setTotalItems(listItems.getTotalItems());
				mFilteredCourseList.setTotalPages(listItems.getTotalPages());
			}else{
				mFilteredCourseList.setCourses(listItems.getCourses());
				mFilteredCourseList.setCurrentPage(listItems.getCurrentPage());
				mFilteredCourseList.setTotalFiltered(listItems.getTotalFiltered());
				mFilteredCourseList.setTotalItems(listItems.getTotalItems());
				mFilteredCourseList.setTotalPages(listItems.getTotalPages());
			}
			
			// Load More shows while the reported total pages exceed the reported current page; for
			// example, page 2 of 3 shows it and page 3 of 3 hides it.
			if(mFilteredCourseList.getTotalPages() > mFilteredCourseList.getCurrentPage()){
				btnLoadMore.setVisibility(View.VISIBLE);
			}else{
				btnLoadMore.setVisibility(View.GONE);
			}
			
			// Resets the adapter to the full loaded list, so an active search filter stops
			// applying until the text changes again.
			mListAdapter.setListItems(mFilteredCourseList.getCourses());
			btnLoadMore.setEnabled(true);
			
			break;
		}
	}

	private TextWatcher onSearchListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence searchKey, int start,
				int before, int count) {

			ArrayList<CourseListModel> searchList;

			try {
				searchList = new ArrayList<CourseListModel>();

				// Keeps courses whose trimmed, lower-cased name or description contains the
				// lower-cased key; for example, "math" matches " Algebra Math ". Load More is
				// hidden while a filter is active. An empty field restores the full list and the
				// page-based rule for Load More.
				if (etSearch.length() > 0) {

					for (int i = 0; i < mFilteredCourseList.getCourses().size(); i++) {
						String mCourseName = mFilteredCourseList.getCourses().get(i).getCourse_name().toString().trim().toLowerCase(Locale.ENGLISH);
						String mCourseDesc = mFilteredCourseList.getCourses().get(i).getDescription().toString().trim().toLowerCase(Locale.ENGLISH);
						
						if (mCourseName.contains(searchKey.toString().toLowerCase(Locale.ENGLISH))
								|| mCourseDesc.contains(searchKey.toString().toLowerCase(Locale.ENGLISH))) {
							searchList.add(mFilteredCourseList.getCourses().get(i));
						}
					}
					mListAdapter.setListItems(searchList);
					btnLoadMore.setVisibility(View.GONE);
				}else{
					mListAdapter.setListItems(mFilteredCourseList.getCourses());
					if(mFilteredCourseList.getTotalPages() > mFilteredCourseList.getCurrentPage()){
						btnLoadMore.setVisibility(View.VISIBLE);
					}else{
						btnLoadMore.setVisibility(View.GONE);
					}
				}

			} catch (Exception e) {
				// A null name or description throws inside the loop; the exception is printed and
				// the adapter keeps its previous list.
				e.printStackTrace();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			// The back button leaves navigation to the host callback.
			mHomeCallback.goBack();
			break;
		}
	}

}
