/*
 * Shows a list of question models one at a time in a dialog. For each question it renders the
 * question's HTML in a WebView and its images in a grid. Choice questions become disabled radio
 * buttons with the correct ones checked; other questions get a read-only answer box. The layout
 * holds two stacked frames, the question view and a full image preview, and showFrame switches
 * between them. The constructors only inflate and wire views, so updateDialogView (through
 * showDialog or updateData) must run before any question content appears. Close, edit and save
 * actions are reported to an optional listener.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.IdentificationAnswer;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionIdentification;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionWithChoices;
import org.velvalio.vsmart.view.EditText;
import org.velvalio.vsmart.view.TouchImageView;

/**
 * Handles every button click itself through onClick, dispatching on view id for both the question
 * frame and the image preview frame.
 */
public class QuestionPreviewDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for resources, the window manager's display size and Picasso loads, so it must be set
     * before adjustDialogSize or updateDialogView run.
     */
    private Context mContext;
    /**
     * Left null by the three-argument constructor; only the close action checks it for null.
     */
    private QuestionPreviewDialogInterface mListener;
    private ArrayList<QuestionModel> mQuestions;
    /**
     * Looked up again and re-wired on every updateDialogView call, so they are null until the
     * first redraw.
     */
    Button btnPreviousItem, btnNextItem;
    /**
     * When true, the redraw shows the bottom container and wires the edit button.
     */
    private boolean isEditMode = false;
    /**
     * Only has an effect together with isEditMode, because the save button is handled inside the
     * edit-mode branch.
     */
    private boolean isSaveMode = false;

    private FrameLayout mImagePreviewLayout, mDefaultLayout;
    private LinearLayout mQuestionContainer, mChoicesContainer;
    /**
     * Selects what the image preview pages through: 1 means the current question's images, 0 means
     * the choice images. The click handlers set it before calling showImagePreview.
     */
    private int isQuestionImage = 0;
    /**
     * Current positions in the image preview, one for choice images and one for question images;
     * the forward and back buttons move whichever one isQuestionImage selects.
     */
    private int choiceCounter = 0, imageCounter = 0;
    private TouchImageView mImagePreviewItem;
    /**
     * Reassigned only when the current question has images, so it can still hold an earlier
     * question's list.
     */
    private ArrayList<TextAndID> mCurrentImages;
    /**
     * Position of the shown question in mQuestions; setters do not range-check it, and the redraw
     * reads it directly.
     */
    private int mIndex = 0;
    /**
     * Set from mQuestions at mIndex on each non-empty redraw and read later by the click and
     * preview handlers.
     */
    private QuestionModel mQuestion;

    /**
     * Sizes the window before inflating the views; the listener stays null, so this dialog cannot
     * report close, edit or save.
     */
    public QuestionPreviewDialog(Context context, ArrayList<QuestionModel> questions, int index){
        super(context);
        this.mContext = context;
        adjustDialogSize();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.mQuestions = questions;
        this.mIndex = index;
        setupViews();
    }

    /**
     * Takes effect only on the next updateDialogView call.
     */
    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setQuestions(ArrayList<QuestionModel> questions) {
        this.mQuestions = questions;
    }

    /**
     * Same as the first constructor plus a listener. Here the window is sized after setupViews.
     */
    public QuestionPreviewDialog(Context context, ArrayList<QuestionModel> questions, int index, QuestionPreviewDialogInterface listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.mContext = context;
        this.mQuestions = questions;
        this.mIndex = index;
        this.mListener = listener;
        setupViews();
        adjustDialogSize();
    }

    /**
     * Does not size the window here; updateDialogView sizes it on every redraw.
     */
    public QuestionPreviewDialog(Context context, ArrayList<QuestionModel> questions, int index, QuestionPreviewDialogInterface listener, boolean isEditMode) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.mContext = context;
        this.mQuestions = questions;
        this.mIndex = index;
        this.mListener = listener;
        this.isEditMode = isEditMode;
        setupViews();
    }

    /**
     * Save mode only shows its button when isEditMode is also true.
     */
    public QuestionPreviewDialog(Context context, ArrayList<QuestionModel> questions, int index, QuestionPreviewDialogInterface listener, boolean isEditMode, boolean isSaveMode) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.mContext = context;
        this.mQuestions = questions;
        this.mIndex = index;
        this.mListener = listener;
        this.isEditMode = isEditMode;
        this.isSaveMode = isSaveMode;
        setupViews();
    }

    /**
     * Replaces the list and position, then redraws at once.
     */
    public void updateData(ArrayList<QuestionModel> questions, ArrayList<TestGuruQuestionChoice> choicesArray, int index){
        this.mQuestions = questions;
        this.mIndex = index;
        updateDialogView();
    }

    /**
     * Replaces the list and position, then redraws at once, so the index must be valid for the new
     * list.
     */
    public void updateData(ArrayList<QuestionModel> questions, int index){
        this.mQuestions = questions;
        this.mIndex = index;
        updateDialogView();
    }

    /**
     * Caches the zoomable preview image and routes the preview frame's forward, back, return and
     * close controls to onClick.
     */
    public void setupImagePreviewFrame(){
        mImagePreviewItem = (TouchImageView) mImagePreviewLayout.findViewById(R.id.img_choice_image);

        Button frameBtnForward = (Button) mImagePreviewLayout.findViewById(R.id.btn_image_forward);
        Button frameBtnBack = (Button) mImagePreviewLayout.findViewById(R.id.btn_image_back);
        Button frameBtnBackToChoices = (Button) mImagePreviewLayout.findViewById(R.id.btn_back);
        ImageView frameBtnClose = (ImageView) mImagePreviewLayout.findViewById(R.id.image_preview_close);

        frameBtnBackToChoices.setOnClickListener(this);
        frameBtnForward.setOnClickListener(this);
        frameBtnBack.setOnClickListener(this);
        frameBtnClose.setOnClickListener(this);
    }

    /**
     * Rebuilds the question frame for mQuestions at mIndex: header and difficulty colour, question
     * HTML, image grid, choices or answer box, then the counter and the navigation and edit
     * buttons.
     */
    public void updateDialogView(){
        adjustDialogSize();

        //Remove Added views
        mQuestionContainer.removeAllViews();
        mChoicesContainer.removeAllViews();

        TextView itemTitle = (TextView) mDefaultLayout.findViewById(R.id.dialog_question_title);
        TextView itemType = (TextView) mDefaultLayout.findViewById(R.id.dialog_question_type);
        ImageView btnClose = (ImageView) mDefaultLayout.findViewById(R.id.dialog_close);

        Typeface robotoM = VibeFont.getRobotoMediumTypeFace(mContext);
        Typeface robotoL = VibeFont.getRobotoLightTypeFace(mContext);
        itemTitle.setTypeface(robotoM);
        itemType.setTypeface(robotoL);

        btnClose.setOnClickListener(this);

        // With an empty list, the header, question, images and choices are skipped. Only the
        // counter and buttons below are updated, so the counter reads "1 / 0" at index 0.
        if(mQuestions.size() > 0) {
            mQuestion = mQuestions.get(mIndex);

            if (mQuestions.get(mIndex).getQuestionType().hasChoices()) {
                mQuestion = (QuestionWithChoices) mQuestions.get(mIndex);
            }

            View diffIndicator = mDefaultLayout.findViewById(R.id.prev_dialog_diff_indicator);
            int color = 0;
            String difficulty = mQuestion.getDifficultyLevelName();
            // Compared ignoring case: MODERATE is yellow, DIFFICULT is orange, and any other name
            // falls through to light green.
            if (difficulty.equalsIgnoreCase("MODERATE")) {
                color = R.color.yellow;
            } else if (difficulty.equalsIgnoreCase("DIFFICULT")) {
                color = R.color.orange;
            } else {
                color = R.color.color_light_green;
            }
            diffIndicator.setBackgroundColor(mContext.getResources().getColor(color));

            itemTitle.setText(Html.fromHtml(mQuestion.getName()));
            itemType.setText(mQuestion.getQuestionType().getName());

            /** START QUESTION */
            WebView questionView = new WebView(mContext);
            questionView.setMinimumWidth(200);
            String question = mQuestion.getQuestionText();

            // The cast assumes every fill-in-the-blanks question is a QuestionIdentification.
            // Answers are joined with "/", so ["cat", "dog"] becomes "cat/dog".
            if(mQuestions.get(mIndex).getQuestionType().isFillInTheBlanks()){
                IdentificationAnswer identificationAnswer = ((QuestionIdentification)mQuestions.get(mIndex)).getAnswers();
                String choices = "";
                if(identificationAnswer.getAnswer().size() > 0) {
                    choices += identificationAnswer.getAnswer().get(0);
                }
                for (int i = 1; i < identificationAnswer.getAnswer().size(); i++) {
                    choices += "/"+identificationAnswer.getAnswer().get(i);
                }

                // Only the first "-blank-" marker is replaced. With no answers it becomes a grey
                // underscore line; otherwise it becomes the answerSpan styled by the page CSS
                // below.
                if (choices.isEmpty()){
                    question = question.replaceFirst("-blank-","<span style=\"color:#616161;font-weight:bold;\">__________</span>");
                }
                else{
                    // quoteReplacement keeps any "$" or "\" in an answer from being read as a
                    // group reference by replaceFirst.
                    question = question.replaceFirst("-blank-","<span id='answerSpan'>"+Matcher.quoteReplacement(choices)+"</span>");
                }
            }

            // Wraps the question in a page that loads a Roboto font from the app assets and styles
            // inputs and the #answerSpan inserted above; the base URL is null.
            questionView.loadDataWithBaseURL(null,
                    "<html><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/roboto_medium.ttf\")}body {font-family: MyFont;font-size: 100%;" +
                            "text-align: justify;} input {border: 0; text-align: center; outline: none; background: transparent; border-bottom: 2px solid black; width: auto;} " +
                            "#answerSpan { display: inline-block; padding: 2px 15px; color:#22ACE6;font-weight:bold;border-bottom: 2px solid #616161;background: transparent;}" +
                            "</style><body>"
                            + question + "</body></html>", "text/html", "utf-8", null);
            mQuestionContainer.addView(questionView);
            /** END QUESTION */

            /** START QUESTION IMAGES */
            Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int displayHeight = display.getHeight();
            int displayWidth = display.getWidth();

            // w is the shorter screen side, and only the single-image case uses it.
            if (mQuestion.getQuestionImages().size() > 0) {
                int w,h = 0, col = 0;
                if(displayHeight > displayWidth){
                    w = displayWidth;
                }
                else {
                    w = displayHeight;
                }
                mCurrentImages = mQuestion.getQuestionImages();
                int questionImagesCount = mQuestion.getQuestionImages().size();

                // A single image is sized from the shorter screen side, several images share the screen width
                switch (questionImagesCount){
                    // One image is half the shorter side. On an 800x1280 portrait screen, w = 800,
                    // so h = 400 and the grid is 400 wide.
                    case 1:
                        h = (int)(w - (w * 0.5));
                        col = (h * questionImagesCount);
                        break;
                    // Each of two images gets a quarter of the screen width: 800/2 = 400, halved
                    // to 200, so col = 400.
                    case 2:
                        h = displayWidth/questionImagesCount;
                        h  = h - (h/2);
                        col = (h * questionImagesCount);
                        break;
                    // With three images on an 800 px width, 800/3 = 266 and 266 - 133 = 133, so
                    // col = 399.
                    case 3:
                        h = displayWidth/questionImagesCount;
                        h  = h - (h/2);
                        col = (h * questionImagesCount);
                        break;
                    // Four or more images are laid out as four columns of three quarters of a
                    // quarter width: 800/4 = 200 and 200 - 50 = 150, so col = 600. The adapter
                    // still gets every image, so extra images wrap onto new rows.
                    default: /** Case 4+ */
                        questionImagesCount = 4;
                        h = displayWidth/questionImagesCount;
                        h  = h - (h/4);
                        col = (h * questionImagesCount);
                }
                // The grid is exactly col wide and centred, so its cells line up under the
                // question text.
                LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(col, LinearLayout.LayoutParams.WRAP_CONTENT);
                gridParams.gravity = Gravity.CENTER;
                QuestionImagePreviewAdapter iAdapter = new QuestionImagePreviewAdapter(mContext, mQuestion.getQuestionImages(), h);

                GridView gridView = new GridView(mContext);
                // Set horizontalSpacing between each cell
                gridView.setHorizontalSpacing(10);
                gridView.setVerticalSpacing(10);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setGravity(Gravity.CENTER);
                // The clamped count (four or more) fixes four columns; smaller counts let the grid
                // fit as many columns of h - 30 as the width allows.
                gridView.setNumColumns(questionImagesCount > 3 ? 4 : GridView.AUTO_FIT);
                gridView.setColumnWidth(h - 30);

                gridView.setLayoutParams(gridParams);
                gridView.setAdapter(iAdapter);

                // Tapping a cell switches the preview to question images, starting at the tapped
                // position.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        isQuestionImage = 1;
                        imageCounter = position;

                        showFrame(CurrentFrame.viewPhotos);
                        showImagePreview(position);
                    }
                });
                mQuestionContainer.addView(gridView);
            }
            /** END QUESTION IMAGES */

        ImageView questionTypeIcon = (ImageView) mDefaultLayout.findViewById(R.id.dialog_question_icon);
        // The type icon path is treated as relative to the domain base URL.
        Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + mQuestion.getQuestionType().getImageUrl()).into(questionTypeIcon);

        /** START CHOICES */
        if(mQuestion instanceof QuestionWithChoices) {
            addRadioGroup();
        }
        else if(!mQuestion.getQuestionType().isFillInTheBlanks()){
            // Fill-in-the-blank answers are already shown inside the question text
            if (mQuestion.getQuestionType().isIdentification()){
                IdentificationAnswer identificationAnswer = ((QuestionIdentification)mQuestions.get(mIndex)).getAnswers();
                String answer = "";
                if(identificationAnswer.getAnswer().size() > 0) {
                    answer += identificationAnswer.getAnswer().get(0);
                }
                for (int i = 1; i < identificationAnswer.getAnswer().size(); i++) {
                    answer += "/"+identificationAnswer.getAnswer().get(i);
                }
                addTextBox(answer);
            }
            else
                addTextBox();
        }
        /** END CHOICES */
        }

        /** START BUTTONS */
        TextView questionCount = (TextView) mDefaultLayout.findViewById(R.id.dialog_question_number_label);
        // Shows a 1-based position, for example index 2 of 5 gives "3 / 5".
        questionCount.setText((mIndex + 1) + " / " + mQuestions.size());

        btnPreviousItem = (Button) mDefaultLayout.findViewById(R.id.btn_preview_back);
        btnNextItem = (Button) mDefaultLayout.findViewById(R.id.btn_preview_next);
        btnNextItem.setOnClickListener(this);
        btnPreviousItem.setOnClickListener(this);
        // Back is hidden on the first question and Next on the last. INVISIBLE keeps their space
        // so the row does not shift. With an empty list, Next stays visible.
        if(mIndex == 0){
            btnPreviousItem.setVisibility(View.INVISIBLE);
        }
        else{
            btnPreviousItem.setVisibility(View.VISIBLE);
        }
        if(mQuestions.size() > 0 && mIndex == mQuestions.size() - 1){
            btnNextItem.setVisibility(View.INVISIBLE);
        }
        else{
            btnNextItem.setVisibility(View.VISIBLE);
        }

        // Package id 1 hides the whole bottom container again, although the edit button is still
        // wired.
        if(isEditMode){
            LinearLayout layout = (LinearLayout) mDefaultLayout.findViewById(R.id.bottomContainer);
            layout.setVisibility(View.VISIBLE);

            TestGuruSharedPreference testGuruSharedPreference = new TestGuruSharedPreference(mContext);
            if(testGuruSharedPreference.getTestGuruPackageId() == 1){
                layout.setVisibility(View.GONE);
            }

            Button btnEditQuestion = (Button) mDefaultLayout.findViewById(R.id.btn_edit_question);
            btnEditQuestion.setOnClickListener(this);
            btnEditQuestion.requestFocus();

            // requestFocus runs on the save button after the edit button, so in save mode the save
            // button ends up focused.
            if(isSaveMode){
                Button btnSaveQuestion = (Button) mDefaultLayout.findViewById(R.id.btn_save_question);
                btnSaveQuestion.setVisibility(View.VISIBLE);
                btnSaveQuestion.setOnClickListener(this);
                btnSaveQuestion.requestFocus();
            }
        }
        /** END BUTTONS */

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // One child means the question has no image grid. The lone WebView is then centred with a
        // 20 px left margin.
        if(mQuestionContainer.getChildCount() == 1) {
            params.setMargins(20, 0, 0, 0);
            params.gravity = Gravity.CENTER;
        }
        mQuestionContainer.setLayoutParams(params);
    }

    /**
     * Names the two stacked frames that showFrame toggles.
     */
    private enum CurrentFrame{
        defaultFrame, viewPhotos
    }

    /**
     * Inflates the layout that holds both frames, caches the question and choice containers and
     * starts on the question frame. It adds no question content.
     */
    private void setupViews() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_question_save_preview_main, null);

        mDefaultLayout = (FrameLayout) view.findViewById(R.id.frame_default_container);
        mImagePreviewLayout = (FrameLayout) view.findViewById(R.id.frame_image_preview_container);

        /** QUESTIONS AND CHOICES CONTAINERS */
        mQuestionContainer = (LinearLayout) mDefaultLayout.findViewById(R.id.layout_question_container);
        mChoicesContainer = (LinearLayout) mDefaultLayout.findViewById(R.id.layout_choices_container);

        setupImagePreviewFrame();

        showFrame(CurrentFrame.defaultFrame);

        setContentView(view);
        // Cancelling follows the same rule as the back key: an open image preview returns to the
        // question frame, otherwise the dialog is dismissed.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mImagePreviewLayout.getVisibility() == View.VISIBLE){
                    showFrame(CurrentFrame.defaultFrame);
                }
                else {
                    dismiss();
                }
            }
        });
    }

    /**
     * The first back press leaves the image preview; a back press on the question frame closes the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        if(mImagePreviewLayout.getVisibility() == View.VISIBLE){
            showFrame(CurrentFrame.defaultFrame);
        }
        else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismisses first, then tells the listener if one was given.
            case R.id.dialog_close:
                dismiss();
                if(mListener != null){
                    mListener.closeDialog();
                }
                break;

            // The opposite button is disabled around the redraw, and the bounds check keeps mIndex
            // from passing the last question. The listener's nextItem is not called.
            case R.id.btn_preview_next:
                btnPreviousItem.setEnabled(false);
                if(mIndex < mQuestions.size()-1){
                    mIndex++;
                    updateDialogView();
                }
                btnPreviousItem.setEnabled(true);
                break;

            // Mirrors Next: mIndex never drops below 0, and the listener's previousItem is not
            // called.
            case R.id.btn_preview_back:
                btnNextItem.setEnabled(false);
                if(mIndex > 0){
                    mIndex--;
                    updateDialogView();
                }
                btnNextItem.setEnabled(true);
                break;

            /*Frames Controls*/
            case R.id.btn_back:
                showFrame(CurrentFrame.defaultFrame);
                break;
            case R.id.image_preview_close:
                showFrame(CurrentFrame.defaultFrame);
                break;
            // The counter stops at the last item, so repeated presses keep re-showing it. With 3
            // images and imageCounter at 2, it stays at 2.
            case R.id.btn_image_forward:
                if(isQuestionImage == 1){
                    if(mCurrentImages.size()-1 > imageCounter){
                        imageCounter++;
                    }
                    showImagePreview(imageCounter);

                }
                else if(isQuestionImage == 0){
                    // Choice images are only opened from addRadioGroup, where mQuestion is a
                    // QuestionWithChoices, so this cast matches.
                    if(((QuestionWithChoices)mQuestion).getQuestionChoices().size()-1 > choiceCounter){
                        choiceCounter++;
                    }
                    showImagePreview(choiceCounter);
                }
                break;
            case R.id.btn_image_back:

                if(isQuestionImage == 1){
                    if(imageCounter > 0){
                        imageCounter--;
                    }

                    showImagePreview(imageCounter);

                }
                else if(isQuestionImage == 0){
                    if(choiceCounter > 0){
                        choiceCounter--;
                    }

                    showImagePreview(choiceCounter);
                }
                break;

            // Calls the listener directly, so a dialog in edit mode must have been given one. The
            // current index is passed before dismissing.
            case R.id.btn_edit_question:
                mListener.editItem(mIndex);
                dismiss();
                break;

            // Dismisses before notifying, so the listener runs after the dialog has closed.
            case R.id.btn_save_question:
                dismiss();
                mListener.saveDeleteItem();
                break;
        }
    }

    /*Question With Choices*/
    private void addRadioGroup() {
        ArrayList<TestGuruQuestionChoice> choices = ((QuestionWithChoices)mQuestion).getQuestionChoices();

        // A null choice list adds nothing, leaving the choices container empty.
        if(choices == null){
            return;
        }

        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.setMargins(20, 0, 20, 20);

        RadioButton[] radioButtons = new RadioButton[choices.size()];
        RadioGroup radioGroup = new RadioGroup(mContext);

        radioGroup.removeAllViews();
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        radioGroup.setLayoutParams(l);

        for (int i = 0; i < choices.size(); i++) {
            LinearLayout choiceAndImageHolder = new LinearLayout(mContext);
            choiceAndImageHolder.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams radioButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            radioButtons[i] = new RadioButton(mContext);
            radioButtons[i].setLayoutParams(radioButtonParams);

            radioButtons[i].setPadding(0,5,0,5);
            radioButtons[i].setButtonDrawable(mContext.getResources().getDrawable(R.drawable.coursev2_checkbox));
            radioButtons[i].setGravity(Gravity.CENTER_VERTICAL);


            radioButtons[i].setEnabled(false);
            // Any nonzero isCorrect value marks the choice as correct.
            if( choices.get(i).getIsCorrect() != 0 ){
                radioButtons[i].setChecked(true);
            } else {
                radioButtons[i].setChecked(false);
            }

            choiceAndImageHolder.addView(radioButtons[i]);

            LinearLayout.LayoutParams textAndImageHolderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textAndImageHolderParams.weight = 1;
            LinearLayout textAndImageHolder = new LinearLayout(mContext);
            textAndImageHolder.setLayoutParams(textAndImageHolderParams);
            textAndImageHolder.setGravity(Gravity.CENTER_VERTICAL);
            textAndImageHolder.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams choiceTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            choiceTextParams.setMargins(5, 0, 5, 0);
            choiceTextParams.weight = 1;

            WebView choiceText = new WebView(mContext);
            choiceText.setLayoutParams(choiceTextParams);
            choiceText.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            choiceText.setMinimumWidth(200);
            // Prefixing "" turns null text into the literal string "null" rather than throwing.
            String choiceTextString = "" + choices.get(i).getText();


            choiceText.loadDataWithBaseURL(null,
                    "<html><body>"
                            + choiceTextString + "</body></html>", "text/html", "utf-8", null);

            textAndImageHolder.addView(choiceText);

            // A local file path is loaded directly when the file exists; otherwise the path is
            // treated as relative to the domain base URL. resize(0, 70) fixes the height at 70 px
            // and scales the width to keep the aspect ratio.
            if(choices.get(i).getChoiceImageURL() != null && !choices.get(i).getChoiceImageURL().isEmpty()) {

                LinearLayout.LayoutParams choiceImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                choiceImageParams.setMargins(5, 0, 10, 5);

                ImageView choiceImage = new ImageView(mContext);
                choiceImage.setLayoutParams(choiceImageParams);


                String path = choices.get(i).getChoiceImageURL();
                File file = new File(path);
                if(file.exists()){
                    Picasso.with(mContext).load(file).error(R.drawable.ic_no_image).resize(0, 70).into(choiceImage);
                }
                else {
                    String webPath = VibeConstants.getDomainBaseURL(mContext) + "/" + choices.get(i).getChoiceImageURL();
                    Picasso.with(mContext).load(webPath).resize(0, 70).into(choiceImage);
                }

                // The loop index is copied into a final local so the click listener can open the
                // preview at this choice.
                final int finalI = i;
                choiceImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceCounter = finalI;
                        isQuestionImage = 0;

                        showFrame(CurrentFrame.viewPhotos);
                        showImagePreview(finalI);
                    }
                });
                textAndImageHolder.addView(choiceImage);
            }
            choiceAndImageHolder.addView(textAndImageHolder);

            radioGroup.addView(choiceAndImageHolder);
        }
        mChoicesContainer.addView(radioGroup);
    }

    /**
     * Read-only box for identification answers. Its height is 15% of the display, for example 192
     * px on a 1280 px tall screen.
     */
    private void addTextBox(String text) {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int displayHeight = display.getHeight();

        EditText question = new EditText(mContext);
        question.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayHeight * 0.15)));
        question.setBackground(mContext.getResources().getDrawable(R.drawable.bg_transparent_with_black_border2));
        question.setGravity(Gravity.TOP);
        question.setText(text);
        question.setHint(mContext.getResources().getString(R.string.hint_answer));
        question.setEnabled(false);
        question.setFocusable(false);

        question.setHintTextColor(mContext.getResources().getColor(R.color.grey600));
        question.setTextColor(mContext.getResources().getColor(R.color.grey600));

        mChoicesContainer.addView(question);
    }

    /**
     * Empty read-only placeholder that shows only the hint. At 25% of the display height it is 320
     * px on a 1280 px screen.
     */
    private void addTextBox() {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int displayHeight = display.getHeight();

        EditText question = new EditText(mContext);
        question.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayHeight * 0.25)));
        question.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent_gray));
        question.setGravity(Gravity.TOP);
        question.setHint(mContext.getResources().getString(R.string.hint_answer));
        question.setEnabled(false);
        question.setFocusable(false);

        question.setHintTextColor(mContext.getResources().getColor(R.color.grey600));
        question.setTextColor(mContext.getResources().getColor(R.color.grey600));

        mChoicesContainer.addView(question);
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    /**
     * Exactly one frame is visible at a time. The hidden one is INVISIBLE rather than GONE, so
     * both keep their layout size.
     */
    public void showFrame(CurrentFrame frame){
        switch (frame){
            case defaultFrame:
                mImagePreviewLayout.setVisibility(View.INVISIBLE);
                mDefaultLayout.setVisibility(View.VISIBLE);
                break;
            case viewPhotos:
                mImagePreviewLayout.setVisibility(View.VISIBLE);
                mDefaultLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Loads the image at index from the source that isQuestionImage selects, then shows or hides
     * the arrows. Local files load as they are; other paths are fetched from the domain base URL,
     * fitted and centred inside the view.
     */
    public void showImagePreview(int index){

        int imagesCount = 0;
        TextView choiceTitle = (TextView) mImagePreviewLayout.findViewById(R.id.txt_title_choice_image);
        if(isQuestionImage == 1) {

            // The index must lie within mCurrentImages, which the grid click and the clamped
            // counters keep true.
            String value = mCurrentImages.get(index).getValue();

            File file = new File(value);
            if(file.exists()){
                Picasso.with(mContext).load(file).error(R.drawable.ic_no_image).into(mImagePreviewItem);
            }
            else {
                value = VibeConstants.getDomainBaseURL(mContext) + "/" + mCurrentImages.get(index).getValue();
                Picasso.with(mContext).load(value).fit().centerInside().error(R.drawable.ic_no_image).into(mImagePreviewItem);
            }


            imagesCount = mCurrentImages.size();
            choiceTitle.setVisibility(View.GONE);
        }
        else if(isQuestionImage == 0) {
            QuestionWithChoices questionWithChoices = ((QuestionWithChoices)mQuestion);
            TestGuruQuestionChoice choice = questionWithChoices.getQuestionChoices().get(index);

            // A missing choice image, either empty or the text "null", only sets a placeholder
            // background and leaves imagesCount at 0. The forward arrow check below then hides
            // that arrow, since any index is at least -1.
            if ("null".equalsIgnoreCase(choice.getChoiceImageURL()) || TextUtils.isEmpty(choice.getChoiceImageURL())) {
                mImagePreviewItem.setBackgroundResource(R.drawable.no_image);
            } else {

                Log.d("TEST", "Choice: " + choice.getChoiceImageURL());

                String path = choice.getChoiceImageURL();
                File file = new File(path);
                if(file.exists()){
                    Picasso.with(mContext).load(file).error(R.drawable.ic_no_image).into(mImagePreviewItem);
                }
                else {
                    path = VibeConstants.getDomainBaseURL(mContext) + "/" + choice.getChoiceImageURL();
                    Picasso.with(mContext).load(path).fit().centerInside().error(R.drawable.ic_no_image).into(mImagePreviewItem);
                }

                imagesCount = questionWithChoices.getQuestionChoices().size();
            }
        }

        Button btnBack = (Button)mImagePreviewLayout.findViewById(R.id.btn_image_back);
        Button btnForward = (Button)mImagePreviewLayout.findViewById(R.id.btn_image_forward);

        // Back is hidden on the first item, and also when the previous item has an empty path. For
        // choice images [a, "", c] at index 2, the back arrow is hidden even though choice 0 has
        // an image.
        boolean condition = true;
        if(index > 0){
            if(isQuestionImage == 0){
                condition =  TextUtils.isEmpty(((QuestionWithChoices)mQuestions.get(mIndex)).getQuestionChoices().get(index-1).getChoiceImageURL());
            } else if(isQuestionImage == 1){
                condition =  mCurrentImages.get(index-1).getValue().isEmpty();
            }
        }

        if(index == 0 || condition) {
            btnBack.setVisibility(View.INVISIBLE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
        }

        // Forward uses the same rule toward the next item: it is hidden on the last item or when
        // the next path is empty.
        condition = true;
        if(index < imagesCount-1){

            if(isQuestionImage == 0){
                condition =  TextUtils.isEmpty(((QuestionWithChoices)mQuestions.get(mIndex)).getQuestionChoices().get(index+1).getChoiceImageURL());
            } else if(isQuestionImage == 1){
                condition =  mCurrentImages.get(index+1).getValue().isEmpty();
            }
        }


        if(index >= imagesCount-1 || condition) {
            btnForward.setVisibility(View.INVISIBLE);
        } else {
            btnForward.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the window to 90% of the display width and 80% of its height, for example 720x1024 on
     * an 800x1280 screen.
     */
    public void adjustDialogSize(){
        Window window = this.getWindow();
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int w = (int) (display.getWidth() * 0.9);
        int h = (int) (display.getHeight() * 0.8);
        window.setLayout(w, h);
    }

    /**
     * Always redraws, so calling this on a dialog that is already showing just refreshes its
     * content.
     */
    public void showDialog(){
        updateDialogView();
        if(!this.isShowing()){
            this.show();
        }
    }

    /**
     * Of these callbacks, this dialog only calls closeDialog, editItem with the current index, and
     * saveDeleteItem.
     */
    public interface QuestionPreviewDialogInterface{
        void closeDialog();
        void previousItem();
        void nextItem();
        void saveDeleteItem();
        void editItem(int position);
    }
}
