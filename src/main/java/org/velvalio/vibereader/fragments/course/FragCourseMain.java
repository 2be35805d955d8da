/*
 * Shows the signed-in profile's courses in a pull-to-refresh list, with a search box that filters
 * it and a button that flips name order. onCreateView runs setupView to wire the widgets and
 * adapter, then setupData to read the user ID and request all courses. The HTTP callbacks share
 * arrCourses as the master list: onBeforeExecute starts the loading animation,
 * onHttpClientResponse stores the parsed list, and onAfterExecute hides the loader, ends the
 * refresh and shows whatever arrCourses then holds. Filtering and sorting never change arrCourses;
 * they hand the adapter a new list built from it. Tapping a course swaps this fragment for the
 * quiz list, passing the course as an argument.
 */
package org.velvalio.vibereader.fragments.course;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import org.velvalio.vibereader.activity.VibeCourseModuleActivity;
import org.velvalio.vibereader.api.VSmartCourseAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vibereader.view.adapter.VibeCourseAdapter;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class FragCourseMain extends Fragment implements HttpClientInterface{

	public static String Tag = "fragCourseMain_Main_tag";
	/**
	 * Bundle key under which startTestList passes the chosen course to FragCoursePlayerQuizList.
	 */
	public static final String KEY = "fragCourseMain_key";
	
	private VibeCourseAdapter adapter;
	private Context mcontext;
	/**
	 * Sort direction toggle: false means the next sort is ascending by course name, and each sort
	 * flips it.
	 */
	private boolean isClick = false;
	private String studentID;
	private VibeVSmartProfile mProfile;
	private VSmartCourseAPI courseAPI;
	
	private PullToRefreshListView courselistCollection;
	private ImageView mLoadingBar;
	/**
	 * Master list, replaced wholesale by each parsed response; the search filter and sort read it
	 * but only ever pass subsets or copies to the adapter.
	 */
	private ArrayList<CourseListModel> arrCourses = new ArrayList<CourseListModel>();
	private ImageButton btnSort;
	
	//search textfield support search on list
	private EditText eTxtQueary;
	private VibeVSmartProfileView mProfileView;
	private TextView no_item_indicator;
	
	
	private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Re-runs the same fetch; onAfterExecute later calls onRefreshComplete to end the pull
			// indicator.
			courseAPI.getAllCourses(String.valueOf(studentID));
		}
	};

	private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The cast holds only while the adapter's items are CourseListModel.
			CourseListModel selectedCourse = (CourseListModel) parent
					.getItemAtPosition(position);
			
			startTestList(selectedCourse);
		}
	};
	
	private TextWatcher onTextWatch = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Case-insensitive substring match over several text fields, e.g. typing "Room" keeps
			// a course whose venue is "room 4b". The else-if chain adds each course at most once.
			// A null field throws inside the loop; it is caught here, so the adapter keeps its
			// previous list.
			try {
				ArrayList<CourseListModel> temp2add = new ArrayList<CourseListModel>();

				if(s.length()>0) {
					for (int i = 0; i < arrCourses.size(); i++) {
						CourseListModel c = arrCourses.get(i);
						String description = c.getDescription().toLowerCase(Locale.US);
						String course_name = c.getCourse_name().toLowerCase(Locale.US);
						String date = c.getSchedule().toLowerCase(Locale.US);
						String venue = c.getVenue().toLowerCase(Locale.US);
						String needle = s.toString().toLowerCase(Locale.US);

						if(description.contains(needle)) {
							temp2add.add(arrCourses.get(i));
						}

						else if(arrCourses.contains(needle)) {
							temp2add.add(arrCourses.get(i));
						} 
						else if(date.contains(needle)) {
							temp2add.add(arrCourses.get(i));
						}
						else if(venue.contains(needle)) {
							temp2add.add(arrCourses.get(i));
						}
						else if(course_name.contains(needle)) {
							temp2add.add(arrCourses.get(i));
						}
					}
					// An empty result still replaces the adapter contents, so the list goes blank
					// rather than staying unfiltered.
					adapter.updateList(temp2add);
				}

				else
					adapter.updateList(arrCourses);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		@Override
		public void afterTextChanged(Editable s) { }
	};

	public FragCourseMain() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any failure while building the view is only logged, and the method then returns null.
		try {		
			mcontext = container.getContext();
	
			View view = inflater.inflate(R.layout.course_player_list, container,false);
			
			// setupView must come first: the request started in setupData reports back through
			// callbacks that use the loading bar, list and adapter created there.
			setupView(view);
			setupData();
	
			return view;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("test", String.valueOf(e.getMessage()));
		}
		
		return null;
	}

	private void setupView(View view) {
		no_item_indicator = (TextView)view.findViewById(R.id.txtPrompt);
		eTxtQueary = (EditText) view.findViewById(R.id.eTxt_search);
		// No keyboard appears until the field is tapped; the click handler then switches to text
		// input and forces the soft keyboard open.
		eTxtQueary.setInputType(InputType.TYPE_NULL);
		eTxtQueary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				eTxtQueary.setInputType(InputType.TYPE_CLASS_TEXT);
				eTxtQueary.requestFocus();
				// Assumes the container's context is an Activity.
				InputMethodManager imm = (InputMethodManager) ((Activity)mcontext).getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(eTxtQueary, InputMethodManager.SHOW_FORCED);
			}
		});
		eTxtQueary.addTextChangedListener(onTextWatch);
		
		btnSort = (ImageButton) view.findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortList();
			}
		});
		// Built over arrCourses while it is still empty; real data arrives through updateList in
		// onAfterExecute.
		adapter = new VibeCourseAdapter(mcontext, arrCourses);
		mLoadingBar = (ImageView) view.findViewById(R.id.loading_bar);

		courselistCollection = (PullToRefreshListView) view
				.findViewById(R.id.courselistCollection);
		courselistCollection.setOnRefreshListener(onListViewPulled);
		courselistCollection.setAdapter(adapter);
		courselistCollection.setOnItemClickListener(onItemClicked);
	}
	
	private void setupData() {
		mProfile = new VibeVSmartProfile(mcontext);
		studentID = mProfile.getUserID();

		courseAPI = new VSmartCourseAPI(mcontext, this);
		courseAPI.getAllCourses(String.valueOf(studentID));
	}
	
	
	private boolean isLoading() {
		// isShown is true only when this view and all its ancestors are visible, so a hidden
		// parent also counts as not loading.
		return mLoadingBar.isShown();	
	}
	
	private void showLoading() {
		if (!isLoading()) {
			mLoadingBar.setVisibility(View.VISIBLE);
		}
		// Runs even when the bar is already visible, so each call restarts the animation.
		animateNow(mLoadingBar, R.anim.animation_loading_bar);
	}
	
	
	private void hideLoading() {
		if (isLoading()) {
			mLoadingBar.setVisibility(View.GONE);
		}
	}

	private void animateNow(final ImageView clip, int animationFile) {
		// Clearing the image keeps a bitmap from covering the animated background.
		clip.setImageBitmap(null);
		clip.setBackgroundResource(animationFile);
		animateLoadingBar(clip);
	}

	private void animateLoadingBar(ImageView view) {
		try { 
			// The resource must be an AnimationDrawable; anything else throws a
			// ClassCastException, which is caught and printed.
			final AnimationDrawable mAnimation = (AnimationDrawable) view.getBackground();
			// Starting is posted to the view's queue rather than done at once, so it runs after
			// the current UI work.
			view.post(new Runnable() {
				public void run() {
					if (mAnimation != null) {
						mAnimation.start();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Alternative wiring of the sort button and a prefix-based search. Only the course fields are
	 * lowercased, not the query, so "ma" matches the name "Math" but "Ma" does not.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void setupContentViews(View view) {

		try {

			btnSort.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						ArrayList<CourseListModel> arrCourseClone = new ArrayList();
						arrCourseClone.addAll(arrCourses);
						
						if (isClick != true) {
							Collections.sort(arrCourseClone, new Comparator<CourseListModel>() {

								@Override
								public int compare(CourseListModel c1,
										CourseListModel c2) {

									return c1.getCourse_name()
											.compareToIgnoreCase(
													c2.getCourse_name());
								}
							});

							isClick = true;
						} else {
							Collections.sort(arrCourseClone,
									new Comparator<CourseListModel>() {

										@Override
										public int compare(CourseListModel c1,
												CourseListModel c2) {

											return c2.getCourse_name()
													.compareToIgnoreCase(
															c1.getCourse_name());
										}
									});

							isClick = false;
						}
						
						adapter.updateList(arrCourseClone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			
			// TextView calls its watchers in the order they were added. If this runs after
			// setupView, it fires after onTextWatch, and its list is the one the adapter keeps.
			eTxtQueary.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						ArrayList<CourseListModel> temp2add = new ArrayList<CourseListModel>();

						if(s.length()>0) {
							for (int i = 0; i < arrCourses.size(); i++) {
								if(arrCourses.get(i).getDescription().toLowerCase(Locale.US).startsWith(s.toString()) || 
								arrCourses.get(i).getCourse_name().toLowerCase(Locale.US).startsWith(s.toString())||
								arrCourses.get(i).getVenue().toLowerCase(Locale.US).startsWith(s.toString())||
								arrCourses.get(i).getSchedule().toLowerCase(Locale.US).startsWith(s.toString())) 
								{
									temp2add.add(arrCourses.get(i));
								}
							}
							adapter.updateList(temp2add);
						}

						else
							adapter.updateList(arrCourses);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				
				@Override
				public void afterTextChanged(Editable s) { }
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onAfterExecute(int arg0) {
		// Other request codes are ignored here.
		if(arg0==VSmartCourseAPI.COURSE_API_FETCH_COURSES) {
			hideLoading();
			// Ends the pull indicator for both a pull and the first load from setupData.
			courselistCollection.onRefreshComplete();
			
			// When no courses arrived, the prompt is shown and the adapter is emptied.
			if(arrCourses.size()>0) {
				no_item_indicator.setVisibility(View.GONE);
				adapter.updateList(arrCourses);
			} else {
				no_item_indicator.setVisibility(View.VISIBLE);
				adapter.updateList(arrCourses);
			}
		}
	}

	@Override
	public void onBeforeExecute(int arg0) {
		if(arg0==VSmartCourseAPI.COURSE_API_FETCH_COURSES){
			showLoading();
		}
	}

	@Override
	public void onHttpClientErrorException(int arg0, Exception arg1) {
	}

	@Override
	public void onHttpClientResponse(int arg0, JSONObject data) {

		// Only stores the parsed list; nothing is displayed until onAfterExecute.
		if(arg0==VSmartCourseAPI.COURSE_API_FETCH_COURSES) {
			
			Log.d("test", "arg0 "+arg0 +" data "+ data);
			arrCourses = courseAPI.parseCourse(data);
			
		}
	}
	

	public void setActiveFragment(int position) {
		switch (position) {
		case 0:

			break;

		default:

			break;
		}
	}
	

	public void startTestList(CourseListModel course) {
		
		Log.d("test", "--------startTestList-----------");
		Log.d("test", "--------startTestList-----------");
		Log.d("test", "--------startTestList-----------");
		// The course goes in as a Parcelable under KEY, so the quiz list can read it from its
		// arguments.
		Fragment fragCoursePlayerQuizList = new FragCoursePlayerQuizList();
		
		Bundle i = new Bundle();
		i.putParcelable(KEY, course);
		fragCoursePlayerQuizList.setArguments(i);
		String tag =  FragCoursePlayerQuizList.Tag;
		
		// Assumes the host is VibeCourseModuleActivity; any other host throws a ClassCastException
		// here, which is not caught.
		FragmentManager manager = ((VibeCourseModuleActivity) mcontext).getSupportFragmentManager();
		// This pop is queued ahead of the commit below, so the current top back-stack entry is
		// removed before the new one is added.
		manager.popBackStack();
		
		FragmentTransaction transaction = manager.beginTransaction();
		// Back pops this transaction and restores what layout_renderer held before it.
		transaction.replace(R.id.layout_renderer, fragCoursePlayerQuizList, tag)
				.addToBackStack(tag)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sortList() {
		try {
			ArrayList<CourseListModel> arrCourseClone = new ArrayList();
			arrCourseClone.addAll(arrCourses);
			
			if (isClick != true) {
				Collections.sort(arrCourseClone, new Comparator<CourseListModel>() {

					@Override
					public int compare(CourseListModel c1,
							CourseListModel c2) {

						return c1.getCourse_name()
								.compareToIgnoreCase(
										c2.getCourse_name());
					}
				});

				isClick = true;
			} else {
				Collections.sort(arrCourseClone,
						new Comparator<CourseListModel>() {

							@Override
							public int compare(CourseListModel c1,
									CourseListModel c2) {

								return c2.getCourse_name()
										.compareToIgnoreCase(
												c1.getCourse_name());
							}
						});

				isClick = false;
			}
			
			// A null course name makes the comparator throw; the exception is caught, so the
			// display and isClick stay as they were.
			adapter.updateList(arrCourseClone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
