/*
 * Shows the teacher's courses page by page, with a search box and a Load More footer, and stores
 * the chosen course before opening the test module. setupViews builds the views and adapter, then
 * setupData asks for page 1. Each response either replaces or extends mFilteredCourseList, and the
 * adapter then shows its list. The field currentPage is the page last asked for and decides append
 * versus replace, while the server's counters inside mFilteredCourseList decide whether Load More
 * shows. Searching filters the loaded courses locally and hides Load More until the box is
 * emptied.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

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

public class CourseListModule extends VSmartModule implements HttpClientInterface, View.OnClickListener{

	private ListView mListView;
	private CourseListAdapter mListAdapter;
	private TextView tvNoData;
	private EditText etSearch;
	private ImageView imvPackageImg;
	private TextView tvPackageName;
	private String packageImage;
	private String packageName;
	private int packageID;

	private VSmartCourseAPI mApi;
	private int mTeacherId;

	/**
	 * Holds every course loaded so far along with the server's paging counters. The adapter starts
	 * out on its empty list.
	 */
	private FilteredCourseList mFilteredCourseList = new FilteredCourseList();
	private Button btnLoadMore;
	/**
	 * A 1-based page number sent with each course request. The Load More click raises it before
	 * asking.
	 */
	private int currentPage = 1;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("TEST", "TestGuruCourseListModule onCreateView ***");
		// Any exception while inflating or setting up, including a user id that isn't a number,
		// makes this return null instead of a view.
		try{
			view = inflater.inflate(R.layout.test_guruv2_course_list_module, container, false);
			// The views must exist first, because the response callbacks use the adapter and Load
			// More button that setupViews creates.
			setupViews();
			setupData(savedInstanceState);
			return view;
		}catch(Exception e){
			Log.d("TEST", "TestGuruCourseListModule onCreateView ERROR ***");
			e.printStackTrace();
			return null;
		}

	}

	@Override
	protected void setupData(Bundle savedInstanceState) {		
		VibeVSmartProfile profile = new VibeVSmartProfile(getActivity().getApplicationContext());
		// parseInt throws NumberFormatException for an id that isn't a number, and onCreateView
		// catches it.
		mTeacherId = Integer.parseInt(profile.getUserID());
		mApi = new VSmartCourseAPI(mContext, this);
		// Reset to 1 so the first response replaces the list rather than appending to it.
		currentPage = 1;
		mApi.getAllCoursesV2(mTeacherId, mProfilePreference.getPaginationSettings(), currentPage);
	}

	@Override
	protected void setupViews() {
		TestGuruSharedPreference pref = new TestGuruSharedPreference(mContext);
		packageID = pref.getTestGuruPackageId();
		packageName = pref.getTestGuruPackageName();
		packageImage = pref.getTestGuruPackageImageUrl();


		TextView title = (TextView) view.findViewById(R.id.header_title);
		title.setText("Course List");
		Button back = (Button) view.findViewById(R.id.header_back);
		back.setText("");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		imvPackageImg = (ImageView)view.findViewById(R.id.imvPackageImg);
		tvPackageName = (TextView)view.findViewById(R.id.tvPackageName);

		etSearch = (EditText) view.findViewById(R.id.search_input_box);
		etSearch.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		etSearch.addTextChangedListener(onSearchListener);

		tvNoData = (TextView) view.findViewById(R.id.tv_no_available_data);
		title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		back.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

		tvPackageName.setText(packageName);

		// The package image path is relative, so it is joined to the domain base URL with a slash.
		Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + packageImage).into(imvPackageImg);

		mListAdapter = new CourseListAdapter(mContext, mFilteredCourseList.getCourses());
		mListView = (ListView) view.findViewById(R.id.course_list_view);

		btnLoadMore = new Button(mContext);
		btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
		btnLoadMore.setText("Load More");
		btnLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));
		// The footer is added before setAdapter, which older Android versions require. It stays
		// hidden until a response reports more pages.
		mListView.addFooterView(btnLoadMore);
		btnLoadMore.setVisibility(View.GONE);

		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage +=1;
				// The button stays disabled until the response or error arrives, so repeated taps
				// can't raise currentPage again. For example, at page 1 one tap asks for page 2.
				btnLoadMore.setEnabled(false);
				mApi.getAllCoursesV2(mTeacherId, mProfilePreference.getPaginationSettings(), currentPage);
			}
		});

		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the adapter may be showing search results rather than the full list
				int c_id = Integer.parseInt(mListAdapter.getListItems().get(position).getCourse_id());
				Log.d("TEST", "Selected Course ID: " + c_id);
				String c_name = mListAdapter.getListItems().get(position).getCourse_name();
				// The choice reaches the next module only through these preferences, since the
				// fragment is started with null arguments.
				TestGuruSharedPreference pref = new TestGuruSharedPreference(mContext);
				pref.saveTestGuruCourseId(c_id);
				pref.saveTestGuruCourseName(c_name);

				TestGuruModule module = new TestGuruModule();							
				startNewFragment(module, null);
			}
		});		
	}

	private TextWatcher onSearchListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try{

				ArrayList<CourseListModel> searchList = new ArrayList<CourseListModel>(); 
				// Matching ignores case, using an English locale. A course matches when its
				// trimmed name or description contains the query: "Alg" matches a course named
				// "Algebra 1" or one whose description mentions algebra. Only pages already loaded
				// are searched.
				if(etSearch.length() > 0){
					for(int i = 0; i < mFilteredCourseList.getCourses().size(); i++){
						if(mFilteredCourseList.getCourses().get(i).getCourse_name().toString().trim().toLowerCase(Locale.ENGLISH).contains(s.toString().toLowerCase(Locale.ENGLISH)) ||
								mFilteredCourseList.getCourses().get(i).getDescription().toString().trim().toLowerCase(Locale.ENGLISH).contains(s.toString().toLowerCase(Locale.ENGLISH))){
                             searchList.add(mFilteredCourseList.getCourses().get(i));
						}
					}
					mListAdapter.setListItems(searchList);
					btnLoadMore.setVisibility(View.GONE);
				}else{
					mListAdapter.setListItems(mFilteredCourseList.getCourses());
					// With an empty box the full list comes back. Load More shows only if the
					// server reported more pages than the current one: a total of 3 with current
					// page 2 shows it.
					if(mFilteredCourseList.getTotalPages() > mFilteredCourseList.getCurrentPage()){
						btnLoadMore.setVisibility(View.VISIBLE);
					}else{
						btnLoadMore.setVisibility(View.GONE);
					}
				}
			}catch(Exception e){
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
	public void onAfterExecute(int apiCode) {
		// 8 is the request code of the course list call
		if(apiCode == 8){
			mHomeCallback.onLoadingFinished();
			// Both views depend on the full loaded list, not on search results, so a search that
			// matches nothing still shows the list view.
			tvNoData.setVisibility(mFilteredCourseList.getCourses().size() > 0  ? View.GONE : View.VISIBLE);
			mListView.setVisibility(mFilteredCourseList.getCourses().size() > 0  ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onBeforeExecute(int apiCode) {
		if(apiCode == 8){
			mHomeCallback.onLoadingStart();
		}
	}

	@Override
	public void onHttpClientErrorException(int apiCode, Exception e) {
		if(apiCode == 8){
			e.printStackTrace();
			// A failed Load More request takes back the page number it raised, so it can be retried.
			if(currentPage > 1){
				currentPage -= 1;
			}
			btnLoadMore.setEnabled(true);
		}
	}

	@Override
	public void onHttpClientResponse(int apiCode, JSONObject response) {
		if(apiCode == 8){

			FilteredCourseList result = new FilteredCourseList();
			result = mApi.parseCourse4(response);

			Log.d("TEST", "CourseListModule mCourseListItems.size(): " + result.getCourses().size());

			// Page 2 and later are appended to the same list the adapter already holds, while page
			// 1 replaces the list outright. For example, 10 courses on page 1 plus 10 on page 2
			// leave 20 rows.
			if(currentPage > 1){
				mFilteredCourseList.getCourses().addAll(result.getCourses());
				mFilteredCourseList.setCurrentPage(result.getCurrentPage());
				mFilteredCourseList.setTotalFiltered(result.getTotalFiltered());
				mFilteredCourseList.setTotalItems(result.getTotalItems());
				mFilteredCourseList.setTotalPages(result.getTotalPages());

			}else{
				mFilteredCourseList.setCourses(result.getCourses());
				mFilteredCourseList.setCurrentPage(result.getCurrentPage());
				mFilteredCourseList.setTotalFiltered(result.getTotalFiltered());
				mFilteredCourseList.setTotalItems(result.getTotalItems());
				mFilteredCourseList.setTotalPages(result.getTotalPages());
			}

			Log.d("TEST", "TOTAL PAGES: " +  mFilteredCourseList.getTotalPages());
			Log.d("TEST", "CURRENT PAGE: " +  mFilteredCourseList.getCurrentPage());

			// Uses the server's counters: with 3 total pages the button shows after pages 1 and 2
			// and is hidden after page 3.
			if(mFilteredCourseList.getTotalPages() > mFilteredCourseList.getCurrentPage()){
				btnLoadMore.setVisibility(View.VISIBLE);
			}else{
				btnLoadMore.setVisibility(View.GONE);
			}

			// This is needed after a page-1 replace, when the adapter still holds the old list. It
			// also shows the full list even if the search box still holds text.
			mListAdapter.setListItems(mFilteredCourseList.getCourses());

			// Turns back on the button that the Load More click disabled.
			btnLoadMore.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId(); 
		// Only the header back button is handled, and it asks the host to go back.
		switch(v_id){
		case R.id.header_back:
			mHomeCallback.goBack();
			break;
		}		
	}

}
