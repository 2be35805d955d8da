/*
 * Shows one test question read-only: the question passed in under "question_item" fills the text
 * fields, the check box and the optional image. Its answer choices are fetched from the server
 * with getQuestionDetails. When the GET_QUESTION_DETAILS reply arrives, onHttpClientResponse
 * parses it into questionChoices and addChoice appends one row per choice under the choice layout.
 * The other callbacks do nothing. startFragment swaps this screen for the question list by popping
 * the top back-stack entry and pushing the list.
 */
package org.velvalio.vibereader.fragments.test_guru;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;
import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionChoices;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class FragTestGuruQuestionView extends Fragment implements HttpClientInterface {

    /**
     * Used as the back-stack entry name and fragment tag when FragTestGuruQuestion opens this
     * screen.
     */
    public static String Tag = "fragTestGuruQuestionView_tag";
    public static final String KEY = "fragTestGuruQuestionView_key";

    /**
     * The inflated root is kept so addChoice can look up the choice layout after the network
     * reply.
     */
    View v;
    private ImageView imv;
    private EditText tvProfLevel;
    private LinearLayout choiceLayout;
    private EditText tvKnowledgeSkill;
    private EditText tvGenFeedback;
    private EditText tvCorrectAnsFeedback;
    private EditText tvWrongAnsFeedback;
    private CheckBox chkPublishPublicity;
    private TextView tvQuestionType;
    private android.widget.EditText tvPoints;
    private EditText tvQuestion;

    private EditText tvTitle;
    private Context mcontext;
    VsmartTestGuruAPI api;
    VSmartTestGuruQuestionList ql;
    private int questionID;
    private int teacherID;

    public FragTestGuruQuestionView() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            v = inflater.inflate(R.layout.test_guru_frag_question_view, container, false);

            // This context is later cast to VSmartTestGuruActivity in startFragment, so the
            // container must belong to that activity.
            this.mcontext = container.getContext();

            setupData();
            setupViews(v);
            return v;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private void setupData() {

        // Without arguments, ql stays null and both ids keep 0. The request below still goes out,
        // and setupViews then throws on ql, which onCreateView catches.
        if(getArguments()!=null)
        {
            ql = getArguments().getParcelable("question_item");
            questionID = ql.getId();
            teacherID = ql.getUserID();
        }
        //setup conn
        api = new VsmartTestGuruAPI(mcontext, this);
        // Both ids come from the parcelled question, not from the signed-in profile.
        api.getQuestionDetails(teacherID,questionID);

    }

    private void setupViews(View v) {
        ((TextView) v.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.txtProfLevel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.txtLearningSkills)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.txtGenFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.correctAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.wrongAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvPublishPublicity)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        ((TextView) v.findViewById(R.id.tvProfLevel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvKnowledgeSkill)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvGenFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvCorrectAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvWrongAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvQuestionType)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvTitle)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvPoints)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvQuestion)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvChoices)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        ((TextView) v.findViewById(R.id.tvTitle1)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvPoints1)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvQuestion1)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        tvProfLevel = (EditText) v.findViewById(R.id.tvProfLevel);
        tvKnowledgeSkill = (EditText) v.findViewById(R.id.tvKnowledgeSkill);
        tvGenFeedback = (EditText) v.findViewById(R.id.tvGenFeedback);
        tvCorrectAnsFeedback = (EditText) v.findViewById(R.id.tvCorrectAnsFeedback);
        tvWrongAnsFeedback = (EditText) v.findViewById(R.id.tvWrongAnsFeedback);
        chkPublishPublicity = (CheckBox) v.findViewById(R.id.chkPublishPublicity);
        tvQuestionType = (TextView) v.findViewById(R.id.tvQuestionType);
        tvTitle = (EditText) v.findViewById(R.id.tvTitle);
        tvPoints = (android.widget.EditText) v.findViewById(R.id.tvPoints);
        tvQuestion = (EditText) v.findViewById(R.id.tvQuestion);
        imv = (ImageView) v.findViewById(R.id.imv);
        choiceLayout = (LinearLayout) v.findViewById(R.id.choiceLayout);


        // These fields are filled straight from the parcelled object; only the choices need the
        // network call.
        tvProfLevel.setText(ql.getProficiencyLevelName());
        tvKnowledgeSkill.setText(ql.getLearningSkillsName());
        tvGenFeedback.setText(ql.getGeneralFeedback());
        tvCorrectAnsFeedback.setText(ql.getCorrectAnswerFeedback());
        tvWrongAnsFeedback.setText(ql.getWrongAnswerFeedback());
        chkPublishPublicity.setChecked(ql.isPublic());
        tvQuestionType.setText(ql.getQuestionTypeName());
        tvTitle.setText(ql.getName());
        // String.valueOf is needed because setText with an int would be taken as a string resource
        // id.
        tvPoints.setText(String.valueOf(ql.getPoints()));
        tvQuestion.setText(ql.getQuestionText());

        // An empty path hides the image. Otherwise the path is joined to the domain base with a
        // slash, so base B and path P load "B/P". A null path throws here.
        if(ql.getImage_url().equals(""))
        {
            imv.setVisibility(View.GONE);
        }
        else
        {
            imv.setVisibility(View.VISIBLE);
            String pic = VibeConstants.getDomainBaseURL(mcontext)+"/"+ql.getImage_url();
            // Picasso loads the image asynchronously into imv.
            Picasso.with(mcontext).load(pic).into(imv);
        }

    }

    public void startFragment(int fragment) {
        Fragment newFragment = null;
        String tag = null;

        // Only value 0 is mapped, to the question list screen.
        switch (fragment) {

            case 0: {
                newFragment = new FragTestGuruQuestion();
                tag = FragTestGuruQuestion.Tag;
                break;
            }

        }

        FragmentManager mFragmentManager = ((VSmartTestGuruActivity)mcontext).getSupportFragmentManager();

        // The top back-stack entry is popped before the list is pushed, so returning replaces this
        // entry instead of stacking a new one.
        mFragmentManager.popBackStack();

        mFragmentManager.beginTransaction()
                .replace(R.id.layout_renderer, newFragment, tag)
                .addToBackStack(tag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }


    /**
     * Null until the first GET_QUESTION_DETAILS reply and rebuilt on each reply.
     */
    ArrayList<VSmartTestGuruQuestionChoices> questionChoices;
    ArrayList<String> profLevels;

    private void addChoice() {
        // Rows are appended without clearing, so each details reply adds a full set of rows after
        // any already shown.
        LinearLayout ll = (LinearLayout)v.findViewById(R.id.choiceLayout);
        for(VSmartTestGuruQuestionChoices choices : questionChoices)
        {
            EditText et = new EditText(mcontext);
            et.setTypeface(VibeFont.getBoldTypeFace(mcontext));
            ImageButton ibtn = new ImageButton(mcontext);
            et.setText(choices.getText());
            et.setTextColor(Color.parseColor("#838383"));
            et.setClickable(false);
            // Not clickable and not focusable, so the choice text cannot be edited on this screen.
            et.setFocusable(false);

            // An isCorrect of 0 shows the plain check icon; any other value shows the active one.
            if(choices.getIsCorrect()==0)
                ibtn.setBackgroundResource(R.drawable.test_guru_check_icn);
            else
                ibtn.setBackgroundResource(R.drawable.test_guru_check_icn_active);

            LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(
                    0, 0);
            // The icon is fixed at 40 by 40 pixels, with 5 pixels of margin on each side.
            LinearLayout.LayoutParams ibtnp  = new LinearLayout.LayoutParams(
                    40,  40);
            ibtnp.setMargins(5,0,5,0);

            // Weight 1 lets the choice text take the row width left beside the icon.
            LinearLayout.LayoutParams etparams  = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout newLayout = new LinearLayout(mcontext);
            newLayout.setLayoutParams(layoutParams);
            newLayout.setOrientation(LinearLayout.HORIZONTAL);
            newLayout.addView(et, etparams);
            newLayout.addView(ibtn,ibtnp);
            ll.addView(newLayout);

        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {

    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {

    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject data) {

        // request code 5: question details with its choices
        switch (requestCode)
        {
            case VsmartTestGuruAPI.GET_QUESTION_DETAILS:


                try {
                    // The parsed choices are copied into a fresh list before the rows are built.
                    questionChoices = new ArrayList<VSmartTestGuruQuestionChoices>();
                    for(VSmartTestGuruQuestionChoices obj: api.parseQuestionDetails(data))
                    {
                        questionChoices.add(obj);
                    }
                    addChoice();

                } catch (Exception e) {
                    // Parse failures are only printed; rows already added in addChoice stay on
                    // screen.
                    e.printStackTrace();
                }


                break;
        }


    }

    @Override
    public void onAfterExecute(int requestCode) {

    }
}
