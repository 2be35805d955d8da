/*
 * Binds QuestionModel entries to question-bank rows and sends user actions back through
 * QuestionListAdapterListener. For each row, getView styles it by difficulty level and renders the
 * question text as HTML in a WebView. For fill-in-the-blank questions it first replaces a
 * "-blank-" marker. It then loads the first question image and the type icon from the domain base
 * URL and hooks taps, long presses and the edit and delete buttons to the listener.
 * setQuestionList swaps the backing list and redraws. The TestGuru package id, read per bind,
 * decides whether edit and delete are hidden.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.content.Context;
import android.text.Html;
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
import java.util.regex.Matcher;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.IdentificationAnswer;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionIdentification;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;

public class QuestionListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<QuestionModel> questionList;
    private LayoutInflater inflater;
    /**
     * Receives preview, delete and edit requests; every click handler set in getView calls into it
     * with the bound question.
     */
    private QuestionListAdapterListener listener;
    private TestGuruSharedPreference preferences;

    /**
     * Callbacks the host implements; only the preview callback also gets the row position.
     */
    public interface QuestionListAdapterListener {
        void showPreviewQuestion(QuestionModel model, int position);
        void showDeleteQuestion(QuestionModel model);
        void startEditQuestionFragment(QuestionModel model);
    }

    public QuestionListAdapter(QuestionListAdapterListener listener, Context context, ArrayList<QuestionModel> questionList) {
        this.listener = listener;
        this.mContext = context;
        this.questionList = questionList;
        this.inflater = LayoutInflater.from(mContext);
        this.preferences = new TestGuruSharedPreference(mContext);
    }

    /**
     * Keeps the given list itself rather than a copy; notifyDataSetChanged makes the list view
     * call getView again for visible rows.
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
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_question, parent, false);
        }

        final QuestionModel question = questionList.get(position);

        LinearLayout llDifficultyLayout = view.findViewById(R.id.question_difficulty_layout);
        TextView tvDifficulty = llDifficultyLayout.findViewById(R.id.question_difficulty);

        // Difficulty ids 1, 2 and 3 pick green, yellow and orange; any other id falls back to the
        // green style. Only yellow uses dark gray label text, so the label stays readable on the
        // light background.
        switch (question.getDifficultyLevelID()) {
            case 1: {
                view.setBackgroundResource(R.drawable.bg_border_green);
                llDifficultyLayout.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                tvDifficulty.setTextColor(mContext.getResources().getColor(R.color.color_white));
                break;
            }
            case 2: {
                view.setBackgroundResource(R.drawable.bg_border_yellow);
                llDifficultyLayout.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                tvDifficulty.setTextColor(mContext.getResources().getColor(R.color.color_dark_gray));
                break;
            }
            case 3: {
                view.setBackgroundResource(R.drawable.bg_border_orange);
                llDifficultyLayout.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                tvDifficulty.setTextColor(mContext.getResources().getColor(R.color.color_white));
                break;
            }
            default: {
                view.setBackgroundResource(R.drawable.bg_border_green);
                llDifficultyLayout.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                tvDifficulty.setTextColor(mContext.getResources().getColor(R.color.color_white));
                break;
            }
        }

        TextView tvQuestionText = view.findViewById(R.id.question_title);
        final TextView tvDate = view.findViewById(R.id.question_date);
        TextView tvType = view.findViewById(R.id.question_type);
        ImageView mImageView = view.findViewById(R.id.question_image);
        final Button btnDelete = view.findViewById(R.id.question_delete);
        final Button btnEdit = view.findViewById(R.id.question_edit);

        // Package id 1 hides both the edit and the delete button for this row.
        if (preferences.getTestGuruPackageId() == 1){
            btnDelete.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }

        tvQuestionText.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvDate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvType.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvDifficulty.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        String questionTitle = question.getQuestionText();

        //Fill in the blank
        if (question.getQuestionType().isFillInTheBlanks()) {
            // Joins every accepted answer with slashes: answers "cat" and "feline" give
            // "cat/feline", and no answers give an empty string.
            String answerFillIn = "";

            // The cast relies on fill-in-the-blank questions being QuestionIdentification
            // instances; any other type here would throw ClassCastException.
            IdentificationAnswer ia = ((QuestionIdentification) question).getAnswers();

            if (ia.getAnswer().size() > 0) {
                answerFillIn = answerFillIn + ia.getAnswer().get(0);

                for (int i = 1; i < ia.getAnswer().size(); i++) {
                    answerFillIn = answerFillIn + "/" + ia.getAnswer().get(i);
                }
            }

            // replaceFirst fills only the first "-blank-", and later markers stay as literal text.
            // Without an answer, a gray underscore line is shown. With one, the answer goes into
            // the answerSpan element styled below. quoteReplacement keeps "$" and "\" in answers
            // literal, so "$5" is not read as a group reference.
            if (answerFillIn.isEmpty()) {
                questionTitle = questionTitle.replaceFirst("-blank-",
                        "<span style=\"color:#616161;font-weight:bold;\">__________</span>");
            } else {
                questionTitle = questionTitle.replaceFirst("-blank-",
                        "<span id='answerSpan'>" + Matcher.quoteReplacement(answerFillIn) + "</span>");
            }
        }

        WebView wbQuestionText = view.findViewById(R.id.wb_question_text);

        // Wraps the title in a full page that loads Roboto Medium from the app assets and defines
        // the #answerSpan style used by the filled blank.
        String htmlText = "<html>" +
                "<style type=\"text/css\">" +
                "@font-face {font-family: MyFont;src: url(\"file:///android_asset/roboto_medium.ttf\")}" +
                "body {font-family: MyFont;font-size: 100%;text-align: justify;} " +
                "input {border: 0; text-align: center; outline: none; background: transparent; border-bottom: 2px solid black; width: auto;} #answerSpan { display: inline-block; padding: 2px 15px; color:#22ACE6;font-weight:bold;border-bottom: 2px solid #616161;background: transparent;}</style>" +
                "<body>" +
                "" + questionTitle +
                "</body></html>";

        String mimeType = "text/html";
        String encoding = "utf-8";

        wbQuestionText.loadDataWithBaseURL(null, htmlText, mimeType, encoding, null);
        // The WebView would otherwise take taps for itself, so a tap is timed by hand. A press
        // lasting under 200 ms opens the preview: down at 1000 and up at 1150 gives 150, which
        // opens it, while up at 1250 gives 250 and does nothing. Returning true consumes every
        // touch event, so the WebView's own touch handling does not run.
        wbQuestionText.setOnTouchListener(new View.OnTouchListener() {
            private long startClickTime;
            private static final int MAX_CLICK_DURATION = 200;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startClickTime = Calendar.getInstance().getTimeInMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                            if (clickDuration < MAX_CLICK_DURATION) {
                                listener.showPreviewQuestion(question, position);
                            }
                    }

                return true;
            }
        });


        // The name field may hold HTML, so it is parsed before display instead of shown as raw
        // tags.
        tvQuestionText.setText(Html.fromHtml(question.getName()));
        tvDate.setText(question.getFormattedDateModified());
        tvType.setText(question.getQuestionType().getName());
        tvDifficulty.setText(question.getDifficultyLevelName());
        // Only the first question image is shown, fetched from the base URL plus its value and
        // scaled into 400 by 400. Without images the view is hidden so it takes no space.
        if (question.getQuestionImages() != null && question.getQuestionImages().size() > 0) {
            mImageView.setVisibility(View.VISIBLE);

            String url = VibeConstants.getDomainBaseURL(mContext)  + "/" +
                    question.getQuestionImages().get(0).getValue();

            // load question image
            Picasso.with(mContext)
                    .load(url)
                    .resize(400,400)
                    .centerInside()
                    .into(mImageView);


        } else {
            mImageView.setVisibility(View.GONE);
        }

        // Handlers are replaced on every bind, so a recycled row always reports the question now
        // shown in it.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showDeleteQuestion(question);
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.startEditQuestionFragment(question);
            }
        });

        // A tap anywhere in the details area opens the preview, just like a short tap on the
        // question text.
        LinearLayout mRelativeLayout = (LinearLayout) view.findViewById(R.id.question_details_parent);
        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showPreviewQuestion(question, position);
            }
        });

        // A long press also requests deletion. Returning true consumes the long click.
        mRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.showDeleteQuestion(question);
                return true;
            }
        });

        LinearLayout mMetaLayout = (LinearLayout) view.findViewById(R.id.question_meta_parent);
        // Public questions get a light green metadata strip and others light gray, which also
        // resets the color on recycled rows.
        if(question.isPublic()) {
            mMetaLayout.setBackgroundColor(mContext.getResources().getColor(R.color.light_green));
        } else {
            mMetaLayout.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        }

        View questionColor = view.findViewById(R.id.question_color);

        // Uses the same id-to-color mapping as the row border above, including the green fallback,
        // for the thin color marker.
        switch (question.getDifficultyLevelID()) {
            case 1: {
                questionColor.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                break;
            }
            case 2: {
                questionColor.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                break;
            }
            case 3: {
                questionColor.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                break;
            }
            default: {
                questionColor.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                break;
            }
        }

        ImageView QuestionTypeIcon = view.findViewById(R.id.question_type_icon);

        // The type icon URL is the base URL, a slash and the question type's image path; it is
        // loaded at its natural size.
        String url = VibeConstants.getDomainBaseURL(mContext)
                + "/" +
                question.getQuestionType().getImageUrl();

        Picasso.with(mContext)
                .load(url)
                .into(QuestionTypeIcon);


        return view;
    }
}
