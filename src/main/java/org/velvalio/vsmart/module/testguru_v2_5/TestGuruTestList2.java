/*
 * Shows a teacher's tests in a list, with header buttons for back, filter and sort, and an
 * empty-state panel with a create button. onCreateView inflates the layout and then runs
 * setupData, setupViews and startAPICalls in that order, because each step uses the view, adapter
 * or filter handler built by the one before it. VsmartTestGuruAPI reports back through the
 * HttpClientInterface methods by request code. A test-list response replaces mTestList, and
 * onAfterExecute then passes it to the adapter, updates the header count and switches the empty
 * state. Option responses feed the filter handler, and the adapter calls showDelete and
 * startEditTestFragment for each row's buttons.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.SortItem;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionProperty;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.TestFilterHandler;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class TestGuruTestList2 extends VSmartModule implements HttpClientInterface, View.OnClickListener, TestGuruAddQuestionDialog.AddQuestionDialogInterface, TestFilterHandler.TestFilterListener {

	/** TAG */
	public static String Tag = "TestGuruTestList2_tag";
	
	public static final String KEY = "TestGuruTestList2_key";
	
	/**
	 * Parsed from the profile's user ID in setupData. It is used for the first test-list fetch and
	 * again for the reload after a successful delete.
	 */
	private int mTeacherID;

	// ----------------- Header UI
	private Button hBack, hFilter, hSort;
	private TextView hTitle;
	
	// ----------------- Center UI
	private ListView mListView;
	private Button mtUICreateBtn;
	private ImageView mtUIImage;
	private LinearLayout mtUIParent;
	private TextView mtUIText;
	private RelativeLayout mContentParent;
	private TestGuruTestListAdapter2 mTestAdapter;
	
	/**
	 * Replaced as a whole on each test-list parse or error, not changed in place. The adapter only
	 * sees the new list once setTestList is called.
	 */
	private ArrayList<VSmartTestGuruTestList> mTestList;
	
	private String hTitleText;
	
	private Dialog previewDialog;
	
	/**
	 * Built in setupData with empty option lists. The filter and sort API responses fill it later
	 * through its setters.
	 */
	private TestFilterHandler mFilterHandler;								//filter and sort
	
	/**
	 * Held as a field so onPause can dismiss whichever delete dialog is showing. showDelete
	 * creates a new one each time.
	 */
	private VibeDialog deleteDialog;

	/**
	 * Created in startAPICalls. The response handlers and the delete confirmation use it, so it
	 * must exist before any of them run.
	 */
	private VsmartTestGuruAPI mTestGuruAPI;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The order matters: setupData passes the inflated view to the filter handler, and
		// setupViews binds the adapter created in setupData. startAPICalls runs last, so responses
		// find every field set. Any exception, including a non-numeric user ID, lands in the catch
		// block below.
		try {
			view = inflater.inflate(R.layout.test_guru_frag_test_list2, container, false);
			setupData(savedInstanceState);
			setupViews();
			startAPICalls();
			
			Log.d("TEST", "--------------- TestGuruQuestionList.onCreateView().SUCCESS");
		} catch (Exception e) {
			Log.d("TEST", "--------------- TestGuruQuestionList.onCreateView().ERROR");
			e.printStackTrace();
			// Keeps only the text after the last dot of the exception's toString. For example,
			// "java.lang.NullPointerException" splits into four parts, and the toast shows
			// "NullPointerException".
			String[] errorMessage = e.toString().split("\\.");
			String error = errorMessage[errorMessage.length - 1];
			VibeGUIUtility.showToast(mContext, 
					"Unable to open Question List. \n[Error: "+ error+"]");
			// Leaves the screen after the toast, so a failed setup does not stay on a half-built
			// view.
			mHomeCallback.goBack();
		}
		return view;
	}
	
	@Override
	public void onPause() {
		// Both dialogs are dismissed before pausing so neither stays attached to a window that is
		// going away.
		if(deleteDialog!=null && deleteDialog.isShowing()){
			deleteDialog.dismiss();
		}
		if(previewDialog!=null && previewDialog.isShowing()){
			previewDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// Integer.parseInt throws NumberFormatException for a non-numeric ID. Because setupData is
		// called inside onCreateView's try block, that shows the error toast and goes back.
		mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
		mTestList = new ArrayList<VSmartTestGuruTestList>();
		mTestAdapter = new TestGuruTestListAdapter2(this, mContext, mTestList);
		
		//Filter handler
		ArrayList<TextAndID> qlevels =  new ArrayList<TextAndID>();
		ArrayList<TextAndID> questions =  new ArrayList<TextAndID>();
		ArrayList<TextAndID> questionTypes =  new ArrayList<TextAndID>();
		ArrayList<TestGuruQuestionProperty> activities =  new ArrayList<TestGuruQuestionProperty>();
		ArrayList<TestGuruQuestionProperty> skills =  new ArrayList<TestGuruQuestionProperty>();

		final ArrayList<SortItem> sorts =  new ArrayList<SortItem>();
		sorts.add(new SortItem(0, "Graded", 0));
		sorts.add(new SortItem(1, "Non Graded", 0));
		// Only the sort list has entries here: "Graded" and "Non Graded". The option lists start
		// empty and are filled by the API responses.
		mFilterHandler = new TestFilterHandler(view, mContext, this, qlevels, questions, questionTypes, activities, skills, sorts);
	}

	@Override
	protected void setupViews() {
		hBack = (Button) view.findViewById(R.id.header_back);
		hFilter = (Button) view.findViewById(R.id.header_btn1);
		hSort = (Button) view.findViewById(R.id.header_btn2);
		hTitle = (TextView) view.findViewById(R.id.header_title);
		
		hBack.setTypeface(VibeFont.getBoldTypeFace(mContext));
		hFilter.setTypeface(VibeFont.getBoldTypeFace(mContext));
		hSort.setTypeface(VibeFont.getBoldTypeFace(mContext));
		hTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		hBack.setOnClickListener(this);
		hFilter.setOnClickListener(this);
		hSort.setOnClickListener(this);
		
		hBack.setText(mContext.getString(R.string.module_dashboard));
		hFilter.setText(mContext.getString(R.string.button_filter));
		hSort.setText(mContext.getString(R.string.button_sort));
	
		// The arguments choose the header title through getTitle and give an initial count from
		// "folder_item_count". The real count replaces it once the test list arrives.
		if (getArguments()!=null) {
			hTitleText = getTitle(getArguments().getInt("item_id"));
			
			updateHeaderTitle(getArguments().getInt("folder_item_count"));
		}
		
		mContentParent = (RelativeLayout) view.findViewById(R.id.content_parent);
		mtUIParent = (LinearLayout) view.findViewById(R.id.empty_ui_parent);
		mtUIImage = (ImageView) view.findViewById(R.id.empty_ui_image);
		mtUIText = (TextView) view.findViewById(R.id.empty_ui_text);
		mtUICreateBtn = (Button) view.findViewById(R.id.empty_ui_create_button);
		
		mtUIText.setText(getString(R.string.label_no_tests_yet));
		mtUIText.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mtUICreateBtn.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mtUICreateBtn.setOnClickListener(this);
		
		mListView = (ListView) view.findViewById(R.id.list_view_tests);
		mListView.setAdapter(mTestAdapter);

		// Starts with the list shown, though still empty, and the empty-state panel hidden. The
		// empty state appears only after a test-list fetch returns no items.
		setTestListVisibility(false);
		
		previewDialog = new Dialog(mContext);
		previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The ColorDrawable is fully transparent, so only the dialog's own content is drawn.
		previewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_ui_create_button:
			// Pops this screen off the back stack before opening the create screen, so going back
			// from creation does not return to this list.
			getFragmentManager().popBackStack();
			startNewFragment(new TestGuruTestCreate2(), null);
			break;
		case R.id.header_back:
			mHomeCallback.goBack();
			break; 
		case R.id.header_btn1:
			mFilterHandler.toggleFilterDrawer();
			break;
		case R.id.header_btn2:
			mFilterHandler.toggleSortDrawer();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one test-list request and five option requests. Their responses can come back in any
	 * order, since each is handled on its own by request code.
	 */
	private void startAPICalls() {
		mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
		mTestGuruAPI.getTestList(mTeacherID);
		//**************** FILTER AND SORTER APIs **************************
		mTestGuruAPI.getTestCategories();
		mTestGuruAPI.getQuestionProficiencyLevel();
		mTestGuruAPI.getQuestionLearningSkill();
		mTestGuruAPI.getTestTypes();
		mTestGuruAPI.getTestResultTypes();
		//**************** FILTER AND SORTER APIs **************************
	}
	
	
	
	/**
	 * ======================================================================================
	 * HttpClientInterface
	 */
	@Override
	public void onBeforeExecute(int requestCode) {
		// Each of the seven listed requests starts the host's loading indicator. Any other request
		// code is ignored.
		switch (requestCode) {
		case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL: // difficulty levels
			mHomeCallback.onLoadingStart();
			break;
		case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL: // learning skills
			mHomeCallback.onLoadingStart();
			break;
		case VsmartTestGuruAPI.GET_TEST_LIST: // test list
			mHomeCallback.onLoadingStart();
			break;
		case VsmartTestGuruAPI.GET_TEST_TYPES: // test types
			mHomeCallback.onLoadingStart();
			break;
		case VsmartTestGuruAPI.GET_TEST_RESULT_TYPES: // result types
			mHomeCallback.onLoadingStart();
			break;
		case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // test categories
			mHomeCallback.onLoadingStart();
			break;
		case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
			mHomeCallback.onLoadingStart();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpClientErrorException(int requestCode, Exception e) {
		/**
		 * Test List Error Request 
		 */
		switch (requestCode) {
		case VsmartTestGuruAPI.GET_TEST_LIST: // test list
			// Swaps in an empty list so that, if onAfterExecute then runs for GET_TEST_LIST, the
			// adapter gets zero items and the empty-state panel shows.
			mTestList = new ArrayList<VSmartTestGuruTestList>();
			
			ToastHandler.ShowToast(mContext, e.getMessage());
			Log.d("TEST", "[FragTestGuruTestList] onHttpClientErrorException GET_QUESTION_LIST: "+e.getMessage());
			break;
		case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
			mHomeCallback.onLoadingFinished();
			break;
		}
	}

	@Override
	public void onHttpClientResponse(int requestCode, JSONObject response) {
		switch (requestCode) {
		/**
		 * Test List response 
		 */
		case VsmartTestGuruAPI.GET_TEST_LIST:
			try {
				// If parsing throws, mTestList keeps its earlier value, and onAfterExecute shows
				// that list again.
				mTestList = mTestGuruAPI.parseTestList(response);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastHandler.ShowToast(mContext, e.getMessage());
				Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_LIST: "+e.getMessage());
			}
			break;
		/**
		 * FILTER AND SORTER API RESPONSE(S)
		 */
		case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL: // difficulty levels
			try {
				ArrayList<TestGuruQuestionProperty> items = new ArrayList<TestGuruQuestionProperty>();
				items = mTestGuruAPI.parseQuestionProfLevels(response);
				
				mFilterHandler.setDifficultyLevels(items);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastHandler.ShowToast(mContext, e.getMessage());
				Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_DIFFICULTY_LEVELS: "+e.getMessage());
			}
			break;
		case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL: // learning skills
			try {
				ArrayList<TestGuruQuestionProperty> skills = new ArrayList<TestGuruQuestionProperty>();
				skills = mTestGuruAPI.parseQuestionLearnSkill(response);
				
				mFilterHandler.setLearningSkills(skills);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastHandler.ShowToast(mContext, e.getMessage());
				Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_LEARNING SKILLS: "+e.getMessage());
			}
			break;
		case VsmartTestGuruAPI.GET_TEST_RESULT_TYPES: // result types
			try {
				Log.d("DEBUG_TAG", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_RESULT_TYPES ");
				ArrayList<TextAndID> items = new ArrayList<TextAndID>();
				items = mTestGuruAPI.parseOptions(response);
				
				mFilterHandler.setResultTypes(items);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastHandler.ShowToast(mContext, e.getMessage());
				Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_RESULT_TYPES "+e.getMessage());
			}
			break;
		case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // test categories
			try {
				ArrayList<TextAndID> items = new ArrayList<TextAndID>();
				items = mTestGuruAPI.parseOptions(response);
				
				mFilterHandler.setTestCategories(items);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastHandler.ShowToast(mContext, e.getMessage());
				Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_CATEGORIES: "+e.getMessage());
			}
			break;
		case VsmartTestGuruAPI.GET_TEST_TYPES: // test types
			try {
				ArrayList<TextAndID> items = new ArrayList<TextAndID>();
				items = mTestGuruAPI.parseOptions(response);
				
				mFilterHandler.setTestTypes(items);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastHandler.ShowToast(mContext, e.getMessage());
				Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_TYPES: "+e.getMessage());
			}
			break;
		case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
			// Success is detected by searching the whole JSON text for the substring "SUCCESS". On
			// success, the list is fetched again, which goes back through the GET_TEST_LIST
			// callbacks to refresh the rows and the header count.
			if(!response.toString().contains("SUCCESS")){
				VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_deleting));
			}
			else{
				VibeGUIUtility.showToast(mContext, getString(R.string.label_success_in_deleting));
				mTestGuruAPI.getTestList(mTeacherID);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAfterExecute(int requestCode) {
		// Only three request codes end the loading indicator here. POST_TEST_DELETE also ends it
		// in the error handler.
		switch (requestCode) {
		case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL: // learning skills
			mHomeCallback.onLoadingFinished();
			break;
		case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
			mHomeCallback.onLoadingFinished();
			break;
			/**
			 * Test List API after execute 
			 */
		case VsmartTestGuruAPI.GET_TEST_LIST:
			mHomeCallback.onLoadingFinished();
			
			// Hands the adapter the list reference from the latest parse or error. The adapter
			// then redraws its rows.
			mTestAdapter.setTestList(mTestList);
			
			updateHeaderTitle(mTestList.size());
			
			// For example, zero tests sets isEmpty to true, which shows the image, the text and
			// the create button. Three tests show the list with the title "<title> (3) ".
			setTestListVisibility( mTestList.size()==0?true:false );
			break;
		default:
			break;
		}
	}
	/**
	 * ======================================================================================
	 * HttpClientInterface
	 */
	
	private void setTestListVisibility(boolean isEmpty) {
		// The content parent is made visible in both cases. Only its children switch between the
		// list and the empty-state panel.
		mContentParent.setVisibility(View.VISIBLE);
		Log.d("TEST", "--- question list is empty: "+isEmpty);
		if (isEmpty) {
			mListView.setVisibility(View.GONE);
			mtUIParent.setVisibility(View.VISIBLE);
			mtUIImage.setVisibility(View.VISIBLE);
			mtUIText.setVisibility(View.VISIBLE);
			mtUICreateBtn.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mtUIParent.setVisibility(View.GONE);
			mtUIImage.setVisibility(View.GONE);
			mtUIText.setVisibility(View.GONE);
			mtUICreateBtn.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Called from a row's delete button in the adapter. The confirmation message quotes the test's
	 * name.
	 */
	public void showDelete(final VSmartTestGuruTestList test){
		deleteDialog=new VibeDialog(mContext);
		deleteDialog.setTitleText(getResources().getString(R.string.button_delete));
		deleteDialog.setMessageText(getResources().getString(R.string.msg_delete_test) + " \"" + test.getName() + "\"?");
		deleteDialog.setNegativeBtn(getResources().getString(R.string.button_no),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		deleteDialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//delete
				mTestGuruAPI.postTestDelete(test.getUserID(), new JSONObject(), test.getId());
				deleteDialog.dismiss();
			}
		});
		deleteDialog.show();
	}
	
	public void startEditTestFragment(VSmartTestGuruTestList test) {	
		Bundle args = new Bundle();
		// The edit screen receives the whole test as a Parcelable under "testItem".
		args.putParcelable("testItem", test);
		VSmartModule frag = new TestGuruTestEdit2();
		frag.setArguments(args);				
		startNewFragment(frag, null);
	}

	@Override
	public void createNewQuestion(QuestionTemplate template, int type) {
		//not used on this fragment
	}
	
	private String getTitle(int id){
		// Maps a TestGuruFolderItem ID to a title string. Any ID not listed here, including the 0
		// that getInt returns when "item_id" is missing, falls through to the "all tests" title.
		switch(id){
			case TestGuruFolderItem.TESTS_BY_TAGS: return mContext.getString(R.string.test_by_tags);
			case TestGuruFolderItem.TESTS_BY_TYPE: return mContext.getString(R.string.test_by_type);
			case TestGuruFolderItem.TESTS_BY_DIFFICULTY_LEVEL: return mContext.getString(R.string.test_by_difficulty_level);
			case TestGuruFolderItem.TESTS_BY_LEARNING_SKILLS: return mContext.getString(R.string.test_by_learning_skills);
			case TestGuruFolderItem.TESTS_BY_CATEGORY: return mContext.getString(R.string.test_by_category);
			case TestGuruFolderItem.TESTS_BY_GRADE_RATING: return mContext.getString(R.string.test_by_grade_rating);
			default: return mContext.getString(R.string.test_all);
		}
	}
	
	private void updateHeaderTitle(int size){
		// For example, a size of 5 gives "<title> (5) ", which keeps the trailing space.
		hTitle.setText(hTitleText + " ("+size+") ");
	}
	
	private void updateFilterSortButtonUI(){
		// A button turns blue while its sort or filter is active in the handler, and dark gray
		// otherwise.
		hSort.setTextColor(mFilterHandler.isSorted()?
				mContext.getResources().getColor(R.color.blue):
					mContext.getResources().getColor(R.color.color_dark_gray));
		hFilter.setTextColor(mFilterHandler.isFiltered()?
				mContext.getResources().getColor(R.color.blue):
					mContext.getResources().getColor(R.color.color_dark_gray));
	}

	/**
	 * ======================================================================================
	 * TestFilterHandler.TestFilterListener
	 */
	@Override
	public void onApplyFilter(JSONObject params) {
	}

	@Override
	public void onSort(ArrayList<SortItem> list, boolean isReverse) {
	}

	@Override
	public void onCancelDrawer() {
	}
	/**
	 * ======================================================================================
	 * TestFilterHandler.TestFilterListener
	 */
}
