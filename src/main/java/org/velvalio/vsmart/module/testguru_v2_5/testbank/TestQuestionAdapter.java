/*
 * A list adapter that builds one row per question. Each row shows a border and stripe coloured by
 * difficulty, the package-type icon, the title, the modified date, the type and the points. The
 * question text is rendered as HTML in a WebView. For fill-in-the-blank questions, the accepted
 * answers are joined with "/" and placed into the first "-blank-" marker, or a grey underline is
 * shown when there are none. A tap on the content area or a short touch on the WebView calls
 * showQuestionPreview with the row position. setQuestions swaps the list and redraws.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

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
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.IdentificationAnswer;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionIdentification;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;

public class TestQuestionAdapter extends BaseAdapter {
	private Context mContext;
    /**
     * The adapter keeps the list it is given. Count, items and ids all read from it by position.
     */
    private ArrayList<QuestionModel> mQuestions;
    private TestQuestionItemListener mListener;
    
    interface TestQuestionItemListener {
    	/**
    	 * Receives the adapter position of the row that was tapped.
    	 */
    	void showQuestionPreview(int position);
    }
	
	public TestQuestionAdapter(Context context, TestQuestionItemListener listener, ArrayList<QuestionModel> questions) {
		mContext = context;
		mListener = listener;
		mQuestions = questions;
	}

	@Override
	public int getCount() {
		return mQuestions.size();
	}

	@Override
	public Object getItem(int pos) {
		return mQuestions.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return mQuestions.get(pos).getId();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Inflate the view only if it does not exist.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_test_selected_question2, parent, false);
        }
        
        final QuestionModel question = mQuestions.get(position);
        
        ImageButton checkbox = (ImageButton) view.findViewById(R.id.btnCheck);
        checkbox.setVisibility(View.GONE);
        
        ImageView imvPackageImg = (ImageView) view.findViewById(R.id.imvPackageImg);
        Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + question.getPackageTypeIcon()).into(imvPackageImg);
        
        // Level 1 maps to green, 2 to yellow and 3 to orange, and any other value falls back to
        // green. The stripe below uses the same mapping.
        switch (question.getDifficultyLevelID()) {
		case 1:
			 view.setBackgroundResource(R.drawable.bg_border_green);
			break;
		case 2:
			 view.setBackgroundResource(R.drawable.bg_border_yellow);
			break;
		case 3:
			 view.setBackgroundResource(R.drawable.bg_border_orange);
			break;
		default: view.setBackgroundResource(R.drawable.bg_border_green);
		}
        
        TextView mQuestionTitle = (TextView) view.findViewById(R.id.question_title);
        TextView mQuestionDate = (TextView) view.findViewById(R.id.question_date);
        TextView mQuestionType = (TextView) view.findViewById(R.id.question_type);
        TextView mPoints = (TextView) view.findViewById(R.id.tvPoints);
        mQuestionTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mQuestionDate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mQuestionType.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        
        TextView mPoint = (TextView) view.findViewById(R.id.labelPoints);
        mPoint.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        // One point or fewer, including 0 and fractions such as 0.5, takes the singular label.
        if (question.getPoints() <= 1) {
        	mPoint.setText(mContext.getString(R.string.label_point));
        } else {
        	mPoint.setText(mContext.getString(R.string.label_points));
        }
        
        String questionText = question.getQuestionText();
        
        if (question.getQuestionType().isFillInTheBlanks()) {
        	String answer = "";
        	// The cast requires every fill-in-the-blank question in the list to be a
        	// QuestionIdentification.
        	QuestionIdentification identitication = (QuestionIdentification) question;
            IdentificationAnswer answers = identitication.getAnswers();
            
            // For example, answers ["cat", "kitten"] give "cat/kitten", one answer gives just
            // "cat", and an empty list leaves answer empty.
            if (answers.getAnswer().size() > 0) {
            	answer += answers.getAnswer().get(0);
            }
            
            for (int a = 1; a < answers.getAnswer().size(); a++) {
            	answer += "/" + answers.getAnswer().get(a);
            }
        	
        	// Only the first "-blank-" marker is replaced. The answer is quoted so that "$" and
        	// "\" in it are taken literally.
        	if (answer.isEmpty()) {
        		questionText = questionText.replaceFirst("-blank-", "<span style=\"color:#616161;font-weight:bold;\">__________</span>");
        	} else {
        		questionText = questionText.replaceFirst("-blank-", java.util.regex.Matcher.quoteReplacement("<span id='answerSpan'>" + answer + "</span>"));
        	}
        }
        
        WebView mContent = (WebView)view.findViewById(R.id.wb_question_text);
        // No base URL is given, and the question text is inserted as raw HTML. The #answerSpan
        // rule styles the span built above for filled blanks.
        mContent.loadDataWithBaseURL(null, "<html><style type=\"text/css\">"
                + "@font-face {font-family: MyFont;src: url(\"file:///android_asset/roboto_medium.ttf\")}"
                + "body {font-family: MyFont;font-size: 100%;text-align: justify;}"
                + " input {border: 0; text-align: center; outline: none; background: transparent; border-bottom: 2px solid black; width: auto;}"
                + " #answerSpan { display: inline-block; padding: 2px 15px; color:#22ACE6;font-weight:bold;border-bottom: 2px solid #616161;background: transparent;}"
                + "</style><body>"
                + questionText + "</body></html>", "text/html", "utf-8", null);
        // A short touch on the web view opens the question preview
        mContent.setOnTouchListener(new View.OnTouchListener() {
			// Down and up must be less than 200 ms apart. For example, release after 150 ms opens
			// the preview, while release after 250 ms does nothing.
			private final static int MAX_CLICK_DURATION = 200;
			private long startClickTime;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    if(clickDuration < MAX_CLICK_DURATION) 
                    {
                    	mListener.showQuestionPreview(position);
                    }
					break;
				}
                
				// Returning true consumes every touch, so the WebView itself does not handle these
				// events.
				return true;
			}
        });
        mQuestionTitle.setText(Html.fromHtml(question.getName()));
        mQuestionDate.setText(question.getFormattedDateModified());
        mQuestionType.setText(question.getQuestionType().getName());
        Float pointsFloat = question.getPoints();
        String pointsStr = String.valueOf(pointsFloat);
        // Whole values drop the decimal part: 2.0 shows as "2", while 2.5 stays "2.5" because its
        // ceiling differs.
        if (Math.ceil(pointsFloat) == pointsFloat) {
        	int points = Math.round(pointsFloat);
        	pointsStr = String.valueOf(points);
        }
        mPoints.setText(pointsStr);
        
        LinearLayout llContent = (LinearLayout) view.findViewById(R.id.ll_selected_color);
        
        llContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.showQuestionPreview(position);
			}
		});
		
		View questionColor = (View) view.findViewById(R.id.question_color);
		switch (question.getDifficultyLevelID()) {
		case 1:
			questionColor.setBackgroundColor(mContext.getResources().getColor(R.color.green));
			break;
		case 2:
			questionColor.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
			break;
		case 3:
			questionColor.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
			break;
		default: questionColor.setBackgroundColor(mContext.getResources().getColor(R.color.green));
		}

		return view;
	}

	/**
	 * Replaces the backing list and redraws the visible rows.
	 */
	public void setQuestions(ArrayList<QuestionModel> mQuestions) {
		this.mQuestions = mQuestions;
		notifyDataSetChanged();
	}
}
