/*
 * Shows one course's details and a searchable, sortable list of its quizzes, loaded through a
 * course API that reports back through the HttpClientInterface callbacks. onHttpClientResponse
 * first parses each reply into mQuizDetails or mQuizData, then onAfterExecute updates the list or
 * opens a quiz dialog. Tapping a quiz requests its questions, and the dialog's Start button opens
 * the test player while attempts remain. Search and sort hand the adapter new lists, so
 * mQuizDetails keeps the full unfiltered set. setupData must run before setupViews, because
 * setupViews reads mCourseItem and mQuizDetails.
 */
package org.velvalio.vsmart.module.course_v1;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;
import org.velvalio.vibereader.api.VSmartCourseAPI;
import org.velvalio.vibereader.fragments.course.FragTestPlayer;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.model.courseplayer.QuizDetailsModel;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Record;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VibeVsmartTestPlayerAvailQuizAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class CourseTestList extends VSmartModule implements View.OnClickListener, HttpClientInterface {

	/**
	 * Returned by getModuleTag as this module's tag.
	 */
	public static String Tag = "fragFragCoursePlayerQuizList_tag";
	public static final String KEY = "fragFragCoursePlayerQuizList_key";

	private VSmartCourseAPI mCourseAPI;

	private TextView noDataPrompt;

	private ArrayList<QuizDetailsModel> mQuizDetails;
	private PullToRefreshListView mQuizList;
	private VibeVsmartTestPlayerAvailQuizAdapter adapter;
	/**
	 * Question record for the most recently tapped quiz; the dialog and the Start button read it
	 * after the response arrives.
	 */
	private TestPlayerAvail_Record mQuizData;

	private Dialog mPostDialog;
	/**
	 * Quiz tapped last, kept so the dialog and the Start button can use it once the question
	 * request returns.
	 */
	private QuizDetailsModel selQuiz;
	private View view;

	/**
	 * Sort direction toggle: false means the next sort is ascending by name, true means
	 * descending.
	 */
	private boolean isClick = false;

	private CourseListModel mCourseItem;

	private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			// Re-requests the quiz list; onAfterExecute ends the pull-to-refresh indicator when
			// the reply is handled.
			mCourseAPI.fetchQuizzes(mCourseItem.getCs_id());

		}
	};

	private TextWatcher onTextWatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps each quiz whose description, type name or name contains the typed text,
			// ignoring case; the else-if chain adds a quiz at most once. For example, "mid"
			// matches a quiz named "Midterm". Empty text restores the full list. Any exception,
			// such as a null field in toLowerCase, is printed and the shown list is left
			// unchanged.
			try{
				ArrayList<QuizDetailsModel> newList = new ArrayList<QuizDetailsModel>();
				if(s.length() > 0){
					for(int x = 0; x < mQuizDetails.size(); x++){
						QuizDetailsModel model = mQuizDetails.get(x);
						String desc = model.getDescription().toLowerCase(Locale.US);
						String type = model.getType_name().toLowerCase(Locale.US);
						String name = model.getName().toLowerCase(Locale.US);
						String textInTextbox = s.toString().toLowerCase(Locale.US);
						if(desc.contains(textInTextbox)){
							newList.add(mQuizDetails.get(x));
						} else if(type.contains(textInTextbox)){
							newList.add(mQuizDetails.get(x));
						} else if(name.contains(textInTextbox)){
							newList.add(mQuizDetails.get(x));
						}
					}
					adapter.updateList(newList);
				} else {
					adapter.updateList(mQuizDetails);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setupData runs before setupViews so the course item and the list exist when the views
		// are bound.
		super.onCreateView(inflater, container, savedInstanceState);
		this.view = inflater.inflate(R.layout.course_fragment_player_tab1, container, false);

		setupData(savedInstanceState);
		setupViews();
		return this.view;
	}

	@Override
	protected void setupData(Bundle bundle) {
		try{
			if(getArguments() != null){
				// The course comes from the fragment arguments under this key; without arguments
				// mCourseItem stays null.
				mCourseItem = getArguments().getParcelable("CourseStudentModule_key");
				Log.d("TEST", "CoursePlayerQuizList setupData mCourseItem --> "+mCourseItem);
			}
			Log.d("TEST", "CoursePlayerQuizList setupData mCourseItem2 --> "+mCourseItem);
			mCourseAPI = new VSmartCourseAPI(mContext, this);
			mCourseAPI.fetchQuizzes(mCourseItem.getCs_id());
			// The list starts empty, and the adapter in setupViews is built over it; a parsed
			// reply later puts a new list in the field, which onAfterExecute passes to the
			// adapter.
			mQuizDetails = new ArrayList<QuizDetailsModel>();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setupViews() {

		noDataPrompt = (TextView) view.findViewById(R.id.no_data_prompt);
		mQuizList = (PullToRefreshListView) view.findViewById(R.id.list_available_quiz);

		ImageButton btnSort = (ImageButton) view.findViewById(R.id.btnSort);
		EditText eTxt_search = (EditText) view.findViewById(R.id.eTxt_search);

		TextView txtCourseNameAns = (TextView)view.findViewById(R.id.txtCourseNameAns);
		TextView txtScheduleAns = (TextView)view.findViewById(R.id.txtScheduleAns);
		TextView txtSectionAns = (TextView)view.findViewById(R.id.txtSectionAns);
		TextView txtCourseCodeAns = (TextView)view.findViewById(R.id.txtCourseCodeAns);
		TextView txtRoomAns = (TextView)view.findViewById(R.id.txtRoomAns);
		TextView txtDescriptionAns = (TextView)view.findViewById(R.id.txtDescriptionAns);

		// Header text comes straight from the course item passed in the arguments.
		txtCourseNameAns.setText(mCourseItem.getCourse_name());
		txtScheduleAns.setText(mCourseItem.getSchedule());
		txtSectionAns.setText(mCourseItem.getSection_id());
		txtCourseCodeAns.setText(mCourseItem.getCourse_code());
		txtRoomAns.setText(mCourseItem.getVenue());
		txtDescriptionAns.setText(mCourseItem.getDescription());

		eTxt_search.addTextChangedListener(onTextWatch);
		btnSort.setOnClickListener(this);
		adapter = new VibeVsmartTestPlayerAvailQuizAdapter(mContext, mQuizDetails);

		mQuizList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The quiz is read through the parent adapter view, and kept because the dialog
				// opens later, in onAfterExecute.
				QuizDetailsModel model = (QuizDetailsModel) parent.getItemAtPosition(position);
				selQuiz = model;

				// With no connection only a toast is shown; no request is sent and no dialog
				// opens.
				if(VibeConnectionUtility.isOnline(mContext)){
					mCourseAPI.fetchQuestions(model.getQid(), model.getCs_id());
				} else {
					Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_LONG).show();
				}

			}
		});

		mQuizList.setOnRefreshListener(onListViewPulled);
		mQuizList.setAdapter(adapter);

	}

	@Override
	public void onAfterExecute(int key) {

		// Runs after onHttpClientResponse has parsed the reply for the same key.
		switch(key){
		case VSmartCourseAPI.COURSE_API_FETCH_QUIZZES : {
			mQuizList.onRefreshComplete();
			// With no quizzes the prompt is shown and the adapter is not given the empty list.
			if(mQuizDetails.size() > 0){
				noDataPrompt.setVisibility(View.GONE);
				adapter.updateList(mQuizDetails);
			} else {
				noDataPrompt.setVisibility(View.VISIBLE);
			}
		}break;
		case VSmartCourseAPI.COURSE_API_FETCH_QUESTIONS : {
			// Closes the progress dialog opened in onBeforeExecute for this key.
			VibeGUIUtility.hideProgressDialog(mContext);
			// A server message takes priority; the dialog opens only when data is present and
			// holds at least one question.
			if(mQuizData.getMessage() != null){
				Toast.makeText(mContext, mQuizData.getMessage(), Toast.LENGTH_LONG).show();
			} else if(mQuizData.getData() != null && mQuizData.getQuestionList().size() > 0){
				quizDetailedDialog(selQuiz).show();
			}
		}
		// The questions case has no break and falls through to this default, which just breaks.
		default : break;
		}


	}

	@Override
	public void onBeforeExecute(int key) {

		switch(key){
		case VSmartCourseAPI.COURSE_API_FETCH_QUESTIONS: 	VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.status_loading)); break;
		default : break;

		}
	}

	@Override
	public void onHttpClientErrorException(int key, Exception ex) {
		// Errors are only printed; no prompt or UI change follows.
		ex.printStackTrace();
	}

	@Override
	public void onHttpClientResponse(int key, JSONObject response) {
		switch(key){
		// Parsed results replace the shared fields that onAfterExecute reads next.
		case VSmartCourseAPI.COURSE_API_FETCH_QUIZZES: 				mQuizDetails = mCourseAPI.parseQuizz(response); break;
		case VSmartCourseAPI.COURSE_API_FETCH_QUESTIONS:				mQuizData = mCourseAPI.parseQuestion(response);break;
		default : break;

		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnSort : {
			sortList();
		}break;
		case R.id.btnCancel : {
			mPostDialog.dismiss();
		}break;
		case R.id.btnStart : {
			// Remaining attempts are attempts minus attempts_count, both parsed from strings; 3
			// and 1 leave 2 and start the player, while 3 and 3 leave 0 and show a toast.
			if(Integer.parseInt(selQuiz.getAttempts()) - Integer.parseInt(selQuiz.getAttempts_count()) > 0){
				startTestPlayer(selQuiz, mQuizData);
			} else {
				Toast.makeText(mContext, "Attemps is 0", Toast.LENGTH_LONG).show();
			}
			// The dialog is dismissed whether or not the player was started.
			mPostDialog.dismiss();
		}break;
		default : break;
		}

	}

	/**
	 * Sorts a copy of the full list, not the search-filtered view, so mQuizDetails keeps its
	 * order. Each press flips the direction, starting with ascending by name, ignoring case.
	 */
	public void sortList(){
		try{
			ArrayList<QuizDetailsModel> newList = new ArrayList<QuizDetailsModel>();
			newList.addAll(mQuizDetails);
			if(!isClick){
				Collections.sort(newList, 
						new Comparator<QuizDetailsModel>(){
							public int compare(QuizDetailsModel s1,
									QuizDetailsModel s2) {
								return s1.getName().compareToIgnoreCase(s2.getName());
							}
				});
				isClick = true;
			} else {
				Collections.sort(newList, 
						new Comparator<QuizDetailsModel>(){
							public int compare(QuizDetailsModel s1,
									QuizDetailsModel s2) {
								return s2.getName().compareToIgnoreCase(s1.getName());
							}
				});
				isClick = false;
			}
			for(QuizDetailsModel text : newList){
				Log.d("QUIZ", "onClickedSort------------------"+text.getName());
			}
			adapter.updateList(newList);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh dialog on every call and stores it in mPostDialog, so onClick can dismiss the
	 * one shown now.
	 */
	private Dialog quizDetailedDialog(QuizDetailsModel model){
		mPostDialog = new Dialog(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.courseplayerdialog, null);

		TextView txtTitle = (TextView) view.findViewById(R.id.title);
		TextView txtDescription = (TextView) view.findViewById(R.id.txtDescription);
		TextView txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);

		txtTitle.setText(model.getName());
		txtDescription.setText(model.getDescription());
		// The count string is parsed only to pick the noun: "1" gives "1 item", while "0" or "5"
		// give "0 items" and "5 items".
		txtNoItem.setText(Integer.parseInt(model.getItem_count()) != 1 ? model.getItem_count() + " items" : model.getItem_count() + " item");

		int atmptCount = Integer.parseInt(model.getAttempts_count());
		int attempts = Integer.parseInt(model.getAttempts());
		String txtMsgCanOne = getString(R.string.msg_you_can_one);
		// Remaining attempts, such as 3 minus 1 giving 2, are shown in bold through Html.fromHtml.
		int intAttempts = attempts - atmptCount;
		String txtMsgCanTwo= getString(R.string.msg_you_can_two);
		String remExamCount = txtMsgCanOne + " <b>" + intAttempts + "</b> " + txtMsgCanTwo;

		// time_remaining is multiplied by 1000 before the converter call, so 1800 becomes 1800000;
		// if the converter throws ParseException the time shows as an empty string.
		long timer = Long.parseLong(mQuizData.getTime_remaining()) * 1000;
		String converter ="";
		try {
			converter = FragTestPlayer.converter(timer);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String txtMsgHave = getString(R.string.msg_you_have);
		String txtMsgMins = getString(R.string.msg_mins_to_complete);
		String remTime = txtMsgHave + " <b>" + converter + "</b> " + txtMsgMins;

		String txtScore = getString(R.string.msg_the_passing_score) + " <b>"+model.getPassing_rate()+"</b> %";

		TextView txtRemExam = (TextView) view.findViewById(R.id.txtRemainingExamCount);
		TextView txtTimeRemaining = (TextView) view.findViewById(R.id.txtTimeRemaining);
		TextView txtPassingScore = (TextView) view.findViewById(R.id.txtScore);

		txtRemExam.setText(Html.fromHtml(remExamCount));
		txtTimeRemaining.setText(Html.fromHtml(remTime));
		txtPassingScore.setText(Html.fromHtml(txtScore));

		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		Button btnStart = (Button) view.findViewById(R.id.btnStart);

		btnCancel.setOnClickListener(this);
		btnStart.setOnClickListener(this);

		// Android requires the window feature to be requested before setContentView.
		mPostDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPostDialog.setContentView(view);
		// Not cancelable, so only the Cancel and Start buttons close it; both are handled by
		// onClick.
		mPostDialog.setCancelable(false);
		// A color value of 0 is fully transparent, so the dialog layout's own background shows.
		mPostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// With no attempts left, Start is hidden; onClick checks the count again.
		if(intAttempts<=0)
		{
			btnStart.setVisibility(View.GONE);
		}
		return mPostDialog;
	}

	/**
	 * Packs the quiz, its question record and the course under the keys that CourseTestPlayer
	 * receives in its arguments.
	 */
	public void startTestPlayer(QuizDetailsModel model, TestPlayerAvail_Record record){

		Log.d("test", "[startFragTestPlayer]");
		Bundle arguments = new Bundle();
		arguments.putParcelable("selQuiz", model);
		arguments.putParcelable("SELECTEDRECORD", record);
		arguments.putParcelable("course_item", mCourseItem);
		startNewFragment(new CourseTestPlayer(), arguments);
	}

	@Override
	public String getModuleTag() {
		return Tag;
	}

}
