/*
 * Lists the user's courses, with search, sorting by name and pull-to-refresh, and opens TestList
 * with the tapped course. The first load is a two-step chain: setupData asks mUserApi for
 * pagination, and userAPIInterface saves the result and then requests the courses through
 * courseAPI. The course callbacks arrive on this class: onHttpClientResponse parses them into
 * arrCourses, then onAfterExecute pushes them to the adapter and updates the prompt and title.
 * Search text filters arrCourses into arrCoursesFilter, and sortList sorts whichever list matches
 * the current query, alternating between ascending and descending.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class CourseList extends VSmartModule implements HttpClientInterface {

	public static String Tag = "CourseStudentModule_tag";
	public static final String KEY = "CourseStudentModule_key";
	private CourseModuleAPI courseAPI;
	private PullToRefreshListView courselistCollection;
	private ArrayList<CourseListModel> arrCourses = new ArrayList<>();
	private ArrayList<CourseListModel> arrCoursesFilter = new ArrayList<>();
	private TextView no_item_indicator;
	private CourseListAdapter adapter;
	private ImageButton btnSort;
	private boolean isClick = false;
	private SearchView searchView;
	private TextView hTitle;

	/**
	 * The layout goes into the inherited view field before setupViews reads its children from it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.coursev2_student_module, container,
				false);
		mHomeCallback.hideProfileInfo();
		setupData(savedInstanceState);
		setupViews();
		return view;
	}

	@Override
	protected void setupData(Bundle bundle) {
		// This class receives the course callbacks. Pagination callbacks go to the separate
		// userAPIInterface, which is set on mUserApi.
		courseAPI = new CourseModuleAPI(mContext, this);
		mUserApi.setHTTPClientInterface(userAPIInterface);
		// Starts the chain: courses are requested only after a pagination response arrives.
		mUserApi.getPagination();
	}

	@Override
	protected void setupViews() {
		((RelativeLayout) view.findViewById(R.id.header_parent))
				.setBackgroundColor(mContext.getResources().getColor(R.color.red));

		hTitle = (TextView) view.findViewById(R.id.header_title);
		hTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		hTitle.setText(mContext.getString(R.string.label_course_list));

		TextView back = (TextView) view.findViewById(R.id.header_back);
		back.setText("");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHomeCallback.goBack();
			}
		});

		//searchable action bar
		searchView = (SearchView)view.findViewById(R.id.etSearch);
		// The framework's own SearchView children are looked up by id name so their text colours
		// and icon can be restyled. If a name resolves to 0, findViewById yields null and the
		// calls that follow throw.
		int searchPlateId = getResources().getIdentifier("android:id/search_src_text", null, null);
		EditText searchPlate = (EditText) searchView.findViewById(searchPlateId);
		searchPlate.setTextColor(Color.WHITE);
		searchPlate.setHintTextColor(Color.LTGRAY);

		int searchIconId = getResources().getIdentifier("android:id/search_button",null,null);
		ImageView icon = (ImageView)searchView.findViewById(searchIconId);

		icon.setImageResource(R.drawable.vibe_search_37px);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				onTextChange(newText);
				return false;
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Closing the search restores a fixed title without the course count that
				// onAfterExecute adds.
				hTitle.setText("Course List");
				return false;
			}
		});

		searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Clears the header title while the search field is expanded, so the two do not
				// overlap.
				if (searchView.isIconfiedByDefault() && !searchView.isIconified())
					hTitle.setText("");
			}
		});

		no_item_indicator = (TextView) view.findViewById(R.id.txtPrompt);
		btnSort = (ImageButton) view.findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sortList();
			}
		});

		// set adapter to list
		adapter = new CourseListAdapter(mContext, arrCourses);
		courselistCollection = (PullToRefreshListView) view
				.findViewById(R.id.courselistCollection);
		courselistCollection.setOnRefreshListener(onListViewPulled);
		courselistCollection.setAdapter(adapter);
		courselistCollection.setOnItemClickListener(onItemClicked);

	}

	/**
	 * Matches case-insensitively (lowercased with Locale.US) against the section name, schedule,
	 * grade level and course name. The else-if chain adds each course at most once; for example,
	 * "math" matches a course named "Mathematics 7". Empty text resets arrCoursesFilter to the
	 * same object as arrCourses. The filter is kept because sortList sorts it while a query is
	 * present.
	 */
	private void onTextChange(String newText) {
		ArrayList<CourseListModel> list = new ArrayList<>();
		if (newText.length() > 0) {
			for (int i = 0; i < arrCourses.size(); i++) {
				CourseListModel item = arrCourses.get(i);
				String search_string = item.getCourse_name().toLowerCase(Locale.US);
				String search_description = item.getSchedule().toLowerCase(Locale.US);
				String search_tacher = item.getSection_name().toLowerCase(Locale.US);
				String search_grade_level = item.getGradeLevel().toLowerCase(Locale.US);
				String criteria = newText.toString().toLowerCase(Locale.US);
				if (search_tacher.contains(criteria)) {
					list.add(arrCourses.get(i));
				} else if (search_tacher.contains(criteria)) {
					list.add(arrCourses.get(i));
				} else if (search_description.contains(criteria)) {
					list.add(arrCourses.get(i));
				} else if (search_grade_level.contains(criteria)) {
					list.add(arrCourses.get(i));
				} else if (search_string.contains(criteria)) {
					list.add(arrCourses.get(i));
				}

			}

			arrCoursesFilter = list;
			adapter.updateList(list);
		} else {
			arrCoursesFilter = arrCourses;
			adapter.updateList(arrCourses);
		}
	}

	private TextWatcher onTextWatch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			try {
				ArrayList<CourseListModel> list = new ArrayList<>();
				if (text.length() > 0) {
					for (int i = 0; i < arrCourses.size(); i++) {
						CourseListModel item = arrCourses.get(i);
						String search_initial = item.getInitial().toLowerCase(Locale.US);
						String search_string = item.getCourse_name().toLowerCase(Locale.US);
						String search_description = item.getSchedule().toLowerCase(Locale.US);
						String criteria = text.toString().toLowerCase(Locale.US);
						if (search_initial.contains(criteria)) {
							list.add(arrCourses.get(i));
						} else if (arrCourses.contains(criteria)) {
							list.add(arrCourses.get(i));
						} else if (search_description.contains(criteria)) {
							list.add(arrCourses.get(i));
						} else if (search_string.contains(criteria)) {
							list.add(arrCourses.get(i));
						}
					}
					adapter.updateList(list);
				} else {
					adapter.updateList(arrCourses);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count, int after) {
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Clears the query without submitting it, then fetches the courses directly. Unlike
			// the first load, this skips the pagination step. Integer.valueOf throws if the stored
			// user id is not numeric.
			searchView.setQuery("", false);
			courseAPI.getAllCoursesV2(Integer.valueOf(mProfilePreference
					.getUserID()));
		}
	};

	private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> listView, View itemView,
								int position, long id) {

			// The item is read through the list view, so it is the entry on screen, whether from
			// the full, filtered or sorted list.
			CourseListModel item = (CourseListModel) listView
					.getItemAtPosition(position);

			Bundle bundle = new Bundle();
			// The course travels as a Parcelable under KEY in the bundle given to the new
			// fragment.
			bundle.putParcelable(KEY, item);

			TestList coursePstudentModule = new TestList();
			startNewFragment(coursePstudentModule, bundle);
		}

	};

	/**
	 * Sorts a copy, so neither arrCourses nor arrCoursesFilter changes order. isClick alternates
	 * the direction: the first tap sorts A to Z and the next Z to A. compareToIgnoreCase puts
	 * "algebra" before "Biology". Any exception is printed and leaves the shown list unchanged.
	 */
	public void sortList() {
		try {
			ArrayList<CourseListModel> list = new ArrayList<>();
			// Picks the same source the search last showed: the filtered list while there is query
			// text, otherwise all courses.
			if (searchView.getQuery().length() > 0)
				list.addAll(arrCoursesFilter);
			else
				list.addAll(arrCourses);

			if (!isClick) {
				Collections.sort(list, new Comparator<CourseListModel>() {

					@Override
					public int compare(CourseListModel aFirst,
									   CourseListModel aSecond) {

						return aFirst.getCourse_name().compareToIgnoreCase(
								aSecond.getCourse_name());
					}
				});
				isClick = true;
			} else {
				Collections.sort(list, new Comparator<CourseListModel>() {

					@Override
					public int compare(CourseListModel aFirst,
									   CourseListModel aSecond) {
						return aSecond.getCourse_name().compareToIgnoreCase(
								aFirst.getCourse_name());
					}
				});

				isClick = false;
			}

			adapter.updateList(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterExecute(int requestCode) {
		// Request code 0 is the course fetch. arrCourses was already replaced in
		// onHttpClientResponse, which runs before this. With 12 courses the title reads e.g.
		// "Course List (12)". An empty result shows the prompt and empties the adapter.
		if (requestCode == CourseModuleAPI.COURSE_API_FETCH_COURSES) {
			// Loading and the pull-to-refresh indicator are both ended whatever the result size,
			// so the list never stays stuck refreshing after a fetch completes.
			mHomeCallback.onLoadingFinished();
			courselistCollection.onRefreshComplete();
			if (arrCourses.size() > 0) {
				no_item_indicator.setVisibility(View.GONE);
				adapter.updateList(arrCourses);
				hTitle.setText(mContext.getString(R.string.label_course_list)+ " (" + arrCourses.size() + ")");
			} else {
				no_item_indicator.setVisibility(View.VISIBLE);
				adapter.updateList(arrCourses);
			}
		}

	}

	@Override
	public void onBeforeExecute(int requestCode) {
		if (requestCode == CourseModuleAPI.COURSE_API_FETCH_COURSES) {
			mHomeCallback
					.onLoadingStart();

		}

	}

	@Override
	public void onHttpClientErrorException(int requestCode, Exception e) {

	}

	@Override
	public void onHttpClientResponse(int requestCode, JSONObject result) {
		// Only stores the parsed list; the screen is updated later in onAfterExecute. Assigning a
		// new list object leaves the adapter's current list untouched until then.
		if (requestCode == CourseModuleAPI.COURSE_API_FETCH_COURSES) {
			Log.d("test", "arg0 " + requestCode + " data " + result);
			arrCourses = courseAPI.parseCourse(result);
		}
	}

	@Override
	public String getModuleTag() {
		return Tag;
	}


	@Override
	public void onBackButtonPressed() {
		super.onBackButtonPressed();
		// Logs the exit through the home callback with activity code 6.
		mHomeCallback.logActivities("Left Course module via Android Device",
				6);
	}

	/**
	 * Handles only the pagination request. On success, it saves the pagination and starts the
	 * course fetch. An error is only printed, so no course request follows and the list stays
	 * empty.
	 */
	private HttpClientInterface userAPIInterface = new HttpClientInterface() {

		@Override
		public void onHttpClientResponse(int requestCode, JSONObject result) {
			if (requestCode == VibeVSmartAPI.GET_PAGINATION) {

				Log.d("TEST", "GET_PAGINATION: save pagination: " + result.toString());
				mUserApi.savePagination(result);
				courseAPI.getAllCoursesV2(Integer.valueOf(mProfilePreference
						.getUserID()));
			}
		}

		@Override
		public void onHttpClientErrorException(int requestCode, Exception e) {
			if (requestCode == VibeVSmartAPI.GET_PAGINATION) {
				e.printStackTrace();
			}

		}

		@Override
		public void onAfterExecute(int requestCode) {
			if (requestCode == VibeVSmartAPI.GET_PAGINATION) {
				// The loading indicator closes here, then opens again when the course request
				// reaches onBeforeExecute.
				mHomeCallback.onLoadingFinished();
			}
		}

		@Override
		public void onBeforeExecute(int requestCode) {
			if (requestCode == VibeVSmartAPI.GET_PAGINATION) {
				mHomeCallback.onLoadingStart();
			}
		}
	};

}
