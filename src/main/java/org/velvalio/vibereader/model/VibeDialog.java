/*
 * Custom dialog that inflates one layout holding a title, a message, a custom body area and three
 * button groups: a three-button row, a positive/negative pair, and a single neutral button.
 * Callers fill in texts and click listeners through the setters before showing; onStart then
 * decides what is visible from the current texts. Neutral text wins and hides both other groups;
 * otherwise positive or negative text shows the pair; otherwise the three-button row is left as it
 * is. An empty message is hidden, and a message with an empty title is moved into the title.
 */
package org.velvalio.vibereader.model;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.velvalio.vsmart.R;

/**
 * Format of android.app.Dialog
 * 
 * This contains the following :
 * 	- Title
 * 	- Message view
 * 	- Custom view (passable view; could be of anything really)
 * 	- 	(3 btn options) 	 Button left, Button mid, Button right
 * 	- 	(2 btn options) 	 Button positive, Button negative
 *  -   (1 btn option)	 	 Button neutral; aligned to right 
 * 
 * 
 * To prevent a button from showing, just set the text to "" at default
 * The views' visibility will be set based on which buttons have
 * text set
 */
public class VibeDialog extends Dialog {
	
	/**
	 * Button view ids from the layout, public so a shared listener can compare v.getId() against
	 * them.
	 */
	public final static int positive_id = R.id.dialog_btn_positive;
	public final static int negative_id = R.id.dialog_btn_negative;
	public final static int neutral_id = R.id.dialog_btn_neutral;

	private TextView 		  mTitle;
	private TextView		  mMessage;
	private Button 			  mBtnLeft, mBtnMid, mBtnRight;
	private Button 			  mPositive, mNegative, mNeutral;
	private LinearLayout	  mBody;
	private LinearLayout	  m2BtnParent;
	private LinearLayout	  m3BtnParent;

	

	/**
	 * Read by setView for every typeface lookup.
	 */
	private Context mContext;

	public VibeDialog(Context c) {
		super(c);

		// Must come before setContentView, which setView calls; requesting a window feature after
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Clears the default window background so only the inflated layout draws.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Set before setView, which passes mContext to VibeFont; swapping these two lines would
		// pass null.
		mContext = c;
		setView();
	}

	private void setView() {
		// The decor root is given only so layout params resolve (attach is false); setContentView
		// at the end attaches the view.
		View root_view = getLayoutInflater().inflate(R.layout.dialog_option, (ViewGroup) getWindow().getDecorView().getRootView(), false);

		// Texts
		mTitle 		= (TextView) root_view.findViewById(R.id.dialog_title);
		mMessage   	= (TextView) root_view.findViewById(R.id.dialog_message);
		mBody		= (LinearLayout) root_view.findViewById(R.id.dialog_body);

		// Parent Layouts
		m3BtnParent	= (LinearLayout) root_view.findViewById(R.id.dialog_3_btn_parent);
		mBtnLeft 	= (Button) root_view.findViewById(R.id.dialog_3_btn_left);
		mBtnMid 	= (Button) root_view.findViewById(R.id.dialog_3_btn_mid);
		mBtnRight 	= (Button) root_view.findViewById(R.id.dialog_3_btn_right);
		
		m2BtnParent	= (LinearLayout) root_view.findViewById(R.id.dialog_2_btn_parent);
		mPositive 	= (Button) root_view.findViewById(R.id.dialog_btn_positive);
		mNegative 	= (Button) root_view.findViewById(R.id.dialog_btn_negative);
		
		mNeutral 	= (Button) root_view.findViewById(R.id.dialog_btn_neutral);
		

		mTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mMessage.setTypeface(VibeFont.getNormalTypeFace(mContext));

		// Buttons
		mPositive.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mNegative.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mNeutral.setTypeface(VibeFont.getBoldTypeFace(mContext));

		mBtnLeft.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mBtnMid.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mBtnRight.setTypeface(VibeFont.getBoldTypeFace(mContext));

		this.setContentView(root_view);
	}

	public TextView getTitleTextView() {
		return mTitle;
	}

	/**
	 * The length filter cuts any text over 35 characters when it is set, and it stays on the view,
	 * so it also trims a message that onStart later copies into the title.
	 */
	public void setTitleText(String title) {
		mTitle.setFilters(new InputFilter[]
                { 
                	new InputFilter.LengthFilter(35)
                });
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setText(title);
	}

	public void setMessageText(String msg) {
		mMessage.setText(msg);
	}
	
	public void showMessage() {
		mMessage.setVisibility(View.VISIBLE);
	}
	
	public void hideMessage() {
		mMessage.setVisibility(View.GONE);
	}

	public void setLeftBtn(String label, View.OnClickListener onClick) {
		mBtnLeft.setText(label);
		mBtnLeft.setOnClickListener(onClick);
	}

	public void setMidBtn(String label, View.OnClickListener onClick) {
		mBtnMid.setText(label);
		mBtnMid.setOnClickListener(onClick);
	}

	public void setRightBtn(String label, View.OnClickListener onClick) {
		mBtnRight.setText(label);
		mBtnRight.setOnClickListener(onClick);
	}

	public void setPositiveBtn(String label, View.OnClickListener onClick) {
		mPositive.setText(label);
		mPositive.setOnClickListener(onClick);	
	}

	public void setNegativeBtn(String label, View.OnClickListener onClick) {
		mNegative.setText(label);
		mNegative.setOnClickListener(onClick);
	}
	
	public void setNeutralBtn(String label, View.OnClickListener onClick) {
		mNeutral.setText(label);
		mNeutral.setOnClickListener(onClick);
	}
	
	public Button getNeutralButton() {
		return mNeutral;
	}
	
	/**
	 * Hides the message because the body takes its place; each call adds one more child, so two
	 * calls stack two views.
	 */
	public void setBody(View customView) {
		mMessage.setVisibility(View.GONE);
		mBody.addView(customView);
	}

	public void showBody() {
		mBody.setVisibility(View.VISIBLE);
	}

	public void hideBody() {
		mBody.setVisibility(View.GONE);
	}
	
	public void showButtons() {
		m3BtnParent.setVisibility(View.VISIBLE);
		m2BtnParent.setVisibility(View.VISIBLE);
		
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnMid.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);

		mPositive.setVisibility(View.VISIBLE);
		mNegative.setVisibility(View.VISIBLE);
		mNeutral.setVisibility(View.VISIBLE);
	}

	/**
	 * Besides hiding every button, resets the body to full width and wrapped height.
	 */
	public void hideButtons() {
		m3BtnParent.setVisibility(View.GONE);
		m2BtnParent.setVisibility(View.GONE);
		
		mBtnLeft.setVisibility(View.GONE);
		mBtnMid.setVisibility(View.GONE);
		mBtnRight.setVisibility(View.GONE);

		mPositive.setVisibility(View.GONE);
		mNegative.setVisibility(View.GONE);
		mNeutral.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mBody.setLayoutParams(params);
	}

	/**
	 * Hides both the middle button of the row and the neutral button; onStart still branches on
	 * neutral text, so with neutral text set no buttons remain visible.
	 */
	public void hideNeutralButton() {
		mBtnMid.setVisibility(View.GONE);
		mNeutral.setVisibility(View.GONE);
	}

	//** Cleanups **//
	@Override
	protected void onStart() {
		// Runs on every show, so the rules below re-apply using the texts current at that moment.
		super.onStart();

		//            Cleanup for the views           //
		// Set the message
		if(mMessage.getText().length()<=0)
			mMessage.setVisibility(View.GONE);

		// Set the message as the title
		if(mTitle.getText().length()<=0  && mMessage.getText().length()>0)
		{
			// Empty title with a message: e.g. title "" and message "Saved" shows only "Saved", as
			// the title.
			mMessage.setVisibility(View.GONE);
			mTitle.setText(mMessage.getText());
		}

		//***************************************Buttons****************************************//
		// Neutral
		if (mNeutral.getText().length()>0)
		{
			//2 buttons
			m2BtnParent.setVisibility(View.GONE);
			// Any neutral text, e.g. "OK", hides both other groups even if positive or negative
			// labels were set.
			mPositive.setVisibility(View.GONE);
			mNegative.setVisibility(View.GONE);

			// 3 buttons
			m3BtnParent.setVisibility(View.GONE);
			mBtnLeft.setVisibility(View.GONE);
			mBtnMid.setVisibility(View.GONE);
			mBtnRight.setVisibility(View.GONE);
		}
		else if ((mPositive.getText().length()>0 || mNegative.getText().length()>0))
		{
			// Neutral
			mNeutral.setVisibility(View.GONE);

			//3 buttons
			m3BtnParent.setVisibility(View.GONE);
			// Either label of the pair is enough to reach here; this branch does not hide an empty
			// one of the two.
			mBtnLeft.setVisibility(View.GONE);
			mBtnMid.setVisibility(View.GONE);
			mBtnRight.setVisibility(View.GONE);
		}
		else
		{
			//Remove Buttons
			mNeutral.setVisibility(View.GONE);

			//2 buttons
			m2BtnParent.setVisibility(View.GONE);
			// Nothing else is set, so the three-button row keeps whatever visibility it had, and
			// its empty buttons are not hidden here.
			mPositive.setVisibility(View.GONE);
			mNegative.setVisibility(View.GONE);
		}
	}
}
