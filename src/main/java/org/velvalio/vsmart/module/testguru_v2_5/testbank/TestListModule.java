/*
 * Shows a teacher's tests for the course and package stored in Test Guru preferences, with a
 * keyword search, a graded/non-graded/all spinner, a date-sort toggle and a paginated "Load More"
 * footer. Row actions (delete, edit, deploy, save to PDF, info) arrive through the adapter
 * callbacks, and the section dialogs call back into this class. Every network call goes through
 * VsmartTestGuruAPI and reports back by request id in three steps: onBeforeExecute shows progress,
 * onHttpClientResponse parses results into the long-lived mFilteredTests or the dialogs, and
 * onAfterExecute refreshes the UI. Deploy and save-to-PDF share one section request, and the
 * isDeployClicked flag decides which dialog it opens.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruTestCreate2;
import org.velvalio.vsmart.module.testguru_v2_5.VsmartTestGuruAPI;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Acts as the HTTP callback for every API request, as the row listener for the adapter, and as the
 * listener for both section dialogs.
 */
public class TestListModule extends VSmartModule implements HttpClientInterface,
		TestListAdapter.TestListAdapterListener, SectionListDialog.SectionDialogListener{

	/**
	 * Created in startAPICalls with this class as its callback, so every request result comes back
	 * through the HttpClientInterface methods below.
	 */
	private VsmartTestGuruAPI mTestGuruAPI;
	private TestGuruSharedPreference mPreference;
	
	/**
	 * Kept in a field so the anonymous confirm listener can dismiss the same dialog instance it
	 * belongs to.
	 */
	private FlatDialog mDelDialog;
	/**
	 * Built in setupData, started in onResume and disconnected in onPause; it also receives the
	 * process id status after a PDF is requested.
	 */
	private SocketHandler mSocketHandler;
	/**
	 * -1 means no PDF generation process id has been received yet.
	 */
	private int mProcessId = -1;

	private SectionListDialog mDeployDialog;
	private TestModel mSelectedTest;
	private SaveToPdfDialog mSaveToPdfDialog;
	/**
	 * Chooses which dialog GET_SECTION_LIST opens: true for the deploy dialog, false for the
	 * save-to-PDF dialog; onDeploy and onSaveToPDF set it just before requesting sections.
	 */
	private boolean isDeployClicked = true;
	/**
	 * Reset in onBeforeExecute, set from the deploy response, and read in onAfterExecute to decide
	 * whether to show the success toast.
	 */
	private boolean isDeploySuccess = false;
	
	private RelativeLayout mContentParent;
	private LinearLayout mtUIParent;
	private ImageView mtUIImage;
	private TextView mtUIText;
	private Button mtUICreateBtn;
	
	private ListView mTestList;
	private TestListAdapter mAdapter;

	private int mTeacherID;
	private int mCourseId;
	private int mPackageTypeId;
	private String mPackageImage;
	private String mPackageName;
	private String mCourseName;
	
	/**
	 * Holds the page metadata and the items collected across pages; page 1 replaces the items and
	 * later pages append to them.
	 */
	private FilteredTests mFilteredTests;
	private EditText mSearchInput;
	private Spinner mFilterSpinner;
	private TestFilterSpinnerAdapter mFilterAdapter;
	/**
	 * Null until a listener first sets it; passed as-is to every test list request.
	 */
	private String mKeyword;
	/**
	 * 2 means all tests, 1 graded and 0 non-graded, matching the ids of the spinner items built in
	 * setupFilterControls.
	 */
	private int mFilterId = 2;
	/**
	 * Flipped by the sort icon and sent with every list request.
	 */
	private boolean isSorted = false;
	
	private Button btnLoadMore;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If anything below throws, the catch shows a toast with the last dot-separated piece of
		// the exception text and navigates back. For example, "java.lang.NullPointerException"
		// becomes "NullPointerException".
		super.onCreateView(inflater, container, savedInstanceState);
		try {
			view = inflater.inflate(R.layout.test_guru_frag_test_list2, container, false);
			// Order matters: setupData creates the adapter and socket handler that setupViews
			// attaches, and startAPICalls only builds the API object, which first-time fetches
			// need.
			setupData(savedInstanceState);
			setupViews();
			startAPICalls();
			Log.d("TEST", "--------------- TestListModule.onCreateView().SUCCESS");
			return view;
		} catch (Exception e) {
			Log.d("TEST", "--------------- TestListModule.onCreateView().ERROR");
			e.printStackTrace();
			String[] exception = e.toString().split("\\.");
			String toastMsg = exception[exception.length-1];
			VibeGUIUtility.showToast(mContext, "Unable to open Test List. \n[Error: "+toastMsg+"]");
			mHomeCallback.goBack();
			// Still returns view, which may be null if the inflate itself failed.
			return view;
		}
	}

	@Override
	public void onResume() {
		// Paired with the disconnect in onPause, so the socket is only open while the module is in
		// the foreground.
		super.onResume();
		
		//startSocketConnection
		mSocketHandler.startSocket();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		mSocketHandler.disconnectSocket();
	}

	/**
	 * Reads the context for the module from preferences; a non-numeric user id makes parseInt
	 * throw, which onCreateView catches.
	 */
	@Override
	protected void setupData(Bundle savedInstance) {

		mPreference = new TestGuruSharedPreference(mContext);
		mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
		mFilteredTests = new FilteredTests(new ArrayList<TestModel>());
		// The adapter starts with the empty item list; onAfterExecute hands it the collected items
		// again after each list load.
		mAdapter = new TestListAdapter(mContext, this, mFilteredTests.getItems());
		
		mCourseId = mPreference.getTestGuruCourseId();
		mPackageTypeId = mPreference.getTestGuruPackageId();
		mPackageImage = mPreference.getTestGuruPackageImageUrl();
		mPackageName = mPreference.getTestGuruPackageName();
		mCourseName = mPreference.getTestGuruCourseName();

		int width = VibeGUIUtility.getScreenWidth(mContext);
		mSocketHandler = new SocketHandler(mContext, width);

	}

	@Override
	protected void setupViews() {
		Button btnHeader1, btnHeader2, btnBack;
		TextView tvTitle;

		//	Header controls
		btnBack = (Button) view.findViewById(R.id.header_back);
		btnHeader1 = (Button) view.findViewById(R.id.header_btn1);
		btnHeader2 = (Button) view.findViewById(R.id.header_btn2);
		tvTitle = (TextView) view.findViewById(R.id.header_title);
		tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

		btnBack.setOnClickListener(mainControlClick);
		btnHeader1.setOnClickListener(mainControlClick);
		btnHeader2.setOnClickListener(mainControlClick);

		// The title shows this passed-in count until the first list load replaces it with the
		// server's filtered total; missing arguments would throw into onCreateView's catch.
		int folder_item_count = getArguments().getInt("folder_item_count");

		btnBack.setText("");
		tvTitle.setText(mContext.getResources().getString(R.string.test_all) + " ("+folder_item_count+")");

		// Neither header button is used on this screen, so mainControlClick has no case for them.
		btnHeader2.setVisibility(View.INVISIBLE);
		btnHeader1.setVisibility(View.INVISIBLE);
		
		//display if test list is empty
		mContentParent = (RelativeLayout) view.findViewById(R.id.content_parent);
		mtUIParent = (LinearLayout) view.findViewById(R.id.empty_ui_parent);
		mtUIImage = (ImageView) view.findViewById(R.id.empty_ui_image);
		mtUIText = (TextView) view.findViewById(R.id.empty_ui_text);
		mtUICreateBtn = (Button) view.findViewById(R.id.empty_ui_create_button);
		
		mtUIText.setText(mContext.getResources().getString(R.string.label_no_tests_yet));
		mtUIText.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		mtUICreateBtn.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		mtUICreateBtn.setOnClickListener(mainControlClick);
		
		mTestList = (ListView) view.findViewById(R.id.list_view_tests);
		
		// Starts with the list shown and the empty-state UI hidden until the first load result
		// decides.
		setTestListVisibility(false);
		
		// The footer is added before setAdapter, since ListView on older Android versions rejects
		// footers added afterwards.
		setupFooterControls();
		setupFilterControls();

		mTestList.setAdapter(mAdapter);
		
		//dialog for deploy test
		int dialogWidth = VibeGUIUtility.getPXfromDP(mContext,VibeGUIUtility.getScreenWidth(mContext));
		mDeployDialog = new SectionListDialog(mContext, new ArrayList<SectionModel>(), this, dialogWidth);
		
		//dialog for save to PDF
		mSaveToPdfDialog = new SaveToPdfDialog(mContext, new ArrayList<SectionModel>(), this, dialogWidth);
	}

	/**
	 * Only constructs the API client and sends no request; the first list load comes from the
	 * spinner, which Android calls with its initial selection once it is laid out.
	 */
	private void startAPICalls() {
		mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
	}
	
	private void setupFilterControls() {
		// Each item's numeric id becomes mFilterId when selected: 2 all, 1 graded, 0 non-graded.
		ArrayList<TextAndID> mItems = new ArrayList<TextAndID>();
		mItems.add(new TextAndID(2, mContext.getResources().getString(R.string.button_all).toUpperCase()));
		mItems.add(new TextAndID(1, mContext.getResources().getString(R.string.label_graded).toUpperCase()));
		mItems.add(new TextAndID(0, mContext.getResources().getString(R.string.label_non_graded).toUpperCase()));

		mFilterSpinner = (Spinner) view.findViewById(R.id.spn_graded);
		mFilterAdapter = new TestFilterSpinnerAdapter(mContext,
				R.layout.test_guruv2_spinner_test_filter, R.id.tv_testfilter,
				mItems);
		mFilterSpinner.setAdapter(mFilterAdapter);
		mFilterSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View itemView, int position, long id) {
						// Reads the current text so a filter change also applies whatever keyword
						// is typed but not yet submitted.
						mKeyword = mSearchInput.getText().toString().trim();
						mFilterId = (int) mFilterAdapter.getItemId(position);
						fetchTests();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		mSearchInput = (EditText) view.findViewById(R.id.test_search);
		mSearchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Only tracks the keyword and never fetches; clearing the box sets "" so the next
				// fetch is unfiltered by text.
				if (!s.toString().trim().isEmpty()) {
					mKeyword = mSearchInput.getText().toString().trim();
				} else {
					mKeyword = "";
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only the keyboard search action triggers a fetch, and only for a non-empty
				// keyword, so submitting an empty box does not reload.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					mKeyword = mSearchInput.getText().toString().trim();
					if (!mKeyword.isEmpty())
						fetchTests();

				}

				// Returning false lets the default editor action handling run as well.
				return false;
			}
		});
		ImageView iMsort = (ImageView) view.findViewById(R.id.test_sort);
		iMsort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap reverses the order and reloads from page 1.
				isSorted = !isSorted;
				fetchTests();
			}
		});
	}
	
	/**
	 * Always asks for page 1, so the response handler clears the collected items before adding.
	 * The "all" filter (2) uses the overload without a filter id. When offline it only shows a
	 * toast.
	 */
	private void fetchTests(){
		if (VibeConnectionUtility.isOnline(mContext)) {
			if (mFilterId == 2)
				mTestGuruAPI.getTestsByUserId(
						mTeacherID,
						mCourseId,
						mPackageTypeId,
						mProfilePreference.getPaginationSettings(),
						1,
						mKeyword, isSorted);
			else
				mTestGuruAPI.getTestsByUserId(
						mTeacherID,
						mCourseId,
						mPackageTypeId,
						mProfilePreference.getPaginationSettings(),
						1,
						mKeyword, isSorted, mFilterId);
		} else {
			Toast.makeText(
					mContext,
					getString(R.string.label_pls_check_internet_connection),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sorts the collected items in place by creation date: oldest first while isSorted is false,
	 * newest first when true. A null date would throw in compareTo.
	 */
	private void displaySortedTests() {
		if (isSorted != true) {
			Collections.sort(mFilteredTests.getItems(),
					new Comparator<TestModel>() {
						public int compare(TestModel v1, TestModel v2) {
							return v1.getDateCreated().compareTo(v2.getDateCreated());
						}
					});
		} else {
			Collections.sort(mFilteredTests.getItems(),
					new Comparator<TestModel>() {
						public int compare(TestModel v1, TestModel v2) {
							return v2.getDateCreated().compareTo(v1.getDateCreated());
						}
					});
		}
	}
	
	private void setupFooterControls(){
		// Built in code and hidden until a list response reports more pages than the current one.
		btnLoadMore = new Button(mContext);
		btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
		btnLoadMore.setText("Load More");
		btnLoadMore.setTextColor(getResources().getColorStateList(
				R.color.color_white));
		btnLoadMore.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		mTestList.addFooterView(btnLoadMore);
		btnLoadMore.setVisibility(View.GONE);

		btnLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Requests only while pages remain; for example, current 2 of 3 asks for
				// getNextPage(), and current 3 of 3 does nothing.
				if (mFilteredTests.getCurrent() < mFilteredTests.getTotalPages()) {

					if (VibeConnectionUtility.isOnline(mContext)) {
						// fetchTests loads the ALL filter (2) through the overload that reads
						// sort the other way round, so the flag is flipped for it here.
						mTestGuruAPI.getTestsByUserId(
								mTeacherID,
								mCourseId,
								mPackageTypeId,
								mProfilePreference.getPaginationSettings(),
								mFilteredTests.getNextPage(),
								mKeyword, mFilterId == 2 ? !isSorted : isSorted, mFilterId);
					} else {
						Toast.makeText(
								mContext,
								getString(R.string.label_pls_check_internet_connection),
								Toast.LENGTH_LONG).show();
					}

				}
			}
		});
	}

	/**
	 * Shared by the header buttons and the empty-state create button; ids without a case are
	 * ignored.
	 */
	private View.OnClickListener mainControlClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.header_back:
				mHomeCallback.goBack();
				break;
			case R.id.empty_ui_create_button:
				// Passes the package, course id and course name so the create screen opens in the
				// same context.
				Bundle b = new Bundle();
				b.putInt("package_id", mPackageTypeId);
				b.putInt("course_id", mCourseId);
				b.putString("course_name", mCourseName);
				startNewFragment(new TestGuruTestCreate2(), b);
				break;
			}
		}
	};

	@Override
	public void onAfterExecute(int requestId) {
		switch (requestId) {
		case VsmartTestGuruAPI.GET_TEST_LIST: // test list
			VibeGUIUtility.hideProgressDialog(mContext);
			
			mAdapter.setItems(mFilteredTests.getItems());
			TextView tvTitle = (TextView) view.findViewById(R.id.header_title);
			tvTitle.setText(mContext.getResources().getString(R.string.test_all) + " ("+mFilteredTests.getTotalFiltered()+")");
			
			setTestListVisibility(mFilteredTests.getItems().size() == 0);
			break;
		case VsmartTestGuruAPI.POST_TEST_DELETE: // delete test
			// A successful delete reloads page 1, so the list and the title count reflect the
			// removal.
			fetchTests();
			break;
		case VsmartTestGuruAPI.GET_SECTION_LIST: // section list
			VibeGUIUtility.hideProgressDialog(mContext);
			// isDeployClicked was set by onDeploy or onSaveToPDF just before the section request.
			if(isDeployClicked) {
				mDeployDialog.showDialog();
			}
			else {
				mSaveToPdfDialog.showDialog();
			}
			break;
		case VsmartTestGuruAPI.POST_TEST_DEPLOY: // test deploy
			VibeGUIUtility.hideProgressDialog(mContext);
			// Success is decided in onHttpClientResponse; the failure toast is shown there too.
			if (isDeploySuccess)
				ToastHandler.ShowToast(
						mContext,mContext.getResources().getString(R.string.msg_deploy_success)+" "+mSelectedTest.getName());
			break;
		case VsmartTestGuruAPI.POST_GENERATE_PDF: // generate pdf
			// The progress dialog for PDF generation is not hidden here; the response handler
			// hides it on each path where no status JSON is passed to the socket handler.
			if (mSaveToPdfDialog.isSaveToPdf())
				ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.msg_pdf_saved_playist));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBeforeExecute(int requestId) {
		switch (requestId) {
		case VsmartTestGuruAPI.GET_TEST_LIST: // test list
			VibeGUIUtility.showProgressDialog(mContext, mContext.getResources()
					.getString(R.string.status_loading));
			break;
		case VsmartTestGuruAPI.POST_TEST_DELETE: // delete test
			mHomeCallback.onLoadingStart();
			break;
		case VsmartTestGuruAPI.GET_SECTION_LIST: // section list
			VibeGUIUtility.showProgressDialog(mContext, mContext.getResources()
					.getString(R.string.status_loading));
			break;
		case VsmartTestGuruAPI.POST_TEST_DEPLOY: // test deploy
			// Cleared before each deploy so an earlier success cannot produce a success toast for
			// a failed deploy.
			isDeploySuccess = false;
			VibeGUIUtility.showProgressDialog(mContext, mContext.getResources()
					.getString(R.string.status_loading));
			break;
		case VsmartTestGuruAPI.POST_GENERATE_PDF: // generate pdf
			VibeGUIUtility.showProgressDialog(mContext,
					mContext.getResources().getString(R.string.status_loading));
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpClientErrorException(int requestId, Exception e) {
		switch (requestId) {
		case VsmartTestGuruAPI.GET_TEST_LIST: // test list
			VibeGUIUtility.hideProgressDialog(mContext);
			mFilteredTests.getItems().clear();
			ToastHandler.ShowToast(mContext, e.getMessage());
			Log.d("TEST", "[FragTestGuruTestList] onHttpClientErrorException GET_QUESTION_LIST: "+e.getMessage());
			
			break;
		case VsmartTestGuruAPI.POST_TEST_DELETE: // delete test
			mHomeCallback.onLoadingFinished();
			e.printStackTrace();
			ToastHandler.ShowToast(mContext,"Delete was unsuccessful.");
			break;
		case VsmartTestGuruAPI.GET_SECTION_LIST: // section list
			VibeGUIUtility.hideProgressDialog(mContext);
			e.printStackTrace();
			Log.d("TEST", "[TestListModule] Get Section List: "+e.getMessage());
			break;
		case VsmartTestGuruAPI.POST_TEST_DEPLOY: // test deploy
			VibeGUIUtility.hideProgressDialog(mContext);
			ToastHandler.ShowToast(
					mContext, "Test Deployed was unsuccessful");
			e.printStackTrace();
			Log.d("TEST", "[TestListModule] POST_TEST_DEPLOY: "+e.getMessage());
			break;
		case VsmartTestGuruAPI.POST_GENERATE_PDF: // generate pdf
			VibeGUIUtility.hideProgressDialog(mContext);
			ToastHandler.ShowToast(
					mContext, "Trigger to save pdf was unsuccessful");
			e.printStackTrace();
			Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: "+e.getMessage());
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpClientResponse(int requestId, JSONObject response) {
		switch (requestId) {
		case VsmartTestGuruAPI.GET_TEST_LIST: // test list
			try {
				FilteredTests tests = mTestGuruAPI
						.parseTestsByUserId(response);
				// Page metadata is copied into the long-lived mFilteredTests so the Load More
				// button and the title use the latest page.
				mFilteredTests.setCurrent(tests.getCurrent());
				mFilteredTests.setTotalFiltered(tests.getTotalFiltered());
				mFilteredTests.setTotalPages(tests.getTotalPages());
				mFilteredTests.setTotalItems(tests.getTotalItems());

				// Page 1 (or lower) replaces the list, while later pages append. For example,
				// current 1 clears first and current 2 adds to the page 1 items.
				if (mFilteredTests.getCurrent() <= 1) {
					mFilteredTests.getItems().clear();
				}

				for (TestModel item : tests.getItems()) {
					if (mFilterId > 0) {
						mFilteredTests.getItems().add(item);
					} else {
						mFilteredTests.getItems().add(item);
					}
				}
				Log.d("ROMMER", "CUrrent Page: "+mFilteredTests.getCurrent());
				Log.d("ROMMER", "Total Page: "+mFilteredTests.getTotalPages());
				// For example, current 1 of 3 shows the footer button and current 3 of 3 hides it.
				if (mFilteredTests.getCurrent() < mFilteredTests.getTotalPages()) {
					btnLoadMore.setVisibility(View.VISIBLE);
				} else {
					btnLoadMore.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastHandler.ShowToast(mContext, e.getMessage());
				Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_LIST: "+e.getMessage());
			}
			break;
		case VsmartTestGuruAPI.POST_TEST_DELETE: // delete test
			mHomeCallback.onLoadingFinished();
			ToastHandler.ShowToast(mContext,"Test was deleted successfully");
			break;
		case VsmartTestGuruAPI.GET_SECTION_LIST: // section list
			try {
				// The same parsed sections go to both dialogs, whichever one will be opened.
				ArrayList<SectionModel> sections = mTestGuruAPI.parseSection(response);
				mDeployDialog.setSections(sections);
				mSaveToPdfDialog.setSections(sections);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastHandler.ShowToast(mContext, e.getMessage());
				Log.d("TEST", "[Test List Module] onHttpClientResponse GET_SECTION_LIST: "+e.getMessage());
			}
			break;
		case VsmartTestGuruAPI.POST_TEST_DEPLOY: // test deploy
			// Deploy counts as successful when the raw response text contains "SUCCESS" anywhere;
			// the match is case-sensitive.
			isDeploySuccess = response.toString().contains("SUCCESS");
			if (!isDeploySuccess)
				ToastHandler.ShowToast(mContext, "Test Deployed was unsuccessful");
			Log.d("TEST", "[TestListModule] POST_TEST_DEPLOY: "+response.toString());
			break;
		case VsmartTestGuruAPI.POST_GENERATE_PDF: // generate pdf
			try {
				// A null status is treated as "fail" and the comparison ignores case. Missing
				// "_meta" or "records" keys, or a non-numeric process_id, throw into the catch
				// below, which hides progress and shows a toast.
				JSONObject metaData = response.getJSONObject("_meta");
				String status = metaData.isNull("status") ? "fail" : metaData.getString("status");
				if (status.equalsIgnoreCase("SUCCESS")) {
					Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [SUCCESS]"+response.toString());
					
					JSONObject records = response.getJSONObject("records");
					// A null process_id maps to -1, which skips the socket step and just hides the
					// progress dialog.
					mProcessId = records.isNull("process_id") ? (-1) : Integer.parseInt(records.getString("process_id"));
					if(mProcessId != -1) {
						// Builds a status JSON from the process id, user id, device id and test
						// id; a null result means it could not be built, so progress is hidden
						// instead.
						JSONObject object = mSocketHandler.getProcessIdStatusJSON(mProcessId,
								mProfilePreference.getUserID(), mProfilePreference.getDeviceID(), mSelectedTest.getId());
						if(object != null)
							mSocketHandler.onProcessIdStatus(object);
						else {
							VibeGUIUtility.hideProgressDialog(mContext);
							Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL] Invalid JSON data");
						}
					} else {
						VibeGUIUtility.hideProgressDialog(mContext);
					}
				} else {
					VibeGUIUtility.hideProgressDialog(mContext);
					Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL]"+response.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				VibeGUIUtility.hideProgressDialog(mContext);
				ToastHandler.ShowToast(
						mContext, "Trigger to save pdf was unsuccessful");
			}
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Shows either the list or the empty-state image, text and create button, never both; the
	 * parent container is shown in both cases.
	 */
	private void setTestListVisibility(boolean isEmpty) {
		//always show the parent
		mContentParent.setVisibility(View.VISIBLE);
		
		Log.d("TEST", "--- question list is empty: "+isEmpty);
		if(isEmpty) {
			mTestList.setVisibility(View.GONE);
			
			//show empty display UI
			mtUIParent.setVisibility(View.VISIBLE);
			mtUIImage.setVisibility(View.VISIBLE);
			mtUIText.setVisibility(View.VISIBLE);
			mtUICreateBtn.setVisibility(View.VISIBLE);
		}
		else {
			mTestList.setVisibility(View.VISIBLE);
			
			//hide empty display UI
			mtUIParent.setVisibility(View.GONE);
			mtUIImage.setVisibility(View.GONE);
			mtUIText.setVisibility(View.GONE);
			mtUICreateBtn.setVisibility(View.GONE);
		}	
	}

	@Override
	public void onPreviewTest(TestModel item) {
	}

	@Override
	public void onDeleteTest(final TestModel item) {
		
		mDelDialog = new FlatDialog(mContext, "",
				mContext.getResources().getString(R.string.msg_do_you_want_to_remove)+" <b>"+item.getName()+"</b>?",
				"YES", "NO", new FlatDialog.FlatDialogListener() {
					
					@Override
					public void onPositiveOnClick() {
						if (VibeConnectionUtility.isOnline(mContext)) {
							mTestGuruAPI.getTestDeleteV2(item.getId());
				        } else {
				            Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
				        }
						
						mDelDialog.dismiss();
					}
					
					@Override
					public void onNegativeOnClick() {
						mDelDialog.dismiss();
					}
				});
		mDelDialog.showDialog();
	}

	@Override
	public void onEditTest(TestModel item) {
		Bundle b = new Bundle();
		b.putParcelable("test_item", item);
		b.putString("time_limit", item.getTimeLimit());
		b.putInt("package_id", mPackageTypeId);
		b.putInt("course_id", mCourseId);
		b.putString("course_name", mContext.getResources().getString(R.string.test_all));
		TestGuruTestCreate2 create = new TestGuruTestCreate2();
		create.setArguments(b);
		startNewFragment(create, null);
	}

	@Override
	public void onSaveToPDF(TestModel item) {
		// get test section
		isDeployClicked = false;
		mSelectedTest = item;
		mTestGuruAPI.getSectionList(mTeacherID, mSelectedTest.getId(), mCourseId);
	}

	@Override
	public void onDeploy(TestModel item) {
		// get test section
		isDeployClicked = true;
		mSelectedTest = item;
		mDeployDialog.setMode(true);
		mTestGuruAPI.getSectionList(mTeacherID, mSelectedTest.getId(), mCourseId);
	}

	@Override
	public void onDeployTest(JSONObject object) {
		// deploy test to the selected sections
		if(mSelectedTest != null) {
			if (VibeConnectionUtility.isOnline(mContext)) {
				mTestGuruAPI.postTestDeployV2(mDeployDialog.getSelectedItems(), mSelectedTest.getId());
	        } else {
	            Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
	        }
		}
	}

	@Override
	public void onDisplayInfo(TestModel item) {
		// show test info
		Bundle b = new Bundle();
		b.putInt("test_id", item.getId());
		b.putString("test_name", item.getName());
		b.putString("previous_module", mContext.getResources().getString(R.string.test_all));
		startNewFragment(new TestInfoModule(), b);	
	}

	@Override
	public void onSaveToPDF(JSONObject object, boolean displayAnswer) {	
		if(mSelectedTest != null) {
			mSocketHandler.setSelectedTest(mSelectedTest);
			if (VibeConnectionUtility.isOnline(mContext)) {
				mTestGuruAPI.postGeneratePdf(
						mSaveToPdfDialog.getSelectedItems(),
						Integer.parseInt(mProfilePreference.getUserID()),
						mCourseId, 
						mSelectedTest.getId(),
						displayAnswer);
	        } else {
	            Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
	        }
		}
	}

}
