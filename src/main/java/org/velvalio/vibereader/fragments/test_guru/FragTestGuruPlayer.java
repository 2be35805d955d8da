/*
 * Lists the current teacher's tests, which come from the server. The list can be searched, sorted
 * by name, and opened into an info dialog that starts the test player. onCreateView binds the
 * views and then sends the test-list request. Its response replaces mQuestionList, and
 * onAfterExecute hands that list to the adapter. Tapping a row requests a preview, with a progress
 * dialog shown in onBeforeExecute. The parsed preview is kept in quizItem and shown in a dialog,
 * and its Start button hands quizItem to a new FragTestPlayer that replaces this fragment.
 */
package org.velvalio.vibereader.fragments.test_guru;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.fragments.course.FragTestPlayer;
import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Record;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VSmartTestGuruPlayerAdapter;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class FragTestGuruPlayer extends Fragment implements View.OnClickListener,
		HttpClientInterface {

	public static final String KEY = "fragTestGuruPlayer_key";
	public static String Tag = "fragTestGuruPlayer_tag";

	private TextView tvNoData;
	private TextView mEtx_Search;
	private ImageButton mBtnSort;
	private Context mcontext;
	private LayoutInflater inflater;
	// View
	private ListView mQuizListView;

	private ImageView mLoadingBar;
	// -Adapters
	private VSmartTestGuruPlayerAdapter mQuizListAdapter;

	// -Models
	private Dialog infoDialog;
	/**
	 * Stays null until the first preview response; while it is null, showQuizInfoDialog shows a
	 * toast instead of the dialog.
	 */
	private TestPlayerAvail_Record quizItem;

	private VibeVSmartProfile mProfile;
	private VsmartTestGuruAPI mTestGuruAPI;
	private int mTeacherID;
	/**
	 * Holds the full list from the last test-list response. Sorting reorders this list in place,
	 * while search builds separate filtered lists and leaves it unchanged.
	 */
	private ArrayList<VSmartTestGuruTestList> mQuestionList;

	/**
	 * Display size in pixels, read once in setupData and used to size the info dialog.
	 */
	private int dialogWidth;
	private int dialogHeight;

	/**
	 * Sort direction toggle: while false, the next click sorts Z to A; while true, it sorts A to
	 * Z.
	 */
	private boolean isSortClicked = false;

	public static final String BUNDLE_KEY = "fragTestGuruPlayer_bundle_key";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			View view = inflater.inflate(R.layout.test_guru_frag_player,
					container, false);
			mcontext = container.getContext();
			// -Init
			setupView(view);
			setupData();

			return view;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void setupView(View v) {
		mLoadingBar = (ImageView) v.findViewById(R.id.loading_bar);
		animateNow(mLoadingBar, R.anim.animation_loading_bar);

		((TextView) v.findViewById(R.id.tvHeader)).setTypeface(VibeFont
				.getBoldTypeFace(mcontext));
		((EditText) v.findViewById(R.id.eTxt_search)).setTypeface(VibeFont
				.getBoldTypeFace(mcontext));
		tvNoData = (TextView) v.findViewById(R.id.tvNoData);
		mEtx_Search = (TextView) v.findViewById(R.id.eTxt_search);
		mEtx_Search.addTextChangedListener(onSearchListener);

		mBtnSort = (ImageButton) v.findViewById(R.id.btnSort);
		mBtnSort.setOnClickListener(this);

		mQuizListView = (ListView) v.findViewById(R.id.testGuruListView);
		mQuizListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VSmartTestGuruTestList vt = mQuizListAdapter
						.getItem(position);
				// Position indexes whatever list the adapter holds, which may be filtered or
				// sorted. The dialog opens from this request's callbacks, not here.
				mTestGuruAPI.getPreviewQuiz(vt.getUserID(), vt.getId());
			}
		});

	}

	private void setupData() {
		mProfile = new VibeVSmartProfile(getActivity()
				.getApplicationContext());
		mTestGuruAPI = new VsmartTestGuruAPI(getActivity()
				.getApplicationContext(), this);

		// The profile's user id must be a decimal integer string; otherwise parseInt throws, the
		// catch in onCreateView logs it and no view is returned.
		mTeacherID = Integer.parseInt(mProfile.getUserID());
		mTestGuruAPI.getTestList(mTeacherID);

		// The adapter starts with this empty list; the test-list response later replaces the
		// reference with the parsed list.
		mQuestionList = new ArrayList<VSmartTestGuruTestList>();

		mQuizListAdapter = new VSmartTestGuruPlayerAdapter(mcontext,
				mQuestionList);
		mQuizListView.setAdapter(mQuizListAdapter);

		inflater = LayoutInflater.from(mcontext);

		Display display = ((VSmartTestGuruActivity) mcontext)
				.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Full display size; for example, 1280 by 800 later gives a dialog of 896 by 520.
		dialogWidth = size.x;
		dialogHeight = size.y;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// btnStart and btnCancel live in the info dialog, so these cases only run after
		// showQuizInfoDialog has created infoDialog.
		case R.id.btnStart:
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
		}
	}

	public void sortASCorDESC() {
		// Names are compared lowercased after trimming. For ' beta', 'Alpha' and 'gamma', the
		// first click gives gamma, beta, Alpha and the next gives Alpha, beta, gamma.
		if (isSortClicked) {
			Collections.sort(mQuestionList,
					new Comparator<VSmartTestGuruTestList>() {
						public int compare(VSmartTestGuruTestList s1,
								VSmartTestGuruTestList s2) {
							return s1.getName().trim().toLowerCase()
									.compareTo(s2.getName().trim().toLowerCase());
						}
					});
			isSortClicked = false;

		} else {
			Collections.sort(mQuestionList,
					new Comparator<VSmartTestGuruTestList>() {
						public int compare(VSmartTestGuruTestList s1,
								VSmartTestGuruTestList s2) {
							return s2.getName().trim().toLowerCase()
									.compareTo(s1.getName().trim().toLowerCase());
						}
					});
			isSortClicked = true;

		}

		// The whole sorted list goes to the adapter, so a search filter shown before is replaced.
		mQuizListAdapter.setTestList(mQuestionList);
	}

	public void showQuizInfoDialog() {
		if (quizItem == null) {
			VibeGUIUtility.showToast(mcontext, "No data found");
			return;
		}

		// Inflated with a null parent because the AlertDialog supplies the container.
		final View testDialog = inflater.inflate(R.layout.courseplayerdialog,
				null);
		TextView title = (TextView) testDialog.findViewById(R.id.title);
		TextView description = (TextView) testDialog
				.findViewById(R.id.txtDescription);
		TextView noOfItems = (TextView) testDialog.findViewById(R.id.txtNoItem);

		title.setText(quizItem.getData().getName());
		description.setText(quizItem.getData().getDescription());
		// "items" is used for any count but one: 3 gives "3 items", 1 gives "1 item", 0 gives
		// "0 items".
		noOfItems.setText(quizItem.getItemCount() != 1 ? quizItem.getItemCount()
				+ " items" : quizItem.getItemCount() + " item");

		// Each value is wrapped in b tags and later rendered through Html.fromHtml, so only the
		// numbers appear bold.
		String extCount = getString(R.string.msg_you_can_one) + " <b>"
				+ quizItem.getData().getAttempts() + "</b> "
				+ getString(R.string.msg_you_can_two);
		String time = getString(R.string.msg_you_have) + " <b>"
				+ quizItem.getData().getTime_limit() + "</b> "
				+ getString(R.string.msg_mins_to_complete);
		String score = getString(R.string.msg_the_passing_score) + " <b>"
				+ quizItem.getData().getPassing_rate() + "</b> %";

		TextView tvExtCount = (TextView) testDialog
				.findViewById(R.id.txtRemainingExamCount);
		TextView tvTime = (TextView) testDialog
				.findViewById(R.id.txtTimeRemaining);
		TextView tvScore = (TextView) testDialog
				.findViewById(R.id.txtScore);

		tvExtCount.setText(Html.fromHtml(extCount));
		tvTime.setText(Html.fromHtml(time));
		tvScore.setText(Html.fromHtml(score));

		Button btnCancel = (Button) testDialog.findViewById(R.id.btnCancel);
		Button btnStart = (Button) testDialog.findViewById(R.id.btnStart);
		btnCancel.setOnClickListener(this);
		btnStart.setOnClickListener(this);

		AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(mcontext);
		infoDialogBuilder.setView(testDialog);
		infoDialog = infoDialogBuilder.create();
		infoDialog.show();

		// Applied after show(). With the 1280 by 800 example this gives 1280*0.7 = 896 by 800*0.65
		// = 520 pixels, and the int cast drops any fraction.
		infoDialog.getWindow().setLayout((int) (dialogWidth * 0.7),
				(int) (dialogHeight * 0.65));
	}


	private void animateNow(ImageView v, int anim) {
		v.setImageBitmap(null);
		v.setBackgroundResource(anim);
		animateLoadingBar(v);
	}

	private void animateLoadingBar(ImageView v) {
		final AnimationDrawable mAnimation = (AnimationDrawable) v
				.getBackground();
		v.post(new Runnable() {
			@Override
			public void run() {
				if (mAnimation != null) {
					mAnimation.start();
				}
			}
		});
	}

	private boolean isLoading() {
		return mLoadingBar.isShown();
	}

	private void showLoading() {
		if (!isLoading()) {
			mLoadingBar.setVisibility(ImageView.VISIBLE);
		}
	}

	private void hideLoading() {
		if (isLoading()) {
			mLoadingBar.setVisibility(ImageView.GONE);
		}
	}

	// Request codes: 12 = test list, 25 = test preview
	@Override
	public void onAfterExecute(int reqCode) {
		switch (reqCode) {
		case VsmartTestGuruAPI.GET_TEST_LIST:
			try {
				// The adapter receives the list only here, after onHttpClientResponse has stored
				// the parsed list.
				hideLoading();
				mQuizListAdapter.setTestList(mQuestionList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case VsmartTestGuruAPI.GET_TEST_PREVIEW:
			// Closes the progress dialog opened in onBeforeExecute for this request before the
			// info dialog is shown.
			VibeGUIUtility.hideProgressDialog(mcontext);
			showQuizInfoDialog();
			break;

		}
	}

	@Override
	public void onBeforeExecute(int reqCode) {
		switch (reqCode) {
		case VsmartTestGuruAPI.GET_TEST_LIST:

			break;
		case VsmartTestGuruAPI.GET_TEST_PREVIEW:
			VibeGUIUtility.showProgressDialog(mcontext, "Loading");
			break;

		}
	}

	@Override
	public void onHttpClientErrorException(int reqCode, Exception e) {
		// Only the list request hides the loading bar on error; preview errors have no branch
		// here.
		if (reqCode == VsmartTestGuruAPI.GET_TEST_LIST) {
			hideLoading();
		}
	}

	@Override
	public void onHttpClientResponse(int reqCode, JSONObject jsonResponse) {
		switch (reqCode) {
		case VsmartTestGuruAPI.GET_TEST_LIST:
			try {
				// If parsing throws, mQuestionList keeps its previous reference, so the size check
				// below still reads a list.
				mQuestionList = mTestGuruAPI.parseTestList(jsonResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An empty result shows tvNoData; the list itself reaches the adapter later, in
			// onAfterExecute.
			if (mQuestionList.size() == 0) {

				tvNoData.setVisibility(View.VISIBLE);

			} else {
				tvNoData.setVisibility(View.GONE);
			}
			break;
		case VsmartTestGuruAPI.GET_TEST_PREVIEW:
			Log.d("test", "VsmartTestGuruAPI.GET_TEST_PREVIEW \n" + jsonResponse);
			quizItem = mTestGuruAPI.parseQuizPreview(jsonResponse);

			break;

		}
	}

	private TextWatcher onSearchListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence value, int start, int before,
				int count) {
			try {

				ArrayList<VSmartTestGuruTestList> searchContains = new ArrayList<VSmartTestGuruTestList>();

				// An empty query shows the full list again.
				if (value.length() > 0) {

					for (int i = 0; i < mQuestionList.size(); i++) {

						VSmartTestGuruTestList question = mQuestionList.get(i);
						String qName = question.getName();

						// The item count is matched as text, so typing '5' also matches tests with
						// 15 or 50 items.
						String qUserId = String.valueOf(question.getItemCount());

						String qCreator = question.getDescription();

						String lcQName = qName.toLowerCase(Locale.US);

						String lcQUserId = qUserId.toLowerCase(Locale.US);

						String lcQCreator = qCreator.toLowerCase(Locale.US);
						String lcValue = value.toString().toLowerCase(
								Locale.US);

						// Matches on name, then item count, then description. The else-if chain
						// adds each test at most once even when several fields match, and the
						// order of mQuestionList, including any sort, is kept.
						if (lcQName.contains(lcValue)) {

							searchContains
									.add(mQuestionList.get(i));
						} else if (lcQUserId.contains(lcValue)) {
							searchContains
									.add(mQuestionList.get(i));
						} else if (lcQCreator.contains(lcValue)) {
							searchContains
									.add(mQuestionList.get(i));
						}
					}
					mQuizListAdapter.setTestList(searchContains);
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

	public void startFragTestPlayer() {
		Log.d("test", "[startFragTestPlayer]");

		// Passes quizItem, the last fetched preview, to the new player through its arguments
		// bundle under BUNDLE_KEY.
		Fragment f = new FragTestPlayer();
		Bundle b = new Bundle();
		b.putParcelable(BUNDLE_KEY, quizItem);
		String tag = FragTestPlayer.Tag;
		f.setArguments(b);
		FragmentManager fm = ((VSmartTestGuruActivity) mcontext).getSupportFragmentManager();
		// The pop is queued before the replace is committed, so the top back-stack entry is
		// removed first. The player is then added to the back stack under FragTestPlayer.Tag.
		fm.popBackStack();
		fm.beginTransaction().replace(R.id.layout_renderer, f, tag).addToBackStack(tag)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

}
