/*
 * Binds a list of QuestionModel items into rows that show the title, date, type, points, a
 * difficulty colour, a package icon and the question body rendered as HTML in a WebView. getView
 * fills each recycled row from questionList and wires three handlers. Short taps on the WebView
 * and taps on the row container both call fragment.showPreviewQuestion with the row position. The
 * check button flips the item's selected flag, reports it through ISelectQuestionListener and
 * repaints the row. Selection lives on the QuestionModel objects themselves, so getSelectedItems
 * just filters questionList by that flag, and setQuestionList swaps the list and redraws every
 * row.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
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

public class TestAssignQuestionListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<QuestionModel> questionList;
    private ArrayList<QuestionModel> removeList;
    private ArrayList<Integer> selectedQuestionIDs;
    TestGuruTestCreate2 testGuruTestCreate2;
    private ISelectQuestionListener iSelectQuestionListener;
    private TestAssignQuestionList fragment;

    /**
     * onItemSelected is called only after the item's selected flag has been flipped, so the item
     * passed in already carries its new state.
     */
    public interface ISelectQuestionListener {
        void onItemSelected(QuestionModel item);

        void onEmptyList(boolean isEmpty);
    }

    /**
     * questionList must not be null, since getCount and getView read it directly. The given list
     * is kept by reference rather than copied, so the caller's changes show after the next
     * notifyDataSetChanged.
     */
    public TestAssignQuestionListAdapter(TestAssignQuestionList fragment, Context context, ArrayList<QuestionModel> questionList,
                                         ISelectQuestionListener iSelectQuestionListener) {
        this.fragment = fragment;
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.questionList = questionList;
        this.removeList = new ArrayList<>();
        this.iSelectQuestionListener = iSelectQuestionListener;
    }

    /**
     * Replaces the backing list reference and asks the ListView to rebind every visible row; the
     * selection flags carried by the new items are what the rows will show.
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
     * The id is the position itself, so ids shift whenever items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are recycled, so every view property below is set again on each bind; leaving one
        // out would show a stale value from the previous item.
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
        TextView tvPoints = (TextView) view.findViewById(R.id.tvPoints);
        TextView txtLabelPoints = (TextView) view.findViewById(R.id.labelPoints);
        question_title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        question_date.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        question_type.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtLabelPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        // Points of 1 or less, including 0 and fractions such as 0.5, take the label_point string;
        // anything above takes label_points.
        if (item.getPoints() <= 1) {
            txtLabelPoints.setText(mContext.getString(R.string.label_point));
        } else {
            txtLabelPoints.setText(mContext.getString(R.string.label_points));
        }

        final LinearLayout llSelectedItemColor = (LinearLayout)view.findViewById(R.id.ll_selected_color);
        // The container is tinted from the item's flag on every bind so a recycled row does not
        // keep the previous item's highlight; the check button handler repaints it whenever the
        // flag changes.
        llSelectedItemColor.setBackgroundResource(item.isSelected() ? R.color.green_selected_question : R.color.color_white);

        // Used only when the item has no preformatted date. The pattern gives the abbreviated
        // weekday and month, a two-digit day, a four-digit year and 12-hour time with AM/PM, in
        // English whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE. MMM. dd, yyyy hh:mm a",
                Locale.ENGLISH);
        String questionText = item.getQuestionText();

        // An item whose type reports fill-in-the-blanks must be a QuestionIdentification, or the
        // cast throws ClassCastException. Its accepted answers are joined with slashes, so ["cat",
        // "dog"] becomes "cat/dog", and that string replaces only the first "-blank-" marker in
        // the text.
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
                // replaceFirst reads $ and backslash in the replacement as group references and
                // escapes. quoteReplacement keeps an answer such as "$5" literal instead of
                // failing or dropping characters.
                questionText = questionText.replaceFirst("-blank-", Matcher.quoteReplacement("<span id='answerSpan'>" + identificationAnswer + "</span>"));
            } else {
                // With no answers the marker becomes a bold run of underscores instead; this fixed
                // replacement has no $ or backslash, so it needs no quoting.
                questionText = questionText.replaceFirst("-blank-", "<span style=\"color:#616161;font-weight:bold;\">__________</span>");
            }
        }

        WebView wvQuestionText = (WebView)view.findViewById(R.id.wb_question_text);
        // Wraps the text in a minimal page whose CSS loads the Roboto Medium font from the app
        // assets and styles the #answerSpan element inserted above; the base URL is null.
        wvQuestionText.loadDataWithBaseURL(null, "<html><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/roboto_medium.ttf\")}" +
                "body {font-family: MyFont;font-size: 100%;text-align: justify;} input {border: 0; text-align: center; outline: none; background: transparent; border-bottom: 2px solid black; width: auto;} #answerSpan { display: inline-block; padding: 2px 15px; color:#22ACE6;font-weight:bold;border-bottom: 2px solid #616161;background: transparent;}</style><body>" + questionText
                + "</body></html>", "text/html", "utf-8", null);
        WebSettings wbsettings = wvQuestionText.getSettings();
        // Clears the WebView's own page background so whatever lies behind it in the row shows
        // through.
        wvQuestionText.setBackgroundColor(Color.TRANSPARENT);

        // Returns true for every event, so the WebView never scrolls or reacts on its own. A press
        // released within 200 milliseconds counts as a tap and opens the preview; a press held for
        // 350 ms does nothing.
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
                            // position is captured from this bind. A new listener replaces the old
                            // one on every getView, so a recycled row always previews the item it
                            // currently shows.
                            fragment.showPreviewQuestion(position);
                        }
                    break;
                }
                return true;
            }
        });

        // The name may hold HTML markup, which Html.fromHtml turns into styled text for the
        // TextView.
        question_title.setText(Html.fromHtml(item.getName()));
        // A non-empty preformatted date wins; only a null or empty one falls back to formatting
        // getDateModified with the pattern above.
        if (item.getFormattedDateModified() != null && !item.getFormattedDateModified().isEmpty()) {
            question_date.setText(item.getFormattedDateModified());
        } else {
            question_date.setText(sdf.format(item.getDateModified()));
        }
        question_type.setText(item.getQuestionType().getName());
        final Float value = item.getPoints();
        String temp = String.valueOf(value);
        // Whole values drop the decimal part, so 3.0 shows as "3", while 2.5 stays "2.5".
        tvPoints.setText(Math.ceil(value) == value ? String.valueOf(Math.round(value)) : temp);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_selected_color);
        // Tapping the row container opens the same preview as a short tap on the question text.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.showPreviewQuestion(position);
            }
        });

        //set difficulty color
        View questionColor = view.findViewById(R.id.question_color);
        // Uses the same mapping as the border: 1 green, 2 yellow, 3 orange, and any other value
        // green.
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

        // The item's icon path is appended to the domain base URL with a slash, and Picasso
        // fetches the image asynchronously into the row's image view.
        String iconURL = VibeConstants.getDomainBaseURL(mContext) + "/" + item.getPackageTypeIcon();
        Log.d("TEST", "TestAssignQuestionListAdapter getPackageTypeIcon url: "+iconURL);
        Picasso.with(mContext).load(iconURL).into(imvFacebook);

        final ImageButton btnCheck = ((ImageButton) view.findViewById(R.id.btnCheck));
        // The check icon is set from the item's flag on each bind so recycled rows show the
        // current item's state.
        btnCheck.setBackgroundResource(item.getSelected() == false
                ? R.drawable.vibe_check_box_outline_blank_24px
                : R.drawable.vibe_blue_check_box_24px);

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the flag on the model first so the listener and the repaint below both see
                // the new state. No notifyDataSetChanged is needed because this row's views are
                // updated directly.
                item.setSelected(!item.getSelected());
                iSelectQuestionListener.onItemSelected(item);

                btnCheck.setBackgroundResource(!item.isSelected()
                        ? R.drawable.vibe_check_box_outline_blank_24px
                        : R.drawable.vibe_blue_check_box_24px);

                llSelectedItemColor.setBackgroundResource(item.isSelected() ? R.color.green_selected_question : R.color.color_white);
            }
        });

        return view;
    }

    /**
     * Walks the whole list and keeps the items whose flag is set, in list order. An empty list or
     * no selection gives an empty list, never null.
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
     * Returns the adapter's own list rather than a copy, so changes to it alter what the adapter
     * shows after the next redraw.
     */
    public ArrayList<QuestionModel> getListItems() {

        return questionList;
    }
}
