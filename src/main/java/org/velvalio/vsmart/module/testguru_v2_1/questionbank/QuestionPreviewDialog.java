/*
 * Shows a paged, read-only preview of a list of test questions inside a dialog. The dialog holds
 * two stacked frames: a default frame with the current question (text, image grid, and either
 * marked choices or a disabled answer box) and an image frame that shows one picture at a time.
 * The constructors only inflate the layout; the question content is filled in by updateDialogView,
 * which showDialog and updateData call. Back and next clicks move mIndex and rebuild the view.
 * Edit, save and close clicks dismiss the dialog and report to the listener. The image frame steps
 * through either the question's images or the choice images, chosen by isQuestionImage.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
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

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruSharedPreference;
import org.velvalio.vsmart.view.TouchImageView;

public class QuestionPreviewDialog extends Dialog implements View.OnClickListener{
    /**
     * Questions being paged through; mIndex is a position in this list and must be valid whenever
     * the list is non-empty.
     */
    private ArrayList<QuestionModel> mQuestions;

    private FrameLayout mDefaultLayout;
    private FrameLayout mImagePreviewLayout;
    private LinearLayout mQuestionContainer;
    private LinearLayout mChoicesContainer;
    private QuestionModel mQuestion;
    private Context mContext;
    private QuestionPreviewDialogInterface mListener;
    private TouchImageView mImagePreviewItem;
    /**
     * When true, updateDialogView shows the bottom button bar with the edit button.
     */
    private boolean isEditMode = false;
    /**
     * Only read inside edit mode, where it also reveals the save button.
     */
    private boolean isSaveMode = false;
    /**
     * Picks which list the image frame steps through and which of the two counters below its
     * buttons move.
     */
    private int isQuestionImage = 0; //1-questionfile 0-choices
    /**
     * Position within the current question's choices while the image frame shows choice images.
     */
    private int choiceCounter = 0;
    /**
     * Position within mCurrentImages while the image frame shows question images.
     */
    private int imageCounter = 0;
    private int mIndex = 0;
    /**
     * Images of the question last drawn with a non-empty image list; the image frame reads it in
     * question-image mode.
     */
    private ArrayList<TextAndID> mCurrentImages;

    /**
     * The two frames that showFrame can switch between.
     */
    private enum CurrentFrame {
        defaultFrame,
        viewPhotos
    }

    /**
     * Sizes the window first, then inflates the views; no question is drawn until showDialog or
     * updateData runs updateDialogView.
     */
    public QuestionPreviewDialog(Context context,
                                 ArrayList<QuestionModel> questions,
                                 int index) {
        super(context);
        mContext = context;
        adjustDialogSize();
        // requestWindowFeature must run before setContentView, which setupViews calls, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mQuestions = questions;
        mIndex = index;
        setupViews();


    }
    /**
     * Same as the first constructor with a listener added; the window is sized after the views are
     * inflated.
     */
    public QuestionPreviewDialog(Context context,
                                 ArrayList<QuestionModel> questions,
                                 int index,
                                 QuestionPreviewDialogInterface listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mContext = context;
        mQuestions = questions;
        mIndex = index;
        mListener = listener;


        setupViews();
        adjustDialogSize();
    }
    /**
     * Adds edit mode; this constructor does not size the window itself, and updateDialogView does
     * it on each refresh.
     */
    public QuestionPreviewDialog(Context context,
                                 ArrayList<QuestionModel> questions,
                                 int index,
                                 QuestionPreviewDialogInterface listener,
                                 boolean isEdit) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mContext = context;
        mQuestions = questions;
        mIndex = index;
        mListener = listener;
        isEditMode = isEdit;


        setupViews();
    }
    /**
     * Adds save mode, which only has an effect when isEdit is also true.
     */
    public QuestionPreviewDialog(Context context,
                                 ArrayList<QuestionModel> questions,
                                 int index,
                                 QuestionPreviewDialogInterface listener,
                                 boolean isEdit, boolean isSaved) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mContext = context;
        mQuestions = questions;
        mIndex = index;
        mListener = listener;
        isEditMode = isEdit;
        isSaveMode = isSaved;


        setupViews();


    }


    /**
     * Changes the position without redrawing; call showDialog or updateDialogView afterwards to
     * see it.
     */
    public void setIndex(int index){
        mIndex = index;
    }

    public int getIndex(){
        return mIndex;
    }

    /**
     * Replaces the list without redrawing; mIndex must still be within the new list before the
     * next refresh.
     */
    public void setQuestions(ArrayList<QuestionModel> questions){
        mQuestions = questions;
    }

    /**
     * Replaces the list and position and redraws at once; only the questions and the index are
     * used for drawing.
     */
    public void updateData(ArrayList<QuestionModel> questions,
                           ArrayList<TestGuruQuestionChoice> choices,
                           int index){
        mQuestions = questions;
        mIndex = index;
        updateDialogView();

    }
    /**
     * Replaces the list and position and redraws at once.
     */
    public void updateData(ArrayList<QuestionModel> questions, int index){
        mQuestions = questions;
        mIndex = index;
        updateDialogView();

    }

    /**
     * Caches the zoomable image view and routes the four image-frame buttons to onClick. It must
     * run before showImagePreview, which loads into mImagePreviewItem.
     */
    public void setupImagePreviewFrame(){

        mImagePreviewItem = (TouchImageView)mImagePreviewLayout.findViewById(R.id.img_choice_image);
        Button btnForward = (Button)mImagePreviewLayout.findViewById(R.id.btn_image_forward);
        Button btnBack = (Button)mImagePreviewLayout.findViewById(R.id.btn_image_back);
        Button btnPreviewBack = (Button)mImagePreviewLayout.findViewById(R.id.btn_back);
        ImageView btnClose = (ImageView)mImagePreviewLayout.findViewById(R.id.image_preview_close);



        btnPreviewBack.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnClose.setOnClickListener(this);

    }

    /**
     * Rebuilds the default frame for mQuestions[mIndex]. The window is resized and both containers
     * are emptied first, so moving back and forth does not stack old views. Then the header, text,
     * image grid, choices or answer box, counter, navigation and bottom buttons are set in turn.
     */
    public void updateDialogView(){
        adjustDialogSize();
        mQuestionContainer.removeAllViews();
        mChoicesContainer.removeAllViews();


        TextView title = (TextView)mDefaultLayout.findViewById(R.id.dialog_question_title);
        TextView questionType = (TextView)mDefaultLayout.findViewById(R.id.dialog_question_type);
        ImageView close = (ImageView)mDefaultLayout.findViewById(R.id.dialog_close);

        title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        questionType.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        close.setOnClickListener(this);


        // With an empty list the header and content are left blank, and only the counter and
        // buttons below are updated.
        if(mQuestions.size() > 0) {

            mQuestion = mQuestions.get(mIndex);
            // Questions whose type has choices must be QuestionWithChoices objects, or this cast
            // throws; the later instanceof check then picks radio buttons over the text box.
            if (mQuestions.get(mIndex).getQuestionType().hasChoices()) {
                mQuestion = (QuestionWithChoices)mQuestions.get(mIndex);
            }

            //difficulty level indicator
            View difficultyLevelIndicator = mDefaultLayout.findViewById(R.id.prev_dialog_diff_indicator);

            // Maps the difficulty name, ignoring case, to a colour: MODERATE gives yellow,
            // DIFFICULT gives orange, and any other name gives light green.
            int level;
            if(mQuestion.getDifficultyLevelName().equalsIgnoreCase("MODERATE")){
                level = R.color.yellow;
            } else if (mQuestion.getDifficultyLevelName().equalsIgnoreCase("DIFFICULT")){
                level = R.color.orange;
            } else {
                level = R.color.color_light_green;
            }
            int levelColor = mContext.getResources().getColor(level);
            difficultyLevelIndicator.setBackgroundColor(levelColor);



            // The title may hold HTML markup, which is rendered instead of shown as tags.
            title.setText(Html.fromHtml(mQuestion.getName()));
            questionType.setText(mQuestion.getQuestionType().getName());


            //question
            WebView question = new WebView(mContext);
            question.setMinimumWidth(200);
            // The question text is wrapped as an HTML body and loaded with no base URL, so
            // relative links inside it have nothing to resolve against.
            String replyText = "<html><body>" + mQuestion.getQuestionText() + "</body></html>";
            question.loadDataWithBaseURL(null, replyText, "text/html", "utf-8", null);

            mQuestionContainer.addView(question);


            //question images grid, sized from the screen dimensions
            int screenHeight = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
            int screenWidth = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

            if(mQuestion.getQuestionImages().size() > 0) {
                // Uses the shorter screen side, so the single-image case has the same size in
                // either orientation.
                int parentHeight = (screenHeight > screenWidth) ? screenWidth : screenHeight;

                int imageWidth;
                LinearLayout.LayoutParams imageParams;


                mCurrentImages = mQuestion.getQuestionImages();
                int questionImageCount = mQuestion.getQuestionImages().size();

                // Sizes the grid from the image count. For a 1280x800 screen: 1 image gives width
                // 800-400=400; 2 images give 640-320=320 each, a 640 grid; 3 give 426-213=213
                // each, a 639 grid; 4 or more give 320-80=240 each, a 960 grid of 4 columns.
                switch (questionImageCount) {
                    case 1:
                        imageWidth = (int) (parentHeight-(parentHeight*0.5));
                        imageParams = new LinearLayout.LayoutParams(
                                imageWidth*questionImageCount,
                                LinearLayout.LayoutParams.WRAP_CONTENT );
                        break;
                    case 2:
                        imageWidth = screenWidth/questionImageCount;
                        int quarterWidth = imageWidth/2;
                        imageWidth = imageWidth - quarterWidth;
                        imageParams = new LinearLayout.LayoutParams(
                                imageWidth * questionImageCount,
                                LinearLayout.LayoutParams.WRAP_CONTENT );

                        break;

                    case 3:
                        imageWidth = screenWidth/questionImageCount;
                        quarterWidth = imageWidth/2;
                        imageWidth = imageWidth - quarterWidth;
                        imageParams = new LinearLayout.LayoutParams(
                                imageWidth * questionImageCount,
                                LinearLayout.LayoutParams.WRAP_CONTENT );

                        break;

                    default:
                        imageWidth = screenWidth/4;
                        quarterWidth = imageWidth/4;
                        imageWidth = imageWidth - quarterWidth;
                        imageParams = new LinearLayout.LayoutParams(
                                imageWidth * 4,
                                LinearLayout.LayoutParams.WRAP_CONTENT );
                }

                imageParams.gravity = Gravity.CENTER;


                // The adapter receives the per-image width computed above.
                QuestionImagePreviewAdapter qa = new QuestionImagePreviewAdapter(mContext, mQuestion.getQuestionImages(), imageWidth);

                GridView gv = new GridView(mContext);
                gv.setHorizontalSpacing(10);
                gv.setVerticalSpacing(10);

                gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gv.setGravity(Gravity.CENTER);
                // Four or more images use a fixed 4-column grid; fewer let the grid fit as many
                // columns as the width allows.
                gv.setNumColumns(questionImageCount > 3 ? 4 : GridView.AUTO_FIT);
                gv.setColumnWidth(imageWidth-30);
                gv.setLayoutParams(imageParams);

                gv.setAdapter(qa);


                // Tapping an image switches the image frame to question-image mode and opens it at
                // the tapped position.
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                        isQuestionImage = 1;
                        imageCounter = pos;
                        showFrame(CurrentFrame.viewPhotos);
                        showImagePreview(pos);
                    }
                });


                mQuestionContainer.addView(gv);

            }

        }


        ImageView questionTypeIcon = (ImageView)mDefaultLayout.findViewById(R.id.dialog_question_icon);
        // The type icon is loaded from the server domain joined with the type's relative image
        // path; with no questions the old icon is cleared.
        if(mQuestions.size() > 0) {
            Picasso.with(mContext)
                    .load(VibeConstants.getDomainBaseURL(mContext) + "/" + mQuestion.getQuestionType().getImageUrl())
                    .into(questionTypeIcon);


            if(mQuestion instanceof QuestionWithChoices){
                addRadioGroup();

            } else {
                addTextBox();
            }
        } else {
            questionTypeIcon.setImageDrawable(null);
        }

        TextView counter = (TextView)mDefaultLayout.findViewById(R.id.dialog_question_number_label);
        // Shows a one-based position, so index 2 of 5 questions reads "3 / 5".
        counter.setText((mIndex +1) +" / "+ mQuestions.size());
        Button nextButton = (Button)mDefaultLayout.findViewById(R.id.btn_preview_next);
        Button backButton = (Button)mDefaultLayout.findViewById(R.id.btn_preview_back);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Back is hidden on the first question and next on the last; INVISIBLE keeps the buttons'
        // space so the layout does not shift.
        if(mIndex == 0) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }

        // With an empty list the next button stays visible, and onClick's bounds check keeps it
        // from moving.
        if((mQuestions.size() > 0) && (mIndex == mQuestions.size() - 1)){
            nextButton.setVisibility(View.INVISIBLE);
        }else {
            nextButton.setVisibility(View.VISIBLE);
        }

        if(isEditMode){

            // Despite its name this is a LinearLayout, the bar that holds the edit and save
            // buttons.
            LinearLayout relativeLayout = (LinearLayout)mDefaultLayout.findViewById(R.id.bottomContainer);
            relativeLayout.setVisibility(View.VISIBLE);
            Button editButton = (Button)mDefaultLayout.findViewById(R.id.btn_edit_question);

            //hide the bottom buttons for package id 1
            TestGuruSharedPreference mPref = new TestGuruSharedPreference(mContext);
            // The whole button bar is removed for package id 1, even though its listeners are
            // still set below.
            if(mPref.getTestGuruPackageId() == 1){
                relativeLayout.setVisibility(View.GONE);
            }

            editButton.setOnClickListener(this);
            editButton.requestFocus();



            // The save button takes focus after the edit button, so it ends up focused when both
            // are shown.
            if(isSaveMode) {

                Button saveButton = (Button)mDefaultLayout.findViewById(R.id.btn_save_question);
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setOnClickListener(this);
                saveButton.requestFocus();
            }
        }

        FrameLayout.LayoutParams qContainerParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        // One child means only the question text was added, with no image grid, so the container
        // is centred with a left margin.
        if(mQuestionContainer.getChildCount() == 1){
            qContainerParams.setMargins(20,0,0,0);
            qContainerParams.gravity = Gravity.CENTER;
        }
        mQuestionContainer.setLayoutParams(qContainerParams);

    }

    /**
     * Inflates the two-frame layout, caches its containers, wires the image frame and starts on
     * the default frame before setting the content view.
     */
    private void setupViews(){

        LayoutInflater lii = this.getLayoutInflater();
        View view = lii.inflate(R.layout.dialog_question_save_preview_main, null);
        mDefaultLayout = (FrameLayout) view.findViewById(R.id.frame_default_container);
        mImagePreviewLayout = (FrameLayout) view.findViewById(R.id.frame_image_preview_container);
        mQuestionContainer = (LinearLayout) mDefaultLayout.findViewById(R.id.layout_question_container);
        mChoicesContainer = (LinearLayout) mDefaultLayout.findViewById(R.id.layout_choices_container);
        setupImagePreviewFrame();
        showFrame(CurrentFrame.defaultFrame);
        setContentView(view);


        // Cancelling while the image frame is open returns to the default frame; otherwise the
        // dialog is dismissed.
        this.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mImagePreviewLayout.getVisibility() == View.VISIBLE) {
                    showFrame(CurrentFrame.defaultFrame);
                } else {
                    QuestionPreviewDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Back closes the image frame first and only dismisses the dialog when the default frame is
     * already showing.
     */
    @Override
    public void onBackPressed(){
        if (mImagePreviewLayout.getVisibility() == View.VISIBLE) {
            showFrame(CurrentFrame.defaultFrame);
        } else {
            this.dismiss();
        }
    }
    @Override
    public void onClick(View v){

        switch(v.getId()){

            // Navigation is bounded: back stops at 0 and next stops at the last index, and the
            // view is redrawn only when the index changes.
            case R.id.btn_preview_back:
                if(mIndex > 0) {
                    mIndex = mIndex - 1;
                    updateDialogView();
                }

                break;
            case R.id.btn_preview_next:
                if(mIndex < (mQuestions.size() -1)) {
                    mIndex = mIndex + 1;
                    updateDialogView();
                }

                break;
            // The dialog is dismissed before the listener is told which question to edit.
            case R.id.btn_edit_question:
                this.dismiss();
                mListener.editItem(mIndex);
                break;
            case R.id.btn_save_question:
                this.dismiss();
                mListener.saveDeleteItem();
                break;

            // Closing works without a listener; the listener is told only if one was given.
            case R.id.dialog_close:
                this.dismiss();
                if(mListener != null){
                    mListener.closeDialog();
                }

                break;

            // Forward moves the counter of the current mode up by one, stopping at the last item,
            // and redraws the preview even when it did not move.
            case R.id.btn_image_forward:


                if (isQuestionImage == 1) {
                    if ((mCurrentImages.size() - 1) > imageCounter) {
                        imageCounter = imageCounter + 1;
                    }
                    showImagePreview(imageCounter);
                } else if (isQuestionImage == 0) {
                    // Choice mode is only entered from a choice image tap, so the current question
                    // holds choices here.
                    QuestionWithChoices qChoice = (QuestionWithChoices) mQuestion;
                    if ((qChoice.getQuestionChoices().size() - 1) > choiceCounter) {
                        choiceCounter = choiceCounter + 1;
                    }
                    showImagePreview(choiceCounter);

                }

                break;
            // Back moves the counter of the current mode down by one, stopping at 0.
            case R.id.btn_image_back:


                if (isQuestionImage == 1) {
                    if (imageCounter > 0) {
                        imageCounter = imageCounter - 1;
                    }
                    showImagePreview(imageCounter);
                } else if (isQuestionImage == 0) {

                    if (choiceCounter > 0) {
                        choiceCounter = choiceCounter - 1;
                    }
                    showImagePreview(choiceCounter);

                }
                break;

            // Both the back button and the close icon of the image frame return to the default
            // frame.
            case R.id.btn_back:
                showFrame(CurrentFrame.defaultFrame);
                break;
            case R.id.image_preview_close:
                showFrame(CurrentFrame.defaultFrame);
                break;
        }

    }

    /**
     * Adds a read-only choice list. Each row has a disabled radio button checked when the choice
     * is marked correct, its HTML text, and an optional image that opens the image frame. A null
     * choice list adds nothing.
     */
    private void addRadioGroup(){

        ArrayList<TestGuruQuestionChoice> choices = ((QuestionWithChoices)mQuestion).getQuestionChoices();

        if(choices == null){
            return;
        }

        LinearLayout.LayoutParams groupParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );


        groupParam.setMargins(20, 0,20,20);

        // Each button is wrapped in its own row layout rather than added directly, so the
        // RadioGroup does not make them exclusive, and several correct choices can all show as
        // checked.
        RadioButton[] rb  = new RadioButton[choices.size()];
        RadioGroup rg = new RadioGroup(mContext);

        rg.removeAllViews();

        rg.setOrientation(RadioGroup.VERTICAL);
        rg.setLayoutParams(groupParam);


        for(int i = 0; i < choices.size(); i++){
            //horizontal row for one choice
            LinearLayout rLinearLayout = new LinearLayout(mContext);
            rLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Create layout for the radio button
            LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            rb[i] = new RadioButton(mContext);
            rb[i].setLayoutParams(rowLayout);
            rb[i].setPadding(0,5,0,5);



            rb[i].setButtonDrawable(mContext.getResources().getDrawable(R.drawable.coursev2_checkbox));
            rb[i].setGravity(Gravity.CENTER_VERTICAL);

            rb[i].setEnabled(false);
            // Any non-zero correct flag counts as correct.
            if (choices.get(i).getIsCorrect() != 0) {
                rb[i].setChecked(true);

            } else {
                rb[i].setChecked(false);
            }

            rLinearLayout.addView(rb[i]);

            //create another layout as container for the choice text and choice image
            LinearLayout.LayoutParams rbLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the text and image column take the width left after the radio button.
            rbLayout.weight = 1;

            LinearLayout rLinearLayout2 = new LinearLayout(mContext);
            rLinearLayout2.setLayoutParams(rbLayout);
            rLinearLayout2.setGravity(Gravity.CENTER_VERTICAL);
            rLinearLayout2.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            params.weight = 1;



            WebView choicesText = new WebView(mContext);
            choicesText.setLayoutParams(params);
            choicesText.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            choicesText.setMinimumWidth(200);
            // Concatenating with "" turns a null choice text into the word null instead of
            // throwing.
            String replyText = "" + choices.get(i).getText();
            String htmlString = "<html><body>" + replyText + "</body></html>";
            choicesText.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);


            rLinearLayout2.addView(choicesText);

            // Only choices with a non-empty image path get an image view.
            if(choices.get(i).getChoiceImageURL() != null && !choices.get(i).getChoiceImageURL().isEmpty()) {
                LinearLayout.LayoutParams rowLayout2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                rowLayout2.setMargins(5, 0, 10, 5);



                ImageView choiceImage = new ImageView(mContext);
                choiceImage.setLayoutParams(rowLayout2);

                //check if stored locally
                String choiceImageURL = choices.get(i).getChoiceImageURL();
                // A path that exists on the device is loaded from the file; any other value is
                // treated as relative to the server domain.
                File choiceImageFile = new File(choiceImageURL);

                if(choiceImageFile.exists()){
                    Picasso.with(mContext)
                            .load(choiceImageFile)
                            .error(R.drawable.ic_no_image)
                            .resize(0, 70)
                            .into(choiceImage);

                } else {
                    choiceImageURL = VibeConstants.getDomainBaseURL(mContext) + "/" + choices.get(i).getChoiceImageURL();

                    Picasso.with(mContext)
                            .load(choiceImageURL)
                            .resize(0, 70)
                            .into(choiceImage);
                }


                // Copied into a final local so the click listener captures this row's index, not
                // the loop variable.
                final int choiceIndex = i;
                choiceImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       choiceCounter = choiceIndex;
                       isQuestionImage = 0;
                       showFrame(CurrentFrame.viewPhotos);
                       showImagePreview(choiceIndex);
                    }
                });


                rLinearLayout2.addView(choiceImage);

            }

            rLinearLayout.addView(rLinearLayout2);
            rg.addView(rLinearLayout);

        }

        mChoicesContainer.addView(rg);

    }

    /**
     * Shows a disabled, non-focusable box with the answer hint as its text, so a question without
     * choices still shows where an answer would go.
     */
    private void addTextBox(){

        Display d = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenHeight = d.getHeight();
        // The box is a quarter of the screen height, e.g. 320 pixels on a 1280-pixel-high screen.
        double answerBoxHeight = screenHeight*0.25;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, (int)answerBoxHeight );


        EditText answerBox = new EditText(mContext);
        answerBox.setLayoutParams(params);
        answerBox.setTypeface(VibeFont.getVarela(mContext));
        answerBox.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent_gray));
        answerBox.setGravity(Gravity.TOP);
        answerBox.setText(mContext.getResources().getString(R.string.hint_answer));
        answerBox.setEnabled(false);
        answerBox.setFocusable(false);

        mChoicesContainer.addView(answerBox);


    }

    public boolean isEditMode(){
        return isEditMode;
    }

    public void setEditMode(boolean isEdit){
        isEditMode = isEdit;
    }

    /**
     * Callbacks for the host; the dialog calls editItem, saveDeleteItem and closeDialog from its
     * buttons.
     */
    public interface QuestionPreviewDialogInterface{
        public void nextItem();
        public void previousItem();
        public void editItem(int index);
        public void saveDeleteItem();
        public void closeDialog();
    }

    /**
     * Shows one frame and hides the other; INVISIBLE keeps both frames in the layout, stacked in
     * the same space.
     */
    public void showFrame(CurrentFrame toBeDisplayed){

        switch (toBeDisplayed){
            case defaultFrame:{
                mImagePreviewLayout.setVisibility(View.INVISIBLE);
                mDefaultLayout.setVisibility(View.VISIBLE);
                break;
            }

            case viewPhotos:{
                mImagePreviewLayout.setVisibility(View.VISIBLE);
                mDefaultLayout.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * Loads the image at the given position of the current mode into the preview and decides which
     * arrow buttons to show. count is the size of the list being stepped through; it stays 0 for a
     * choice with no image, which hides the forward button.
     */
    public void showImagePreview(int position) {
        TextView imagesLabel = (TextView) mImagePreviewLayout.findViewById(R.id.txt_title_choice_image);
        int count = 0;

        // Question images are loaded from a local file when one exists at the stored path,
        // otherwise from the server domain joined with the path.
        if (isQuestionImage == 1) {

            String testImageURL =  mCurrentImages.get(position).getValue();
            File testImageFile = new File(testImageURL);

            if(testImageFile.exists()){


                Picasso.with(mContext)
                        .load(testImageFile)
                        .error(R.drawable.ic_no_image)
                        .into(mImagePreviewItem);


            } else {

                String imageUrl = VibeConstants.getDomainBaseURL(mContext) + "/" + mCurrentImages.get(position).getValue();
                Picasso.with(mContext)
                        .load(imageUrl)
                        .fit()
                        .centerInside()
                        .error(R.drawable.ic_no_image)
                        .into(mImagePreviewItem);

            }

            count = mCurrentImages.size();
            imagesLabel.setVisibility(View.GONE);
        } else if (isQuestionImage == 0) {
            QuestionWithChoices qChoice = (QuestionWithChoices) mQuestion;
            TestGuruQuestionChoice choice = qChoice.getQuestionChoices().get(position);

            // A choice image path that is empty, or is the literal text "null" in any case, shows
            // the no-image background instead of loading anything.
            if("null".equalsIgnoreCase(choice.getChoiceImageURL()) || TextUtils.isEmpty(choice.getChoiceImageURL())){
                mImagePreviewItem.setBackgroundResource(R.drawable.no_image);
                count = 0;
            } else {

                Log.d("TEST", "Choice: " + choice.getChoiceImageURL());

                String choiceImageURL = choice.getChoiceImageURL();
                File choiceImageFile = new File(choiceImageURL);

                if(choiceImageFile.exists()){
                    Picasso.with(mContext)
                            .load(choiceImageFile)
                            .error(R.drawable.ic_no_image)
                            .into(mImagePreviewItem);

                } else {
                    choiceImageURL = VibeConstants.getDomainBaseURL(mContext) + "/" + choice.getChoiceImageURL();

                    Picasso.with(mContext)
                            .load(choiceImageURL)
                            .fit()
                            .centerInside()
                            .error(R.drawable.ic_no_image)
                            .into(mImagePreviewItem);
                }

                count = qChoice.getQuestionChoices().size();
            }
        }

        boolean isContentBlank;
        Button firstBtn = (Button) mImagePreviewLayout.findViewById(R.id.btn_image_back);
        Button lastBtn = (Button) mImagePreviewLayout.findViewById(R.id.btn_image_forward);


        //back button is shown only when the previous item has an image
        if (position > 0) {
            if (isQuestionImage == 0) {
                QuestionWithChoices qChoice = (QuestionWithChoices) mQuestions.get(mIndex);
                isContentBlank = TextUtils.isEmpty(qChoice.getQuestionChoices().get(position - 1).getChoiceImageURL());
            } else if (isQuestionImage == 1) {
                isContentBlank = mCurrentImages.get(position - 1).getValue().isEmpty();
            } else {
                isContentBlank = true;
            }
        } else {
            isContentBlank = true;
        }


        if (position != 0 && !isContentBlank) {
            firstBtn.setVisibility(View.VISIBLE);
        } else {
            firstBtn.setVisibility(View.INVISIBLE);
        }

        //forward button is shown only when the next item has an image
        if (position < (count - 1)) {
            if (isQuestionImage == 0) {
                QuestionWithChoices qChoice = (QuestionWithChoices) mQuestions.get(mIndex);
                isContentBlank = TextUtils.isEmpty(qChoice.getQuestionChoices().get(position + 1).getChoiceImageURL());
            } else if (isQuestionImage == 1) {
                isContentBlank = mCurrentImages.get(position + 1).getValue().isEmpty();
            }
        }

        if (position < (count - 1) && !isContentBlank) {
            lastBtn.setVisibility(View.VISIBLE);
        } else {
            lastBtn.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Sizes the window to 90% of the screen width and 80% of its height, e.g. 1152x640 on a
     * 1280x800 screen.
     */
    public void adjustDialogSize(){
        Window window = getWindow();
        Display d = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = d.getWidth();
        int screenHeight = d.getHeight();

        double dialogWidth = screenWidth*0.90;
        double dialogHeight = screenHeight*0.80;
        window.setLayout((int)dialogWidth, (int)dialogHeight);
    }

    /**
     * Redraws the current question before showing, and does not call show again if the dialog is
     * already on screen.
     */
    public void showDialog() {

        updateDialogView();
        if(!this.isShowing()) {
            this.show();
        }
    }

}
