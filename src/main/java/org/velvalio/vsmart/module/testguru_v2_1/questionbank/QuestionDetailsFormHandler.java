/*
 * Drives the question-details form of a test editor. It binds the title, points and body fields,
 * four question image slots, a growing list of answer-choice rows and three feedback tabs, all
 * inside the qd_layout view. Most edits that can change completeness call validateRequiredFields,
 * which tells the completion listener whether areItemsComplete holds. These include text changes,
 * adding or removing choices, setting any image and clearing choice images. Image slots keep their
 * state in view tags: an empty string for unused, "-1" for cleared, or else a local path or a
 * server-relative path. Image picking takes two steps: a click stores the target views and asks
 * the upload listener to pick, and the host later calls updateImagePicker with the chosen path.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.QuestionTemplate;

public class QuestionDetailsFormHandler {

    private Context mContext;
    /**
     * Root of every view lookup here; it is the qd_layout child of the view passed to a
     * constructor, so that view must contain it.
     */
    private View mView;

    /**
     * Index of the feedback tab now shown (0 general, 1 correct answer, 2 wrong answer). It starts
     * at 0 to match the tab chosen during setup, and selectFbButton uses it to pick slide
     * directions.
     */
    private int currVal = 0;
    /**
     * Tab shown before the latest selectFbButton call; it is read only right after being set, to
     * choose which editor slides out.
     */
    private int prevVal = 0;

    private QuestionPropertyFormHandler.ItemCompletionListener mCompletionListener;
    private QuestionPropertyFormHandler.ImageUploadListener mImageUploadListener;
    private QuestionTemplate mQuestionType;
    private EditText mTitle, mPoints, mText;

    private LinearLayout mChoicesContainer,  mChoicesParent;
    private Button mAddChoiceButton;
    private Button fbGeneral, fbCorrectAnswer, fbWrongAnswer;
    /**
     * Target of the pending image pick: the image view to fill and its delete icon. A click on a
     * question or choice image sets them, and updateImagePicker reads them.
     */
    private ImageView mDeleteImagePicker, mImagePicker;
    private EditText ftbGeneral, ftbCorrectAnswer, ftbWrongAnswer;
    /**
     * Choice models. In edit mode, entry i must belong to container child i, which is why
     * edit-mode removals only hide the row.
     */
    private ArrayList<TestGuruQuestionChoice> mChoices;
    /**
     * Question image slots. Each tag holds "" (never filled), "-1" (cleared by the user) or the
     * image path.
     */
    private ImageView mImage1, mImage2, mImage3, mImage4;
    private ImageView mDeleteImage1, mDeleteImage2, mDeleteImage3, mDeleteImage4;
    private Button mDelete;

    private TextView mPointsLabel;

    /**
     * When true, deleted choice rows are hidden and later flagged deleted instead of dropped, and
     * getTestChoiceData updates mChoices in place.
     */
    private boolean isEdit = false;

    /**
     * Form for a new question; isEdit stays false.
     */
    public QuestionDetailsFormHandler(Context context,
                                      QuestionPropertyFormHandler.ItemCompletionListener completionListener,
                                      QuestionPropertyFormHandler.ImageUploadListener imageUploadListener,
                                      View view,
                                      QuestionTemplate questionType) {
        mContext = context;
        mView = view.findViewById(R.id.qd_layout);
        mCompletionListener = completionListener;
        mImageUploadListener = imageUploadListener;
        mQuestionType = questionType;
        // Runs last because setupChoiceForm reads mQuestionType, which must already be assigned.
        setupViews();
    }

    /**
     * Same as the first constructor, but the caller chooses edit mode, which changes how choice
     * deletion and getTestChoiceData behave.
     */
    public QuestionDetailsFormHandler(Context context,
                                      QuestionPropertyFormHandler.ItemCompletionListener completionListener,
                                      QuestionPropertyFormHandler.ImageUploadListener imageUploadListener,
                                      View view,
                                      QuestionTemplate questionType, boolean isEdit) {
        mContext = context;
        mView = view.findViewById(R.id.qd_layout);
        mCompletionListener = completionListener;
        mImageUploadListener = imageUploadListener;
        mQuestionType = questionType;
        this.isEdit = isEdit;

        setupViews();
    }

    public QuestionDetailsFormHandler(Context context, QuestionPropertyFormHandler.ItemCompletionListener completionListener, View view) {
        mContext = context;
        mView = view.findViewById(R.id.qd_layout);
        mCompletionListener = completionListener;
        setupViews();
    }

    /**
     * Looks up the three main text fields and wires their listeners, then builds the image, choice
     * and feedback sections.
     */
    public void setupViews() {

        mTitle = (EditText) mView.findViewById(R.id.qd_textbox_11);
        mPoints = (EditText) mView.findViewById(R.id.qd_textbox_12);
        mPointsLabel = (TextView) mView.findViewById(R.id.qd_label_12);
        mText = (EditText) mView.findViewById(R.id.qd_textbox_21);

        // Each focus change marks the field with a red border while it is blank.
        mTitle.setOnFocusChangeListener(new QFocusChangeListener());
        mPoints.setOnFocusChangeListener(new QFocusChangeListener());
        mText.setOnFocusChangeListener(new QFocusChangeListener());

        mTitle.addTextChangedListener(requiredFieldsWatcher);
        // Points use their own watcher, which also switches the label between its singular and
        // plural text.
        mPoints.addTextChangedListener(requiredFieldsWatcher2);
        mText.addTextChangedListener(requiredFieldsWatcher);

        setupImageViews();
        setupChoiceForm();
        setupFeedbackButtons();
    }

    /**
     * Clears the form for a new question. Points default to "1", image slots return to the
     * empty-tag state and feedback texts are cleared. Types with choices get two fresh default
     * rows. Each setText fires the watchers, so the completion listener is told about the state
     * during the reset.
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

        // Empty tags mark the slots as never used, so neither getImageArray nor
        // getDeleteImageArray reports them.
        mImage1.setTag("");
        mImage2.setTag("");
        mImage3.setTag("");
        mImage4.setTag("");

        mDeleteImage1.setVisibility(View.GONE);
        mDeleteImage2.setVisibility(View.GONE);
        mDeleteImage3.setVisibility(View.GONE);
        mDeleteImage4.setVisibility(View.GONE);

        // Old rows must go before addDefaultChoices adds new ones; without this the two sets would
        // sit side by side.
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

    }

    /**
     * Loads an existing question into the form; points must parse as a float. Choice rows are
     * cleared but not rebuilt here; setChoices fills them.
     */
    public void resetForm(String title,
                          String points,
                          String text,
                          String fbGeneral,
                          String fbCorrect,
                          String fbWrong,
                          ArrayList<TextAndID> imageLinks) {

        mTitle.setText(title);

        Float pointsInInt = Float.parseFloat(points);
        // Ceil equals the value only for whole numbers. For example, 3.0f has ceil 3.0, so the
        // field shows "3"; 2.5f has ceil 3.0, so "2.5" is kept as given.
        if (Math.ceil (pointsInInt) == pointsInInt) {
            points = String.valueOf(Math.round(pointsInInt));
        }
        mPoints.setText(points);

        mText.setText(text);

        // All four slots are reset first, so any slot missing from imageLinks ends up empty.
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

        ImageView currImage    = null;
        ImageView currDelImage = null;


        if (imageLinks != null && imageLinks.size() > 0) {
            for (int i=0;i<imageLinks.size();i++) {
                // The id is the slot number 1 to 4. Any other id, or an empty link, leaves the
                // slots alone.
                int imageIndex   = imageLinks.get(i).getId();
                String imageLink = imageLinks.get(i).getValue();
                if (!imageLink.isEmpty()) {

                    switch (imageIndex) {
                        case 1:
                            currDelImage = mDeleteImage1;
                            currImage = mImage1;
                            break;
                        case 2:
                            currDelImage = mDeleteImage2;
                            currImage = mImage2;
                            break;
                        case 3:
                            currDelImage = mDeleteImage3;
                            currImage = mImage3;
                            break;
                        case 4:
                            currDelImage = mDeleteImage4;
                            currImage = mImage4;
                            break;
                        default:
                            currDelImage = null;
                            currImage = null;
                            break;
                    }

                    if (currImage != null && currDelImage != null) {
                        currDelImage.setVisibility(View.VISIBLE);
                        currImage.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
                        // Tagging the slot with its link lets getImageArray return it unchanged if
                        // the user does not touch the slot.
                        currImage.setTag(imageLink);
                        File image = new File(imageLink);
                        // A link that names an existing local file is loaded from disk. Otherwise
                        // it is treated as a server path and appended to the domain base URL after
                        // a slash.
                        if (image.exists()) {
                            Picasso.with(mContext).load(image)
                                    .error(R.drawable.ic_no_image)
                                    .centerInside()
                                    .resize(150, 150)
                                    .into(currImage);
                        } else {
                            Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + imageLink)
                                    .error(R.drawable.ic_no_image)
                                    .centerInside()
                                    .resize(150, 150)
                                    .into(currImage);
                        }
                    }
                }
            }
        }

        mChoicesContainer.removeAllViews();

        ftbGeneral.setText(fbGeneral);
        ftbCorrectAnswer.setText(fbCorrect);
        ftbWrongAnswer.setText(fbWrong);

        if (mQuestionType.hasChoices()) {

            mChoicesParent.setVisibility(View.VISIBLE);
        } else {
            mChoicesParent.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the choice section. True/false questions hide the add button, so the user cannot add
     * rows to them.
     */
    private void setupChoiceForm() {
        mChoicesParent = (LinearLayout) mView.findViewById(R.id.qd_choices_parent);
        mChoicesContainer  = (LinearLayout) mChoicesParent.findViewById(R.id.qd_choices_container);
        mAddChoiceButton   = (Button)       mChoicesParent.findViewById(R.id.qd_choices_add_btn);
        mAddChoiceButton.setOnClickListener(onAddChoiceClick);

        if (mQuestionType.isTrueOrFalse()) {
            mAddChoiceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the four slots and their delete icons to shared click handlers, which tell the slots
     * apart by view id. Slot 2 uses the qd_image_21 ids and slot 3 the qd_image_12 ids.
     */
    private void setupImageViews() {
        mImage1 = (ImageView) mView.findViewById(R.id.qd_image_11_img);
        mImage2 = (ImageView) mView.findViewById(R.id.qd_image_21_img);
        mImage3 = (ImageView) mView.findViewById(R.id.qd_image_12_img);
        mImage4 = (ImageView) mView.findViewById(R.id.qd_image_22_img);

        // getImageArray and getDeleteImageArray read these tags as strings, so they start as empty
        // strings, not null.
        mImage1.setTag("");
        mImage2.setTag("");
        mImage3.setTag("");
        mImage4.setTag("");

        mImage1.setOnClickListener(imageUploadClick);
        mImage2.setOnClickListener(imageUploadClick);
        mImage3.setOnClickListener(imageUploadClick);
        mImage4.setOnClickListener(imageUploadClick);

        mDeleteImage1 = (ImageView) mView.findViewById(R.id.qd_image_11_close);
        mDeleteImage2 = (ImageView) mView.findViewById(R.id.qd_image_21_close);
        mDeleteImage3 = (ImageView) mView.findViewById(R.id.qd_image_12_close);
        mDeleteImage4 = (ImageView) mView.findViewById(R.id.qd_image_22_close);
        mDeleteImage1.setOnClickListener(deleteImageClick);
        mDeleteImage2.setOnClickListener(deleteImageClick);
        mDeleteImage3.setOnClickListener(deleteImageClick);
        mDeleteImage4.setOnClickListener(deleteImageClick);
    }

    /**
     * Starts an empty mChoices list and two rows, with the first marked correct. True/false rows
     * get the localized True and False labels; other types start blank. In non-edit mode
     * getTestChoiceData rebuilds mChoices from the rows, so the empty list is enough there.
     */
    private void addDefaultChoices() {
        mChoices = new ArrayList<>();
        if (mQuestionType.isTrueOrFalse()) {
            addChoiceLayout(mContext.getResources().getString(R.string.label_true), "", true);
            addChoiceLayout(mContext.getResources().getString(R.string.label_false), "", false);
        } else {
            addChoiceLayout("", "", true);
            addChoiceLayout("", "", false);
        }

    }

    /**
     * Rebuilds one row per model, in list order, so row i matches mChoices.get(i). The list itself
     * is kept, not copied, so edit-mode getTestChoiceData writes back into the caller's objects.
     */
    public void setChoices(ArrayList<TestGuruQuestionChoice> choices) {
        mChoices = choices;
        mChoicesContainer.removeAllViews();

        for (TestGuruQuestionChoice choice : mChoices) {
            String text = choice.getText();
            String image = choice.getChoiceImageURL();
            // getIsCorrect uses 1 for correct; any other value shows as wrong.
            boolean isCorrect = choice.getIsCorrect() == 1 ? true : false;
            addChoiceLayout(text, image, isCorrect);
        }

        // Delete buttons appear only when there are more than two rows, so at least two choices
        // remain.
        if (mChoicesContainer.getChildCount() > 2) {
            for (int i = 0; i < mChoicesContainer.getChildCount(); i++) {
                LinearLayout choiceLayout = (LinearLayout) mChoicesContainer.getChildAt(i);
                ImageView deleteChoiceButton = (ImageView) choiceLayout.findViewById(R.id.qc_delete);
                deleteChoiceButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Binds the three feedback tabs and their editors, sets their fonts and shows the general tab.
     * currVal is still 0 here, so selectFbButton(0) returns before starting any animation.
     */
    private void setupFeedbackButtons() {

        fbGeneral        = (Button)   mView.findViewById(R.id.fb_general);
        fbCorrectAnswer  = (Button)   mView.findViewById(R.id.fb_correct_answer);
        fbWrongAnswer    = (Button)   mView.findViewById(R.id.fb_wrong_answer);
        ftbGeneral       = (EditText) mView.findViewById(R.id.ftb_general);
        ftbCorrectAnswer = (EditText) mView.findViewById(R.id.ftb_correct_answer);
        ftbWrongAnswer   = (EditText) mView.findViewById(R.id.ftb_wrong_answer);

        Typeface l = VibeFont.getRobotoMediumTypeFace(mContext);
        fbGeneral.setTypeface(l);
        fbCorrectAnswer.setTypeface(l);
        fbWrongAnswer.setTypeface(l);

        Typeface v = VibeFont.getVarela(mContext);
        ftbGeneral.setTypeface(v);
        ftbCorrectAnswer.setTypeface(v);
        ftbWrongAnswer.setTypeface(v);

        fbGeneral.setOnClickListener(onFeedbackButtonClick);
        fbCorrectAnswer.setOnClickListener(onFeedbackButtonClick);
        fbWrongAnswer.setOnClickListener(onFeedbackButtonClick);

        resetFbButtons();
        //defaultSelectTo general
        selectFbButton(0);
    }

    /**
     * Each click first puts all tabs in the unselected look, because selectFbButton styles only
     * the chosen tab.
     */
    private View.OnClickListener onFeedbackButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fb_general:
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

    /**
     * Puts all three tabs in the unselected state: grey background, 45 px tall, aligned to the
     * bottom, with their editors hidden.
     */
    private void resetFbButtons() {
        LinearLayout.LayoutParams fbGeneralParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 45);
        fbGeneralParams.weight = 1;
        fbGeneralParams.setMargins(7, 0, 7, 0);
        fbGeneralParams.gravity = Gravity.BOTTOM;

        fbGeneral.setBackgroundResource(R.drawable.bg_rounded_tab_grey);
        fbCorrectAnswer.setBackgroundResource(R.drawable.bg_rounded_tab_grey);
        fbWrongAnswer.setBackgroundResource(R.drawable.bg_rounded_tab_grey);

        fbGeneral.setLayoutParams(fbGeneralParams);
        fbCorrectAnswer.setLayoutParams(fbGeneralParams);
        fbWrongAnswer.setLayoutParams(fbGeneralParams);

        ftbGeneral.setVisibility(View.GONE);
        ftbCorrectAnswer.setVisibility(View.GONE);
        ftbWrongAnswer.setVisibility(View.GONE);
    }

    /**
     * Styles the chosen tab as selected (white-blue, 50 px, so 5 px taller than the others), shows
     * its editor and then animates the switch. If the tab is already current, it returns after
     * styling with no animation. Otherwise the new editor slides in from the side of the old tab
     * and the old editor slides out the other way. For example, going from 0 to 2, the
     * wrong-answer editor enters from the right and the general editor leaves to the left.
     */
    private void selectFbButton(int index) {
        LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 50);
        selectedParams.weight = 1;
        selectedParams.setMargins(7, 0, 7, 0);

        // Recorded before the early returns below, so prevVal equals currVal after selecting the
        // tab that is already shown.
        prevVal = currVal;

        switch (index) {
            case 0:
                fbGeneral.setBackgroundResource(R.drawable.bg_rounded_tab_white_blue);
                fbGeneral.setLayoutParams(selectedParams);
                ftbGeneral.setVisibility(View.VISIBLE);
                if (currVal == index) {
                    return;
                }
                ftbGeneral.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left));
                currVal = 0;
                break;

            case 1:
                fbCorrectAnswer.setBackgroundResource(R.drawable.bg_rounded_tab_white_blue);
                fbCorrectAnswer.setLayoutParams(selectedParams);
                ftbCorrectAnswer.setVisibility(View.VISIBLE);
                if (currVal == index) {
                    return;
                }
                // The middle editor enters from the right when coming from general and from the
                // left when coming from wrong answer.
                if (currVal == 0) {
                    ftbCorrectAnswer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right));
                } else if (currVal == 2) {
                    ftbCorrectAnswer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left));
                }
                currVal = 1;
                break;

            case 2:
                fbWrongAnswer.setBackgroundResource(R.drawable.bg_rounded_tab_white_blue);
                fbWrongAnswer.setLayoutParams(selectedParams);
                ftbWrongAnswer.setVisibility(View.VISIBLE);
                if (currVal == index) {
                    return;
                }
                ftbWrongAnswer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right));
                currVal = 2;
                break;
        }

        Log.d("TEST", "----> p|c: " + prevVal + "|" + currVal);
        // The previous editor leaves away from the new tab. The middle editor exits right when
        // general is chosen and left when wrong answer is chosen.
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
     * Adds a blank, incorrect row along with a placeholder model, so that in edit mode row i still
     * lines up with mChoices.get(i).
     */
    private View.OnClickListener onAddChoiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mChoices.add(new TestGuruQuestionChoice(new Date(), new Date()));
            addChoiceLayout("", "", false);

            // Counts all children, hidden rows included.
            if (mChoicesContainer.getChildCount() > 2) {
                for (int i = 0; i < mChoicesContainer.getChildCount(); i++) {
                    LinearLayout choiceLayout = (LinearLayout) mChoicesContainer.getChildAt(i);
                    ImageView deleteChoiceButton = (ImageView) choiceLayout.findViewById(R.id.qc_delete);
                    deleteChoiceButton.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    /**
     * Inflates one choice row, fills in its text, image and correct mark, wires its handlers,
     * appends it and re-validates. The row's delete button starts hidden; callers show it once the
     * row count passes two.
     */
    private void addChoiceLayout(String text, String image, boolean isCorrect) {
        final LinearLayout choiceView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_item_choice, null);
        final EditText choiceText = (EditText) choiceView.findViewById(R.id.qc_textbox);
        choiceText.setText(text);
        choiceText.setTypeface(VibeFont.getVarela(mContext));
        choiceText.setOnFocusChangeListener(new QFocusChangeListener());
        choiceText.addTextChangedListener(requiredFieldsWatcher);

        final ImageView correctChoiceImage = (ImageView) choiceView.findViewById(R.id.qc_check_icon);
        final ImageView choiceImage = (ImageView) choiceView.findViewById(R.id.qc_image);
        final ImageView choiceDeleteImage =  (ImageView) choiceView.findViewById(R.id.qc_img_delete);
        // With a null or empty image, the row's image tag is not set here; areItemsComplete treats
        // a null tag as no image.
        if (image != null && !image.isEmpty()) {
            choiceImage.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            choiceImage.setTag(image);
            File imageFile = new File(image);
            // Same local-file-or-server rule as the question slots, at 100 px.
            if (imageFile.exists()) {
                Picasso.with(mContext).load(imageFile)
                        .error(R.drawable.ic_no_image)
                        .centerInside()
                        .resize(100, 100)
                        .into(choiceImage);
                choiceDeleteImage.setVisibility(View.VISIBLE);
            } else {
                Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + image)
                        .error(R.drawable.ic_no_image)
                        .centerInside()
                        .resize(100, 100)
                        .into(choiceImage);
                choiceDeleteImage.setVisibility(View.VISIBLE);
            }
        }

        // The tag holds Integer 1 or 0; the toggle handler and getTestChoiceData read it back as
        // the correct flag.
        if (isCorrect) {
            correctChoiceImage.setBackgroundResource(R.drawable.test_guru_check_icn_active);
            correctChoiceImage.setTag(new Integer(1));
        } else {
            correctChoiceImage.setBackgroundResource(R.drawable.test_guru_check_icn);
            correctChoiceImage.setTag(new Integer(0));
        }

        correctChoiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // True/false rows act like radio buttons: every mark is cleared, then the clicked
                // one is set. Other types toggle each row on its own, which allows several correct
                // rows or none.
                if (mQuestionType.isTrueOrFalse()) {
                    for (int i=0;i<mChoicesContainer.getChildCount();i++) {
                        LinearLayout choiceLayout = (LinearLayout) mChoicesContainer.getChildAt(i);
                        ImageView image = (ImageView) choiceLayout.findViewById(R.id.qc_check_icon);
                        image.setBackgroundResource(R.drawable.test_guru_check_icn);
                        image.setTag(new Integer(0));
                    }

                    correctChoiceImage.setBackgroundResource(R.drawable.test_guru_check_icn_active);
                    correctChoiceImage.setTag(new Integer(1));
                } else {
                    if ((Integer) v.getTag() == 1) {
                        correctChoiceImage.setBackgroundResource(R.drawable.test_guru_check_icn);
                        correctChoiceImage.setTag(new Integer(0));
                    } else {
                        correctChoiceImage.setBackgroundResource(R.drawable.test_guru_check_icn_active);
                        correctChoiceImage.setTag(new Integer(1));
                    }
                }
            }
        });

        // Makes this row's image and delete icon the target of the pending pick, then asks the
        // host to pick an image; the result arrives through updateImagePicker.
        choiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImagePicker = (ImageView) view;
                mImageUploadListener.onSelectImage();
                mDeleteImagePicker = choiceDeleteImage;
            }
        });

        // Clears the row's image and tags it "-1", which areItemsComplete treats as no image. A
        // row with blank text therefore becomes incomplete, hence the re-validation.
        choiceDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) view).setVisibility(View.GONE);
                choiceImage.setBackgroundResource(R.drawable.ic_no_image);
                choiceImage.setImageDrawable(null);
                choiceImage.setTag("-1");

                FrameLayout childLayout = (FrameLayout) (((ImageView) view).getParent());
                ImageView childImage = (ImageView) childLayout.findViewById(R.id.qc_image);
                childImage.setTag("-1");

                validateRequiredFields();
            }
        });

        final ImageView deleteChoiceButton = (ImageView) choiceView.findViewById(R.id.qc_delete);
        deleteChoiceButton.setVisibility(View.GONE);
        deleteChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the row is hidden, not removed, so its index still matches mChoices
                // and getTestChoiceData can flag it deleted; otherwise the row is detached.
                if (isEdit) {
                    choiceView.setVisibility(View.GONE);
                } else {
                    mChoicesContainer.removeView(choiceView);
                }

                // Once two or fewer rows stay visible, every delete button is hidden, so this
                // button cannot take the form below two visible choices.
                if (getVisibleChoiceCount() <= 2) {
                    for (int i = 0; i < mChoicesContainer.getChildCount(); i++) {
                        LinearLayout choiceLayout = (LinearLayout) mChoicesContainer.getChildAt(i);
                        ImageView deleteChoiceButton = (ImageView) choiceLayout.findViewById(R.id.qc_delete);
                        deleteChoiceButton.setVisibility(View.GONE);
                    }
                }
                validateRequiredFields();
            }
        });

        // Validation runs after the row is attached, so its possibly blank text counts.
        mChoicesContainer.addView(choiceView);
        validateRequiredFields();
    }

    /**
     * Reads the rows back into choice models in row order. In edit mode it writes into the
     * existing mChoices entries by index and marks hidden rows deleted. That needs one model per
     * row in the same order, which setChoices and the add handler maintain. Otherwise it builds a
     * new list from the rows and stores it in mChoices.
     */
    public ArrayList<TestGuruQuestionChoice> getTestChoiceData() {
        if (isEdit) {
            for(int i=0; i<mChoicesContainer.getChildCount(); i++) {
                LinearLayout choiceView = (LinearLayout) mChoicesContainer.getChildAt(i);
                EditText choiceText = (EditText) choiceView.findViewById(R.id.qc_textbox);
                ImageView choiceImageHolder = (ImageView) choiceView.findViewById(R.id.qc_check_icon);
                // The correct flag comes from the Integer tag set in addChoiceLayout.
                int isCorrect = (int) choiceImageHolder.getTag();

                ImageView imageHolder = (ImageView) choiceView.findViewById(R.id.qc_image);
                String savedPath = (String) imageHolder.getTag();

                // A null image tag is stored as an empty path.
                if (savedPath == null) {
                    savedPath = "";
                }
                Log.d("ROMMER", "Path Choice: " + savedPath);

                mChoices.get(i).setText(choiceText.getText().toString());
                mChoices.get(i).setIsCorrect(isCorrect);
                // The order number is the row index, with hidden rows included.
                mChoices.get(i).setOrderNumber(i);
                mChoices.get(i).setChoiceImageURL(savedPath);

                if (choiceView.getVisibility() == View.GONE) {
                    mChoices.get(i).setDeleted(true);
                }
            }
        } else {

            ArrayList<TestGuruQuestionChoice> choices = new ArrayList<>();
            for(int i=0; i<mChoicesContainer.getChildCount(); i++) {
                LinearLayout choiceView = (LinearLayout) mChoicesContainer.getChildAt(i);
                EditText choiceText = (EditText) choiceView.findViewById(R.id.qc_textbox);
                ImageView choiceImageHolder = (ImageView) choiceView.findViewById(R.id.qc_check_icon);
                int isCorrect = (int) choiceImageHolder.getTag();

                ImageView imageHolder = (ImageView) choiceView.findViewById(R.id.qc_image);
                String savedPath = (String) imageHolder.getTag();
                Log.d("ROMMER", "Path Choice: " + savedPath);
                // Each row becomes a fresh model built from the row's text, correct flag, index
                // and image tag, passed as is.
                TestGuruQuestionChoice currChoice = new TestGuruQuestionChoice(-1, choiceText.getText().toString(), "", isCorrect, i, savedPath);
                choices.add(currChoice);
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
     * Raw text that may be empty or non-numeric; areItemsComplete is what rejects those values.
     */
    public String getPoints() {
        return mPoints.getText().toString();
    }

    public String getGeneralFeeback() {return ftbGeneral.getText().toString();}
    public String getCorrectAnsFeeback() {return ftbCorrectAnswer.getText().toString();}
    public String getWrongAnsFeedback() {return ftbWrongAnswer.getText().toString();}

    /**
     * Lists filled slots as (slot number, path) pairs and skips slots tagged "" (never filled) or
     * "-1" (cleared). For example, with slot 1 loaded and slot 3 cleared, the result holds only
     * (1, path).
     */
    public ArrayList<TextAndID> getImageArray() {
        ArrayList<TextAndID> imageLinks = new ArrayList<TextAndID>();

        String img1 = (String) mImage1.getTag();
        new File(img1);
        if (!img1.isEmpty() && !img1.equalsIgnoreCase("-1")) {
            imageLinks.add(new TextAndID(1, img1));
        }

        String img2 = (String) mImage2.getTag();
        new File(img2);
        if (!img2.isEmpty() && !img2.equalsIgnoreCase("-1")) {
            imageLinks.add(new TextAndID(2, img2));
        }

        String img3 = (String) mImage3.getTag();
        new File(img3);
        if (!img3.isEmpty() && !img3.equalsIgnoreCase("-1")) {
            imageLinks.add(new TextAndID(3, img3));
        }

        String img4 = (String) mImage4.getTag();
        new File(img4);
        if (!img4.isEmpty() && !img4.equalsIgnoreCase("-1")) {
            imageLinks.add(new TextAndID(4, img4));
        }

        return imageLinks;
    }

    private View.OnClickListener imageUploadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reset first so an unmatched id cannot reuse the target of an earlier click; the pick
            // is requested only for the four known slots.
            mDeleteImagePicker = null;
            switch (v.getId()) {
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

            if (mDeleteImagePicker != null) {
                mImagePicker = (ImageView) v;
                mImageUploadListener.onSelectImage();
            }
        }
    };

    /**
     * Clears the matching slot and tags it "-1" so getDeleteImageArray reports it. It does not
     * re-validate, because areItemsComplete does not look at question images.
     */
    private View.OnClickListener deleteImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView image = null;
            switch (v.getId()) {
                case R.id.qd_image_11_close:
                    image = mImage1;
                    break;
                case R.id.qd_image_21_close:
                    image = mImage2;
                    break;
                case R.id.qd_image_12_close:
                    image = mImage3;
                    break;
                case R.id.qd_image_22_close:
                    image = mImage4;
                    break;
            }

            if (image != null) {
                ((ImageView) v).setVisibility(View.GONE);
                image.setBackgroundResource(R.drawable.ic_no_image);
                image.setImageDrawable(null);
                image.setTag("-1");
            }
        }
    };

    /**
     * Applies the image the host picked to the target saved by the last image click, so that click
     * must have set mImagePicker and mDeleteImagePicker. The path is loaded as a local file and
     * stored in the tag. The form is then re-validated, since a choice image can complete a choice
     * with blank text.
     */
    public void updateImagePicker(String imagePath) {
        mDeleteImagePicker.setVisibility(View.VISIBLE);

        mImagePicker.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));

        File image = new File(imagePath);
        mImagePicker.setTag(imagePath);

        Picasso.with(mContext).load(image)
                .error(R.drawable.ic_no_image)
                .centerInside()
                .resize(150, 150)
                .into(mImagePicker);

        validateRequiredFields();
    }

    /**
     * Returns the slot numbers, 1 to 4, whose tag is "-1", meaning images the user cleared. Slots
     * never filled or still holding a path are left out.
     */
    public ArrayList<Integer> getDeleteImageArray() {
        ArrayList<Integer> deletedIndex = new ArrayList<>();

        if (mImage1.getTag().toString().equalsIgnoreCase("-1")) {
            deletedIndex.add(1);
        }

        if (mImage2.getTag().toString().equalsIgnoreCase("-1")) {
            deletedIndex.add(2);
        }

        if (mImage3.getTag().toString().equalsIgnoreCase("-1")) {
            deletedIndex.add(3);
        }

        if (mImage4.getTag().toString().equalsIgnoreCase("-1")) {
            deletedIndex.add(4);
        }

        return deletedIndex;
    }

    /**
     * Applies on both gaining and losing focus: a blank or whitespace-only field gets a red
     * border, anything else a black one. Views that are not EditText are ignored.
     */
    private class QFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                EditText textView = (EditText) v;
                if (textView.getText().toString().trim().isEmpty()) {
                    textView.setBackgroundResource(R.drawable.bg_white_with_red_border);
                } else {
                    textView.setBackgroundResource(R.drawable.bg_white_with_black_border);
                }
            }
        }
    }

    /**
     * Shared by the title, the body and every choice text, so each edit re-runs the completeness
     * check.
     */
    private TextWatcher requiredFieldsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateRequiredFields();
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Re-validates, then sets the label from the numeric value: above 1 uses the plural text,
     * otherwise the singular. For example, "2" gives plural, while "1" and "0.5" give singular.
     * Empty text leaves the label unchanged.
     */
    private TextWatcher requiredFieldsWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateRequiredFields();
            if (s.length() > 0) {
                float value;
                try {
                    value = Float.valueOf(s.toString()).floatValue();
                } catch (NumberFormatException e) {
                    // Incomplete entry such as "-" or "."; the label stays.
                    return;
                }
                if (value > 1) {
                    mPointsLabel.setText(mContext.getResources().getString(R.string.label_points));
                } else {
                    mPointsLabel.setText(mContext.getResources().getString(R.string.label_point));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Reports the current state to the completion listener on every call, whether or not it
     * changed.
     */
    private void validateRequiredFields() {
        if (areItemsComplete()) {
            mCompletionListener.onCompletion();
        } else {
            mCompletionListener.onIncompleteDetails();
        }
    }

    /**
     * Counts rows that are not GONE. In edit mode this differs from the child count, because
     * deleted rows stay in the container as hidden children.
     */
    private int getVisibleChoiceCount() {
        int count = 0;
        for (int i = 0; i < mChoicesContainer.getChildCount(); i++) {
            if (mChoicesContainer.getChildAt(i).getVisibility() != View.GONE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Non-numeric text counts as 0, so it fails the positive-points check instead of throwing.
     */
    private static float parsePointsOrZero(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The form is complete when the body and title are not blank and points parse to a value above
     * 0. For types with choices, every visible row also needs non-blank text or an image. A row
     * with text "  " and image tag "-1" makes the form incomplete, while a blank row with an image
     * path passes. Hidden rows are skipped.
     */
    public boolean areItemsComplete() {
        if (mText.getText().toString().trim().isEmpty()) {
            return false;
        }

        if (mTitle.getText().toString().trim().isEmpty()) {
            return false;
        }

        if (mPoints.getText().toString().trim().isEmpty() || parsePointsOrZero(mPoints.getText().toString()) <= 0) {
            return false;
        }

        if (mQuestionType.hasChoices()) {
            for (int i=0; i<mChoicesContainer.getChildCount(); i++) {
                LinearLayout choiceView = (LinearLayout) mChoicesContainer.getChildAt(i);
                EditText choiceText = (EditText) choiceView.findViewById(R.id.qc_textbox);
                ImageView choiceImage = (ImageView) choiceView.findViewById(R.id.qc_image);
                if (choiceView.getVisibility() == View.GONE) {
                    continue;
                }

                String imagePath = "";
                // A null tag means the row never got an image and counts as an empty path.
                if (choiceImage.getTag() != null) {
                    imagePath = choiceImage.getTag().toString();
                }

                if (choiceText.getText().toString().trim().isEmpty() && (imagePath == null || imagePath.isEmpty() || imagePath.equalsIgnoreCase("-1"))) {
                    return false;
                }
            }
        }
        return true;
    }


}
