/*
 * Runs the question-details part of a question editor, bound to the qd_layout view. It handles the
 * title, points, question text, four question image slots, a list of answer choices, tag-style
 * answers for identification and fill-in-the-blank questions, and three feedback boxes. Edits
 * trigger text watchers that call validateRequiredFields, which runs areItemsComplete and reports
 * the result to the completion listener. Each image view's tag holds its state: "" for empty, "-1"
 * for removed, otherwise a local or server-relative path. A click records the target image and
 * calls onSelectImage, and the host then calls updateImagePicker with the chosen path.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.IdentificationAnswer;
import org.velvalio.vsmart.view.FlowLayout;

public class QuestionDetailsFormHandler {

    private Context mContext;
    private View mView;
    private EditText mTitle;
    private EditText mText;
    private EditText mPoints;
    private TextView mPointsLabel;
    private LinearLayout mChoicesParent;
    private LinearLayout mChoicesContainer;
    private Button mAddChoiceButton;
    private ImageView mImagePicker;
    private ImageView mDeleteImagePicker;
    private QuestionTemplate mQuestionType;
    /**
     * Asked to open an image picker when a question image slot or a choice image is clicked.
     */
    private QuestionPropertyFormHandler.ImageUploadListener mImageUploadListener;
    /**
     * Receives onCompletion or onIncompleteDetails after every call to validateRequiredFields.
     */
    private QuestionPropertyFormHandler.ItemCompletionListener mCompletionListener;
    /**
     * Choice models. In edit mode they line up index for index with the rows in mChoicesContainer;
     * otherwise getTestChoiceData rebuilds them from the rows.
     */
    private ArrayList<TestGuruQuestionChoice> mChoices;
    /**
     * Text box for answers. Ending the text with a comma, pressing Next or leaving the box turns
     * the text into an answer bubble.
     */
    private EditText mAnswerInputBox;
    /**
     * Holds the answer bubbles, in the order they were added.
     */
    private FlowLayout mAnswerLayout;
    private Button fbGeneral, fbWrongAnswer, fbCorrectAnswer;
    private EditText ftbGeneral, ftbWrongAnswer, ftbCorrectAnswer;
    private ImageView mImage1, mImage2, mImage3, mImage4;
    private ImageView mDeleteImage1, mDeleteImage2, mDeleteImage3, mDeleteImage4;
    /**
     * Index of the visible feedback tab: 0 is general, 1 is correct answer, 2 is wrong answer.
     * prevVal holds the previous index so the outgoing box can be animated in the right direction.
     */
    private int currVal = 0;
    private int prevVal = 0;
    /**
     * When true, deleted choice rows are hidden rather than removed, and getTestChoiceData writes
     * into the existing mChoices so it can flag deletions.
     */
    private boolean isEdit = false;
    /**
     * Number of "-blank-" markers last counted in the question text for fill-in-the-blank
     * questions.
     */
    private int blanks = 0;
    private IdentificationAnswer identificationAnswer;
    /**
     * Id given to the next answer bubble, stored under R.id.list_row. It moves in step with
     * mTagsBoxIndex, and both are reset together, so a bubble's id equals its child index in
     * mAnswerLayout.
     */
    private int tagCount = 0;
    /**
     * Child index of the bubble currently being edited through the input box, or -1 when no bubble
     * is being edited.
     */
    private int currentTagId = -1;
    /**
     * Latest non-empty text typed in the answer box. The focus listener commits it when the box
     * loses focus with text still in it.
     */
    private String mTag;
    private Button mDelete;
    private Boolean hasTagText = false;
    /**
     * Position at which the next new bubble is inserted. It always equals tagCount.
     */
    private int mTagsBoxIndex = 0;
    private Button mAddBlankButton;

    /**
     * Stores the context and listener, binds to the qd_layout child of pView and builds all
     * sections through setupViews.
     */
    public QuestionDetailsFormHandler(
            Context pContext,
            QuestionPropertyFormHandler.ItemCompletionListener completionListener,
            View pView
    ) {
        mContext = pContext;
        mView = pView.findViewById(R.id.qd_layout);
        mCompletionListener = completionListener;
        setupViews();
    }

    /**
     * Also stores the image listener and the question type. setupViews reads the type to decide
     * which sections appear and how choices behave.
     */
    public QuestionDetailsFormHandler(
            Context pContext,
            QuestionPropertyFormHandler.ItemCompletionListener completionListener,
            QuestionPropertyFormHandler.ImageUploadListener imageUploadListener,
            View pView,
            QuestionTemplate pQuestionType
    ) {
        mContext = pContext;
        mView = pView.findViewById(R.id.qd_layout);
        mCompletionListener = completionListener;
        mImageUploadListener = imageUploadListener;
        mQuestionType = pQuestionType;
        setupViews();
    }

    /**
     * Same as the previous constructor, but isEdit is set before setupViews. Edit mode changes how
     * deleted choices are handled and how getTestChoiceData and getTestIdentificationAnswer build
     * their results.
     */
    public QuestionDetailsFormHandler(
            Context pContext,
            QuestionPropertyFormHandler.ItemCompletionListener completionListener,
            QuestionPropertyFormHandler.ImageUploadListener imageUploadListener,
            View pView,
            QuestionTemplate pQuestionType,
            boolean checkEdit
    ) {
        mContext = pContext;
        mView = pView.findViewById(R.id.qd_layout);
        mCompletionListener = completionListener;
        mImageUploadListener = imageUploadListener;
        mQuestionType = pQuestionType;
        isEdit = checkEdit;
        setupViews();
    }

    /**
     * Watches the answer box. It records the typed text for a later commit, turns text ending in a
     * comma into a bubble, and clears the highlight on the selected bubble when the box is
     * emptied. For example, typing "Paris," calls addTagViews, which drops the comma and adds a
     * "Paris" bubble.
     */
    private TextWatcher answerTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("TEST", "On Text Changed ");
            // The flag and mTag are updated before the comma check, so the focus listener always
            // sees the latest text.
            if (s.length() > 0) {
                hasTagText = true;
                mTag = s.toString();
            } else {
                hasTagText = false;
            }
            if (s.length() > 0 && s.charAt(s.length() - 1)==',') {
                addTagViews(s.toString());
            }else if (currentTagId != -1 && s.length() == 0){
                LinearLayout tagsView = (LinearLayout) mAnswerLayout.getChildAt(currentTagId);
                TextView tagValue = tagsView.findViewById(R.id.tags_value);
                tagsView.setBackgroundColor(mContext.getResources().getColor(R.color.teal_original));
                tagValue.setTextColor(mContext.getResources().getColor(R.color.white));
                currentTagId = -1;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Looks up the core fields and attaches their listeners, then builds the answer, image, choice
     * and feedback sections. Title and choices share one watcher; points and question text each
     * have their own because they do extra work before validating.
     */
    public void setupViews() {
        Log.d("TEST", "setupViews Details");

        mTitle = mView.findViewById(R.id.qd_textbox_11);
        mPoints = mView.findViewById(R.id.qd_textbox_12);
        mPointsLabel = mView.findViewById(R.id.qd_label_12);
        mText = mView.findViewById(R.id.qd_textbox_21);

        // Every focus change on these fields repaints the border red if the field is blank and
        // black if it is not.
        mTitle.setOnFocusChangeListener(new QFocusChangeListener());
        mPoints.setOnFocusChangeListener(new QFocusChangeListener());
        mText.setOnFocusChangeListener(new QFocusChangeListener());

        mTitle.addTextChangedListener(requiredFieldsWatcher);
        mPoints.addTextChangedListener(requiredFieldsWatcher2);

        mText.addTextChangedListener(requiredFieldsWatcherQuestion);

        setupAnswerForm();

        setupImageViews();

        setupChoiceForm();

        setupFeedbackButtons();
    }

    /**
     * Puts the form back to a blank new question. Points default to "1", every image slot goes
     * back to the placeholder with an "" tag (nothing to upload or delete), and the choices are
     * rebuilt with two defaults when the type has choices. For fill-in-the-blank and
     * identification types, the answer bubbles, their counters and the case-sensitivity checkbox
     * are also reset.
     */
    public void resetForm() {
        mTitle.setText("");
        mPoints.setText("1");
        mText.setText("");
        mImage1.setBackgroundResource(R.drawable.ic_no_image);
        mImage2.setBackgroundResource(R.drawable.ic_no_image);
        mImage3.setBackgroundResource(R.drawable.ic_no_image);
        mImage4.setBackgroundResource(R.drawable.ic_no_image);
        mImage1.setImageDrawable(null);
        mImage2.setImageDrawable(null);
        mImage3.setImageDrawable(null);
        mImage4.setImageDrawable(null);
        mImage1.setTag("");
        mImage2.setTag("");
        mImage3.setTag("");
        mImage4.setTag("");
        mDeleteImage1.setVisibility(View.GONE);
        mDeleteImage2.setVisibility(View.GONE);
        mDeleteImage3.setVisibility(View.GONE);
        mDeleteImage4.setVisibility(View.GONE);
        mChoicesContainer.removeAllViews();
        ftbGeneral.setText("");
        ftbCorrectAnswer.setText("");
        ftbWrongAnswer.setText("");
        if (mQuestionType.hasChoices()) {
            mChoicesParent.setVisibility(View.VISIBLE);
            addDefaultChoices();
        } else {
            mChoicesParent.setVisibility(View.GONE);
        }
        // The bubble counters are zeroed together with removeAllViews so that bubble ids keep
        // matching child indexes.
        if (mQuestionType.isFillInTheBlanks() || mQuestionType.isIdentification()) {
           currentTagId = -1;
            mAddBlankButton.setEnabled(true);
            mAddBlankButton.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
            mTagsBoxIndex = 0;
            tagCount = 0;
            mAnswerLayout.removeAllViews();
            mAnswerInputBox.setText("");
            CheckBox cbCaseSensitive = mView.findViewById(R.id.cbCaseSensitive);
            cbCaseSensitive.setChecked(false);

        }
    }

    /**
     * Loads an existing question into the form. points must parse as a float, or Float.parseFloat
     * throws. Whole numbers are shown without a decimal: "2.0" gives 2.0, ceil equals the value,
     * and Math.round gives "2". "1.5" is shown unchanged.
     */
    public void resetForm(String title, String points, String text, String general,
                          String correctAns, String wrongAns, ArrayList<TextAndID> dataImageData) {
        mTitle.setText(title);
        Float  pointsFloat = Float.parseFloat(points);
        if(Math.ceil(pointsFloat)==pointsFloat){
            points = String.valueOf(Math.round(pointsFloat));
        }

        mPoints.setText(points);
        mText.setText(text);
        mImage1.setBackgroundResource(R.drawable.ic_no_image);
        mImage2.setBackgroundResource(R.drawable.ic_no_image);
        mImage3.setBackgroundResource(R.drawable.ic_no_image);
        mImage4.setBackgroundResource(R.drawable.ic_no_image);
        mImage1.setImageDrawable(null);
        mImage2.setImageDrawable(null);
        mImage3.setImageDrawable(null);
        mImage4.setImageDrawable(null);
        mImage1.setTag("");
        mImage2.setTag("");
        mImage3.setTag("");
        mImage4.setTag("");
        mDeleteImage1.setVisibility(View.GONE);
        mDeleteImage2.setVisibility(View.GONE);
        mDeleteImage3.setVisibility(View.GONE);
        mDeleteImage4.setVisibility(View.GONE);
        // Each entry's id (1 to 4) picks an image slot. Entries with an empty value are skipped.
        // Entries with any other id leave both views null and are skipped by the check below.
        if (dataImageData != null &&  dataImageData.size() > 0){
            for (int i=0; i < dataImageData.size(); i++) {
                int id  = dataImageData.get(i).getId();
                String value = dataImageData.get(i).getValue();
                if (!value.isEmpty()) {
                    ImageView imagePicker  = null, deleteImage = null;
                    switch (id) {
                        case 1: deleteImage = mDeleteImage1;
                                imagePicker = mImage1;
                                break;
                        case 2: deleteImage = mDeleteImage2;
                                imagePicker = mImage2;
                                break;
                        case 3: deleteImage = mDeleteImage3;
                                imagePicker = mImage3;
                                break;
                        case 4: deleteImage = mDeleteImage4;
                                imagePicker = mImage4;
                        break;
                    }

                    if (imagePicker != null && deleteImage != null) {
                        deleteImage.setVisibility(View.VISIBLE);
                        // A transparent background replaces the placeholder icon set above, so
                        // only the loaded picture shows.
                        imagePicker.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
                        // The slot keeps the value as given, so getImageArray returns it
                        // unchanged.
                        imagePicker.setTag(value);
                        String path =value;
                        File photo = new File(path);
                        // A path that exists as a local file is loaded from disk. Anything else is
                        // treated as relative to the domain base URL; for example, "img/q.png"
                        // loads from the base URL plus "/img/q.png".
                        if (photo.exists()){
                            Picasso.with(mContext)
                                    .load(photo)
                                    .error(R.drawable.ic_no_image)
                                    .centerInside()
                                    .resize(150,150)
                                    .into(imagePicker);
                        }else {
                            Picasso.with(mContext)
                                    .load(VibeConstants.getDomainBaseURL(mContext) + "/" + value)
                                    .error(R.drawable.ic_no_image)
                                    .centerInside()
                                    .resize(150,150)
                                    .into(imagePicker);
                        }
                    }
                }

            }
        }

        // Unlike the no-argument reset, no default choices are added here. The caller fills the
        // rows through setChoices.
        mChoicesContainer.removeAllViews();
        ftbGeneral.setText(general);
        ftbCorrectAnswer.setText(correctAns);
        ftbWrongAnswer.setText(wrongAns);
        if (mQuestionType.hasChoices()) {
            mChoicesParent.setVisibility(View.VISIBLE);
        } else {
            mChoicesParent.setVisibility(View.GONE);
        }
        if (mQuestionType.isFillInTheBlanks() || mQuestionType.isIdentification()) {
            currentTagId = -1;
            // Only one blank marker is allowed in the question text, so the add-blank button is
            // disabled and greyed when the loaded text already has one.
            if (text.contains("-blank-")){
                mAddBlankButton.setEnabled(false);
                mAddBlankButton.setBackgroundColor(mContext.getResources().getColor(R.color.grey700));
            }else {
                mAddBlankButton.setEnabled(true);
                mAddBlankButton.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
            }

        }
    }

    /**
     * True-or-false questions hide the add button, so they keep exactly their two choices.
     */
    private void setupChoiceForm() {
        mChoicesParent = mView.findViewById(R.id.qd_choices_parent);
        mChoicesContainer = mChoicesParent.findViewById(R.id.qd_choices_container);
        mAddChoiceButton = mChoicesParent.findViewById(R.id.qd_choices_add_btn);
        mAddChoiceButton.setOnClickListener(onAddChoiceClick);
        if (mQuestionType.isTrueOrFalse()) {
            mAddChoiceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the answer-bubble section and the add-blank button. The section appears for
     * identification and fill-in-the-blank types; the add-blank button appears only for
     * fill-in-the-blank.
     */
    private void setupAnswerForm() {
        LinearLayout answerLayout = mView.findViewById(R.id.qdBlankAnswers);
         mAddBlankButton = mView.findViewById(R.id.qd_blank_btn);
        mAnswerLayout = mView.findViewById(R.id.qd_answer_container);
        mAnswerInputBox = mView.findViewById(R.id.etAddAnswer);

        mAddBlankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Inserts " -blank- " at the cursor and disables the button. The insertion also
                // fires requiredFieldsWatcherQuestion, which recounts the markers and re-enables
                // the button once no marker is left.
                blanks++;
                if(blanks > 0) {
                    mAddBlankButton.setEnabled(false);
                    int startSelection = mText.getSelectionStart();
                    mText.getText().insert(startSelection, " -blank- ");
                    mText.setSelection(mText.getText().length());
                    mAddBlankButton.setBackgroundColor(mContext.getResources().getColor(R.color.grey700));
                }
            }
        });
        mAnswerInputBox.addTextChangedListener(answerTextWatcher);
        if(mQuestionType.isIdentification() || mQuestionType.isFillInTheBlanks()) {
            answerLayout.setVisibility(View.VISIBLE);
            if(mQuestionType.isFillInTheBlanks()) {
                mAddBlankButton.setVisibility(View.VISIBLE);
            }
        }

        mAnswerInputBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next commits the typed text as a bubble. Returning true consumes the action, so
                // the answer box keeps focus for the next entry.
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    mAnswerInputBox.requestFocus();
                    addTagViews(mAnswerInputBox.getText().toString());
                    return true;
                }
                return false;
            }
        });

        mAnswerInputBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the box with text still in it commits the remembered text, so typed
                // answers are not lost when the user moves to another field.
                if(!hasFocus && hasTagText) {
                    addTagViews(mTag);
                }
            }
        });
    }

    /**
     * Binds the four question image slots in the order 11, 21, 12, 22, which become slots 1 to 4.
     * Each tag starts as "" so later readers can treat it as a String. All slots share one click
     * listener and one delete listener, which find the matching view by id.
     */
    private void setupImageViews() {
        mImage1 = mView.findViewById(R.id.qd_image_11_img);
        mImage2 = mView.findViewById(R.id.qd_image_21_img);
        mImage3 = mView.findViewById(R.id.qd_image_12_img);
        mImage4 = mView.findViewById(R.id.qd_image_22_img);

        mImage1.setTag("");
        mImage2.setTag("");
        mImage3.setTag("");
        mImage4.setTag("");

        mImage1.setOnClickListener(imageUploadClick);
        mImage2.setOnClickListener(imageUploadClick);
        mImage3.setOnClickListener(imageUploadClick);
        mImage4.setOnClickListener(imageUploadClick);

        mDeleteImage1 = mView.findViewById(R.id.qd_image_11_close);
        mDeleteImage2 = mView.findViewById(R.id.qd_image_21_close);
        mDeleteImage3 = mView.findViewById(R.id.qd_image_12_close);
        mDeleteImage4 = mView.findViewById(R.id.qd_image_22_close);

        mDeleteImage1.setOnClickListener(deleteImageClick);
        mDeleteImage2.setOnClickListener(deleteImageClick);
        mDeleteImage3.setOnClickListener(deleteImageClick);
        mDeleteImage4.setOnClickListener(deleteImageClick);
    }

    /**
     * Starts a new, empty model list and adds two rows, with the first row marked correct.
     * True-or-false rows get the localized true and false labels; other types start blank.
     */
    private void addDefaultChoices() {
        mChoices = new ArrayList<>();
        if (mQuestionType.isTrueOrFalse()) {
            addChoiceLayout(mContext.getResources().getString(R.string.label_true), "", true);
            addChoiceLayout(mContext.getResources().getString(R.string.label_false), "", false);
        } else {
            addChoiceLayout("", "",true);
            addChoiceLayout("", "",false);
        }
    }

    /**
     * Uses the caller's list as mChoices, so edit-mode writes in getTestChoiceData change that
     * list. It adds one row per choice in list order; getIsCorrect of 1 marks a row correct. Each
     * new row starts with its delete icon hidden, and the icons are shown only when there are more
     * than two rows.
     */
    public void setChoices(ArrayList<TestGuruQuestionChoice> pChoices) {
        mChoices = pChoices;
        mChoicesContainer.removeAllViews();
        for (TestGuruQuestionChoice c : mChoices) {
            String text = c.getText();
            String imageURL = c.getChoiceImageURL();
            boolean isCorrect = c.getIsCorrect() == 1;
            addChoiceLayout(text,imageURL, isCorrect);
        }
        if(mChoicesContainer.getChildCount() >2){
            for (int i = 0; i < mChoicesContainer.getChildCount(); i++) {
                LinearLayout container = (LinearLayout) mChoicesContainer.getChildAt(i);
                ImageView qcDelete = container.findViewById(R.id.qc_delete);
                qcDelete.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Keeps the answer object for edit mode, clears the bubbles and their counters, and adds one
     * bubble per answer through addTagViews. An answer that contains a comma anywhere except at
     * the very end is refused with the error toast.
     */
    public void setIdAnswers(IdentificationAnswer answers) {
        identificationAnswer = answers;
        mTagsBoxIndex = 0;
        tagCount = 0;
        mAnswerLayout.removeAllViews();
        for (int i =0; i < identificationAnswer.getAnswer().size() ; i++) {
            addTagViews(identificationAnswer.getAnswer().get(i));
        }
    }

    /**
     * Sets fonts and click listeners on the three feedback tabs, then shows the general tab.
     * currVal starts at 0, so the first selectFbButton(0) returns early without animating.
     */
    private void setupFeedbackButtons() {
        fbGeneral = mView.findViewById(R.id.fb_general);
        fbCorrectAnswer = mView.findViewById(R.id.fb_correct_answer);
        fbWrongAnswer = mView.findViewById(R.id.fb_wrong_answer);
        ftbGeneral = mView.findViewById(R.id.ftb_general);
        ftbCorrectAnswer = mView.findViewById(R.id.ftb_correct_answer);
        ftbWrongAnswer = mView.findViewById(R.id.ftb_wrong_answer);

        fbGeneral.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        fbCorrectAnswer.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        fbWrongAnswer.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        ftbGeneral.setTypeface(VibeFont.getVarela(mContext));
        ftbCorrectAnswer.setTypeface(VibeFont.getVarela(mContext));
        ftbWrongAnswer.setTypeface(VibeFont.getVarela(mContext));

        fbGeneral.setOnClickListener(onFeedbackButtonClick);
        fbCorrectAnswer.setOnClickListener(onFeedbackButtonClick);
        fbWrongAnswer.setOnClickListener(onFeedbackButtonClick);

        resetFbButtons();
        selectFbButton(0);
    }

    /**
     * Shrinks every tab to 45 pixels high with a grey background and hides all three boxes.
     * selectFbButton then makes the chosen tab 50 pixels high, so the active tab stands taller.
     * One LayoutParams object is shared by all three buttons.
     */
    private void resetFbButtons() {
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 45);
        lParams.weight = 1;
        lParams.setMargins(7, 0, 7, 0);
        lParams.gravity = Gravity.BOTTOM;
        fbGeneral.setBackgroundResource(R.drawable.bg_rounded_tab_grey);
        fbCorrectAnswer.setBackgroundResource(R.drawable.bg_rounded_tab_grey);
        fbWrongAnswer.setBackgroundResource(R.drawable.bg_rounded_tab_grey);

        fbGeneral.setLayoutParams(lParams);
        fbCorrectAnswer.setLayoutParams(lParams);
        fbWrongAnswer.setLayoutParams(lParams);
        ftbGeneral.setVisibility(View.GONE);
        ftbCorrectAnswer.setVisibility(View.GONE);
        ftbWrongAnswer.setVisibility(View.GONE);
    }

    /**
     * Highlights the chosen tab and shows its box, then, if the tab changed, slides the new box in
     * and the old one out. Example: going from general (0) to wrong answer (2) sets prevVal to 0,
     * slides the wrong-answer box in from the right, sets currVal to 2, and slides the general box
     * out to the left.
     */
    private void selectFbButton(int btnToSelect) {
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);
        lParams.weight = 1;
        lParams.setMargins(7, 0, 7, 0);

        prevVal = currVal;

        switch (btnToSelect) {
            case 0:
                fbGeneral.setBackgroundResource(R.drawable.bg_rounded_tab_white_blue);
                fbGeneral.setLayoutParams(lParams);
                ftbGeneral.setVisibility(View.VISIBLE);
                // Reselecting the active tab stops here. currVal stays the same and nothing is
                // animated.
                if (currVal == btnToSelect) return;
                ftbGeneral.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left));
                currVal = 0;
                break;

            case 1:
                fbCorrectAnswer.setBackgroundResource(R.drawable.bg_rounded_tab_white_blue);
                fbCorrectAnswer.setLayoutParams(lParams);
                ftbCorrectAnswer.setVisibility(View.VISIBLE);
                if (currVal == btnToSelect) return;
                // The correct-answer tab sits between the other two, so its box enters from the
                // side of the tab being left.
                if (currVal == 0) {
                    ftbCorrectAnswer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right));
                } else if (currVal == 2) {
                    ftbCorrectAnswer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left));
                }
                currVal = 1;
                break;

            case 2:
                fbWrongAnswer.setBackgroundResource(R.drawable.bg_rounded_tab_white_blue);
                fbWrongAnswer.setLayoutParams(lParams);
                ftbWrongAnswer.setVisibility(View.VISIBLE);
                if (currVal == btnToSelect) return;
                ftbWrongAnswer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right));
                currVal = 2;
                break;
        }
        Log.d("TEST","----> p|c: " + prevVal + "|" + currVal);
        // The box of the previous tab slides out toward the side away from the new tab.
        switch (prevVal) {
            case 0:
                ftbGeneral.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left));
                break;
            case 1:
                if (currVal == 0) {
                    ftbCorrectAnswer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right));
                } else if (currVal == 2) {
                    ftbCorrectAnswer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left));
                }
                break;
            case 2:
                ftbWrongAnswer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right));
                break;
        }
    }

    /**
     * Add choice entry to the UI
     *
     * @param val       Text for the choice
     * @param isCorrect true if questions correct answer
     */
    private void addChoiceLayout(String val, String pImageUrl, boolean isCorrect) {
        // Inflates a row with no parent and appends it to the choices list. The check icon's tag
        // holds an Integer, 1 for correct and 0 for not. The image's tag holds a path, or "-1"
        // after the image is removed. Every added row triggers a new validation.
        LinearLayout choiceView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_item_choice, null);
        EditText textBox = choiceView.findViewById(R.id.qc_textbox);
        textBox.setText(val);
        textBox.setTypeface(VibeFont.getVarela(mContext));

        textBox.setOnFocusChangeListener(new QFocusChangeListener());
        // Choice text shares the title's watcher, so editing any choice revalidates the form.
        textBox.addTextChangedListener(requiredFieldsWatcher);

        ImageView checkIcon = choiceView.findViewById(R.id.qc_check_icon);
        ImageView qcImage = choiceView.findViewById(R.id.qc_image);
        ImageView qcDeleteImage = choiceView.findViewById(R.id.qc_img_delete);
        if (mQuestionType.isTrueOrFalse()) {
            qcImage.setVisibility(View.GONE);
        } else {
            qcImage.setVisibility(View.VISIBLE);

        }
        // Choice images load the same way as question images: a local file directly, anything else
        // from the domain base URL. The image delete button appears only when an image is set.
        if (pImageUrl != null && !pImageUrl.isEmpty()) {
            qcImage.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            qcImage.setTag(pImageUrl);
            File photo = new File(pImageUrl);
            if (photo.exists()){
                Picasso.with(mContext)
                        .load(photo)
                        .error(R.drawable.ic_no_image)
                        .centerInside()
                        .resize(100, 100)
                        .into(qcImage);
                qcDeleteImage.setVisibility(View.VISIBLE);
            } else {
                Picasso.with(mContext)
                        .load(VibeConstants.getDomainBaseURL(mContext) + "/" + pImageUrl)
                        .error(R.drawable.ic_no_image)
                        .centerInside()
                        .resize(100, 100)
                        .into(qcImage);
                qcDeleteImage.setVisibility(View.VISIBLE);
            }


        }

        if(isCorrect) {
            checkIcon.setBackgroundResource(R.drawable.test_guru_check_icn_active);
            checkIcon.setTag(1);
        } else {
            checkIcon.setBackgroundResource(R.drawable.test_guru_check_icn);
            checkIcon.setTag(0);
        }

        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // True-or-false choices act like radio buttons: every icon is cleared, then this
                // one is set. Inside the loop, checkIcon is each row's icon; after the loop it is
                // again the clicked row's own icon. Other types toggle each choice on its own, so
                // several can be correct.
                if (mQuestionType.isTrueOrFalse()) {
                    for (int i = 0; i < mChoicesContainer.getChildCount(); i++) {
                        ImageView checkIcon = ((LinearLayout) mChoicesContainer.getChildAt(i)).findViewById(R.id.qc_check_icon);
                        checkIcon.setBackgroundResource(R.drawable.test_guru_check_icn);
                        checkIcon.setTag(0);
                    }

                    checkIcon.setBackgroundResource(R.drawable.test_guru_check_icn_active);
                    checkIcon.setTag(1);
                } else {
                    int isActive = (int) view.getTag();

                    if (isActive == 1) {
                        checkIcon.setBackgroundResource(R.drawable.test_guru_check_icn);
                        checkIcon.setTag(0);
                    } else {
                        checkIcon.setBackgroundResource(R.drawable.test_guru_check_icn_active);
                        checkIcon.setTag(1);
                    }
                }
            }
        });

        qcImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records this row's image and delete views as the targets for updateImagePicker,
                // the same pair the question image slots use.
                mImagePicker = (ImageView) view;
                mImageUploadListener.onSelectImage();
                mDeleteImagePicker = qcDeleteImage;
            }
        });

        qcDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A removed choice image is tagged "-1". areItemsComplete treats "-1" as no image,
                // so the row then needs text to count as complete.
                v.setVisibility(View.GONE);
                qcImage.setBackgroundResource(R.drawable.ic_no_image);
                qcImage.setImageDrawable(null);
                qcImage.setTag("-1");
                FrameLayout frameLayout = (FrameLayout) v.getParent();
                ImageView imageChoice = frameLayout.findViewById(R.id.qc_image);
                imageChoice.setTag("-1");
                validateRequiredFields();
            }
        });

        // The row delete button starts hidden and is shown only once there are more than two rows.
        ImageView deleteIcon = choiceView.findViewById(R.id.qc_delete);
        deleteIcon.setVisibility(View.GONE);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode the row is only hidden, so row indexes still match mChoices and
                // getTestChoiceData can flag it as deleted. For a new question the row is removed.
                if (isEdit){
                    choiceView.setVisibility(View.GONE);
                }else {
                    mChoicesContainer.removeView(choiceView);
                }
                // Only visible rows are counted. For example, with three visible rows, deleting
                // one leaves two, so every delete icon is hidden and the last two choices cannot
                // be removed.
                if(getVisibleChoiceCount() <= 2){
                    for (int i = 0; i < mChoicesContainer.getChildCount(); i++) {
                        LinearLayout container = (LinearLayout) mChoicesContainer.getChildAt(i);
                        ImageView qcDelete = container.findViewById(R.id.qc_delete);
                        qcDelete.setVisibility(View.GONE);
                    }
                }
                validateRequiredFields();
            }
        });

        mChoicesContainer.addView(choiceView);
        validateRequiredFields();
    }

    /**
     * Collects the text of each bubble whose value is shown. Deleted bubbles are only hidden, so
     * isShown leaves them out. isShown also requires every ancestor to be visible. In edit mode
     * the answer list is replaced inside the object from setIdAnswers and its other data is kept;
     * otherwise a new object is built with "" as its second argument.
     */
    public IdentificationAnswer getTestIdentificationAnswer(){
        if (isEdit) {
            ArrayList<String> identifications = new ArrayList<>();
            for (int i = 0; i< mAnswerLayout.getChildCount(); i++) {
                View tagsView = mAnswerLayout.getChildAt(i);
                TextView textView = tagsView.findViewById(R.id.tags_value);
                if (textView.isShown()) {
                    identifications.add(textView.getText().toString());
                }
            }
            identificationAnswer.setAnswer(identifications);
        } else {
            ArrayList<String> identifications = new ArrayList<>();
            for (int i = 0; i< mAnswerLayout.getChildCount(); i++) {
                View tagsView = mAnswerLayout.getChildAt(i);
                TextView textView = tagsView.findViewById(R.id.tags_value);
                if (textView.isShown()) {
                    identifications.add(textView.getText().toString());
                }
            }
            identificationAnswer = new IdentificationAnswer(identifications, "");
        }
        return identificationAnswer;
    }

    /**
     * In edit mode, each row's text, correct flag, order and image path are written into mChoices
     * at the same index. This needs mChoices to line up with the rows, which setChoices and
     * onAddChoiceClick maintain. Hidden rows are flagged as deleted, and order numbers count
     * hidden rows too. Otherwise new choices with id -1 are built from the rows and replace
     * mChoices.
     */
    public ArrayList<TestGuruQuestionChoice> getTestChoiceData() {
        if (isEdit) {
            for (int i = 0; i < mChoicesContainer.getChildCount(); i++) {
                LinearLayout choiceView = (LinearLayout) mChoicesContainer.getChildAt(i);
                EditText textBox = choiceView.findViewById(R.id.qc_textbox);
                ImageView checkIcon = choiceView.findViewById(R.id.qc_check_icon);
                ImageView chooseImage = choiceView.findViewById(R.id.qc_image);

                int isActive = (int) checkIcon.getTag();
                String fileLocation = (String) chooseImage.getTag();
                // A null image tag becomes "" so the model never gets a null path in edit mode.
                if (fileLocation == null) {
                    fileLocation = "";
                }
                Log.d("QDETAILS", "Path Choice: "  + fileLocation);
                mChoices.get(i).setText(textBox.getText().toString());
                mChoices.get(i).setIsCorrect(isActive);
                mChoices.get(i).setOrderNumber(i);
                mChoices.get(i).setChoiceImageURL(fileLocation);
                if (choiceView.getVisibility() == View.GONE){
                    mChoices.get(i).setDeleted(true);
                }

            }
        } else {
            ArrayList<TestGuruQuestionChoice> choices = new ArrayList<>();

            for (int i = 0; i < mChoicesContainer.getChildCount(); i++) {
                LinearLayout choiceView = (LinearLayout) mChoicesContainer.getChildAt(i);
                EditText textBox = choiceView.findViewById(R.id.qc_textbox);
                ImageView checkIcon = choiceView.findViewById(R.id.qc_check_icon);
                ImageView chooseImage = choiceView.findViewById(R.id.qc_image);

                int isActive = (int) checkIcon.getTag();
                String fileLocation = (String) chooseImage.getTag();
                Log.d("QDETAILS", "Path Choice: "  + fileLocation);
                choices.add(new TestGuruQuestionChoice(
                        -1,
                        textBox.getText().toString(),
                        "",
                        isActive,
                        i,
                        fileLocation));

            }
            mChoices = choices;
        }
        return mChoices;
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public String getText() {
        return mText.getText().toString();
    }

    /**
     * Returns the raw text without parsing. The caller gets "1.5" or "abc" exactly as typed.
     */
    public String getPoints() {
        return mPoints.getText().toString();
    }

    public String getGeneralFeeback() {
        return ftbGeneral.getText().toString();
    }

    public String getCorrectAnsFeeback() {
        return ftbCorrectAnswer.getText().toString();
    }

    public boolean isCaseSensitive(){
        // Looks the checkbox up on every call, and returns false when the layout has no such
        // checkbox.
        CheckBox mCaseSensitive = mView.findViewById(R.id.cbCaseSensitive);
        if (mCaseSensitive != null){
           return mCaseSensitive.isChecked();
        }
        return false;
    }

    public void setCaseSensitive(boolean caseSensitive){
        CheckBox mCaseSensitive = mView.findViewById(R.id.cbCaseSensitive);
        if (mCaseSensitive != null){
            mCaseSensitive.setChecked(caseSensitive);
        }
    }

    public String getWrongAnsFeedback() {
        return ftbWrongAnswer.getText().toString();
    }

    /**
     * Returns one (slot, path) pair for each slot whose tag is neither "" nor "-1", in slot order.
     * Example: slot 2 picked from "/sdcard/x.jpg" and slot 4 removed gives [(2, "/sdcard/x.jpg")].
     * The tags must be Strings, which setupImageViews and the reset methods ensure.
     */
    public ArrayList<TextAndID> getImageArray() {
        ArrayList<TextAndID> imagePath = new ArrayList<>();
        String path = (String) mImage1.getTag();

        File photo = new File(path);
        if (!path.isEmpty()  && !path.equalsIgnoreCase("-1")) {
            imagePath.add(new TextAndID(1 , path));
        }
        path = (String) mImage2.getTag();
        photo = new File(path);
        if (!path.isEmpty() && !path.equalsIgnoreCase("-1")) {
            imagePath.add(new TextAndID(2 , path));
        }
        path = (String) mImage3.getTag();
        photo = new File(path);
        if (!path.isEmpty()&& !path.equalsIgnoreCase("-1")) {
            imagePath.add(new TextAndID(3 , path));
        }
        path = (String) mImage4.getTag();
        photo = new File(path);
        if (!path.isEmpty() && !path.equalsIgnoreCase("-1")) {
            imagePath.add(new TextAndID(4 , path));
        }
        return imagePath;
    }

    /**
     * Checks if all fields are not empty
     *
     * @return <code>True</code> if all fields in this form and contained choices
     * are not empty
     */

    public boolean areItemsComplete() {

        if(mText.getText().toString().trim().isEmpty()) {
            return false;
        }
        if (mTitle.getText().toString().trim().isEmpty()) {
            return false;
        } else if (mPoints.getText().toString().trim().isEmpty()) {
            return false;
        } else if (parsePoints(mPoints.getText().toString()) <= 0) {
            return  false;
        } else {
            // Hidden (deleted) rows are skipped. A visible row passes when it has text or an image
            // tag other than "" or "-1", so an image-only choice is valid.
            if (mQuestionType.hasChoices()) {
                for (int i = 0; i < mChoicesContainer.getChildCount(); i++) {
                    LinearLayout choiceView = (LinearLayout) mChoicesContainer.getChildAt(i);
                    if (choiceView.getVisibility() == View.GONE) {
                        continue;
                    }
                    EditText textBox = choiceView.findViewById(R.id.qc_textbox);
                    ImageView chooseImage = choiceView.findViewById(R.id.qc_image);
                    String fileLocation = "";
                    if (chooseImage.getTag() != null) {
                        fileLocation = chooseImage.getTag().toString();
                    }
                    if ((textBox.getText().toString().trim().isEmpty()) && (fileLocation == null || fileLocation.isEmpty() || fileLocation.equalsIgnoreCase("-1"))) {
                        return false;
                    }
                }
            } else if (mQuestionType.isFillInTheBlanks() || mQuestionType.isIdentification()) {
                // Fill-in-the-blank also needs a "-blank-" marker in the question text. Both this
                // type and identification need at least one visible answer bubble.
                if (mQuestionType.isFillInTheBlanks() && !mText.getText().toString().contains("-blank-")) {
                    return false;
                } else if (getIdAnswerCount() <= 0) {
                    return false;
                }
            }
            // Types with neither choices nor bubble answers need only text, title and points above
            // zero.
            return true;
        }
    }

    private View.OnClickListener imageUploadClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Cleared first so that a view with an unknown id leaves the picker unopened.
            mDeleteImagePicker = null;
            switch (view.getId()) {
                case R.id.qd_image_11_img:
                    mDeleteImagePicker = mDeleteImage1;
                    break;
                case R.id.qd_image_21_img:
                    mDeleteImagePicker = mDeleteImage2;
                    break;
                case R.id.qd_image_12_img:
                    mDeleteImagePicker = mDeleteImage3;
                    break;
                case R.id.qd_image_22_img:
                    mDeleteImagePicker = mDeleteImage4;
                    break;
            }

            if (mDeleteImagePicker != null){
                mImagePicker = (ImageView) view;
                mImageUploadListener.onSelectImage();

            }

        }
    };

    /**
     * Shows the chosen local file in the image view recorded by the last image click, whether a
     * question slot or a choice row, and shows its delete button. The tag becomes the path, so
     * getImageArray returns this slot and getDeleteImageArray no longer lists it. An image click
     * must come first, or the recorded views are missing.
     */
    public void updateImagePicker(String path){
        mDeleteImagePicker.setVisibility(View.VISIBLE);
        mImagePicker.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        File photo = new File(path);
        mImagePicker.setTag(path);
        Picasso.with(mContext)
                .load(photo)
                .error(R.drawable.ic_no_image)
                .centerInside()
                .resize(150,150)
                .into(mImagePicker);
    }


    /**
     * Lists the slots whose tag is "-1", meaning their image was removed with the delete button
     * and not replaced. getImageArray skips "-1", so a slot shows up in at most one of the two
     * lists.
     */
    public ArrayList<Integer> getDeleteImageArray(){
        ArrayList<Integer> imageDelete = new ArrayList<>();
        if (mImage1.getTag().toString().equalsIgnoreCase("-1"))
            imageDelete.add(1);
        if (mImage2.getTag().toString().equalsIgnoreCase("-1"))
            imageDelete.add(2);
        if (mImage3.getTag().toString().equalsIgnoreCase("-1"))
            imageDelete.add(3);
        if (mImage4.getTag().toString().equalsIgnoreCase("-1"))
            imageDelete.add(4);
        return imageDelete;
    }

    /**
     * Marks the slot "-1" rather than "" so the removal of a loaded image can be reported through
     * getDeleteImageArray. Question images play no part in areItemsComplete, so no revalidation
     * happens here.
     */
    private View.OnClickListener deleteImageClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ImageView imagePicker  = null;
            switch (view.getId()) {
                case R.id.qd_image_11_close:
                    imagePicker = mImage1;
                    break;
                case R.id.qd_image_21_close:
                    imagePicker = mImage2;
                    break;
                case R.id.qd_image_12_close:
                    imagePicker = mImage3;
                    break;
                case R.id.qd_image_22_close:
                    imagePicker = mImage4;
                    break;
            }
            if (imagePicker != null){
                view.setVisibility(View.GONE);
                imagePicker.setBackgroundResource(R.drawable.ic_no_image);
                imagePicker.setImageDrawable(null);
                imagePicker.setTag("-1");
            }

        }
    };

    private View.OnClickListener onAddChoiceClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A new model is added alongside the new row so mChoices stays aligned with the rows
            // by index in edit mode.
            TestGuruQuestionChoice choice = new TestGuruQuestionChoice(new Date(), new Date());
            mChoices.add(choice);
            addChoiceLayout("", "", false);
            // Delete icons become visible on every row once the container has more than two rows,
            // including hidden ones.
            if(mChoicesContainer.getChildCount() >2){
                for (int i = 0; i < mChoicesContainer.getChildCount(); i++) {
                    LinearLayout container = (LinearLayout) mChoicesContainer.getChildAt(i);
                    ImageView qcDelete = container.findViewById(R.id.qc_delete);
                    qcDelete.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private View.OnClickListener onFeedbackButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fb_general:
                    // Resetting first returns all tabs to the small grey style, so only the
                    // selected tab ends up highlighted.
                    resetFbButtons();
                    selectFbButton(0);
                    break;
                case R.id.fb_correct_answer:
                    resetFbButtons();
                    selectFbButton(1);
                    break;
                case R.id.fb_wrong_answer:
                    resetFbButtons();
                    selectFbButton(2);
                    break;
            }
        }
    };

    private class QFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Whitespace-only text counts as empty, the same test that areItemsComplete uses.
            if (v instanceof EditText) {
                EditText textBox = (EditText) v;
                if (textBox.getText().toString().trim().isEmpty()) {
                    // empty field: red border
                    textBox.setBackgroundResource(R.drawable.bg_white_with_red_border);
                } else {
                    textBox.setBackgroundResource(R.drawable.bg_white_with_black_border);
                }
            }
        }
    }

    /**
     * Shared by the title and every choice text box. Each change triggers a full validation.
     */
    private TextWatcher requiredFieldsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            ;
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            validateRequiredFields();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            ;
        }
    };
    /**
     * Counts matches by moving one character past the start of each match, so overlapping matches
     * also count. "-blank- x -blank-" gives 2; an empty substring would match at every position.
     */
    private  int count(final String text, final String substring) {
        int count = 0;
        int idx = 0;

        while ((idx = text.indexOf(substring, idx)) != -1) {
            idx++;
            count++;
        }

        return count;
    }

    /**
     * For fill-in-the-blank, when a second marker appears, the first one is removed and the text
     * is set again. That fires this watcher again with one marker left. Example: "A -blank- B
     * -blank-" becomes "A  B -blank-", with the cursor at the end. Pattern.quote makes the hyphens
     * match literally. When no marker is left, the button is turned back on.
     */
    private TextWatcher requiredFieldsWatcherQuestion = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            ;
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            if (mQuestionType.isFillInTheBlanks()) {
                if (s.toString().contains("-blank-")){
                    blanks = count(s.toString(), "-blank-");
                    if(blanks > 1){
                        String uniqueNamesAfterRemoval = s.toString().replaceFirst(Pattern.quote("-blank-"),"");
                        mText.setText(uniqueNamesAfterRemoval);
                        mText.setSelection(mText.getText().length());
                    }
                } else {
                    blanks = 0;
                    mAddBlankButton.setEnabled(true);
                    mAddBlankButton.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
                }
            }
            validateRequiredFields();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            ;
        }
    };
    /**
     * Shows the singular label for values up to 1 and the plural above 1: "1" and "0.5" give
     * point, "2.5" gives points. Empty text leaves the label unchanged.
     */
    private TextWatcher requiredFieldsWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            ;
        }
        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            validateRequiredFields();
            if(s.length() > 0) {
                try {
                    mPointsLabel.setText((Float.valueOf(s.toString()) > 1) ?
                            mContext.getResources().getString(R.string.label_points) :
                            mContext.getResources().getString(R.string.label_point));
                } catch (NumberFormatException e) {
                    // Incomplete entry such as "-" or "."; the label stays.
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            ;
        }
    };

    /**
     * Turns unparsable text into 0, which areItemsComplete rejects as a non-positive score.
     */
    private float parsePoints(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Rows hidden by edit-mode deletion are not counted.
     */
    private int getVisibleChoiceCount() {
        int visible = 0;
        for (int i = 0; i < mChoicesContainer.getChildCount(); i++) {
            if (mChoicesContainer.getChildAt(i).getVisibility() != View.GONE) {
                visible++;
            }
        }
        return visible;
    }

    /**
     * Called after nearly every edit; the listener always gets exactly one of its two callbacks.
     */
    private void validateRequiredFields() {
        if (areItemsComplete()) {
            mCompletionListener.onCompletion();
        } else {
            mCompletionListener.onIncompleteDetails();
        }
    }


    /**
     * Uses the same isShown test as getTestIdentificationAnswer, so deleted bubbles do not count.
     */
    public int getIdAnswerCount() {
        int childCount = 0;
        if (mAnswerLayout != null) {
            for (int i = 0; i < mAnswerLayout.getChildCount(); i++) {
                View tagsView = mAnswerLayout.getChildAt(i);
                TextView textView = tagsView.findViewById(R.id.tags_value);
                if (textView.isShown()) {
                    childCount ++;
                }
            }
        }
        return childCount;
    }

    /**
     * A single trailing comma is removed and the rest is trimmed; text without one is kept
     * exactly, spaces included. An empty result or one with a comma shows the error toast: "a,b,"
     * becomes "a,b" and is refused. Otherwise it adds a bubble, or updates the selected one, then
     * clears the box and the selection. Validation runs in every case.
     */
    private void addTagViews(String tag) {
        String tags = ""+tag;
        if(tag.length() > 0 && tag.charAt(tag.length() - 1)==',') {
            tags = tag.subSequence(0, tag.length() - 1).toString().trim();
        }
        if(tags.length() > 0 && !tags.contains(",") ) {
            if (currentTagId == -1){
                LayoutInflater inflater = LayoutInflater.from(mContext);
                final LinearLayout tagsView = (LinearLayout)inflater.inflate(R.layout.testguruv2_idanswer_bubble_item, null, false);
                // Because bubbles are only hidden and never removed, this id stays equal to the
                // bubble's child index, and getChildAt(currentTagId) depends on that.
                tagsView.setTag(R.id.list_row,tagCount);
                final TextView tagsValue = tagsView.findViewById(R.id.tags_value);
                tagsValue.setTag(R.id.list_row,tagCount);
                tagCount++;
                tagsValue.setText(tags);
                tagsValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Highlights this bubble, clears the highlight from the previously
                        // selected one, and loads this bubble's text into the input box. The next
                        // commit goes to the update branch below.
                        tagsView.setBackgroundColor(mContext.getResources().getColor(R.color.teal900));
                        tagsValue.setTextColor(mContext.getResources().getColor(R.color.color_white));
                        if (currentTagId != -1){
                            LinearLayout linearLayout = (LinearLayout) mAnswerLayout.getChildAt(currentTagId);
                            TextView textView = linearLayout.findViewById(R.id.tags_value);
                            linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.teal_original));
                            textView.setTextColor(mContext.getResources().getColor(R.color.white));

                        }
                        currentTagId = (int)view.getTag(R.id.list_row);
                        mAnswerInputBox.requestFocus();
                        mAnswerInputBox.setText(tagsValue.getText().toString());
                        mAnswerInputBox.setSelection(mAnswerInputBox.getText().length());
                        mTag = tagsValue.getText().toString();
                        hasTagText = true;
                    }
                });
                ImageView tagsDelete=  tagsView.findViewById(R.id.tags_delete);
                tagsDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If any bubble is being edited, that edit is cancelled and the input box
                        // is cleared before this bubble is hidden.
                        if (currentTagId != -1){
                            mTag = "";
                            mAnswerInputBox.setText("");
                            hasTagText = false;
                            currentTagId = -1;
                        }
                        tagsView.setVisibility(View.GONE);
                        validateRequiredFields();
                    }
                });
                tagsView.setLayoutParams(new FlowLayout.LayoutParams(5, 5));
                mAnswerLayout.addView(tagsView, mTagsBoxIndex);
                mTagsBoxIndex++;
            } else {
                Log.d("TEST", "tag id: " + currentTagId);
                Log.d("TEST","tag string: "+tags);
               // Updates the selected bubble in place and gives it back its normal colours,
               // keeping its position and id.
               LinearLayout tagsView = (LinearLayout) mAnswerLayout.getChildAt(currentTagId);
               TextView tagsValue = tagsView.findViewById(R.id.tags_value);
               tagsValue.setText(tags);
               tagsView.setBackgroundColor(mContext.getResources().getColor(R.color.teal_original));
               tagsValue.setTextColor(mContext.getResources().getColor(R.color.white));
            }

            mTag = "";
            // Clearing the box fires answerTextWatcher with empty text. currentTagId is reset
            // right after that, so the next commit adds a new bubble.
            mAnswerInputBox.setText("");
            hasTagText = false;
            currentTagId = -1;
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.error_tags_invalid_char),Toast.LENGTH_SHORT).show();
        }
        validateRequiredFields();
    }

}
