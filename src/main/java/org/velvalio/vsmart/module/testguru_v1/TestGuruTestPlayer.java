/*
 * Lists a teacher's quizzes in a list that can be searched and sorted, and lets the user preview a
 * quiz before starting it. onCreateView inflates the layout and wires the views in setupViews,
 * then setupData builds the API client and requests the test list. The HTTP callbacks, keyed by
 * request ID, store the parsed list and hand it to the adapter. Tapping a row requests a preview,
 * which is parsed into quizItem and shown in an info dialog once that request finishes. The
 * dialog's Start button passes quizItem to a CourseTestPlayer fragment. mQuestionList is the full
 * list that search, sort and the callbacks all work on.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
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
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Record;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VSmartTestGuruPlayerAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.course_v1.CourseTestPlayer;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class TestGuruTestPlayer extends VSmartModule implements
		View.OnClickListener, HttpClientInterface {

	public static String Tag = "fragTestGuruPlayer_tag";

	private ListView mQuizListView;
	private VSmartTestGuruPlayerAdapter mQuizListAdapter;
	private TextView tvNoData;
	private TextView mEtx_Search;
	private ImageButton mBtnSort;
	private TestPlayerAvail_Record quizItem; /** previewed quiz shown in the info dialog */
	/**
	 * Built in setupData with this fragment as its HttpClientInterface, so the callbacks below
	 * receive its request IDs.
	 */
	private VsmartTestGuruAPI mTestGuruAPI;
	/**
	 * Full, unfiltered list: the GET_TEST_LIST response replaces it outright and sortASCorDESC
	 * sorts it in place, while search results reach the adapter as separate lists.
	 */
	private ArrayList<VSmartTestGuruTestList> mQuestionList;
	private int mTeacherID;

	/**
	 * Screen size in pixels, read in setupData and used only to size the info dialog.
	 */
	private int dialogWidth;
	private int dialogHeight;
	/**
	 * Created anew on each showQuizInfoDialog call; the Start and Cancel branches of onClick
	 * dismiss it.
	 */
	private Dialog infoDialog;
	/**
	 * Sort direction toggle: false means the next click sorts Z to A, and true means A to Z.
	 */
	private boolean isSortClicked = false;

	private LayoutInflater inflater;
	/** LOADED VIEW **/
	private ImageView mLoadingBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Any exception while inflating or setting up is printed and makes this return null
		// instead of a view, for example a non-numeric user ID in setupData.
		try {
			view = inflater.inflate(R.layout.test_guru_frag_player, container,
					false);
			// setupViews must run first, because setupData attaches the adapter to mQuizListView,
			// which setupViews looks up.
			setupViews();
			setupData(savedInstanceState);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return view;
	}

	@Override
	protected void setupViews() {
		// =================================================== //
		// setup views //
		// =================================================== //
		// TITLE
		TextView tvHeaderTitle = (TextView) view.findViewById(R.id.tvHeader);
		tvHeaderTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));

		// SEARCH FIELD
		EditText searchTitle = (EditText) view.findViewById(R.id.eTxt_search);

		searchTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvNoData = (TextView) view.findViewById(R.id.tvNoData);
		// SEARCH TEXT
		mEtx_Search = (TextView) view.findViewById(R.id.eTxt_search);
		mEtx_Search.addTextChangedListener(onSearchListener);

		// SORT
		mBtnSort = (ImageButton) view.findViewById(R.id.btnSort);
		mBtnSort.setOnClickListener(this);

		mQuizListView = (ListView) view.findViewById(R.id.testGuruListView);
		mQuizListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The preview request carries the quiz owner's user ID and the quiz ID; its result
				// arrives in onHttpClientResponse under GET_TEST_PREVIEW.
				VSmartTestGuruTestList item = mQuizListAdapter.getItem(position);

				mTestGuruAPI.getPreviewQuiz(item.getUserID(), item.getId());

			}
		});

	}

	@Override
	protected void setupData(Bundle savedInstanceState) {

		mTestGuruAPI = new VsmartTestGuruAPI(getActivity()
				.getApplicationContext(), this);
		// The teacher ID comes from the stored profile; a non-numeric value throws here and ends
		// onCreateView with null.
		mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
		// HTTP REQUEST
		mTestGuruAPI.getTestList(mTeacherID);

		// Starts empty, so search and sort have a list to work on before any response arrives.
		mQuestionList = new ArrayList<VSmartTestGuruTestList>();
		mQuizListAdapter = new VSmartTestGuruPlayerAdapter(mContext,
				mQuestionList);
		mQuizListView.setAdapter(mQuizListAdapter);

		// INFLATOR
		inflater = LayoutInflater.from(mContext);

		// DIALOG
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		dialogWidth = size.x;
		dialogHeight = size.y;

	}

	private TextWatcher onSearchListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence searchKey, int start,
				int before, int count) {

			ArrayList<VSmartTestGuruTestList> searchList;

			try {
				searchList = new ArrayList<VSmartTestGuruTestList>();

				// With a non-empty key, keeps each quiz whose lower-cased name, item count as
				// decimal text, or description contains the lower-cased key. These are checked in
				// that order with else-if, so a quiz is added at most once. For example, key "1"
				// matches a quiz with 10 items even if its name has no "1". An empty key shows the
				// full mQuestionList again.
				if (searchKey.length() > 0) {

					for (int i = 0; i < mQuestionList.size(); i++) {
						VSmartTestGuruTestList testGuru = mQuestionList.get(i);

						String mTitle = testGuru.getName().toLowerCase(Locale.US);
						String mItem_count = String.valueOf(testGuru.getItemCount()).toLowerCase(Locale.US);
						String mDescription  = testGuru.getDescription().toLowerCase(Locale.US);
						
						if (mTitle.contains(searchKey.toString().toLowerCase(Locale.US))) {
							searchList.add(mQuestionList.get(i));
						} else if (mItem_count.contains(searchKey.toString()
								.toLowerCase(Locale.US))) {
							searchList.add(mQuestionList.get(i));
						} else if (mDescription.contains(searchKey
								.toString().toLowerCase(Locale.US))) {
							 searchList.add(mQuestionList.get(i));
						}
					}
					mQuizListAdapter.setTestList(searchList);
				} else {
					mQuizListAdapter.setTestList(mQuestionList);
				}

			} catch (Exception e) {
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
	public void onClick(View view) {
		// btnStart and btnCancel exist only in the info dialog's layout, so infoDialog is set
		// whenever those IDs arrive here.
		switch (view.getId()) {
		case R.id.btnStart:
			// Starts the player first and then dismisses the dialog; the new fragment gets
			// quizItem as it stands at this moment.
			startFragTestPlayer();
			infoDialog.dismiss();
			break;
		case R.id.btnCancel:
			if (infoDialog.isShowing()) {
				infoDialog.dismiss();
			}
			break;
		case R.id.btnSort:
			sortASCorDESC();
			break;
		default:
			break;
		}
	}

	/**
	 * Sorts mQuestionList in place by trimmed, lower-cased name and switches direction on each
	 * call. The first call sorts descending, because the second comparator swaps its arguments;
	 * the next call sorts ascending, and so on. For "beta", " Alpha" and "gamma", the first call
	 * gives gamma, beta, Alpha.
	 */
	public void sortASCorDESC() {
		if (isSortClicked) {
			Collections.sort(mQuestionList,
					new Comparator<VSmartTestGuruTestList>() {
						@Override
						public int compare(VSmartTestGuruTestList myObject0,
								VSmartTestGuruTestList myObject1) {
							String str0 = myObject0.getName()
									.trim().toLowerCase();
							String str1 = myObject1.getName()
									.trim().toLowerCase();

							return str0.compareTo(str1);
						}
					});
			isSortClicked = false;
		} else {
			Collections.sort(mQuestionList,
					new Comparator<VSmartTestGuruTestList>() {
						@Override
						public int compare(VSmartTestGuruTestList myObject0,
								VSmartTestGuruTestList myObject1) {
							String str0 = myObject1.getName()
									.trim().toLowerCase();
							String str1 = myObject0.getName()
									.trim().toLowerCase();

							return str0.compareTo(str1);
						}
					});
			isSortClicked = true;
		}
		// The sorted full list replaces whatever the adapter was showing, including a search
		// result.
		mQuizListAdapter.setTestList(mQuestionList);
	}

	/*
	 * ============================================================ // DIALOG
	 * INFORMATION
	 * ============================================================
	 */
	public void showQuizInfoDialog() {

		// quizItem is null until a preview has been parsed; in that case a toast is shown instead
		// of the dialog.
		if (quizItem == null) {
			VibeGUIUtility.showToast(mContext, "No data found");
			return;
		}

		View v = inflater.inflate(R.layout.courseplayerdialog, null);
		/** dialog messages **/
		String msg_you_can_one = getString(R.string.msg_you_can_one);
		String msg_you_can_two = getString(R.string.msg_you_can_two);
		String msg_you_have = getString(R.string.msg_you_have);
		String msg_mins_to_complete = getString(R.string.msg_mins_to_complete);
		String msg_the_passing_score = getString(R.string.msg_the_passing_score);

		TextView txtTitle = (TextView) v.findViewById(R.id.title);
		TextView txtDescription = (TextView) v
				.findViewById(R.id.txtDescription);
		TextView txtNoItem = (TextView) v.findViewById(R.id.txtNoItem);

		txtTitle.setText(quizItem.getData().getName());
		txtDescription.setText(quizItem.getData().getDescription());

		// Singular only for exactly one: 1 gives "1 item", while 0 gives "0 items".
		txtNoItem.setText(quizItem.getItemCount() != 1 ? quizItem.getItemCount()
				+ " items" : quizItem.getItemCount() + " item");

		// Each value is wrapped in bold tags and rendered through Html.fromHtml. For example, 3
		// attempts gives the first message, a bold 3, then the second message, and a passing rate
		// of 75 shows a bold 75 followed by " %".
		msg_you_can_one = msg_you_can_one + " <b>"
				+ quizItem.getData().getAttempts() + "</b> " + msg_you_can_two;
		msg_you_have = msg_you_have + " <b>"
				+ quizItem.getData().getTime_limit() + "</b> "
				+ msg_mins_to_complete;
		msg_the_passing_score = msg_the_passing_score + " <b>"
				+ quizItem.getData().getPassing_rate() + "</b> %";

		TextView txtRemainingExamCount = (TextView) v
				.findViewById(R.id.txtRemainingExamCount);
		TextView txtTimeRemaining = (TextView) v
				.findViewById(R.id.txtTimeRemaining);
		TextView txtScore = (TextView) v.findViewById(R.id.txtScore);

		txtRemainingExamCount.setText(Html.fromHtml(msg_you_can_one));
		txtTimeRemaining.setText(Html.fromHtml(msg_you_have));
		txtScore.setText(Html.fromHtml(msg_the_passing_score));

		Button cancel = (Button) v.findViewById(R.id.btnCancel);
		Button start = (Button) v.findViewById(R.id.btnStart);

		cancel.setOnClickListener(this);
		start.setOnClickListener(this);

		// A new dialog is built on each call, and its size is set after show to 90 percent of
		// screen width by 50 percent of height; for example, 1080 by 1920 gives 972 by 960.
		infoDialog = new Dialog(mContext);
		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		infoDialog.setContentView(v);
		infoDialog.show();
		infoDialog.getWindow().setLayout((int) (dialogWidth * .9),
				(int) (dialogHeight * .5));

	}

	/*
	 * ============================================================ //
	 * HTTPREQUEST INTERFACE
	 * ============================================================
	 */
	@Override
	public void onAfterExecute(int requestId) {
		switch (requestId) {
		case VsmartTestGuruAPI.GET_TEST_LIST:
			try {
				// Ends the host's loading state, then gives the adapter mQuestionList as
				// onHttpClientResponse set it.
				mHomeCallback.onLoadingFinished();
				mQuizListAdapter.setTestList(mQuestionList);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case VsmartTestGuruAPI.GET_TEST_PREVIEW:
			// Hides the progress dialog that onBeforeExecute showed, then builds the info dialog
			// from quizItem, which onHttpClientResponse filled.
			VibeGUIUtility.hideProgressDialog(mContext);
			showQuizInfoDialog();
			break;
		}
	}

	@Override
	public void onBeforeExecute(int requestId) {
		switch (requestId) {
		case VsmartTestGuruAPI.GET_TEST_LIST:
			mHomeCallback.onLoadingStart();
			break;
		case VsmartTestGuruAPI.GET_TEST_PREVIEW:
			VibeGUIUtility.showProgressDialog(mContext, "Loading");
			break;
		}
	}

	@Override
	public void onHttpClientErrorException(int requestId, Exception exception) {
		// Only the list request is handled here; a preview error triggers no action in this
		// method.
		switch (requestId) {
		case VsmartTestGuruAPI.GET_TEST_LIST:
			mHomeCallback.onLoadingFinished();
			break;
		}
	}

	@Override
	public void onHttpClientResponse(int requestId, JSONObject response) {
		switch (requestId) {
		case VsmartTestGuruAPI.GET_TEST_LIST:
			try {
				// A parse exception is printed and leaves mQuestionList unchanged, so the
				// empty-state check below runs on the old list.
				mQuestionList = mTestGuruAPI.parseTestList(response);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mQuestionList.size() == 0) {
				tvNoData.setVisibility(View.VISIBLE);
			} else {
				tvNoData.setVisibility(View.GONE);
			}
			break;
		case VsmartTestGuruAPI.GET_TEST_PREVIEW:
			Log.d("test", "VsmartTestGuruAPI.GET_TEST_PREVIEW \n" + response);
			// Replaces any earlier preview; showQuizInfoDialog and startFragTestPlayer both read
			// this field.
			quizItem = mTestGuruAPI.parseQuizPreview(response);
			break;
		}

	}

	/**
	 * Hands quizItem to the new CourseTestPlayer fragment in its arguments bundle under the key
	 * "quiz_item".
	 */
	public void startFragTestPlayer() {
		Log.d("test", " TestGuruTestPlayer startFragTestPlayer()");
		CourseTestPlayer frag = new CourseTestPlayer();

		Bundle bundle = new Bundle();
		bundle.putParcelable("quiz_item", quizItem);

		startNewFragment(frag, bundle);
	}

}
