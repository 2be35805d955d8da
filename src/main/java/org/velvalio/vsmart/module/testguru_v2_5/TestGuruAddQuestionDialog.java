/*
 * A dialog that lets the user pick a question template from a list loaded from the server and a
 * question count, then passes both to the listener. The constructor starts the template request
 * through VsmartTestGuruAPI with the dialog as its callback. onBeforeExecute shows a progress
 * dialog, onHttpClientResponse stores the parsed list, and onAfterExecute gives that list to the
 * adapter and shows the dialog. mQCount holds the chosen count: the preset buttons set 1, 2, 5, 10
 * or 15, and 0 means the custom text box is active. startCreateFragment checks the count and the
 * template before calling createNewQuestion.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class TestGuruAddQuestionDialog extends Dialog implements
		View.OnClickListener, HttpClientInterface {

	/**
	 * Used for resources, system services, the API client, toasts and the progress dialog.
	 */
	private Context mContext;

	private Button btn1, btn2, btn5, btn10, btn15, btnClose, btnSave;
	private TextView mTitle;
	private ListView mListView;
	private EditText mTextBox;

	// For communication to the main fragment
	private AddQuestionDialogInterface mDialogListener;

	private VsmartTestGuruAPI mApi;
	private VSmartModule mFragment;

	private QuestionTemplateAdapter mAdapter;
	private ArrayList<QuestionTemplate> mQuestionTemplates;

	/**
	 * The template last tapped in the list. It is null until a row is tapped, and it is set back
	 * to null by setupView and by any rejected count.
	 */
	private QuestionTemplate mQTemplate;
	/**
	 * The count to create. A preset button sets it to its own number, and 0 means the count will
	 * be read from the text box when saving.
	 */
	private int mQCount;

	public TestGuruAddQuestionDialog(
			AddQuestionDialogInterface dialogListener, Context context) {

		super(context);

		// Requested before setupView calls setContentView, because Android accepts window features
		// only before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mContext = context;
		mDialogListener = dialogListener;
		// setupData must run first so that the adapter exists when setupView attaches it to the
		// list. The template request it starts completes later, through the HttpClientInterface
		// callbacks.
		setupData();
		setupView();
	}

	private void setupData() {

		mQuestionTemplates = new ArrayList<QuestionTemplate>();
		mAdapter = new QuestionTemplateAdapter(mContext, mQuestionTemplates);

		// Starts at 1, which matches btn1 being drawn as selected in setupView.
		mQCount = 1;

		mApi = new VsmartTestGuruAPI(mContext, this);
		mApi.getQuestionTemplates();
	}

	public void setupView() {

		mQCount = 1;
		// Each call to setupView starts with 1 selected and no template chosen.
		mQTemplate = null;

		View mDialogView = this.getLayoutInflater().inflate(
				R.layout.dialog_body_question_templates, null);
		
		LinearLayout main_layout = (LinearLayout) mDialogView.findViewById(R.id.add_question_dialog);

		// The dialog body is sized from the display: 90% of its width and 70% of its height. For
		// example, a 800x1280 display gives 720x896.
		int width = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		
		int height = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getHeight();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * 0.9), (int) (height * 0.7));
		main_layout.setLayoutParams(params );
		
		mTitle = (TextView) mDialogView.findViewById(R.id.dialog_title);
		mListView = (ListView) mDialogView.findViewById(R.id.dialog_list_view);
		mTextBox = (EditText) mDialogView.findViewById(R.id.dialog_textbox);
		mTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		mTextBox.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

		mTextBox.setOnClickListener(this);
		// Focusing the text box deselects every preset and sets the count to 0, so that saving
		// reads the typed number instead.
		mTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					resetButtons();
					mQCount = 0;
				}
			}
		});

		TextView label1 = (TextView) mDialogView
				.findViewById(R.id.dialog_label1);
		label1.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

		btn1 = (Button) mDialogView.findViewById(R.id.btn_1);
		btn2 = (Button) mDialogView.findViewById(R.id.btn_2);
		btn5 = (Button) mDialogView.findViewById(R.id.btn_5);
		btn10 = (Button) mDialogView.findViewById(R.id.btn_10);
		btn15 = (Button) mDialogView.findViewById(R.id.btn_15);
		btnClose = (Button) mDialogView.findViewById(R.id.dialog_close);
		btnSave = (Button) mDialogView.findViewById(R.id.dialog_create);

		btn1.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		btn2.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		btn5.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		btn10.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		btn15.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		btnClose.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		btnSave.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn10.setOnClickListener(this);
		btn15.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		// btn1 is drawn as selected so the screen matches the starting count of 1.
		btn1.setBackgroundResource(R.drawable.bg_blue_with_border);
		btn1.setTextColor(mContext.getResources().getColor(R.color.color_white));
		
		// The list takes 40% of the display height. On a 1280-pixel display that is 512.
		params = new LinearLayout.LayoutParams(((int) (width * 0.9)), (int) (height * 0.4));
		mListView.setLayoutParams(params);
		
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping another row replaces the stored template. This code has no way to clear
				// the choice except setupView or a rejected count.
				mQTemplate = (QuestionTemplate) parent
						.getItemAtPosition(position);
			}

		});

		this.setContentView(mDialogView);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Each preset case clears every button's highlight, highlights the tapped one and sets its
		// count. It then drops the text box's focus, so startCreateFragment's hasFocus check fails
		// and the preset count is used.
		case R.id.btn_1:
			resetButtons();
			btn1.setBackgroundResource(R.drawable.bg_blue_with_border);
			btn1.setTextColor(mContext.getResources().getColor(
					R.color.color_white));

			mQCount = 1;
			clearCustomNumberBoxFocus(v);
			break;
		case R.id.btn_2:
			resetButtons();
			btn2.setBackgroundResource(R.drawable.bg_blue_with_border);
			btn2.setTextColor(mContext.getResources().getColor(
					R.color.color_white));
			mQCount = 2;
			clearCustomNumberBoxFocus(v);
			break;
		case R.id.btn_5:
			resetButtons();
			btn5.setBackgroundResource(R.drawable.bg_blue_with_border);
			btn5.setTextColor(mContext.getResources().getColor(
					R.color.color_white));
			mQCount = 5;
			clearCustomNumberBoxFocus(v);
			break;
		case R.id.btn_10:
			resetButtons();
			btn10.setBackgroundResource(R.drawable.bg_blue_with_border);
			btn10.setTextColor(mContext.getResources().getColor(
					R.color.color_white));
			mQCount = 10;
			clearCustomNumberBoxFocus(v);
			break;
		case R.id.btn_15:
			resetButtons();
			btn15.setBackgroundResource(R.drawable.bg_blue_with_border);
			btn15.setTextColor(mContext.getResources().getColor(
					R.color.color_white));
			mQCount = 15;
			clearCustomNumberBoxFocus(v);
			break;

		case R.id.dialog_close:
			this.dismiss();
			break;
		case R.id.dialog_create:
			startCreateFragment();
			break;

		// Reached when the text box itself is clicked. If a preset is still active, this switches
		// to custom mode.
		case R.id.dialog_textbox:
			if (mQCount != 0) {
				mQCount = 0;
				resetButtons();
			}
			break;
		}
	}

	private void clearCustomNumberBoxFocus(View view) {
		// Clearing focus takes the text box out of use. The keyboard is hidden through the tapped
		// view's window token.
		mTextBox.clearFocus();
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void resetButtons() {
		btn1.setBackgroundResource(R.drawable.bg_white_with_blue_border);
		btn2.setBackgroundResource(R.drawable.bg_white_with_blue_border);
		btn5.setBackgroundResource(R.drawable.bg_white_with_blue_border);
		btn10.setBackgroundResource(R.drawable.bg_white_with_blue_border);
		btn15.setBackgroundResource(R.drawable.bg_white_with_blue_border);

		btn1.setTextColor(mContext.getResources().getColor(
				R.color.color_light_blue));
		btn2.setTextColor(mContext.getResources().getColor(
				R.color.color_light_blue));
		btn5.setTextColor(mContext.getResources().getColor(
				R.color.color_light_blue));
		btn10.setTextColor(mContext.getResources().getColor(
				R.color.color_light_blue));
		btn15.setTextColor(mContext.getResources().getColor(
				R.color.color_light_blue));

		// Clearing the text box here means a number typed earlier is discarded when a preset is
		// picked, and the box is empty when it is focused.
		mTextBox.setText("");
	}

	private void startCreateFragment() {

		// The typed number is used only while the box has focus and holds text. A focused but
		// empty box leaves mQCount at 0, which the range check rejects. Input that cannot be
		// parsed, such as "abc" or "99999999999", shows the exception message and returns without
		// changing any state.
		if (mTextBox.hasFocus() && !mTextBox.getText().toString().isEmpty()) {
			try {
				mQCount = Integer.parseInt(mTextBox.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();

				ToastHandler.ShowToast(mContext, e.getMessage());

				return;
			}
		}

		Log.d("TEST", "-----> mQType: " + mQTemplate);
		Log.d("TEST", "-----> mQCount: " + mQCount);

		// Only 1 to 50 inclusive is accepted. For example, 0 gives the no-count error and 51 gives
		// the maximum error, and both also clear the chosen template.
		if (mQCount <= 0) {
			ToastHandler.ShowToast(mContext,
					mContext.getResources().getString(R.string.error_no_question_count));
			mQTemplate = null;
			return;
		} else if (mQCount > 50) {
			ToastHandler.ShowToast(mContext, mContext.getResources()
					.getString(R.string.error_max_question_count));
			mQTemplate = null;
			return;
		}

		if (mQTemplate == null) {
			VibeGUIUtility
					.showDialog(mContext, "", "Kindly select a template to create question");

			return;
		}

		// The dialog is dismissed only on this successful path. After a validation error it stays
		// open so the user can fix the input.
		mDialogListener.createNewQuestion(mQTemplate, mQCount);
		this.dismiss();
	}

	@Override
	public void onAfterExecute(int requestID) {
		switch (requestID) {
		case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES:
			VibeGUIUtility.hideProgressDialog(mContext);
			// mQuestionTemplates was replaced by onHttpClientResponse, so the adapter receives the
			// parsed list here. If parsing failed, the adapter gets the list that was in place
			// before.
			mAdapter.setItems(mQuestionTemplates);

			// The dialog shows itself once the templates have loaded. The check avoids a second
			// show() if the caller has already shown it.
			if (!this.isShowing()) {
				this.show();
			}

			break;
		}
	}

	@Override
	public void onBeforeExecute(int requestID) {
		switch (requestID) {
		case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES:
			VibeGUIUtility.showProgressDialog(mContext,
					mContext.getString(R.string.status_loading));
			break;
		}
	}

	@Override
	public void onHttpClientErrorException(int requestID, Exception e) {
		switch (requestID) {
		case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES:

			// On a failed request the progress dialog is hidden and a toast is shown. This path
			// never shows the dialog.
			ToastHandler.ShowToast(mContext, e.getMessage());
			Log.d("TEST",
					"[TestGuruAddQuestionDialog] onHttpClientErrorException GET_QUESTION_TEMMPLATES: "
							+ e.getMessage());
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		}
	}

	@Override
	public void onHttpClientResponse(int requestID, JSONObject response) {
		switch (requestID) {
		case VsmartTestGuruAPI.GET_QUESTION_TEMPLATES:

			try {
				// Replaces the list object instead of filling it. The new list reaches the adapter
				// only in onAfterExecute.
				mQuestionTemplates = mApi
						.parseQuestionTemplates(response);
				Log.d("TEST",
						"[TestGuruAddQuestionDialog] onHttpClientResponse questionTemplates: "
								+ mQuestionTemplates.size());

			} catch (JSONException e) {
				Log.d("TEST",
						"[TestGuruAddQuestionDialog] onHttpClientResponse dashboardDeployedTests ERROR!!!");
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Implemented by whoever opens the dialog. It is called at most once per dialog, with a
	 * non-null template and a count from 1 to 50.
	 */
	public interface AddQuestionDialogInterface {
		void createNewQuestion(QuestionTemplate qTemplate, int qCount);
	}

}
