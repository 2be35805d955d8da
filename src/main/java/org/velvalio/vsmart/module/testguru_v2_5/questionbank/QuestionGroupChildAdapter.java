/*
 * Binds a list of QuestionModel items to rows in a question bank list. Each row is coloured by
 * difficulty level, shows its question text as HTML in a WebView, and loads images through
 * Picasso. For fill-in-the-blanks questions, the first "-blank-" marker is replaced with the
 * accepted answers joined together, or with an underline when there are none. Taps, long presses
 * and button clicks are passed to the owning QuestionGroupModule, which shows a preview, asks to
 * confirm a delete, or opens the edit screen.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.content.Context;
import android.database.DataSetObserver;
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

public class QuestionGroupChildAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The list is stored as passed in, with no copy, and getCount and getItem read it directly, so
     * it must not be null.
     */
    private ArrayList<QuestionModel> questionList;
    /**
     * Receives every action from a row: preview, delete and edit.
     */
    private QuestionGroupModule fragment;
    private TestGuruSharedPreference preferences;

    public QuestionGroupChildAdapter(QuestionGroupModule fragment, Context context, ArrayList<QuestionModel> questionList) {
        this.fragment = fragment;
        this.mContext = context;
        this.questionList = questionList;
        this.inflater = LayoutInflater.from(mContext);
        // Read on every getView call to decide whether the delete and edit buttons are shown.
        this.preferences = new TestGuruSharedPreference(mContext);
    }

    /**
     * Swaps the backing list, then calls notifyDataSetChanged so the list view asks getCount and
     * getView again for the new data.
     */
    public void setQuestionList(ArrayList<QuestionModel> list){
        this.questionList = list;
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
        // Ids are just positions, so an id points to a different question once the list is
        // replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // convertView is a recycled row. Every property set below has to be set on each call, or a
        // value left from an earlier row stays visible.
        if(vi == null){
            vi = inflater.inflate(R.layout.list_item_question, parent, false);
        }

        final QuestionModel item = questionList.get(position);

        // Level 1 is green, 2 is yellow and 3 is orange. Any other id falls back to green. The
        // colour strip further down repeats this mapping.
        switch (item.getDifficultyLevelID()){
            case 1:vi.setBackgroundResource(R.drawable.bg_border_green); break;
            case 2: vi.setBackgroundResource(R.drawable.bg_border_yellow); break;
            case 3: vi.setBackgroundResource(R.drawable.bg_border_orange); break;
            default: vi.setBackgroundResource(R.drawable.bg_border_green); break;
        }

        TextView name = vi.findViewById(R.id.question_title);
        TextView date = vi.findViewById(R.id.question_date);
        TextView type = vi.findViewById(R.id.question_type);
        TextView difficulty = vi.findViewById(R.id.question_difficulty);

        ImageView imageView = vi.findViewById(R.id.question_image);

        Button deleteQuestion = vi.findViewById(R.id.question_delete);
        Button editQuestion = vi.findViewById(R.id.question_edit);

        if (preferences.getTestGuruPackageId() == 1) {
            deleteQuestion.setVisibility(View.GONE);
            editQuestion.setVisibility(View.GONE);
        }

        name.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        date.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        type.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        difficulty.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        WebView mWebView = vi.findViewById(R.id.wb_question_text);
        String question = item.getQuestionText();
        // Assumes every fill-in-the-blanks item is a QuestionIdentification. Any other class would
        // throw a ClassCastException on the cast.
        if(item.getQuestionType().isFillInTheBlanks()) {
            String wordAnswer = "";

            IdentificationAnswer answers = ((QuestionIdentification)item).getAnswers();
            // Joins the answers with "/": ["cat","kitten"] gives "cat/kitten", a single answer
            // gets no slash, and an empty list leaves the string empty.
            if (answers.getAnswer().size() > 0) {
                wordAnswer = wordAnswer + answers.getAnswer().get(0);
            }
            for (int i = 1; i < answers.getAnswer().size(); i++) {
                wordAnswer = wordAnswer + "/" + answers.getAnswer().get(i);
            }

            // replaceFirst changes only the first "-blank-", so any later markers are shown as
            // literal text. With no answers, a grey underline is used instead.
            if (wordAnswer.isEmpty()) {
                question = question.replaceFirst("-blank-" , "<span style=\"color:#616161;font-weight:bold;\">__________</span>");
            }
            else {
                // quoteReplacement escapes "$" and "\" in the answers. Without it, an answer such
                // as "$1" would be read as a group reference in the regex replacement.
                question = question.replaceFirst("-blank-", Matcher.quoteReplacement("<span id=\'answerSpan\'>" + wordAnswer + "</span>"));
            }
        }

        // Wraps the question in a page that loads Roboto Medium from the app assets. It also
        // defines the #answerSpan style used by the filled-in answer above.
        String  newQuestion = "<html>" +
                "<style type=\"text/css\">" +
                "@font-face " +
                "{font-family: MyFont;src: url(\"file:///android_asset/roboto_medium.ttf\")}" +
                "body {font-family: MyFont;font-size: 100%;text-align: justify;} " +
                "input"+
                " {border: 0; text-align: center; outline: none; background: " +
                "transparent; border-bottom: 2px solid black; width: auto;} #answerSpan { " +
                "display: inline-block; padding: 2px 15px; color:#22ACE6;font-weight:bold;border-bottom: 2px solid #616161;background: transparent;}</style>" +
                "<body>" + question +"</body></html>";

        mWebView.loadDataWithBaseURL(null, newQuestion, "text/html", "utf-8", null);

        // Short taps on the question text open the preview
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            // Each bind creates a new listener, so every listener has its own start time.
            private long startClickTime;
            static final int MAX_CLICK_DURATION = 200;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN records the time, and ACTION_UP opens the preview only if the press
                // lasted under 200 ms. For example, 150 ms opens it and 250 ms does not. Returning
                // true consumes every touch, so the WebView does not handle these events itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Calendar startTime = Calendar.getInstance();
                        startClickTime = startTime.getTimeInMillis();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        Calendar clickTime = Calendar.getInstance();
                        long clickDuration = clickTime.getTimeInMillis() - startClickTime;

                        if(clickDuration < MAX_CLICK_DURATION) {
                            fragment.showPreviewQuestion(item, position);
                        }
                    }
                }

                return true;
            }
        });

        // The name can contain HTML markup, so it is rendered with Html.fromHtml rather than shown
        // as raw text.
        name.setText(Html.fromHtml(item.getName()));
        date.setText(item.getFormattedDateModified());
        type.setText(item.getQuestionType().getName());
        difficulty.setText(item.getDifficultyLevelName());

        // Check if the question has image
        if (item.getQuestionImages() != null && item.getQuestionImages().size() > 0) {
            imageView.setVisibility(View.VISIBLE);
            String url = VibeConstants.getDomainBaseURL(mContext) + "/" + item.getQuestionImages().get(0).getValue();
            Picasso.with(mContext).load(url)
                    .resize(400, 400)
                    .centerInside()
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Buttons
        deleteQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showDeleteQuestion(item);
            }
        });

        editQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.startEditQuestionFragment(item);
            }
        });

        // Listeners
        LinearLayout questionDetailsParent = vi.findViewById(R.id.question_details_parent);
        questionDetailsParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showPreviewQuestion(item, position);
            }
        });

        // A long press opens the same delete prompt as the delete button. Returning true stops a
        // normal click from also firing.
        questionDetailsParent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fragment.showDeleteQuestion(item);
                return true;
            }
        });

        // Set background color
        LinearLayout metaParent = vi.findViewById(R.id.question_meta_parent);
        // Public questions get a light green meta bar and all other questions get light grey.
        if(item.isPublic()) {
            metaParent.setBackgroundColor(mContext.getResources().getColor(R.color.light_green));
        } else {
            metaParent.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        }

        View colorForView = vi.findViewById(R.id.question_color);

        switch (item.getDifficultyLevelID()){
            case 1:colorForView.setBackgroundColor(mContext.getResources().getColor(R.color.green)); break;
            case 2: colorForView.setBackgroundColor(mContext.getResources().getColor(R.color.yellow)); break;
            case 3: colorForView.setBackgroundColor(mContext.getResources().getColor(R.color.orange)); break;
            default:colorForView.setBackgroundColor(mContext.getResources().getColor(R.color.green)); break;
        }

        ImageView questionTypeIcon = vi.findViewById(R.id.question_type_icon);
        // The icon path from the question type is resolved against the same domain base URL used
        // for question images.
        String imageUrl = VibeConstants.getDomainBaseURL(mContext) + "/" + item.getQuestionType().getImageUrl();
        Picasso.with(mContext).load(imageUrl).into(questionTypeIcon);

        return vi;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are dropped here because passing null to super would throw an
        // IllegalArgumentException.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
