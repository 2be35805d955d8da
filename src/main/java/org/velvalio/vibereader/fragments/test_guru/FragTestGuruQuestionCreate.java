/*
 * Lets a user build one or more test questions of the selected type on screen and post them to the
 * server in a single request. On creation the fragment asks the API for question types, difficulty
 * levels and learning skills; the responses arrive in onHttpClientResponse and fill three spinners
 * whose listeners keep the chosen ids in fields. The add button turns the type id into an eQtype,
 * clears the form when the type changes and inflates question blocks, each holding answer rows
 * built by addItemChoices. Saving walks those views by child index, so the block template and the
 * row layout must keep their child order. An optional image per block is picked with the system
 * content picker, uploaded, and its returned URL is stored as the tag of the upload button last
 * tapped.
 */
package org.velvalio.vibereader.fragments.test_guru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartTestGuruQuestion;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Listens to the add and save buttons, receives the API's HTTP callbacks and the image uploader's
 * callbacks; all three paths read and update the same fields and views on this fragment.
 */
public class FragTestGuruQuestionCreate extends Fragment implements View.OnClickListener, HttpClientInterface, IUploader {

    public static final String KEY = "FragTestGuruQuestionAdd_key";
    public static String Tag = "FragTestGuruQuestionAdd_tag";
    /**
     * Request code passed to startActivityForResult in openFile and checked in onActivityResult,
     * so results for other requests are ignored.
     */
    private static final int PICKFILE_RESULT_CODE = 1134 ;
    private EditText eTxtNumer_items, edit_General_Feedback, editCorrectFeedback,
            editWrongAnsFeedback;
    private VsmartTestGuruAPI api;
    private LayoutInflater inflater;
    private Context mcontext;
    private LinearLayout choiceLayout;
    private Spinner spinProficiencyLevels, spinKnowledgeSkills, spinQuestions;
    private ScrollView scroll_Create_Question;
    private boolean qTypeFlag;
    private CheckBox chkPublishPublicity;
    private RelativeLayout layoutContainer;
    /**
     * Upload button of the block whose image is being picked; addQuestions and each upload
     * button's listener reassign it, and onActivityResult and onAfterUpload write to it.
     */
    private Button btnImageUpload;
    /**
     * Ids of the current spinner selections, set by the spinner listeners; they stay 0 until a
     * selection is reported and are shared by every block that is saved.
     */
    private int proficiencId, skillId, questionTypeId;
    /**
     * Parsed lookup results; each list is in the same order as its spinner's adapter, so a spinner
     * position indexes straight into it.
     */
    private ArrayList<VSmartTestGuruQuestion> questionTypeList , profLevelList , learningSkillsList ;
    private VibeVSmartProfile mProfile ;

    /**
     * Path of the last picked file as resolved by getPath; empty until a file is chosen.
     */
    private String mFilePath = "" ;
    private File mImportFile = new File(mFilePath);
    /**
     * url and fileName are set from the upload response by uploadResponse and copied onto the
     * upload button by onAfterUpload.
     */
    String url = "" , fileName = "" ;

    /**
     * Type of the blocks currently on screen; it stays eDefault until the add button is first
     * pressed with a mapped type id, and a later change of type clears all blocks.
     */
    private eQtype currentQytpe = eQtype.eDefault;

    /**
     * Local names for the server's question type ids, mapped in getChoiceEnum; eDefault covers
     * every id without a mapping.
     */
    private enum eQtype {
        eTrueOrFalse,
        eMultipleChoice,
        eEssay,
        eShortAnswer,
        eFillInTheBlanks,
        eInitialAnswer,
        eDefault
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mcontext must be set before initialize, which uses it for every typeface, and initialize
        // must run before initializeData because the lookup responses fill spinners found there.
        // Any exception is printed and null is returned, leaving the fragment without a view.
        try {
            View v = inflater.inflate(R.layout.test_guru_frag_create_question, container, false);
            mcontext = container.getContext();
            initialize(v);
            initializeData();
            return v;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the form views once and wires the add and save buttons to onClick; the edit-mode save
     * and cancel buttons from the same layout are hidden on this screen.
     */
    private void initialize(View v) {

        choiceLayout = (LinearLayout) v.findViewById(R.id.choiceLayout);
        layoutContainer = (RelativeLayout) v.findViewById(R.id.layout_question_layoutContainer);
        editWrongAnsFeedback = (EditText) v.findViewById(R.id.edit_wrong_ans_feedback);
        editWrongAnsFeedback.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        editCorrectFeedback = (EditText) v.findViewById(R.id.eText_correct_feedback);
        editCorrectFeedback.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        eTxtNumer_items = (EditText) v.findViewById(R.id.eTxtNumer_items);
        eTxtNumer_items.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        edit_General_Feedback = (EditText) v.findViewById(R.id.editGenFeedback);
        edit_General_Feedback.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        scroll_Create_Question = (ScrollView) v.findViewById(R.id.scroll_Create_Question);
        spinProficiencyLevels = (Spinner) v.findViewById(R.id.spin_proficiency_level);
        spinKnowledgeSkills = (Spinner) v.findViewById(R.id.spin_knowledge_skill);
        spinQuestions = (Spinner) v.findViewById(R.id.spin_Question_type);
        chkPublishPublicity = (CheckBox)v.findViewById(R.id.chkPublishPublicity);


        ((TextView) v.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.txtQType)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.txtNumItems)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.txtProfLevel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.txtLearningSkills)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.txtGenFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.correctAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.WrongAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvPublish)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        Button btnAdd = (Button) v.findViewById(R.id.iBtn_add);
        btnAdd.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        btnAdd.setOnClickListener(this);
        Button btnSave = (Button) v.findViewById(R.id.btnSave);
        btnSave.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        btnSave.setOnClickListener(this);
        Button btnEditSave = (Button) v.findViewById(R.id.btnEditSave);
        btnEditSave.setVisibility(View.GONE);

        Button btnEditCancel = (Button) v.findViewById(R.id.btnEditCancel);
        btnEditCancel.setVisibility(View.GONE);


    }

    private void initializeData() {

        // The profile supplies the user id for both the save and the upload calls; the inflater
        // kept here is used by addQuestions.
        mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        api = new VsmartTestGuruAPI(mcontext, this);
        // Starts the three lookup requests; their responses come back through onHttpClientResponse
        // under GET_QUESTION_TYPE, GET_QUESTION_DIFFICULTY_LEVEL and GET_QUESTION_LEARNING_SKILL.
        api.getQuestionType();
        api.getQuestionDifficultyLevel();
        api.getQuestionLearningSkill();

    }

    /**
     * Builds one JSON object per question block with keys subs, tags, choices and question, then
     * posts the array. Validation happens block by block inside the loop: the first block missing
     * a title, question or points shows a dialog and returns, so nothing is posted even if earlier
     * blocks were complete.
     */
    private void savePostGenerateQuestioins() {

        JSONArray jArrayPostQuestion = new JSONArray();

        // One entry per block on screen, in display order; with zero blocks the array stays empty
        // and nothing is posted.
        for (int i = 0; i < choiceLayout.getChildCount(); i++) {
            JSONObject jQuestion;
            JSONArray jChoices = new JSONArray();
            JSONArray jSubs = new JSONArray();
            JSONArray jTags = new JSONArray();
            jQuestion = new JSONObject();
            // Reads the block by child position as inflated from
            // test_guru_multiple_choice_template: child 3 is the question text, and child 1 holds
            // two RelativeLayouts whose child 1 is the title field and the points field. Changing
            // that template's child order breaks these casts.
            RelativeLayout lsRelChild = ((RelativeLayout) choiceLayout.getChildAt(i));
            EditText eTxtQuestion = ((EditText) lsRelChild.getChildAt(3));
            LinearLayout lsRelChild2 = ((LinearLayout) lsRelChild.getChildAt(1));
            RelativeLayout relChild3 = ((RelativeLayout) lsRelChild2.getChildAt(0));
            RelativeLayout relChild4 = ((RelativeLayout) lsRelChild2.getChildAt(1));
            EditText eTxtTitle =  ((EditText) relChild3.getChildAt(1));
            EditText eTxtPoints = ((EditText) relChild4.getChildAt(1));
            String title = eTxtTitle.getText().toString();
            String points = eTxtPoints.getText().toString();
            String question = eTxtQuestion.getText().toString();

            if(title.isEmpty()){
                showMissingFields("Title");
                return ;
            }

            if(question.isEmpty()){
                showMissingFields("Question");
                return ;
            }

            if(points.isEmpty()){
                showMissingFields("Points");
                return ;
            }

            Log.d("test","title  :" + title);
            Log.d("test","points  :" + points);
            Log.d("test","question  :" +question);
            Log.d("test","question_type_id  :" + String.valueOf(questionTypeId));
            Log.d("test","learning_skills_id  :" + String.valueOf(skillId));
            Log.d("test","wrong_answer_feedback  :" + editWrongAnsFeedback.getText().toString());

            try {
                // Values shared by the whole form (publish flag, feedback texts, spinner ids) are
                // copied into every block's object; only name, points, question text and image
                // differ per block.
                jQuestion.put("is_public",chkPublishPublicity.isChecked()? 1 : 0);
                jQuestion.put("points", (points.isEmpty())? "":points);
                jQuestion.put("question_text" , (question.isEmpty())? "":question);
                // The tag is the URL set by onAfterUpload; without an upload it is null and
                // org.json's put removes the key, so image_url is left out.
                jQuestion.put("image_url",lsRelChild.findViewById(R.id.btnImageUpload).getTag());
                // String.valueOf of an int is never empty, so these fields always carry the
                // current id as text, for example 0 when the spinner has not yet reported a
                // selection.
                jQuestion.put("question_type_id", (String.valueOf(questionTypeId).isEmpty()? "" : String.valueOf(questionTypeId)));
                jQuestion.put("difficulty_level_id", (String.valueOf(proficiencId).isEmpty()? "1" : String.valueOf(proficiencId)));
                // Both difficulty_level_id and proficiency_level_id take the proficiency spinner's
                // id.
                jQuestion.put("proficiency_level_id", (String.valueOf(proficiencId).isEmpty()? "1" : String.valueOf(proficiencId)));
                jQuestion.put("correct_answer_feedback", (editCorrectFeedback.getText().toString().isEmpty()? "" : editCorrectFeedback.getText().toString()));
                jQuestion.put("learning_skills_id", (String.valueOf(skillId).isEmpty()? "1" : String.valueOf(skillId)));
                jQuestion.put("wrong_answer_feedback", (editWrongAnsFeedback.getText().toString().isEmpty()? "" : editWrongAnsFeedback.getText().toString()));
                jQuestion.put("general_feedback", (edit_General_Feedback.getText().toString().isEmpty()? "" : edit_General_Feedback.getText().toString()));
                // Grade level and parent id are fixed values for every question created here.
                jQuestion.put("grade_level_id", "1");
                jQuestion.put("question_parent_id", "0");
                jQuestion.put("name",  (title.isEmpty()? "":title));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The block's last child is a RelativeLayout whose own last child is the list of
            // answer rows filled by addItemChoices.
            RelativeLayout relChild = ((RelativeLayout) lsRelChild.getChildAt(lsRelChild.getChildCount() - 1));
            LinearLayout lsChild = ((LinearLayout) relChild.getChildAt(relChild.getChildCount() - 1));
            int itemWithCorrectAnswers = 0;
            // Counts rows marked correct; index 3 of each row is the hidden score TextView, added
            // last in addItemChoices.
            for (int j = 0; j < lsChild.getChildCount(); j++) {
                LinearLayout linearLayout = ((LinearLayout) lsChild.getChildAt(j));
                TextView textView = ((TextView) linearLayout.getChildAt(3));
                if (textView.getText().equals("100")) {
                    itemWithCorrectAnswers = itemWithCorrectAnswers + 1;
                }
            }
            // Splits 100 among the correct rows with integer division: three correct rows give 33
            // each, one gives 100, and none gives 0 without dividing.
            int score = (itemWithCorrectAnswers > 0) ? 100 / itemWithCorrectAnswers :0;
            int orderNo = 1;

            for (int j = 0; j < lsChild.getChildCount(); j++) {
                LinearLayout linearLayout = ((LinearLayout) lsChild.getChildAt(j));
                EditText textView = ((EditText) linearLayout.getChildAt(0));
                String text = textView.getText().toString() ;

                // Rows with empty text are skipped before orderNo increases, so order numbers stay
                // consecutive: rows A, blank, B get 1 and 2.
                if(text.isEmpty()){
                    continue;
                }

                String scoreString = "0";
                TextView textView1 = ((TextView) linearLayout.getChildAt(3));
                if (textView1.getText().equals("100")) {
                    scoreString = "" + score;
                }

                Log.d("test","savePostGenerateQuestioins score :" + scoreString);
                Log.d("test", "savePostGenerateQuestioins score :" + scoreString);
                Log.d("test","savePostGenerateQuestioins score :" + scoreString);
                try {

                    JSONObject jChoicesItem = new JSONObject();

                    jChoicesItem.put("text",text);
                    jChoicesItem.put("suggestive_feedback", "");
                    jChoicesItem.put("order_number", String.valueOf(orderNo));
                    // is_correct is the row's hidden score parsed as an int, so it is 100 for a
                    // marked row and 0 otherwise.
                    jChoicesItem.put("is_correct", Integer.parseInt(textView1.getText().toString()));

                    jChoices.put(jChoicesItem);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                orderNo = orderNo + 1;
            }

            try {
                JSONObject mainJobject = new JSONObject();
                // subs and tags are always sent as empty arrays.
                mainJobject.put("subs", jSubs);
                mainJobject.put("tags", jTags);
                mainJobject.put("choices", jChoices);
                mainJobject.put("question", jQuestion);
                jArrayPostQuestion.put(mainJobject);
                Log.d("test", "\n\n\njArrayPostQuestion : " + jArrayPostQuestion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // all questions are sent together once every one of them is complete
        if (jArrayPostQuestion.length() > 0) {
            try {
                if (VibeConnectionUtility.isOnline(mcontext)) {
                    // The user id is parsed as an int; a non-numeric id throws, the catch prints
                    // it and nothing is sent.
                    api.postQuestionSave(Integer.parseInt(mProfile.getUserID()), jArrayPostQuestion);
                } else {
                    VibeGUIUtility.showToast(mcontext, getString(R.string.label_pls_check_internet_connection));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Add either appends more blocks of the current type or, when the selected type maps to a
        // different eQtype, clears the form first; save hands off to savePostGenerateQuestioins.
        switch (v.getId()) {
            case R.id.iBtn_add:
                layoutContainer.setVisibility(View.VISIBLE);

                // getChoiceEnum returns Enum<eQtype>, hence the cast. An unmapped id yields
                // eDefault, which has no case below and leaves currentQytpe unchanged.
                eQtype enqType = (eQtype)getChoiceEnum(questionTypeId);
                switch (enqType) {
                    case eTrueOrFalse:
                        if (currentQytpe != eQtype.eTrueOrFalse) {
                            currentQytpe = eQtype.eTrueOrFalse;
                            clearAllData();
                        }
                        break;
                    case eFillInTheBlanks:
                        if (currentQytpe != eQtype.eFillInTheBlanks) {
                            currentQytpe = eQtype.eFillInTheBlanks;
                            clearAllData();
                        }
                        break;
                    case eMultipleChoice:
                        if (currentQytpe != eQtype.eMultipleChoice) {
                            currentQytpe = eQtype.eMultipleChoice;
                            clearAllData();
                        }
                        break;
                    case eEssay:
                        if (currentQytpe != eQtype.eEssay) {
                            currentQytpe = eQtype.eEssay;
                            clearAllData();
                        }
                        break;
                    case eInitialAnswer:
                        if (currentQytpe != eQtype.eInitialAnswer) {
                            currentQytpe = eQtype.eInitialAnswer;
                            clearAllData();
                        }
                        break;
                    case eShortAnswer:
                        if (currentQytpe != eQtype.eShortAnswer) {
                            currentQytpe = eQtype.eShortAnswer;
                            clearAllData();
                        }
                        break;
                }


                // currentQytpe is still eDefault only while no mapped type has ever been chosen,
                // and then no block is added.
                if (currentQytpe != eQtype.eDefault) {
                    addQuestions();
                }


                break;

            case R.id.btnSave:
                savePostGenerateQuestioins();

                break;
        }
    }

    /**
     * Maps server question type ids to eQtype: 1 true/false, 2 fill in the blanks, 3 multiple
     * choice, 6 essay, 7 initial answer, 9 short answer; any other id, 0 included, gives eDefault.
     */
    public Enum<eQtype> getChoiceEnum(int questionTypeId) {
        eQtype qtype = eQtype.eDefault;

        switch (questionTypeId) {
            case 1:
                qtype = eQtype.eTrueOrFalse;
                break;

            case 2:
                qtype = eQtype.eFillInTheBlanks;
                break;

            case 3:
                qtype = eQtype.eMultipleChoice;
                break;

            case 6:
                qtype = eQtype.eEssay;
                break;

            case 7:
                qtype = eQtype.eInitialAnswer;
                break;

            case 9:
                qtype = eQtype.eShortAnswer;
                break;

        }

        return qtype;
    }

    private void addQuestions() {

        // Adds as many blocks as the count field holds. A value that does not parse as an int, 0 or
        // a negative number adds nothing. clearAllData resets it to 1.
        int count;
        try {
            count = Integer.parseInt(eTxtNumer_items.getText().toString());
        } catch (NumberFormatException e) {
            count = 0;
        }
        for (int x = 0; x < count; x++) {
            // The template is inflated without a parent, so it receives its layout params only
            // when added to choiceLayout at the end of each pass.
            final View view = inflater.inflate(R.layout.test_guru_multiple_choice_template, null);
            ((TextView) view.findViewById(R.id.Title)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
            ((EditText) view.findViewById(R.id.edit_title)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
            ((TextView) view.findViewById(R.id.points)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
            ((EditText) view.findViewById(R.id.edit_points)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
            ((TextView) view.findViewById(R.id.question)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
            ((EditText) view.findViewById(R.id.edit_question_feedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
            ((TextView) view.findViewById(R.id.choice)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
            ((TextView) view.findViewById(R.id.txtAddChoice)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
            // The field is reassigned for every block and again when a block's upload button is
            // tapped. The picked file name and the uploaded URL are written to the button last
            // tapped.
            btnImageUpload = ((Button)view.findViewById(R.id.btnImageUpload));
            btnImageUpload.setTypeface(VibeFont.getBoldTypeFace(mcontext));

            Log.d("TEST", "questionTypeId: "  + questionTypeId);
            // The image upload button is shown only for type ids 3 and 1, the multiple choice and
            // true/false ids in getChoiceEnum.
            if (questionTypeId == 3 || questionTypeId == 1) {
                btnImageUpload.setVisibility(View.VISIBLE);
            } else {
                btnImageUpload.setVisibility(View.GONE);
            }

            btnImageUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Points the shared field at the tapped block's button before the picker
                    // opens, so the result of this pick is written to that button.
                    btnImageUpload = (Button) v;
                    openFile();
                }
            });

            final ImageButton btnDelete = (ImageButton)view.findViewById(R.id.btnDelete);
            final LinearLayout childlayout = ((LinearLayout)view.findViewById(R.id.lAddChoices));

            final TextView txtAddchoice = ((TextView)view.findViewById(R.id.txtAddChoice));
            final TextView txtChoice =  ((TextView)view.findViewById(R.id.choice));
            final TextView txtTitle =  ((TextView)view.findViewById(R.id.txtTitle));
            txtChoice.setTypeface(VibeFont.getBoldTypeFace(mcontext));
            txtTitle.setTypeface(VibeFont.getBoldTypeFace(mcontext));
            // Every block's heading is the question type text currently selected in the spinner.
            txtTitle.setText(spinQuestions.getSelectedItem().toString());

            //set default value
            ((EditText)view.findViewById(R.id.edit_points)).setText("1");

            // True/false blocks get two fixed rows with no control to add more; essay and short
            // answer blocks hide the answer section; the remaining types start with no rows and
            // gain them through txtAddChoice.
            switch (currentQytpe) {
                case eTrueOrFalse:
                    txtAddchoice.setVisibility(View.GONE);
                    String [] itemContentTrueOrFalse = {"true", "false"};

                    for (int trueOrFalseItem = 0; trueOrFalseItem < itemContentTrueOrFalse.length; trueOrFalseItem++) {
                        addItemChoices(childlayout, itemContentTrueOrFalse[trueOrFalseItem]);

                    }
                    break;

                case eEssay:
                    txtAddchoice.setVisibility(View.GONE);
                    txtChoice.setVisibility(View.GONE);
                    break;

                case eShortAnswer:
                    txtAddchoice.setVisibility(View.GONE);
                    txtChoice.setVisibility(View.GONE);
                    break;
            }

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete button's parent's parent is taken as the block root and removed
                    // from choiceLayout, so the button must stay exactly two levels below the
                    // template's root.
                    LinearLayout childOfLayout = ((LinearLayout)btnDelete.getParent());
                    RelativeLayout childOnLinearLayout = ((RelativeLayout)childOfLayout.getParent());
                    choiceLayout.removeView(childOnLinearLayout);
                }
            });

            txtAddchoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing null adds a blank row with score 0.
                    addItemChoices(childlayout, null);
                }
            });

            choiceLayout.addView(view);
        }
    }

    /**
     * Opens the system content picker for any MIME type; the pick comes back in onActivityResult
     * under PICKFILE_RESULT_CODE.
     */
    protected void openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TEST", "[LessonPlanAdd] onActivityResult requestCode: " + requestCode
                + ", resultCode: " + resultCode
                + ", data: " + data);
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with this fragment's request code is handled. The URI is turned
        // into a file path through the media store; getPath's null or empty result fails
        // isFileExist, so nothing further happens.
        if (resultCode == Activity.RESULT_OK && requestCode == PICKFILE_RESULT_CODE) {

            Uri selectedImage = data.getData();
            mFilePath = getPath(selectedImage);

            if (isFileExist(mFilePath)) {
                // The button shows the local path until onAfterUpload replaces it with the
                // server's file name.
                btnImageUpload.setText(mFilePath.toString());
                mImportFile = new File(mFilePath.toString());
                Log.d("TEST", "mImportFile: " + mImportFile);

                // Empty files are not uploaded. The file goes under the form field fileImage, and
                // this fragment is passed as the uploader listener, so progress and the result
                // come back to its IUploader methods.
                if(mImportFile.length() > 0){

                    ArrayList<Uploader> objs = new ArrayList<>();
                    objs.add(new Uploader(mImportFile, "fileImage"));


                    if (VibeConnectionUtility.isOnline(mcontext)) {
                        api.uploadImage(Integer.parseInt(mProfile.getUserID()), objs , this);
                    } else {
                        VibeGUIUtility.showToast(mcontext, getString(R.string.label_pls_check_internet_connection));
                    }

                }
            }
        }
    }

    /**
     * True only for a non-null, non-empty path that names an existing file.
     */
    private boolean isFileExist(String imgPath){
        if (imgPath != null && !imgPath.isEmpty()) {
            File file = new File(imgPath);
            return (file.exists());
        }
        return false;
    }

    /**
     * Queries the media store's DATA column for the URI and returns the first row's value. It
     * returns null when the resolver gives no cursor and an empty string when the query or read
     * throws; the cursor is closed on both the normal and the failing path.
     */
    private String getPath(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) return null;
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String s = cursor.getString(column_index);
            cursor.close();
            return s;
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            return "";
        }
    }

    /**
     * Appends one answer row to tempLayout with children in a fixed order: text field, select
     * button, delete button, hidden score. savePostGenerateQuestioins and the select listener read
     * the row by these indexes, so the add order below must not change. The score text is 100 for
     * a correct row and 0 otherwise.
     */
    private void addItemChoices(final LinearLayout tempLayout, String txt) {
        try {

            final TextView txtScore = new TextView(mcontext);
            txtScore.setVisibility(View.INVISIBLE);
            txtScore.setText("0");
            final EditText edit = new EditText(mcontext);
            edit.setTypeface(VibeFont.getBoldTypeFace(mcontext));
            final ImageButton imgBtnSelect = new ImageButton(mcontext);
            imgBtnSelect.setBackgroundResource(R.drawable.test_guru_check_icn);
            final ImageButton imgBtnDelete = new ImageButton(mcontext);
            imgBtnDelete.setBackgroundResource(R.drawable.test_guru_delete_icn);

            // The score view is zero-sized and invisible; it only carries state. Button sizes are
            // 40 by 40 pixels, and the text field takes the remaining width through weight 1.
            LinearLayout.LayoutParams txtScoreParams = new LinearLayout.LayoutParams(0,0);
            LinearLayout.LayoutParams imgBtnSelectAnswerParams = new LinearLayout.LayoutParams(40, 40);
            imgBtnSelectAnswerParams.setMargins(5, 0, 5,0);
            LinearLayout.LayoutParams eTxtQuestionTypeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final LinearLayout linearLayout = new LinearLayout(mcontext);
            linearLayout.setLayoutParams(rowLayoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            switch (currentQytpe) {
                case eTrueOrFalse:
                    // delete button hidden
                    imgBtnDelete.setVisibility(View.GONE);

                    // The row whose text is true starts as the correct answer, so a new true/false
                    // block already has one answer marked.
                    if (txt != null) {
                        if (txt.equalsIgnoreCase("true")) {
                            txtScore.setText("100");
                            imgBtnSelect.setBackgroundResource(R.drawable.test_guru_check_icn_active);
                        }
                        edit.setText(txt);
                    }

                  break;
                default:
                    break;
            }

            imgBtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout linearLayout = ((LinearLayout)imgBtnDelete.getParent());
                    tempLayout.removeView(linearLayout);
                }
            });

            imgBtnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row is found through the delete button's parent, which is the same row
                    // as this select button; child 1 is the select button itself.
                    LinearLayout linLayout = ((LinearLayout)imgBtnDelete.getParent());
                    ImageButton imgBtn = ((ImageButton) linLayout.getChildAt(1));

                    // For multiple choice only this row's score and icon change, so more than one
                    // row can be marked correct and the save splits 100 among them.
                    switch (currentQytpe) {
                        case eMultipleChoice:
                            if (txtScore.getText() == "0") {
                                txtScore.setText("100");
                                imgBtn.setBackgroundResource(R.drawable.test_guru_check_icn_active);
                            } else {
                                imgBtn.setBackgroundResource(R.drawable.test_guru_check_icn);
                                txtScore.setText("0");
                            }
                            break;

                        case eTrueOrFalse:
                            EditText eTxt = ((EditText)linLayout.getChildAt(0));

                            // For true/false, tapping an unmarked row marks it and clears the
                            // other row, taken as index 1 when this row reads true and index 0
                            // otherwise; this relies on true and false having been added in that
                            // order by addQuestions.
                            if (txtScore.getText() != "100") {
                                imgBtn.setBackgroundResource(R.drawable.test_guru_check_icn_active);
                                txtScore.setText("100");
                                // only one of the two answers can be marked correct
                                if (eTxt.getText().toString().equalsIgnoreCase("true")) {
                                    LinearLayout linOtherLayout = ((LinearLayout)tempLayout.getChildAt(1));
                                    ImageButton imgOtherBtn = ((ImageButton)linOtherLayout.getChildAt(1));
                                    TextView txtOtherScore = ((TextView)linOtherLayout.getChildAt((linOtherLayout.getChildCount() - 1)));
                                    txtOtherScore.setText("0");
                                    imgOtherBtn.setBackgroundResource(R.drawable.test_guru_check_icn);
                                } else {
                                    LinearLayout linOtherLayout = ((LinearLayout)tempLayout.getChildAt(0));
                                    ImageButton imgOtherBtn = ((ImageButton)linOtherLayout.getChildAt(1));
                                    TextView txtOtherScore = ((TextView)linOtherLayout.getChildAt((linOtherLayout.getChildCount() - 1)));
                                    txtOtherScore.setText("0");
                                    imgOtherBtn.setBackgroundResource(R.drawable.test_guru_check_icn);
                                }
                            }
                            break;

                        // The other types keep no per-row selection state here.
                        case eFillInTheBlanks:

                        case eInitialAnswer:

                        case eEssay:

                        case eShortAnswer:

                        case eDefault:
                            break;

                    }
                }
            });

            linearLayout.addView(edit, eTxtQuestionTypeParams);
            linearLayout.addView(imgBtnSelect, imgBtnSelectAnswerParams);
            linearLayout.addView(imgBtnDelete, imgBtnSelectAnswerParams);
            linearLayout.addView(txtScore, txtScoreParams);

            tempLayout.addView(linearLayout);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The hooks before and after each request only log.
     */
    @Override
    public void onAfterExecute(int callingRequestID) {
        Log.d("TEST", "[FragTestGuruCreateQuestion] onAfterUpload");
    }

    @Override
    public void onBeforeExecute(int callingRequestID) {
        Log.d("TEST", "[FragTestGuruCreateQuestion] onBeforeExecute");
    }

    /**
     * Request errors are only logged; the form stays as it was and no message is shown to the
     * user.
     */
    @Override
    public void onHttpClientErrorException(int callingRequestID, Exception ex) {
        Log.d("TEST", "[FragTestGuruCreateQuestion] onHttpClientErrorException");
        ex.printStackTrace();
    }

    @Override
    public void onHttpClientResponse(int callingRequestID, JSONObject response) {
        // Dispatches on the request id used by VsmartTestGuruAPI. Each lookup parses the response
        // into its list field and feeds the display values to a spinner in the same order, which
        // keeps spinner positions aligned with the list for the id lookups in the listeners.
        switch (callingRequestID) {
            case VsmartTestGuruAPI.GET_QUESTION_TYPE:
                try {

                    ArrayList<String> questionTypes = new ArrayList<>();
                    questionTypeList = api.parseQuestionType(response);
                    for(VSmartTestGuruQuestion q: questionTypeList) {
                        questionTypes.add(q.getValue());
                    }
                    populateQuestionSpinner(questionTypes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case VsmartTestGuruAPI.GET_QUESTION_DIFFICULTY_LEVEL:
                try {

                    ArrayList<String> profLevels = new ArrayList<>();
                    profLevelList = api.parseQuestionProfLevels(response);
                    for(VSmartTestGuruQuestion q: profLevelList) {
                        profLevels.add(q.getValue());
                    }

                    populateProficiencyLevelSpinner(profLevels);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:

                try {

                    ArrayList<String> learningSkills = new ArrayList<>();
                    learningSkillsList = api.parseQuestionLearnSkill(response);
                    for(VSmartTestGuruQuestion q: learningSkillsList) {
                        learningSkills.add(q.getValue());
                    }
                    populateKnowledgeSkillSpinner(learningSkills);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case VsmartTestGuruAPI.POST_QUESTION_SAVE:

                // Success is detected by the text SUCCESS anywhere in the response. On success the
                // context is cast to VSmartTestGuruActivity, so the fragment must be hosted there,
                // and that activity's fragment 1 is started.
                if (response.toString().contains("SUCCESS")) {

                    VibeGUIUtility.showToast(mcontext, getString(R.string.label_question_success_created));
                    ((VSmartTestGuruActivity) mcontext).startFragment(1);
                } else {
                    VibeGUIUtility.showToast(mcontext, getString(R.string.label_failed_in_saving));
                }

                break;
        }
    }

    /**
     * Once the spinner reports its first entry, questionTypeId holds that entry's id; until then
     * it is 0, which getChoiceEnum maps to eDefault, so pressing add adds nothing.
     */
    private void populateQuestionSpinner(ArrayList<String> items) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mcontext, android.R.layout.simple_spinner_item, items);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinQuestions.setAdapter(dataAdapter);
        spinQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // On selecting a spinner item
                questionTypeId = questionTypeList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Another interface callback
            }
        });
    }

    /**
     * proficiencId feeds both the difficulty and the proficiency id of each saved question.
     */
    private void populateProficiencyLevelSpinner(ArrayList<String> items) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mcontext, android.R.layout.simple_spinner_item, items);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinProficiencyLevels.setAdapter(dataAdapter);
        spinProficiencyLevels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // On selecting a spinner item
                proficiencId = profLevelList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Another interface callback
            }
        });
    }


    public void populateKnowledgeSkillSpinner(ArrayList<String> items) {
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mcontext, android.R.layout.simple_spinner_item, items);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinKnowledgeSkills.setAdapter(dataAdapter);
        // skillId is sent by savePostGenerateQuestioins as learning_skills_id.
        spinKnowledgeSkills.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                skillId = learningSkillsList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Called when the question type changes: resets the count to 1, clears feedback texts, the
     * publish box and all blocks, and rebuilds the skill and level spinners so they return to
     * their first entries. It iterates learningSkillsList and profLevelList, so both lookups must
     * have answered before it runs. The question type spinner is left as it is.
     */
    public void clearAllData() {
        qTypeFlag = false;
        eTxtNumer_items.setText("1");
        edit_General_Feedback.setText("");
        editWrongAnsFeedback.setText("");
        editCorrectFeedback.setText("");
        chkPublishPublicity.setChecked(false);
        choiceLayout.removeAllViews();

        ArrayList<String> skills = new ArrayList<>();
        for(VSmartTestGuruQuestion skill : learningSkillsList) {
            skills.add(skill.getValue());
        }

        ArrayList<String> profLevels = new ArrayList<>();
        for(VSmartTestGuruQuestion level : profLevelList) {
            profLevels.add(level.getValue());
        }

        populateKnowledgeSkillSpinner(skills);
        populateProficiencyLevelSpinner(profLevels);
    }

    /**
     * Shows a one-button dialog naming the missing field; savePostGenerateQuestioins returns right
     * after calling it.
     */
    public void showMissingFields(String field){
        final VibeDialog dialog = new VibeDialog(mcontext);
        dialog.setTitleText(getString(R.string.label_missing_field));
        dialog.setMessageText(getString(R.string.label_pls_fill_out) + " " + field + " "+ getString(R.string.label_field));
        dialog.setNeutralBtn(getResources().getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBeforeUpload() {

    }

    /**
     * Writes the server file name and URL last stored by uploadResponse onto btnImageUpload; the
     * tag is what the save reads as image_url.
     */
    @Override
    public void onAfterUpload() {

        btnImageUpload.setText(fileName);
        btnImageUpload.setTag(url);

    }

    @Override
    public void onErrorUpload(Exception e) {

    }

    /**
     * Called with the current percentage; each call passes a new message to showProgressDialog,
     * and uploadResponse hides the dialog.
     */
    @Override
    public void onUploadProgress(int progress) {
        VibeGUIUtility.showProgressDialog(mcontext, "Uploading image... " + progress + "%");
    }

    /**
     * On a response containing SUCCESS the first entry of records supplies url and fileName; a
     * parse failure is printed and leaves their previous values. Other responses show a failure
     * dialog and keep url and fileName unchanged.
     */
    @Override
    public void uploadResponse(String response) {
        Log.d("TEST", "[FragTestGuruCreateQuestion] uploadResponse: " + response);
        VibeGUIUtility.hideProgressDialog(mcontext);
        if (response.toString().contains("SUCCESS")) {
            VibeGUIUtility.showDialog(mcontext, getString(R.string.label_image_upload), getString(R.string.label_image_success_upload));

            JSONArray jsonArray = null;

            try {
                jsonArray = new JSONObject(response).getJSONArray("records");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                url = jsonObject.getString("url");
                fileName = jsonObject.getString("fileName");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            VibeGUIUtility.showDialog(mcontext, "Lesson Planner", getString(R.string.label_lesson_fail_create));
        }
    }
}
