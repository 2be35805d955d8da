/*
 * Shows a searchable, sortable, pull-to-refresh list of course categories fetched from the server,
 * and opens the curriculum module for a category when it is tapped. On view creation it starts the
 * fetch, then wires the header, list, search box and sort button. The HTTP callbacks show and
 * clear a loading indicator, replace the full list with the parsed response and hand it to the
 * adapter. Search filters the full list by name or description, and sort toggles between ascending
 * and descending name order. Both push their result back into the adapter, and they share the full
 * list, the filtered copy and the sort direction as fields.
 */
package org.velvalio.vsmart.module.curriculumplanner;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class CurriculumPlannerCourseCategory extends VSmartModule implements
		HttpClientInterface {

	private String TAG = "CurriculumPlannerCourseCategory";

	/**
	 * The full list from the last response. Search always filters from this list, not from
	 * whatever the adapter currently shows.
	 */
	private ArrayList<CourseCategoryModel> courseCategories;
	private CourseCategoryAdapter mAdapter;

	private CurriculumPlannerAPI curriculumAPI;

	private PullToRefreshListView ptrListView;
	private EditText etSearch;
	private ImageButton btnSort;

	/**
	 * The latest filtered result, rebuilt from scratch on each non-empty search key.
	 */
	private ArrayList<CourseCategoryModel> temp;
	/**
	 * true means A to Z by name ignoring case, and false means Z to A. It starts true, so the
	 * first sort click switches to descending.
	 */
	private boolean isSorted = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view is assigned before setupData because setupData's refreshData looks up the no-data
		// label in it.
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.curriculumplanner_course_category,
				container, false);
		setupData(savedInstanceState);
		setupViews();
		return view;
	}

	@Override
	protected void setupData(Bundle args) {
		curriculumAPI = new CurriculumPlannerAPI(mContext, this);
		courseCategories = new ArrayList<CourseCategoryModel>();
		mAdapter = new CourseCategoryAdapter(mContext, courseCategories);

		// Results come back through the HTTP callbacks below. refreshData then runs before
		// setupViews, while ptrListView is still null, so only the no-data label is updated.
		curriculumAPI.getCourseCategoryList();
		refreshData();
	}

	/**
	 * Stops any pull-to-refresh spinner. It shows the no-data label only when the full list is
	 * null or empty, so a search that matches nothing still hides the label.
	 */
	private void refreshData() {

		if (ptrListView != null) {
			ptrListView.onRefreshComplete();
		}

		if (courseCategories != null && courseCategories.size() > 0) {
			((TextView) view.findViewById(R.id.tvNoData))
					.setVisibility(View.GONE);
		} else {
			((TextView) view.findViewById(R.id.tvNoData))
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setupViews() {
		((LinearLayout) view.findViewById(R.id.header_parent))
				.setBackgroundColor(mContext.getResources().getColor(
						R.color.blue_curriculum_planner));

		TextView header_title = (TextView) view.findViewById(R.id.header_title);
		header_title.setText("Course Category List");

		header_title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

		TextView header_back = (TextView) view.findViewById(R.id.header_back);
		header_back.setText("");
		header_back.setVisibility(View.VISIBLE);
		header_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mHomeCallback.goBack();
			}
		});

		((LinearLayout) view.findViewById(R.id.curriculumListBody))
				.setVisibility(View.VISIBLE);

		ptrListView = (PullToRefreshListView) view
				.findViewById(R.id.ptrListView);

		ptrListView.setOnRefreshListener(onListViewPulled);
		ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				Log.d(TAG, "ptrListView onItemClick pos: " + position);

				// The model is read from the adapter view at the tapped position, so it matches
				// the filtered and sorted rows on screen, not the order of the full list.
				int courseID = ((CourseCategoryModel) arg0
						.getItemAtPosition(position)).getId();
				String categoryName = ((CourseCategoryModel) arg0
						.getItemAtPosition(position)).getName();

				Log.d(TAG, "ptrListView onItemClick courseID: " + courseID);

				// The next screen receives the category's id and name under the keys categoryID
				// and categoryName.
				Bundle bundle = new Bundle();
				bundle.putInt("categoryID", courseID);
				bundle.putString("categoryName", categoryName);
				startNewFragment(new CurriculumPlannerModule(), bundle);
			}
		});
		ptrListView.setAdapter(mAdapter);

		etSearch = (EditText) view.findViewById(R.id.eTxt_search);
		etSearch.addTextChangedListener(onSearchListener);

		btnSort = (ImageButton) view.findViewById(R.id.btnSort);
		btnSort.setOnClickListener(onSortClickListener);

	}

	android.view.View.OnClickListener onSortClickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			// The direction flips before sorting, so starting from true the first click gives
			// descending order.
			isSorted = !isSorted;
			// Sorts the adapter's current list in place, so an active search filter stays applied.
			mAdapter.setData(sortList(mAdapter.getCategories()));
		}
	};

	protected TextWatcher onSearchListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every text change with the whole current text, not just the changed part.
			searchList(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void searchList(String searchKey) {

		// An empty key restores the full list, sorted in the current direction. For example, key
		// "Math" is lowercased to "math" and matches a name "Applied Mathematics" or any
		// description containing "math".
		if (searchKey.length() > 0) {
			temp = new ArrayList<CourseCategoryModel>();

			for (int a = 0; a < courseCategories.size(); a++) {
				CourseCategoryModel categoryModel = courseCategories.get(a);

				String categoryName = categoryModel.getName().toLowerCase();
				String categoryDesc = categoryModel.getDescription()
						.toLowerCase();
				searchKey = searchKey.toLowerCase();

				if (categoryName.contains(searchKey)
						|| categoryDesc.contains(searchKey)) {
					temp.add(categoryModel);
				}
			}

			mAdapter.setData(sortList(temp));
		} else
			mAdapter.setData(sortList(courseCategories));
	}

	private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Refetches the list. onAfterExecute then replaces it, and refreshData ends the
			// spinner.
			curriculumAPI.getCourseCategoryList();
		}
	};

	/**
	 * Sorts the given list in place and returns the same object. Passing courseCategories
	 * therefore reorders the full list itself, and later searches scan it in that order.
	 */
	private ArrayList<CourseCategoryModel> sortList(
			ArrayList<CourseCategoryModel> categories) {
		if (isSorted) {
			Collections.sort(categories, new Comparator<CourseCategoryModel>() {
				public int compare(CourseCategoryModel p1,
						CourseCategoryModel p2) {
					return p1.getName().compareToIgnoreCase(p2.getName());
				}
			});
		} else {
			Collections.sort(categories, new Comparator<CourseCategoryModel>() {
				public int compare(CourseCategoryModel p1,
						CourseCategoryModel p2) {
					return p2.getName().compareToIgnoreCase(p1.getName());
				}
			});
		}
		return categories;
	}

	// Request code 7: course category list
	@Override
	public void onBeforeExecute(int reqCode) {
		switch (reqCode) {
		case CurriculumPlannerAPI.GET_COURSE_CATEGORY_LIST:
			mHomeCallback.onLoadingStart();
			break;
		}
	}

	@Override
	public void onHttpClientResponse(int reqCode, JSONObject jObject) {
		switch (reqCode) {
		case CurriculumPlannerAPI.GET_COURSE_CATEGORY_LIST:
			// Replaces the full list with the parsed result. The adapter only receives it in
			// onAfterExecute.
			courseCategories = curriculumAPI.parseCourseCategories(jObject);
			Log.d(TAG, "onHttpClientResponse courseCategories: "
					+ courseCategories.size());
			break;
		}
	}

	@Override
	public void onHttpClientErrorException(int reqCode, Exception e) {
		// On an error this handler only clears the loading indicator and leaves the list and
		// adapter as they were.
		switch (reqCode) {
		case CurriculumPlannerAPI.GET_COURSE_CATEGORY_LIST:
			mHomeCallback.onLoadingFinished();
			break;
		}
	}

	@Override
	public void onAfterExecute(int reqCode) {
		switch (reqCode) {
		case CurriculumPlannerAPI.GET_COURSE_CATEGORY_LIST:
			mHomeCallback.onLoadingFinished();
			// Shows the parsed list as received, without applying the current sort direction or
			// the text in the search box.
			mAdapter.setData(courseCategories);
			refreshData();
			break;
		}
	}

}
