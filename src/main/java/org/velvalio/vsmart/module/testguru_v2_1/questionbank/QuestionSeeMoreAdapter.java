/*
 * Binds each question in a list to one row of a list view, showing its name, date, type,
 * difficulty, a rendered HTML question body, an optional first image and a type icon. The host
 * passes a QuestionSeeMoreListener, and every user action on a row is forwarded to it: preview on
 * a short tap of the body or a tap on the details area, delete on the delete button or a long
 * press, and edit on the edit button. The list reference can be swapped through setQuestionList,
 * which also triggers a redraw.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class QuestionSeeMoreAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is held by reference, not copied, so a caller that mutates it must still call
     * setQuestionList or notifyDataSetChanged before the list view sees the change.
     */
    private ArrayList<QuestionModel> questionList;
    private LayoutInflater inflater;
    /**
     * Receives every row action; no action is handled inside the adapter itself.
     */
    private QuestionSeeMoreListener listener;

    /**
     * Preview gets the row position as well as the question, but the position is relative to
     * whatever list the adapter currently holds, which may be a filtered subset.
     */
    public interface QuestionSeeMoreListener {
        void showPreviewQuestion(QuestionModel question, int position);
        void showDeleteQuestion(QuestionModel question);
        void startEditQuestionFragment(QuestionModel question);
    }

    public QuestionSeeMoreAdapter(QuestionSeeMoreListener listener, Context context, ArrayList<QuestionModel> questions) {
        this.listener = listener;
        this.mContext = context;
        this.questionList = questions;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replacing the reference and notifying is the only way the adapter learns about new data,
     * including when the same list instance was mutated in place.
     */
    public void setQuestionList(ArrayList<QuestionModel> questionList) {
        this.questionList = questionList;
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

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across filtering or re-sorting.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its old colours, listeners and image, so every property below is
        // set again on each bind rather than only once at inflation.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_question, parent, false);
        }

        // Final copies let the listeners created below capture this row's question and position at
        // bind time.
        final QuestionModel item = questionList.get(position);
        final int pos = position;

        LinearLayout questionDifficulty = (LinearLayout) view.findViewById(R.id.question_difficulty_layout);
        TextView questionDifficultyText = (TextView) questionDifficulty.findViewById(R.id.question_difficulty);

        // Level 2 gives a yellow border with dark text, level 3 orange with white text, and any
        // other value, including 1, falls back to green with white text.
        switch (item.getDifficultyLevelID()) {
            case 2:
                view.setBackgroundResource(R.drawable.bg_border_yellow);
                questionDifficulty.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                questionDifficultyText.setTextColor(mContext.getResources().getColor(R.color.color_dark_gray));
                break;
            case 3:
                view.setBackgroundResource(R.drawable.bg_border_orange);
                questionDifficulty.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                questionDifficultyText.setTextColor(mContext.getResources().getColor(R.color.color_white));
                break;
            default:
                view.setBackgroundResource(R.drawable.bg_border_green);
                questionDifficulty.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                questionDifficultyText.setTextColor(mContext.getResources().getColor(R.color.color_white));
                break;
        }

        TextView questionName = (TextView) view.findViewById(R.id.question_title);
        TextView questionDate = (TextView) view.findViewById(R.id.question_date);
        TextView questionType = (TextView) view.findViewById(R.id.question_type);
        ImageView questionImage = (ImageView) view.findViewById(R.id.question_image);
        Button btnDelete = (Button) view.findViewById(R.id.question_delete);
        Button btnEdit = (Button) view.findViewById(R.id.question_edit);

        questionName.setTypeface(VibeFont.getBoldTypeFace(mContext));
        questionDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
        questionType.setTypeface(VibeFont.getBoldTypeFace(mContext));
        questionDifficultyText.setTypeface(VibeFont.getNormalTypeFace(mContext));

        WebView tv = (WebView) view.findViewById(R.id.wb_question_text);
        // The question text is assumed to be an HTML fragment and is wrapped in a minimal UTF-8
        // document so the WebView can render it.
        String html = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
        html += "<html><body>";
        html += item.getQuestionText();
        html += "</body></html>";
        tv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        // A WebView swallows ordinary clicks, so a short tap is detected by timing the press: for
        // example, down at 1000 ms and up at 1150 ms gives 150, below 200, so preview opens, while
        // a 250 ms hold does nothing.
        tv.setOnTouchListener(new View.OnTouchListener() {

            private static final int MAX_CLICK_DURATION = 200;
            // Each bind installs a new listener, so this start time belongs to one row and is
            // overwritten by every ACTION_DOWN.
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
                        if(clickDuration < MAX_CLICK_DURATION) {
                            listener.showPreviewQuestion(item, pos);
                        }
                    }
                }

                // Returning true consumes every touch event, so the WebView itself never scrolls
                // or follows links from the row.
                return true;
            }
        });

        questionName.setText(item.getName());
        questionDate.setText(item.getFormattedDateModified());
        questionType.setText(item.getQuestionType().getName());
        questionDifficultyText.setText(item.getDifficultyLevelName());

        // Only the first image is shown; its stored value is treated as a path relative to the
        // domain base URL.
        if (item.getQuestionImages() != null && item.getQuestionImages().size() > 0) {
            questionImage.setVisibility(View.VISIBLE);
            String url = VibeConstants.getDomainBaseURL(mContext) + "/" + item.getQuestionImages().get(0).getValue();
            Picasso.with(mContext).load(url).into(questionImage);
        } else {
            questionImage.setVisibility(View.GONE);
        }

        // Listeners are re-created on every bind so a recycled row never fires for the question it
        // previously showed.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showDeleteQuestion(item);
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.startEditQuestionFragment(item);
            }
        });

        LinearLayout llDetails = (LinearLayout) view.findViewById(R.id.question_details_parent);
        llDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showPreviewQuestion(item, pos);
            }
        });
        // Returning true marks the long press as handled so it is not also delivered as a click
        // that would open the preview.
        llDetails.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.showDeleteQuestion(item);
                return true;
            }
        });

        LinearLayout questionMetaParent = (LinearLayout) view.findViewById(R.id.question_meta_parent);
        // Public questions get a light green metadata strip and all others light gray, so the
        // state must be reset on each bind.
        if (item.isPublic()) {
            questionMetaParent.setBackgroundColor(mContext.getResources().getColor(R.color.light_green));
        } else {
            questionMetaParent.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        }

        View questionColor = view.findViewById(R.id.question_color);
        // The colour bar follows the same mapping as the border above: 2 yellow, 3 orange,
        // anything else green.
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

        ImageView questionTypeIcon = (ImageView) view.findViewById(R.id.question_type_icon);
        // The type icon path from the question type is also resolved against the domain base URL.
        String url = VibeConstants.getDomainBaseURL(mContext) + "/" + item.getQuestionType().getImageUrl();
        Picasso.with(mContext).load(url).into(questionTypeIcon);

        return view;
    }
}
