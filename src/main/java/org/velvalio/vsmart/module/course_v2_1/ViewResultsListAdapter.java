/*
 * Builds the rows of a read-only results list, one per question, for an Android list view. getView
 * reuses or inflates a row, renders the question HTML in a WebView, adds a grid of question images
 * sized from the screen and sets the points label. It then fills the choices area with either a
 * disabled answer box or a set of disabled radio buttons. Two flags set at construction drive the
 * choice rows: isShowCorrect marks unpicked correct choices and, together with isShowFeedback,
 * attaches handlers that reveal the row's feedback panel through displayFeedback. The question
 * list is held by reference and replaced through setQuestions.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionImagePreviewAdapter;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionWithChoices;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.TestGuruQuestionChoice;

public class ViewResultsListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so an adapter built with the flag-only constructor reports zero rows until
     * setQuestions supplies a list.
     */
    private ArrayList<QuestionModel> mQuestions = new ArrayList<>();
    /**
     * When true, correct choices the learner did not pick are also shown checked, and feedback
     * handlers are attached to choices.
     */
    private boolean isShowCorrect = false;
    /**
     * Gates every feedback display; when false the feedback panel stays hidden in all rows.
     */
    private boolean isShowFeedback = false;

    /**
     * Keeps the given list reference rather than copying it, and leaves both display flags false,
     * so neither correct answers nor feedback are revealed.
     */
    public ViewResultsListAdapter(Context mContext, ArrayList<QuestionModel> mQuestions) {
        this.mContext = mContext;
        this.mQuestions = mQuestions;
    }

    /**
     * Leaves the default empty list in place; setQuestions must be called before the list can show
     * rows.
     */
    public ViewResultsListAdapter(Context context, boolean isShowCorrect, boolean isShowFeedback) {
        this.mContext = context;
        this.isShowCorrect = isShowCorrect;
        this.isShowFeedback = isShowFeedback;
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
    public long getItemId(int position) {
        // Uses the question's own id, so ids follow the data rather than the row position.
        return mQuestions.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QuestionModel questionModel = mQuestions.get(position);

        // A recycled row is reused when offered; the dynamic content added below is cleared before
        // rebuilding so nothing from another question stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.coursev2_view_results_item_v2_1, parent, false);
        }

        final TextView textView_points = (TextView) convertView.findViewById(R.id.question_points);
        final TextView textView_number = (TextView) convertView.findViewById(R.id.question_number);
        TextView tv_question_point = (TextView) convertView.findViewById(R.id.question_points);
        TextView tv_question_number = (TextView) convertView.findViewById(R.id.question_number);
        textView_points.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        textView_number.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        tv_question_point.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tv_question_number.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        // Numbering is 1-based, so position 0 shows as "1. ".
        tv_question_number.setText((position + 1) + ". ");
        final LinearLayout questionLayout = (LinearLayout) convertView.findViewById(R.id.question_text);
        // Drops the WebView and image grid added the last time this row showed a question.
        questionLayout.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        WebView webView = new WebView(mContext);
        webView.setLayoutParams(layoutParams);
        webView.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        // The question text is treated as an HTML fragment, wrapped in a body and loaded as UTF-8
        // with no base URL.
        webView.loadDataWithBaseURL(null, "<html><body>" + questionModel.getQuestionText() + "</body></html>", "text/html", "utf-8", null);
        questionLayout.addView(webView);

        // getPoints must not return null, since the comparisons below unbox it.
        Float mPoints = questionModel.getPoints();
        String ceil = "";
        // Only whole values are printed: 2.0 gives "2" with the plural label, 1.0 gives "1" with
        // the singular label, and 1.5 prints no number, leaving a leading space and the plural
        // label because 1.5 is above 1.
        ceil = Math.ceil(mPoints) == mPoints ? String.valueOf(Math.round(mPoints)) : "";
        textView_points.setText(ceil + " " + ((mPoints > 1 ? mContext.getString(R.string.label_points) : mContext.getString(R.string.label_point))));

        LinearLayout imagesLayout = (LinearLayout) convertView.findViewById(R.id.question_images_layout);

        if (questionModel.getQuestionImages().size() > 0) {

            // Both sizes are in pixels; the height is then capped at the width so the one-image
            // case scales by the shorter side.
            int deviceHeight = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
            int deviceWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

            if (deviceHeight > deviceWidth) {
                deviceHeight = deviceWidth;
            }

            int imagesCount = questionModel.getQuestionImages().size();
            int imageWidth = 0;
            int gridWidth = 0;

            // On a 1080 by 1920 portrait screen: one image is 540 wide in a 540 grid; two give
            // 1080/2=540 halved to 270, a 540 grid; three give 360 halved to 180, again a 540
            // grid; four or more give 270 minus 270/4=67, so 203 each in an 812 grid sized for
            // four columns.
            switch (imagesCount) {
                case 1:
                    Double offset1 = 0.5;
                    double offsetHeight1 = deviceHeight;
                    offsetHeight1 = offsetHeight1 * offset1;
                    imageWidth = (int) (deviceHeight - offsetHeight1);
                    gridWidth = imageWidth * imagesCount;
                    break;

                case 2:
                    imageWidth = deviceWidth / imagesCount;
                    imageWidth = imageWidth - (imageWidth / 2);
                    gridWidth = imageWidth * imagesCount;
                    break;

                case 3:
                    imageWidth = deviceWidth / imagesCount;
                    imageWidth = imageWidth - (imageWidth / 2);
                    gridWidth = imageWidth * imagesCount;
                    break;

                default:
                    imageWidth = deviceWidth / 4;
                    imageWidth = imageWidth - (imageWidth / 4);
                    gridWidth = imageWidth * 4;
                    break;
            }


            // The grid is only as wide as the images it holds and is centered, rather than filling
            // the row.
            LinearLayout.LayoutParams imageGridViewParam = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageGridViewParam.gravity = Gravity.CENTER;


            // The preview adapter receives the computed image width to size its cells.
            QuestionImagePreviewAdapter imgAdapter = new QuestionImagePreviewAdapter(mContext, questionModel.getQuestionImages(), imageWidth);
            GridView gv_questions = new GridView(mContext);
            gv_questions.setHorizontalSpacing(10);
            gv_questions.setVerticalSpacing(10);
            gv_questions.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv_questions.setGravity(Gravity.CENTER);
            // Four or more images use four fixed columns, matching the default width case; fewer
            // let the grid fit as many columns of imageWidth minus 30 pixels as gridWidth allows.
            gv_questions.setNumColumns(imagesCount > 3 ? 4 : GridView.AUTO_FIT);
            gv_questions.setColumnWidth(imageWidth - 30);
            gv_questions.setLayoutParams(imageGridViewParam);
            gv_questions.setAdapter(imgAdapter);
            questionLayout.addView(gv_questions);

        } else {
            imagesLayout.setVisibility(View.GONE);
        }

        // Hidden on every bind because a recycled row may still show feedback from another
        // question; addRadioGroup may reveal it again below.
        convertView.findViewById(R.id.question_feedback_layout).setVisibility(View.GONE);

        /**
         * Displays Choices
         */
        if (questionModel.getQuestionType().hasChoices()) {
            // Question types with choices must be QuestionWithChoices instances, or this cast
            // throws ClassCastException.
            addRadioGroup((QuestionWithChoices) mQuestions.get(position), convertView);
        } else {
            // Other question types show the learner's free-text answer instead.
            addTextBox(questionModel.getAnswerText(), convertView);
        }

        return convertView;
    }

    /**
     * Reveals the row's feedback panel and sets its text; each call overwrites the last, so the
     * final call for a row decides what is shown.
     */
    private void displayFeedback(String feedback, View convertView) {
        Log.d("TEST", "Feedback: " + feedback);

        LinearLayout feedbackLayout = (LinearLayout) convertView.findViewById(R.id.question_feedback_layout);
        feedbackLayout.setVisibility(View.VISIBLE);

        TextView tvFeedback = (TextView) feedbackLayout.findViewById(R.id.question_feedback);
        tvFeedback.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvFeedback.setText(feedback);
    }

    private void addTextBox(String answer, View convertView) {

        // A disabled, non-focusable EditText keeps the look of an answer box while blocking edits
        // and focus.
        EditText editText = new EditText(mContext);
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        editText.setTypeface(VibeFont.getVarela(mContext));
        editText.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent_gray));
        editText.setGravity(Gravity.TOP);
        editText.setText(mContext.getResources().getString(R.string.hint_answer));
        editText.setEnabled(false);
        editText.setFocusable(false);
        editText.setMinimumHeight(100);

        editText.setText(answer);


        LinearLayout question_choices_layout = (LinearLayout) convertView.findViewById(R.id.question_choices_layout);
        // Replaces whatever the row's choices area held before, such as a radio group from another
        // question.
        question_choices_layout.removeAllViews();
        question_choices_layout.addView(editText);
    }

    private void addRadioGroup(final QuestionWithChoices question, final View convertView) {
        final ArrayList<TestGuruQuestionChoice> questionChoices = question.getQuestionChoices();

        // With a null list nothing is added and the choices container is not cleared.
        if (questionChoices == null) {
            Log.d("ROMMER", "TEST CHoices is null");
            return;
        }

        Log.d("ROMMER", "TEST CHOICE: " + questionChoices.size());


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = 20;
        // Holds each choice's button so the listeners set later in the same iteration attach to
        // it.
        RadioButton[] rb = new RadioButton[questionChoices.size()];
        // Each button sits inside its own LinearLayout rather than directly in the group, so the
        // RadioGroup does not enforce single selection; each checked state is set on its own and
        // several can be checked at once.
        final RadioGroup rg = new RadioGroup(mContext); //create the RadioGroup
        rg.removeAllViews();
        rg.setOrientation(RadioGroup.VERTICAL);
        rg.setLayoutParams(layoutParams);
        //DISPLAY CHOICES
        for (int i = 0; i < questionChoices.size(); i++) {
            final TestGuruQuestionChoice choice = questionChoices.get(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout choicesLayout = new LinearLayout(mContext);
            choicesLayout.setOrientation(LinearLayout.HORIZONTAL);
            choicesLayout.setLayoutParams(params);


            LinearLayout.LayoutParams radioButtonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            rb[i] = new RadioButton(mContext);
            rb[i].setLayoutParams(radioButtonParams);
            rb[i].setPadding(0, 5, 0, 5);
            rb[i].setGravity(Gravity.CENTER_VERTICAL);
            // Buttons are disabled so the shown result cannot be changed by tapping.
            rb[i].setEnabled(false);
            rb[i].setButtonDrawable(mContext.getResources().getDrawable(R.drawable.coursev2_checkbox));

            //IS CHECKED
            if (questionChoices.get(i).isAnswered()) {
                rb[i].setButtonDrawable(mContext.getResources().getDrawable(R.drawable.coursev2_correct_checkbox));
                rb[i].setChecked(questionChoices.get(i).getIsCorrect() == 1);
            } else {
                rb[i].setChecked(questionChoices.get(i).getIsCorrect() == 1 && isShowCorrect);
            }

            // Preselects the feedback that matches this choice's correctness; the display step
            // after the listeners uses it.
            String correctAnswerFeedback = "";
            if (questionChoices.get(i).getIsCorrect() == 1) {
                correctAnswerFeedback = question.getCorrectAnswerFeedback();
            } else {
                correctAnswerFeedback = question.getWrongAnswerFeedback();
            }

            choicesLayout.addView(rb[i]);

            LinearLayout.LayoutParams webLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the choice text take the width left over after the radio button.
            webLayoutParams.weight = 1;

            /* Set layout parameters */
            LinearLayout linearLayoutWeb = new LinearLayout(mContext);
            linearLayoutWeb.setLayoutParams(webLayoutParams);
            linearLayoutWeb.setGravity(Gravity.CENTER_VERTICAL);
            linearLayoutWeb.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams wvparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            wvparam.setMargins(5, 0, 5, 0);
            wvparam.weight = 1;


            WebView webview = new WebView(mContext);
            webview.setLayoutParams(wvparam);
            webview.setClickable(true);
            webview.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            webview.loadDataWithBaseURL(null, "<html><body>" + choice.getText() + "</body></html>", "text/html", "utf-8", null);
            if (isShowCorrect) {
                // Returning false leaves the touch unconsumed, so the WebView still handles it;
                // which feedback appears depends on whether this choice is correct.
                webview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {


                        if (isShowFeedback && (choice.isAnswered() || choice.getIsCorrect() == 1)) {

                            if (choice.getIsCorrect() == 1) {
                                displayFeedback(question.getCorrectAnswerFeedback(), convertView);
                            } else {
                                displayFeedback(question.getWrongAnswerFeedback(), convertView);
                            }
                        }

                        return false;
                    }
                });

            }
            linearLayoutWeb.addView(webview);

            //SET ONCLICK
            if (isShowFeedback && (questionChoices.get(i).isAnswered() || questionChoices.get(i).getIsCorrect() == 1)) {

                // Click handlers go on both the button and the text container, so either one shows
                // the feedback for this choice's correctness.
                if (isShowCorrect) {
                    if (questionChoices.get(i).getIsCorrect() == 1) {
                        correctAnswerFeedback = question.getCorrectAnswerFeedback();
                        rb[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                displayFeedback(question.getCorrectAnswerFeedback(), convertView);
                            }
                        });


                        linearLayoutWeb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                displayFeedback(question.getCorrectAnswerFeedback(), convertView);
                            }
                        });
                    } else {
                        correctAnswerFeedback = question.getWrongAnswerFeedback();
                        rb[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                displayFeedback(question.getWrongAnswerFeedback(), convertView);
                            }
                        });

                        linearLayoutWeb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                displayFeedback(question.getWrongAnswerFeedback(), convertView);
                            }
                        });
                    }
                }

                // Feedback strings must be non-null here. Calls overwrite in loop order: with A
                // picked but wrong and B correct and both flags on, A shows wrong then correct
                // feedback and B shows correct, so the panel ends with correct feedback; with
                // isShowCorrect off, only the picked choice's feedback appears.
                if (isShowFeedback && !correctAnswerFeedback.isEmpty()) {

                    if (questionChoices.get(i).isAnswered()) {
                        displayFeedback(correctAnswerFeedback, convertView);
                    }

                    if (isShowCorrect) {
                        displayFeedback(question.getCorrectAnswerFeedback(), convertView);
                    }
                }
            }


            linearLayoutWeb.setClickable(true);
            rb[i].setClickable(true);


            choicesLayout.addView(linearLayoutWeb);
            rg.addView(choicesLayout);
        }

        // The new group replaces any earlier content, including an answer box left by a different
        // question type.
        LinearLayout question_choices_layout = (LinearLayout) convertView.findViewById(R.id.question_choices_layout);
        question_choices_layout.removeAllViews();
        question_choices_layout.addView(rg);

    }


    /**
     * Stores the caller's list by reference and tells the list view to rebind all rows.
     */
    public void setQuestions(ArrayList<QuestionModel> mQuestions) {
        this.mQuestions = mQuestions;
        notifyDataSetChanged();
    }
}
