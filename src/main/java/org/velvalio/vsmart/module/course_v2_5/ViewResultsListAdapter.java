/*
 * Renders a list of graded questions as read-only result rows for a list view. getView inflates or
 * reuses a row and fills it with the question number, the question text in a WebView, the points
 * label and an optional image grid. For fill-in-the-blanks questions the student's answer is
 * placed into the text, and for identification questions it is shown below it, in each case
 * coloured by checkIdentificationAnswer. The choices area is then built by addRadioGroup for
 * question types with choices, or by addTextBox otherwise. isShowCorrect and isShowFeedback decide
 * whether unanswered correct choices are ticked and when the shared feedback panel is opened.
 */
package org.velvalio.vsmart.module.course_v2_5;

import android.content.Context;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.QuestionImagePreviewAdapter;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.IdentificationAnswer;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionIdentification;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionWithChoices;

public class ViewResultsListAdapter extends BaseAdapter
{
  private static final String TAG = ViewResultsListAdapter.class.getSimpleName();
  private Context mContext;
  /**
   * Starts as an empty list, so getCount returns 0 for an adapter built with the flag constructor
   * until setQuestions supplies the questions.
   */
  private ArrayList<QuestionModel> mQuestions = new ArrayList();
  /**
   * Set only by the second constructor; the list constructor leaves both flags false, so no
   * correct answers are revealed and no feedback is shown.
   */
  private boolean isShowCorrect = false;
  private boolean isShowFeedback = false;

  public ViewResultsListAdapter(Context context, ArrayList<QuestionModel> questions)
  {
    this.mContext = context;
    this.mQuestions = questions;
  }

  public ViewResultsListAdapter(Context context, boolean showCorrect, boolean showFeedback)
  {
    this.mContext = context;
    this.isShowCorrect = showCorrect;
    this.isShowFeedback = showFeedback;
  }

  /**
   * Builds one row per choice inside a new RadioGroup, with a disabled radio button and a column
   * holding the choice HTML and an optional image. Clicking a choice may open the row's feedback
   * panel through displayFeedback. The finished group replaces whatever the choices container held
   * before.
   */
  private void addRadioGroup(final QuestionWithChoices question, final View itemView)
  {
    ArrayList choices = question.getQuestionChoices();
    // A null choice list returns before the choices container is touched.
    if (choices == null)
      return;
    LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    groupParams.leftMargin = 20;
    groupParams.rightMargin = 20;
    RadioButton[] buttons = new RadioButton[choices.size()];
    RadioGroup radioGroup = new RadioGroup(this.mContext);
    radioGroup.removeAllViews();
    radioGroup.setOrientation(LinearLayout.VERTICAL);
    radioGroup.setLayoutParams(groupParams);
    for (int i = 0; i < choices.size(); i++)
    {
      final TestGuruQuestionChoice choice = (TestGuruQuestionChoice)choices.get(i);
      LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      LinearLayout rowLayout = new LinearLayout(this.mContext);
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      rowLayout.setLayoutParams(rowParams);
      LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      buttons[i] = new RadioButton(this.mContext);
      buttons[i].setLayoutParams(buttonParams);
      buttons[i].setPadding(0, 5, 0, 5);
      buttons[i].setGravity(Gravity.CENTER_VERTICAL);
      // Buttons are disabled, so their checked state only displays the result and cannot be
      // changed by the student.
      buttons[i].setEnabled(false);
      buttons[i].setButtonDrawable(this.mContext.getResources().getDrawable(R.drawable.coursev2_checkbox));
      // An answered choice gets the correct-answer drawable but is ticked only if it is correct,
      // so a wrong pick shows that drawable unticked. An unanswered choice is ticked only when it
      // is correct and isShowCorrect is set.
      if (choice.isAnswered())
      {
        buttons[i].setButtonDrawable(this.mContext.getResources().getDrawable(R.drawable.coursev2_correct_checkbox));
        buttons[i].setChecked(choice.getIsCorrect() == 1);
      }
      else
      {
        buttons[i].setChecked(choice.getIsCorrect() == 1 && this.isShowCorrect);
      }
      // Chosen by the choice's correctness; reassigned to the same value below when click
      // listeners are attached.
      String feedback;
      if (choice.getIsCorrect() == 1)
        feedback = question.getCorrectAnswerFeedback();
      else
        feedback = question.getWrongAnswerFeedback();
      rowLayout.addView(buttons[i]);
      LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      contentParams.weight = 1.0F;
      LinearLayout contentLayout = new LinearLayout(this.mContext);
      contentLayout.setLayoutParams(contentParams);
      contentLayout.setGravity(Gravity.CENTER_VERTICAL);
      contentLayout.setOrientation(LinearLayout.VERTICAL);
      LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      webParams.setMargins(5, 0, 5, 0);
      webParams.weight = 1.0F;
      WebView choiceWebView = new WebView(this.mContext);
      choiceWebView.setLayoutParams(webParams);
      choiceWebView.setClickable(true);
      choiceWebView.setBackgroundColor(this.mContext.getResources().getColor(R.color.color_transparent));
      // The choice text is inserted into the HTML body as it is, without escaping.
      choiceWebView.loadDataWithBaseURL(null, "<html><body>" + choice.getText() + "</body></html>", "text/html", "utf-8", null);
      if (this.isShowCorrect)
      {
        // Returning false from onTouch leaves the touch to the WebView's own handling. The panel
        // is filled only when feedback is enabled and the choice is answered or correct.
        choiceWebView.setOnTouchListener(new View.OnTouchListener()
        {
          public boolean onTouch(View touchedView, MotionEvent event)
          {
            if (ViewResultsListAdapter.this.isShowFeedback && (choice.isAnswered() || choice.getIsCorrect() == 1))
            {
              if (choice.getIsCorrect() == 1)
                ViewResultsListAdapter.this.displayFeedback(question.getCorrectAnswerFeedback(), itemView);
              else
                ViewResultsListAdapter.this.displayFeedback(question.getWrongAnswerFeedback(), itemView);
            }
            return false;
          }
        });
      }
      contentLayout.addView(choiceWebView);
      // An image row is added only for a non-null, non-empty image path.
      if ((choice.getChoiceImageURL() != null) && (!choice.getChoiceImageURL().isEmpty()))
      {
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageParams.setMargins(10, 0, 0, 5);
        ImageView choiceImageView = new ImageView(this.mContext);
        choiceImageView.setLayoutParams(imageParams);
        String imagePath = choice.getChoiceImageURL();
        File imageFile = new File(imagePath);
        // Local file if downloaded, otherwise relative to the server domain
        if (imageFile.exists())
        {
          // A path that exists on the device is loaded from the file, with a placeholder on error.
          // Otherwise it is treated as a path relative to the domain base URL. resize(0, 70) fixes
          // the height at 70 pixels and lets Picasso scale the width to keep the aspect ratio.
          Picasso.with(this.mContext).load(imageFile).error(R.drawable.ic_no_image).resize(0, 70).into(choiceImageView);
        }
        else
        {
          String imageUrl = VibeConstants.getDomainBaseURL(this.mContext) + "/" + choice.getChoiceImageURL();
          Picasso.with(this.mContext).load(imageUrl).resize(0, 70).into(choiceImageView);
        }
        contentLayout.addView(choiceImageView);
      }
      // Click listeners and automatic feedback apply only to choices that were answered or are
      // correct. Other choices stay silent.
      if (this.isShowFeedback && (choice.isAnswered() || choice.getIsCorrect() == 1))
      {
        if (this.isShowCorrect)
        {
          if (choice.getIsCorrect() == 1)
          {
            feedback = question.getCorrectAnswerFeedback();
            buttons[i].setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View clickedView)
              {
                ViewResultsListAdapter.this.displayFeedback(question.getCorrectAnswerFeedback(), itemView);
              }
            });
            contentLayout.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View clickedView)
              {
                ViewResultsListAdapter.this.displayFeedback(question.getCorrectAnswerFeedback(), itemView);
              }
            });
          }
          else
          {
            feedback = question.getWrongAnswerFeedback();
            buttons[i].setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View clickedView)
              {
                ViewResultsListAdapter.this.displayFeedback(question.getWrongAnswerFeedback(), itemView);
              }
            });
            contentLayout.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View clickedView)
              {
                ViewResultsListAdapter.this.displayFeedback(question.getWrongAnswerFeedback(), itemView);
              }
            });
          }
        }
        // The panel is shared by all choices, so each call overwrites the last one and the last
        // qualifying choice wins. Example: A answered and wrong, B correct and unanswered. A shows
        // the wrong-answer feedback. B is skipped because a choice was answered, so A's text
        // stays. If nothing was answered, the correct choice shows its feedback when isShowCorrect
        // is set.
        if (this.isShowFeedback && !feedback.isEmpty())
        {
          if (choice.isAnswered())
            displayFeedback(feedback, itemView);
          else if (this.isShowCorrect && !isAnyChoiceAnswered(choices))
            displayFeedback(question.getCorrectAnswerFeedback(), itemView);
        }
      }
      contentLayout.setClickable(true);
      buttons[i].setClickable(true);
      rowLayout.addView(contentLayout);
      radioGroup.addView(rowLayout);
    }
    // Clearing is needed because getView reuses rows, which still hold the previous question's
    // choices.
    LinearLayout choicesLayout = (LinearLayout)itemView.findViewById(R.id.question_choices_layout);
    choicesLayout.removeAllViews();
    choicesLayout.addView(radioGroup);
  }

  /**
   * Shows the answer area for question types without choices. For fill-in-the-blanks and
   * identification types it shows a green "Answer : " label and the accepted answers. For any
   * other type it shows the student's own answer in a disabled box on a grey background.
   */
  private void addTextBox(QuestionModel question, View itemView)
  {
    EditText answerText = new EditText(this.mContext);
    answerText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    answerText.setTypeface(VibeFont.getRobotoMediumTypeFace(this.mContext));
    answerText.setPadding(10, 10, 10, 10);
    answerText.setGravity(Gravity.TOP);
    answerText.setTextColor(this.mContext.getResources().getColor(R.color.grey700));
    answerText.setText(this.mContext.getResources().getString(R.string.hint_answer));
    answerText.setEnabled(false);
    answerText.setFocusable(false);
    answerText.setMinimumHeight(100);
    answerText.setText(question.getAnswerText());
    LinearLayout choicesLayout = (LinearLayout)itemView.findViewById(R.id.question_choices_layout);
    choicesLayout.removeAllViews();
    // Fill-in-the-blanks questions are cast to QuestionIdentification here as well, so both types
    // must be instances of it.
    if (!question.getQuestionType().isFillInTheBlanks() && !question.getQuestionType().isIdentification())
    {
      answerText.setBackgroundColor(this.mContext.getResources().getColor(R.color.color_transparent_gray));
    }
    else
    {
      TextView answerLabel = new TextView(this.mContext);
      answerLabel.setMinimumHeight(60);
      answerText.setPadding(10, 10, 10, 10);
      answerText.setGravity(Gravity.TOP);
      answerLabel.setTextColor(this.mContext.getResources().getColor(R.color.green));
      answerLabel.setTypeface(VibeFont.getRobotoMediumTypeFace(this.mContext));
      answerLabel.setText("Answer : ");
      choicesLayout.addView(answerLabel);
      // In this branch the student's answer text is replaced by the accepted answers. Example:
      // ["cat", "Cat"] becomes "cat/Cat", one item gives just that item, and an empty list gives
      // "".
      IdentificationAnswer answers = ((QuestionIdentification)question).getAnswers();
      // Accepted answers joined with "/"
      String accepted = "";
      if (answers.getAnswer().size() > 0)
        accepted = "" + answers.getAnswer().get(0);
      for (int i = 1; i < answers.getAnswer().size(); i++)
        accepted = accepted + "/" + answers.getAnswer().get(i);
      answerText.setText(accepted);
      answerText.setMinimumHeight(60);
      answerText.setBackgroundColor(this.mContext.getResources().getColor(R.color.color_transparent));
      answerText.setTextColor(this.mContext.getResources().getColor(R.color.green));
    }
    choicesLayout.addView(answerText);
  }

  /**
   * Returns true as soon as any accepted answer matches the student's text. The comparison is
   * exact when the question is case-sensitive and ignores case otherwise. A null accepted-answer
   * list or no match gives false, and a null student text matches nothing.
   */
  private boolean checkIdentificationAnswer(QuestionIdentification question)
  {
    String answerText = question.getAnswerText();
    ArrayList<String> answers = question.getAnswers().getAnswer();
    if (answers != null)
    {
      ArrayList<String> acceptedAnswers = question.getAnswers().getAnswer();
      for (int i = 0; i < acceptedAnswers.size(); i++)
      {
        String accepted = acceptedAnswers.get(i);
        if (question.isCaseSensitive() ? accepted.equals(answerText) : accepted.equalsIgnoreCase(answerText))
          return true;
      }
    }
    return false;
  }

  /**
   * Used by addRadioGroup to decide whether the correct choice's feedback should stand in when
   * nothing was picked. An empty list gives false.
   */
  private boolean isAnyChoiceAnswered(ArrayList choices)
  {
    for (int i = 0; i < choices.size(); i++)
      if (((TestGuruQuestionChoice)choices.get(i)).isAnswered())
        return true;
    return false;
  }

  /**
   * Opens the row's feedback panel and replaces its text, so only the latest call's feedback stays
   * visible.
   */
  private void displayFeedback(String feedback, View itemView)
  {
    LinearLayout feedbackLayout = (LinearLayout)itemView.findViewById(R.id.question_feedback_layout);
    feedbackLayout.setVisibility(View.VISIBLE);
    TextView feedbackText = (TextView)feedbackLayout.findViewById(R.id.question_feedback);
    feedbackText.setTypeface(VibeFont.getRobotoMediumTypeFace(this.mContext));
    feedbackText.setText(feedback);
  }

  public int getCount()
  {
    return this.mQuestions.size();
  }

  public Object getItem(int position)
  {
    return this.mQuestions.get(position);
  }

  public long getItemId(int position)
  {
    // Uses the question's own id instead of the position, so ids stay attached to the same
    // question when the list changes.
    return this.mQuestions.get(position).getId();
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // A recycled row keeps its previous children and visibility, which is why each container below
    // is cleared or reset before it is filled.
    if (convertView == null)
      convertView = LayoutInflater.from(this.mContext).inflate(R.layout.coursev2_view_results_item, parent, false);
    QuestionModel question = this.mQuestions.get(position);
    TextView pointsText1 = (TextView)convertView.findViewById(R.id.question_points);
    TextView numberText1 = (TextView)convertView.findViewById(R.id.question_number);
    TextView pointsText2 = (TextView)convertView.findViewById(R.id.question_points);
    TextView numberText2 = (TextView)convertView.findViewById(R.id.question_number);
    pointsText1.setTypeface(VibeFont.getRobotoMediumTypeFace(this.mContext));
    numberText1.setTypeface(VibeFont.getRobotoMediumTypeFace(this.mContext));
    pointsText2.setTypeface(VibeFont.getRobotoMediumTypeFace(this.mContext));
    numberText2.setTypeface(VibeFont.getRobotoMediumTypeFace(this.mContext));
    // Numbers are 1-based: position 0 shows "1. ".
    numberText2.setText(position + 1 + ". ");
    LinearLayout questionLayout = (LinearLayout)convertView.findViewById(R.id.question_text);
    questionLayout.removeAllViews();
    LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    WebView questionWebView = new WebView(this.mContext);
    questionWebView.getSettings().setJavaScriptEnabled(true);
    questionWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    questionWebView.setLayoutParams(webParams);
    questionWebView.setBackgroundColor(this.mContext.getResources().getColor(R.color.color_transparent));
    String questionText = question.getQuestionText();
    if (question.getQuestionType().isFillInTheBlanks())
    {
      // The answer is HTML-escaped before it goes into the span. String.valueOf turns a null
      // answer into the text "null". Only the first "-blank-" in the question text is replaced.
      String answer = TextUtils.htmlEncode(String.valueOf(question.getAnswerText()));
      String body = questionText.replaceFirst("-blank-", "<span id='mySpan' style=\"color:#4caf50;font-weight:bold;border-bottom: 2px solid #212121;background: transparent;\">" + answer + "</span>");
      // The green span built above is replaced by a red one when the answer matches no accepted
      // answer. The question text itself is inserted without escaping.
      if (!checkIdentificationAnswer((QuestionIdentification)question))
        body = questionText.replaceFirst("-blank-", "<span id='mySpan' style=\"color:#ff0000;font-weight:bold;border-bottom: 2px solid #212121;background: transparent;\">" + answer + "</span>");
      questionWebView.loadDataWithBaseURL(null, "<html><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/roboto_medium.ttf\")} body {font-family: MyFont;text-align: justify;} #mySpan { display: inline-block; padding: 5px 15px;}</style>" + "<body>" + body + "</body>" + "</html>", "text/html", "utf-8", null);
    }
    else
    {
      questionWebView.loadDataWithBaseURL(null, "<html><body>" + questionText + "</body></html>", "text/html", "utf-8", null);
    }
    questionLayout.addView(questionWebView);
    // For identification questions the student's answer goes under the text, green if
    // checkIdentificationAnswer accepts it and red otherwise.
    if (question.getQuestionType().isIdentification())
    {
      TextView answerView = new TextView(this.mContext);
      LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      answerParams.setMargins(VibeGUIUtility.getPXfromDP(this.mContext, 20), VibeGUIUtility.getPXfromDP(this.mContext, 20), 0, 0);
      answerView.setLayoutParams(answerParams);
      answerView.setTypeface(VibeFont.getRobotoMediumTypeFace(this.mContext));
      answerView.setGravity(Gravity.TOP);
      answerView.setEnabled(false);
      answerView.setFocusable(false);
      answerView.setText(question.getAnswerText());
      int answerColor = this.mContext.getResources().getColor(R.color.red_disapproved);
      if (checkIdentificationAnswer((QuestionIdentification)question))
        answerColor = this.mContext.getResources().getColor(R.color.green);
      answerView.setTextColor(answerColor);
      questionLayout.addView(answerView);
    }
    Float points = question.getPoints();
    // Whole numbers only; fractional points leave the number blank
    String pointsValue = "";
    // Whole values are shown as integers, and fractional ones leave the number empty. Example: 2.0
    // gives "2" plus the plural label, 1.0 gives "1" plus the singular label, and 1.5 gives an
    // empty number plus the plural label. Values of 1 or less take the singular label.
    if (Math.ceil(points.floatValue()) == points.floatValue())
      pointsValue = String.valueOf(Math.round(points.floatValue()));
    pointsText1.setText(pointsValue + " " + (points.floatValue() > 1.0D ? this.mContext.getString(R.string.label_points) : this.mContext.getString(R.string.label_point)));
    LinearLayout imagesLayout = (LinearLayout)convertView.findViewById(R.id.question_images_layout);
    // The grid is added to the question text layout, and the images layout is only ever hidden
    // here.
    if (question.getQuestionImages().size() > 0)
    {
      int height = ((WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
      int width = ((WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
      // height becomes the smaller screen dimension, so one image is sized by the short side in
      // either orientation.
      if (height > width)
        height = width;
      int imageCount = question.getQuestionImages().size();
      // Image size per column and overall grid width depend on the number of images
      int imageSize;
      int gridWidth;
      switch (imageCount)
      {
      // Example screen of 1080 by 1920 pixels. One image: height is 1080, so imageSize and
      // gridWidth are 540. Three images: cellWidth is 360, imageSize 180 and gridWidth 540. Five
      // images: cellWidth is 270, imageSize 270 - 67 = 203 and gridWidth 812.
      case 1:
      {
        double screenSize = height;
        imageSize = (int)(screenSize - 0.5D * screenSize);
        gridWidth = imageSize * imageCount;
        break;
      }
      case 2:
      case 3:
      {
        int cellWidth = width / imageCount;
        imageSize = cellWidth - cellWidth / 2;
        gridWidth = imageSize * imageCount;
        break;
      }
      default:
      {
        int cellWidth = width / 4;
        imageSize = cellWidth - cellWidth / 4;
        gridWidth = imageSize * 4;
        break;
      }
      }
      LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
      gridParams.gravity = Gravity.CENTER;
      QuestionImagePreviewAdapter imageAdapter = new QuestionImagePreviewAdapter(this.mContext, question.getQuestionImages(), imageSize);
      GridView imageGrid = new GridView(this.mContext);
      imageGrid.setHorizontalSpacing(10);
      imageGrid.setVerticalSpacing(10);
      imageGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
      imageGrid.setGravity(Gravity.CENTER);
      // Four or more images use a fixed four-column grid to match the default width. Up to three
      // images use AUTO_FIT with the column width below.
      imageGrid.setNumColumns(imageCount > 3 ? 4 : GridView.AUTO_FIT);
      imageGrid.setColumnWidth(imageSize - 30);
      imageGrid.setLayoutParams(gridParams);
      imageGrid.setAdapter(imageAdapter);
      questionLayout.addView(imageGrid);
    }
    else
    {
      imagesLayout.setVisibility(View.GONE);
    }
    // Hidden on every bind because the row may be recycled. addRadioGroup can open it again for
    // the current question.
    convertView.findViewById(R.id.question_feedback_layout).setVisibility(View.GONE);
    // hasChoices decides the cast to QuestionWithChoices. Every other type goes to addTextBox.
    if (question.getQuestionType().hasChoices())
      addRadioGroup((QuestionWithChoices)this.mQuestions.get(position), convertView);
    else
      addTextBox(question, convertView);
    return convertView;
  }

  /**
   * Swaps in the new list reference and tells attached views to rebuild their rows.
   */
  public void setQuestions(ArrayList<QuestionModel> questions)
  {
    this.mQuestions = questions;
    notifyDataSetChanged();
  }
}
