/*
 * Shows the same question rows as the assign-list adapter, built from questionList in getView, but
 * sends every preview request to the TestGuruTestCreate2 passed to the constructor. Short taps on
 * the question WebView and taps on the row container call showPreviewQuestion with the row
 * position. The check button flips the item's selected flag, reports it through
 * ISelectQuestionListener and swaps the check icon, without tinting the row. Selection is stored
 * on each QuestionModel, so getSelectedItems filters questionList by that flag, and
 * setQuestionList replaces the list and redraws.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import android.content.Context;
import android.text.Html;
import android.util.Log;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.IdentificationAnswer;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionIdentification;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;

public class TestAssignedQuestionListAdapter extends BaseAdapter {
    public static final int LAYOUT_ID = 1;
    private int eventId = 0;
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<QuestionModel> questionList;
    private ArrayList<QuestionModel> removeList;
    private ArrayList<Integer> selectedQuestionIDs;
    TestGuruTestCreate2 testGuruTestCreate2;
    private ISelectQuestionListener iSelectQuestionListener;

    /**
     * onItemSelected is called after the flag flip, so the item passed in already holds its new
     * state.
     */
    public interface ISelectQuestionListener {
        void onItemSelected(QuestionModel item);

        void onEmptyList(boolean isEmpty);
    }

    private TestAssignQuestionList fragment;

    /**
     * testGuruTestCreate2 must be non-null because every preview tap calls into it. questionList
     * must be non-null for getCount and getView, and it is kept by reference rather than copied.
     */
    public TestAssignedQuestionListAdapter(TestGuruTestCreate2 testGuruTestCreate2, Context context, ArrayList<QuestionModel> questionList,
                                           ISelectQuestionListener iSelectQuestionListener) {
        this.testGuruTestCreate2 = testGuruTestCreate2;
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.questionList = questionList;
        this.removeList = new ArrayList<>();
        this.iSelectQuestionListener = iSelectQuestionListener;
    }

    /**
     * Replaces the list reference; notifyDataSetChanged makes the ListView rebind every visible
     * row from the new items.
     */
    public void setQuestionList(ArrayList<QuestionModel> questionList) {
        this.questionList = questionList;
        notifyDataSetChanged();
    }

    public void setQuestionSelected(ArrayList<Integer> mQuestionSelected) {
        this.selectedQuestionIDs = mQuestionSelected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public QuestionModel getItem(int position) {
        return questionList.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when items are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row still holds the previous item's backgrounds, text and listeners, so each
        // one is set again below.
        if (view == null) {
            view = this.inflater.inflate(R.layout.list_item_test_selected_question2, parent, false);
        }

        final QuestionModel item = questionList.get(position);

        //set border-bottom (difficulty level)
        switch (item.getDifficultyLevelID()) {
            case 1:
                view.setBackgroundResource(R.drawable.bg_border_green);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.bg_border_yellow);
                break;
            case 3:
                view.setBackgroundResource(R.drawable.bg_border_orange);
                break;
            default:
                view.setBackgroundResource(R.drawable.bg_border_green);
                break;
        }

        TextView question_title = (TextView) view.findViewById(R.id.question_title);
        TextView question_date = (TextView) view.findViewById(R.id.question_date);
        TextView question_type = (TextView) view.findViewById(R.id.question_type);
        ImageView question_image = (ImageView) view.findViewById(R.id.question_image);
        TextView tvPoints = (TextView) view.findViewById(R.id.tvPoints);
        TextView txtLabelPoints = (TextView) view.findViewById(R.id.labelPoints);
        question_title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        question_date.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        question_type.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtLabelPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        // A value of 1 point or less, fractions and zero included, shows the label_point string;
        // more than 1 shows label_points.
        if (item.getPoints() <= 1) {
            txtLabelPoints.setText(mContext.getString(R.string.label_point));
        } else {
            txtLabelPoints.setText(mContext.getString(R.string.label_points));
        }

        // Fallback formatter for items without a preformatted date: English abbreviated weekday
        // and month, day, four-digit year and a 12-hour clock with AM/PM.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE. MMM. dd, yyyy hh:mm a",
                Locale.ENGLISH);
        String questionText = item.getQuestionText();

        // Fill-in-the-blanks items must be QuestionIdentification instances, or the cast fails.
        // Answers are joined by "/", so ["4", "four"] gives "4/four", and only the first "-blank-"
        // in the text is replaced.
        if (item.getQuestionType().isFillInTheBlanks()) {
            String identificationAnswer = "";
            IdentificationAnswer answer = ((QuestionIdentification) item).getAnswers();
            if (answer.getAnswer().size() > 0) identificationAnswer += answer.getAnswer().get(0);
            //get the rest of the answer
            for (int i = 1; i < answer.getAnswer().size(); i++) {
                identificationAnswer += "/" + answer.getAnswer().get(i);
            }

            //check if the user answer is empty
            if (!identificationAnswer.isEmpty()) {
                // Quoting stops replaceFirst from treating a $ or backslash in an answer as a
                // group reference or escape.
                questionText = questionText.replaceFirst("-blank-", Matcher.quoteReplacement("<span id='answerSpan'>" + identificationAnswer + "</span>"));
            } else {
                // Without answers the blank is drawn as a bold run of underscores; the literal
                // holds nothing replaceFirst would interpret.
                questionText = questionText.replaceFirst("-blank-", "<span style=\"color:#616161;font-weight:bold;\">__________</span>");
            }
        }

        WebView wvQuestionText = (WebView)view.findViewById(R.id.wb_question_text);
        // The page's CSS loads Roboto Medium from the app assets and styles the #answerSpan
        // inserted above; no base URL is given.
        wvQuestionText.loadDataWithBaseURL(null, "<html><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/roboto_medium.ttf\")}" +
                "body {font-family: MyFont;font-size: 100%;text-align: justify;} input {border: 0; text-align: center; outline: none; background: transparent; border-bottom: 2px solid black; width: auto;} #answerSpan { display: inline-block; padding: 2px 15px; color:#22ACE6;font-weight:bold;border-bottom: 2px solid #616161;background: transparent;}</style><body>" + questionText
                + "</body></html>", "text/html", "utf-8", null);

        // Returning true consumes every touch, so the WebView does not scroll or handle it. A gap
        // under 200 ms between down and up counts as a tap: down at t and up at t+120 opens the
        // preview, while up at t+300 does nothing.
        wvQuestionText.setOnTouchListener(new View.OnTouchListener() {
            private static final int MAX_CLICK_DURATION = 200;
            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            // Uses the position from this bind. The listener is replaced on each
                            // getView, so recycling cannot leave it pointing at an older row.
                            testGuruTestCreate2.showPreviewQuestion(position);
                        }
                        break;
                }
                return true;
            }
        });

        // The name is parsed as HTML so that markup in it renders as styled text.
        question_title.setText(Html.fromHtml(item.getName()));
        // A null or empty preformatted date falls back to formatting getDateModified with the
        // pattern above.
        if (item.getFormattedDateModified() != null && !item.getFormattedDateModified().isEmpty()) {
            question_date.setText(item.getFormattedDateModified());
        } else {
            question_date.setText(sdf.format(item.getDateModified()));
        }

        question_type.setText(item.getQuestionType().getName());
        final Float value = item.getPoints();
        String temp = String.valueOf(value);
        // Whole numbers lose the ".0", so 4.0 shows "4" and 1.5 shows "1.5".
        tvPoints.setText(Math.ceil(value) == value ? String.valueOf(Math.round(value)) : temp);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_selected_color);
        // Taps on the row container also open the preview for this position.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testGuruTestCreate2.showPreviewQuestion(position);
            }
        });

        //set difficulty color
        View questionColor = view.findViewById(R.id.question_color);
        // The colour strip follows the border mapping: 1 green, 2 yellow, 3 orange, and anything
        // else green.
        switch (item.getDifficultyLevelID()) {
            case 1:
                questionColor.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                break;
            case 2:
                questionColor.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                break;
            case 3:
                questionColor.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                break;
            default:
                questionColor.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                break;
        }

        // Load package type image
        ImageView imvFacebook = (ImageView)view.findViewById(R.id.imvPackageImg);

        // Built as the domain base URL, a slash and the item's icon path, then loaded
        // asynchronously by Picasso.
        String iconURL = VibeConstants.getDomainBaseURL(mContext) + "/" + item.getPackageTypeIcon();
        Log.d("TEST", "TestAssignQuestionListAdapter getPackageTypeIcon url: "+iconURL);
        Picasso.with(mContext).load(iconURL).into(imvFacebook);

        final ImageButton btnCheck = ((ImageButton) view.findViewById(R.id.btnCheck));
        // Set on every bind so a recycled row shows the current item's state.
        btnCheck.setBackgroundResource(item.getSelected() == false
                ? R.drawable.vibe_check_box_outline_blank_24px
                : R.drawable.vibe_blue_check_box_24px);

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag is flipped before the callback so the listener sees the new value. Only
                // the icon is repainted here, with no full redraw.
                item.setSelected(!item.getSelected());
                iSelectQuestionListener.onItemSelected(item);

                btnCheck.setBackgroundResource(!item.getSelected()
                        ? R.drawable.vibe_check_box_outline_blank_24px
                        : R.drawable.vibe_blue_check_box_24px);
            }
        });

        return view;
    }

    /**
     * Keeps the flagged items in list order and returns an empty list, not null, when none are
     * selected.
     */
    public ArrayList<QuestionModel> getSelectedItems() {

        ArrayList<QuestionModel> selectedItems = new ArrayList<>();
        for (QuestionModel item : questionList) {
            if (item.getSelected()) selectedItems.add(item);
        }

        Log.d("TEST", "TestAssignQuestionListAdapter getSelectedItems size: "+selectedItems.size());
        return selectedItems;
    }

    /**
     * Returns the live backing list rather than a copy, so edits to it change what the adapter
     * shows after the next redraw.
     */
    public ArrayList<QuestionModel> getListItems() {

        return questionList;
    }
}
