/*
 * Shows a dialog where the user picks a question template from a list loaded from the server and a
 * question count, then hands both to a listener. Building the dialog starts the template request
 * through VsmartTestGuruAPI, with this dialog as its callback. The response handler parses the
 * templates, and the after-execute handler passes them to the list adapter and shows the dialog,
 * so callers need not call show themselves. The count comes from five preset buttons (1, 2, 5, 10,
 * 15) or a custom number box, which share mQCount. On create, the count and template are checked
 * before createNewQuestion is called and the dialog is dismissed.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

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

public class TestGuruAddQuestionDialog extends Dialog implements View.OnClickListener, HttpClientInterface{

	private Context mContext;
	private Button btn1, btn2, btn5, btn10, btn15, btnClose, btnSave;
	private VSmartModule mFragment;
	private TextView mTitle;
    private ListView mListView;
    private EditText mTextBox;
    private ArrayList<QuestionTemplate> mQuestionTemplates;
    /**
     * Set only by tapping a list row; it stays null until then, and a null template blocks
     * creation.
     */
    private QuestionTemplate mQTemplate;
    /**
     * Question count to create: a preset value, 0 while the custom box is in use, or the parsed
     * box text on create; create accepts only 1 to 50.
     */
    private int mQCount;

    private VsmartTestGuruAPI mApi;
    private QuestionTemplateAdapter mAdapter;
    /**
     * Receives the chosen template and count, once per successful create tap, just before the
     * dialog dismisses itself.
     */
    public interface AddQuestionDialogInterface{
		  public void createNewQuestion(QuestionTemplate pTemplate, int pQCount);
	  }
	 private AddQuestionDialogInterface mDialogListener;
	
	public TestGuruAddQuestionDialog(AddQuestionDialogInterface pDialogListener, Context pContext) {
		super(pContext);
		// Both window tweaks run before setupView calls setContentView, since requestWindowFeature
		// must come before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mContext = pContext;
		mDialogListener = pDialogListener;
		// setupData must run before setupView, because setupView attaches mAdapter, which
		// setupData creates.
		setupData();
		setupView();
	}

	private void setupData(){
		mQuestionTemplates = new ArrayList<>();
		// The adapter starts on this empty list; the parsed templates arrive later as a new list
		// passed through setItems.
		mAdapter = new QuestionTemplateAdapter(mContext, mQuestionTemplates);
		mQCount = 1;

		mApi = new VsmartTestGuruAPI(mContext, this);
		// Starts the fetch; the progress spinner and the first show of the dialog come from the
		// HTTP callbacks below.
		mApi.getQuestionTemplates();
	}
	
	/**
	 * Resets the count to 1 and the template to none, matching button 1's highlighted start state,
	 * and builds the whole content view.
	 */
	public void setupView(){
		mQCount = 1;
		mQTemplate = null;
		View view =  getLayoutInflater().inflate(R.layout.dialog_body_question_templates, null);
		LinearLayout vLlDialog = (LinearLayout)view.findViewById(R.id.add_question_dialog);
		
		int height = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
   	 	int width = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(); 
		
		// Example: a 1080 by 1920 display gives a 972 by 1344 dialog body and, further down, a 972
		// by 768 list.
		int vDialogWidth = (int) (width * 0.9);
		int vCustomNumLayoutHeight = (int) (height * 0.7);
		vLlDialog.setLayoutParams(new LinearLayout.LayoutParams(vDialogWidth,vCustomNumLayoutHeight));
		
		mTitle = (TextView)view.findViewById(R.id.dialog_title);
		mListView = (ListView)view.findViewById(R.id.dialog_list_view);
		mTextBox = (EditText)view.findViewById(R.id.dialog_textbox);
		mTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		mTextBox.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		
		mTextBox.setOnClickListener(this);
		// Focusing the box drops the preset choice. resetButtons unhighlights every preset and
		// also empties the box, and mQCount 0 means the box text will be read on create.
		mTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(hasFocus){
		        	resetButtons();
		        	mQCount = 0;
		        }
		    }
		});
		TextView vTvLabel = (TextView)view.findViewById(R.id.dialog_label1);
		vTvLabel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
		btn1 = (Button)view.findViewById(R.id.btn_1);
		btn2 = (Button)view.findViewById(R.id.btn_2);
		btn5 = (Button)view.findViewById(R.id.btn_5);
		btn10 = (Button)view.findViewById(R.id.btn_10);
		btn15 = (Button)view.findViewById(R.id.btn_15);
		btnClose = (Button)view.findViewById(R.id.dialog_close);
		btnSave = (Button)view.findViewById(R.id.dialog_create);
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
		// Preset 1 starts highlighted to match the initial mQCount of 1.
		btn1.setBackgroundResource(R.drawable.bg_blue_with_border);
		btn1.setTextColor(mContext.getResources().getColor(R.color.color_white));

        int vListViewHeight = (int) (height * 0.4);
        LinearLayout.LayoutParams vListViewParams = new LinearLayout.LayoutParams(vDialogWidth,vListViewHeight);
        mListView.setLayoutParams(vListViewParams);
		mListView.setAdapter(mAdapter);

		// A tap only records the template; nothing else reacts until create.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				mQTemplate = (QuestionTemplate)adapterView.getItemAtPosition(position);
			}
		});
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_close:
			dismiss();
			break;
		case R.id.dialog_create:
			startCreateFragment();
			break;
		// Each preset case clears the highlights, highlights its own button and stores its count.
		// It then takes focus and the keyboard away from the custom box, so create uses the stored
		// count instead of parsing the box.
		case R.id.btn_1:
			resetButtons();
			btn1.setBackgroundResource(R.drawable.bg_blue_with_border);
			btn1.setTextColor(mContext.getResources().getColor(R.color.color_white));
			mQCount = 1;
			clearCustomNumberBoxFocus(v);
			break;
		case R.id.btn_2:
			resetButtons();
			btn2.setBackgroundResource(R.drawable.bg_blue_with_border);
			btn2.setTextColor(mContext.getResources().getColor(R.color.color_white));
			mQCount = 2;
			clearCustomNumberBoxFocus(v);
			break;
		case R.id.btn_5:
			resetButtons();
			btn5.setBackgroundResource(R.drawable.bg_blue_with_border);
			btn5.setTextColor(mContext.getResources().getColor(R.color.color_white));
			mQCount = 5;
			clearCustomNumberBoxFocus(v);
			break;
		case R.id.btn_10:
			resetButtons();
			btn10.setBackgroundResource(R.drawable.bg_blue_with_border);
			btn10.setTextColor(mContext.getResources().getColor(R.color.color_white));
			mQCount = 10;
			clearCustomNumberBoxFocus(v);
			break;
		case R.id.btn_15:
			resetButtons();
			btn15.setBackgroundResource(R.drawable.bg_blue_with_border);
			btn15.setTextColor(mContext.getResources().getColor(R.color.color_white));
			mQCount = 15;
			clearCustomNumberBoxFocus(v);
			break;
		// Tapping the box acts like focusing it; the empty check keeps the reset from wiping text
		// already typed.
		case R.id.dialog_textbox:
			mQCount = 0;
			if(mTextBox.getText().toString().isEmpty())
				resetButtons();
			break;
		}
	}
	
	/**
	 * The keyboard is hidden using the tapped button's window token, which is the dialog window
	 * that also holds the box.
	 */
	private void clearCustomNumberBoxFocus(View v){
		mTextBox.clearFocus();
		InputMethodManager imm =  (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Besides restoring the unselected look of all five presets, this clears the custom box, so
	 * moving between presets and the box discards any typed number.
	 */
	private void resetButtons(){ 
		btn1.setBackgroundResource(R.drawable.bg_white_with_blue_border);
		btn2.setBackgroundResource(R.drawable.bg_white_with_blue_border);
		btn5.setBackgroundResource(R.drawable.bg_white_with_blue_border);
		btn10.setBackgroundResource(R.drawable.bg_white_with_blue_border);
		btn15.setBackgroundResource(R.drawable.bg_white_with_blue_border);
		btn1.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
		btn2.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
		btn5.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
		btn10.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
		btn15.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
		mTextBox.setText("");
	}
	
	private void startCreateFragment(){
		// The box text counts only while the box has focus; a preset tap clears that focus, so the
		// preset's count wins. If the box has focus but is empty, mQCount stays 0 from the focus
		// handler and fails the check below.
		if(mTextBox.hasFocus()){
			if(!mTextBox.getText().toString().isEmpty()){
				try
				{
					// Non-numeric text, or a number beyond int range, throws here; the toast shows
					// the exception message and nothing is created.
					mQCount = Integer.parseInt(mTextBox.getText().toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ToastHandler.ShowToast(mContext, e.getMessage());
					return;
				}
			}
		}

		Log.d("TEST", "-----> mQType: " + mQTemplate);
		Log.d("TEST", "-----> mQCount: " + mQCount);
		// The allowed range is 1 to 50: typing 60 parses fine but stops here with the
		// maximum-count message.
		if(mQCount <= 0){
			ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.error_no_question_count));
			return;
		} else if (mQCount > 50) {
			ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.error_max_question_count));
			return;
		}
    	// The template is checked after the count, so a bad count is reported first.
    	if(mQTemplate == null){
	 		VibeGUIUtility.showDialog(mContext, "", "Kindly select a template to create question");
	 		return;
	 	}
    	// dismiss comes after the callback, so the listener runs while the dialog is still
    	// showing.
    	mDialogListener.createNewQuestion(mQTemplate, mQCount);
    	dismiss();
	}


	// request type 6: question templates request
	@Override
	public void onAfterExecute(int requestType)
	{
		// Hides the spinner from onBeforeExecute and gives the adapter the list last stored by
		// onHttpClientResponse. It then shows the dialog if it is not already visible. If parsing
		// failed, the adapter gets the unchanged list.
		if(requestType == VsmartTestGuruAPI.GET_QUESTION_TEMPLATES){
			VibeGUIUtility.hideProgressDialog(mContext);
			mAdapter.setItems(mQuestionTemplates);
			if(!isShowing())
				show();
		}
	}

	@Override
	public void onBeforeExecute(int requestType)
	{
		if(requestType == VsmartTestGuruAPI.GET_QUESTION_TEMPLATES){
			VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.status_loading));
		}

	}

	@Override
	public void onHttpClientErrorException(int requestType, Exception ex)
	{
		// On a failed request the spinner is hidden and a toast is shown; this handler does not
		// show the dialog.
		if(requestType == VsmartTestGuruAPI.GET_QUESTION_TEMPLATES){
			ToastHandler.ShowToast(mContext, ex.getMessage());
			Log.d("TEST","[TestGuruAddQuestionDialog] onHttpClientErrorException GET_QUESTION_TEMMPLATES: " + ex.getMessage());
			VibeGUIUtility.hideProgressDialog(mContext);
		}

	}

	@Override
	public void onHttpClientResponse(int requestType, JSONObject response)
	{
		if(requestType == VsmartTestGuruAPI.GET_QUESTION_TEMPLATES){
			try {
				// Replaces the list reference rather than filling the old list, so the adapter
				// sees the templates only once onAfterExecute calls setItems. On a JSONException
				// the previous list is kept.
				mQuestionTemplates = mApi.parseQuestionTemplates(response);
			Log.d("TEST","[TestGuruAddQuestionDialog] onHttpClientResponse questionTemplates: "+mQuestionTemplates.size());
			} catch (JSONException e) {
				Log.d("TEST","[TestGuruAddQuestionDialog] onHttpClientResponse dashboardDeployedTests ERROR!!!");
				e.printStackTrace();
				ToastHandler.ShowToast(mContext, e.getMessage());
			}
		}

	}
}
