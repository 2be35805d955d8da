/*
 * Renders checkable QuestionModel rows for TestGuruTestCreate2, using the same row layout,
 * difficulty coloring, HTML question text, date, points and package icon as the assign-list
 * adapter. Toggling a row's check box flips the model's selection flag, notifies the
 * ISelectQuestionListener and repaints only the check box; the row background is left unchanged. A
 * short tap on the question text or a click on the colored container asks testGuruTestCreate2 to
 * preview that position. getSelectedItems gathers the flagged models from the current backing
 * list.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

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

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;

public class TestAssignedQuestionListAdapter extends BaseAdapter {
    public static final int LAYOUT_ID = 1;
    private int eventId = 0;

    private TestAssignQuestionList fragment;
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<QuestionModel> questionList, removeList;
    private ArrayList<Integer> selectedQuestionIDs;
    private ISelectQuestionListener iSelectQuestionListener;

    /**
     * Receives every preview request raised from a row.
     */
    TestGuruTestCreate2 testGuruTestCreate2;

    /**
     * The argument named fragment is stored as testGuruTestCreate2, which is the object all
     * preview calls in this adapter go to.
     */
    public TestAssignedQuestionListAdapter(TestGuruTestCreate2 fragment, Context context, ArrayList<QuestionModel> questionList,
                                           ISelectQuestionListener iSelectQuestionListener) {
        this.testGuruTestCreate2 = fragment;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.questionList = questionList;
        removeList = new ArrayList<>();
        this.iSelectQuestionListener = iSelectQuestionListener;
    }

    public void setQuestionList(ArrayList<QuestionModel> list) {
        this.questionList = list;
        notifyDataSetChanged();
    }

    public void setQuestionSelected(ArrayList<Integer> selectedQuestionIDs) {
        this.selectedQuestionIDs = selectedQuestionIDs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.questionList.size();
    }

    @Override
    public QuestionModel getItem(int i) {
        return questionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position, so it is not stable when the list is replaced.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null)
            view = inflater.inflate(R.layout.list_item_test_selected_question2, viewGroup, false);

        final QuestionModel item = this.questionList.get(position);

        // Border color follows difficulty: 1 green, 2 yellow, 3 orange, and any other value green.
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

        final TextView tvQuestionTitle = (TextView) view.findViewById(R.id.question_title);
        final TextView tvQuestionDate = (TextView) view.findViewById(R.id.question_date);
        final TextView tvQuestionType = (TextView) view.findViewById(R.id.question_type);
        final ImageView imvDifficulty = (ImageView) view.findViewById(R.id.question_image);
        final TextView tvPoints = (TextView) view.findViewById(R.id.tvPoints);
        final TextView labelPoints = (TextView) view.findViewById(R.id.labelPoints);

        tvQuestionTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvQuestionDate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvQuestionType.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        labelPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        // The singular label covers any value up to 1, such as 0.5. Values above 1, such as 2,
        // take the plural.
        if (item.getPoints() <= 1) {
            labelPoints.setText(mContext.getString(R.string.label_point));
        } else {
            labelPoints.setText(mContext.getString(R.string.label_points));
        }

        // Pinned to English so the day and month abbreviations stay the same on every device
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE. MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
        WebView wvQuestiontext = (WebView) view.findViewById(R.id.wb_question_text);
        // The question HTML is placed in a minimal body and loaded with no base URL, so relative
        // references resolve against about:blank.
        wvQuestiontext.loadDataWithBaseURL(null, "<html><body>" + item.getQuestionText() + "</body></html>", "text/html", "utf-8", null);

        // This listener measures the press from ACTION_DOWN to ACTION_UP and treats anything under
        // 200 ms as a tap that opens the preview. A 120 ms press previews the question, while a
        // 300 ms press does not. Returning true consumes all events, so the WebView never handles
        // touches itself.
        wvQuestiontext.setOnTouchListener(new View.OnTouchListener() {
            private static final int MAX_CLICK_DURATION = 200;
            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            testGuruTestCreate2.showPreviewQuestion(position);
                        }
                    }
                }

                return true;
            }
        });

        // The name is parsed as HTML so any markup in it renders as styled text.
        tvQuestionTitle.setText(Html.fromHtml(item.getName()));
        tvQuestionType.setText(item.getQuestionType().getName());

        // The preformatted date is used when it is non-empty; otherwise getDateModified is
        // formatted with the English pattern.
        if (item.getFormattedDateModified() != null && !item.getFormattedDateModified().isEmpty()) {
            tvQuestionDate.setText(item.getFormattedDateModified());
        } else {
            tvQuestionDate.setText(sdf.format(item.getDateModified()));
        }

        // A whole float prints as an integer: 4.0 passes the ceil test and becomes "4" through
        // Math.round. A value like 1.25 keeps its decimal form.
        Float f = item.getPoints();
        String newString = String.valueOf(f);

        //If float is a whole number use round function
        if (Math.ceil(f) == f) {
            newString = String.valueOf(Math.round(f));
        }

        tvPoints.setText(newString);

        LinearLayout colorContainer = (LinearLayout) view.findViewById(R.id.ll_selected_color);
        // Clicking the container opens the same preview as a short tap on the text.
        colorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testGuruTestCreate2.showPreviewQuestion(position);
            }
        });

        View colorLabel = (View) view.findViewById(R.id.question_color);

        // The strip color repeats the border mapping, so both always agree for a given level.
        switch (item.getDifficultyLevelID()) {
            case 1:
                colorLabel.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                break;
            case 2:
                colorLabel.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                break;
            case 3:
                colorLabel.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                break;
            default:
                colorLabel.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                break;
        }

        ImageView imvPackage = (ImageView) view.findViewById(R.id.imvPackageImg);
        // The icon URL is the base URL and the relative icon path joined by a slash, and the URL
        // is logged before loading.
        String url = VibeConstants.getDomainBaseURL(mContext) + "/" + item.getPackageTypeIcon();
        Log.d("TEST", "TestAssignQuestionListAdapter getPackageTypeIcon url: " + url);
        Picasso.with(mContext).load(url).into(imvPackage);


        final ImageButton btnCheck = (ImageButton) view.findViewById(R.id.btnCheck);
        // Set on each bind so a recycled row shows this item's selection, not the previous one's.
        btnCheck.setBackgroundResource(!item.getSelected() ? R.drawable.vibe_check_box_outline_blank_24px : R.drawable.vibe_blue_check_box_24px);
        btnCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag is flipped before the listener runs, so the listener receives the
                // updated state. Only the check box image is then refreshed.
                item.setSelected(!item.getSelected());
                iSelectQuestionListener.onItemSelected(item);
                btnCheck.setBackgroundResource(!item.getSelected() ? R.drawable.vibe_check_box_outline_blank_24px : R.drawable.vibe_blue_check_box_24px);
            }
        });
        return view;
    }

    /**
     * Collects, in list order, every model whose flag is set. An empty list means nothing is
     * selected.
     */
    public ArrayList<QuestionModel> getSelectedItems() {
        ArrayList<QuestionModel> result = new ArrayList<>();
        for (QuestionModel questionModel : questionList) {
            if (questionModel.getSelected()) {
                result.add(questionModel);
            }
        }

        Log.d("TEST", "TestAssignQuestionListAdapter getSelectedItems size: " + result.size());

        return result;
    }

    /**
     * Hands out the live backing list rather than a new one.
     */
    public ArrayList<QuestionModel> getListItems() {
        return questionList;
    }

    /**
     * Callback for selection changes. onItemSelected gets the toggled model after its flag
     * changes.
     */
    public interface ISelectQuestionListener {
        void onItemSelected(QuestionModel selectItem);

        void onEmptyList(boolean isEmpty);
    }

}
