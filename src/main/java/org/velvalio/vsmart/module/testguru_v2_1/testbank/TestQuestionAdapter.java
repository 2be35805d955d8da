/*
 * Feeds a list view with one row per QuestionModel. Each row shows the package icon, name,
 * modified date, type and points, plus the question body as HTML in a WebView. The row border and
 * a colour strip both follow the difficulty level. A short tap on the question body, or a click on
 * the colour strip, calls the listener's showQuestionPreview with the row position. Recycled row
 * views are fully rewritten on every getView call, including their listeners, so no state leaks
 * between rows. setQuestions swaps in a new list and asks the list to redraw.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;

public class TestQuestionAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<QuestionModel> mQuestions;
	private TestQuestionItemListener mListener;

	public TestQuestionAdapter(Context context, TestQuestionItemListener listener, ArrayList<QuestionModel> questions){
		mContext = context;
		mListener = listener;
		mQuestions = questions;
	}
	
	@Override
	public int getCount() {
		return mQuestions.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestions.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id comes from the question itself rather than from its position, so it stays the
		// same when rows are reordered.
		return mQuestions.get(position).getId();
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// Inflates a new row only when there is no recycled view to reuse.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			v = inflater.inflate(R.layout.list_item_test_selected_question2, parent, false);
		}
		QuestionModel item = mQuestions.get(position);		
		
		ImageButton btnCheck = (ImageButton) v.findViewById(R.id.btnCheck); 
		// The check button is hidden on every row of this list.
		btnCheck.setVisibility(View.GONE);
		
		ImageView imvPackageImg	 = (ImageView) v.findViewById(R.id.imvPackageImg);
		Picasso.with(mContext)
				.load(VibeConstants.getDomainBaseURL(mContext)+"/"+item.getPackageTypeIcon())
				.into(imvPackageImg);
	
		// Level 2 gets a yellow border and level 3 an orange one. Every other value, including 1,
		// falls back to green.
		switch (item.getDifficultyLevelID()) {
		case 2:
			v.setBackgroundResource(R.drawable.bg_border_yellow);
			break;
		case 3:
			v.setBackgroundResource(R.drawable.bg_border_orange);
			break;
		default:
			v.setBackgroundResource(R.drawable.bg_border_green);
		}

		TextView title 		= (TextView) v.findViewById(R.id.question_title);
		TextView date  		= (TextView) v.findViewById(R.id.question_date);
		TextView type  		= (TextView) v.findViewById(R.id.question_type);
		TextView points     = (TextView) v.findViewById(R.id.tvPoints);

		title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		date.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		type.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		points.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
		TextView labelPoints		= (TextView) v.findViewById(R.id.labelPoints);
	    labelPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
	    // One point or less uses the singular label. For example, 0.5 gives "point" and 2 gives
	    // "points".
	    if(item.getPoints() <= 1)
	    	 labelPoints.setText(mContext.getString(R.string.label_point));
	    else
	    	 labelPoints.setText(mContext.getString(R.string.label_points));
	    
	    String imgTag = item.getQuestionText();
	    WebView question_text	= (WebView)v.findViewById(R.id.wb_question_text);	   
	    // The stored question text is wrapped in a minimal html/body page and loaded as UTF-8 HTML
	    // with no base URL.
	    question_text.loadDataWithBaseURL(null, "<html><body>" + imgTag + "</body></html>", "text/html", "utf-8",null);
	    
	    // A short tap on the question text opens the preview.
	    question_text.setOnTouchListener(new View.OnTouchListener() {
	        // A press counts as a tap only if its down and up events are less than 200 ms apart.
	        // For example, down at 1000 ms and up at 1150 ms gives 150, which opens the preview. A
	        // 300 ms press does nothing.
	        private static final int MAX_CLICK_DURATION = 200;
	        private long startClickTime;

			@Override
			public boolean onTouch(View webview, MotionEvent event) {
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN: {
	                startClickTime = Calendar.getInstance().getTimeInMillis();
	                break;
	            }
	            case MotionEvent.ACTION_UP: {
	                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;                        
	                if(clickDuration < MAX_CLICK_DURATION) {                                    
	                    mListener.showQuestionPreview(position);
	                }
	            }
	            }
	            // Returning true consumes every touch, so the WebView's own touch handling does
	            // not run.
	            return true;
			}
	    });

	    title.setText(Html.fromHtml(item.getName()));
		date.setText(item.getFormattedDateModified());
		type.setText(item.getQuestionType().getName());

		// Whole numbers are shown without a decimal part. For example, 3.0 has a ceiling of 3.0
		// and shows as "3", while 2.5 keeps its text "2.5".
		Float pointsValue   = item.getPoints();       
        String pointsString = String.valueOf(pointsValue);
        if (Math.ceil(pointsValue) == pointsValue) {
            points.setText(String.valueOf(Math.round(pointsValue)));
        } else {
            points.setText(pointsString);
        }
	
		LinearLayout ll_selected_color		= (LinearLayout)v.findViewById(R.id.ll_selected_color);
		ll_selected_color.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				mListener.showQuestionPreview(position);
			}
		});
		
		View question_color = (View) v.findViewById(R.id.question_color);
		
		// Uses the same colour rule as the border: 1 green, 2 yellow, 3 orange, and anything else
		// green.
		switch (item.getDifficultyLevelID()) {
		case 1:
			question_color.setBackgroundColor(mContext.getResources().getColor(R.color.green));
			break;
		case 2:
			question_color.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
			break;
		case 3:
			question_color.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
			break;
		default:
			question_color.setBackgroundColor(mContext.getResources().getColor(R.color.green));
		}
		
		return v;
	}
	
	/**
	 * Stores the caller's list reference, so later changes to that list show up on the next
	 * redraw.
	 */
	public void setQuestions(ArrayList<QuestionModel> questions){
		mQuestions = questions;
		notifyDataSetChanged();
	}

	interface TestQuestionItemListener{
		void showQuestionPreview(int pos);
	}
	
}
