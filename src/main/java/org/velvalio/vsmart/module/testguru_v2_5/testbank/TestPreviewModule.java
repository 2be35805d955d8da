/*
 * Shows a summary of one test, read from the "test_item" argument, before its questions are
 * opened. onCreateView inflates the layout, then calls setupData and then setupViews, in that
 * order, because every view reads mTest. Any exception while building the screen shows a toast and
 * leaves the screen. The header comes from the stored package name and image path. The rest shows
 * the test's title, instructions, attempts, time limit, question count and passing score. View
 * Questions opens TestQuestionModule with the test and the package and course ids. The back button
 * can hand the current test to the listener.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruSharedPreference;

public class TestPreviewModule extends VSmartModule {

    /**
     * Set from the arguments in setupData. It can later be replaced by the question screen's
     * callback, and that replaced value is what headerBackOnClick passes back to the listener.
     */
    private TestModel mTest;
    private TestPreviewModuleListener listener;
    /**
     * True only when the two-argument constructor gets isViewOnly false. It decides whether going
     * back reports to the listener, and it is passed on to TestQuestionModule.
     */
    private boolean isFromCreate = false;
    /**
     * False only for the no-argument constructor. In that case the question screen is built
     * without a callback, so mTest is never replaced from there.
     */
    private boolean canSave = true;

    public interface TestPreviewModuleListener {
    	void onGoBack(TestModel test);
    }

    /**
     * isFromCreate always ends up as the opposite of isViewOnly.
     */
    public TestPreviewModule(TestPreviewModuleListener listener, boolean isViewOnly) {
        this.listener = listener;
        if (isViewOnly) {
            this.isFromCreate = false;
        } else {
            this.isFromCreate = true;
        }
    }

    /**
     * The listener stays null here, but isFromCreate stays false, so headerBackOnClick never
     * reaches the listener call.
     */
    public TestPreviewModule() {
        this.canSave = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            view = inflater.inflate(R.layout.test_guruv2_test_preview_module, container, false);
            setupData(savedInstanceState);
            setupViews();

            Log.d("TEST", "--------------- TestPreviewModule.onCreateView().SUCCESS");
        } catch (Exception e) {
            Log.d("TEST", "--------------- TestPreviewModule.onCreateView().ERROR");
            e.printStackTrace();
            // Takes the text after the last dot of the exception string. For example,
            // "java.lang.NullPointerException" splits into three pieces and the toast shows
            // "NullPointerException".
            String err = e.toString();
            String[] errs = err.split("\\.");
            String errorName = errs[errs.length-1];
            VibeGUIUtility.showToast(mContext, "Unable to open Question List. \n[Error: " + errorName + "]");
            // The view, which may be half set up, is still returned after going back.
            mHomeCallback.goBack();
        }

        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // A missing test is turned into an explicit NullPointerException so that onCreateView's
        // catch shows the error toast instead of building empty views.
        mTest = getArguments().getParcelable("test_item");
        if (mTest == null) throw new NullPointerException();
    }

    @Override
    protected void setupViews() {
        setupHeaders();
        setupTestInfo();
    }

    private void setupTestInfo() {
        TextView mTitle = (TextView) view.findViewById(R.id.test_title);
        TextView mGenInstruction = (TextView) view.findViewById(R.id.gen_instructions);
        TextView mTestInstruction = (TextView) view.findViewById(R.id.test_instruction);
        mTestInstruction.setMovementMethod(new ScrollingMovementMethod());
        TextView mRemainingExamCount = (TextView) view.findViewById(R.id.txtRemainingExamCount);
        TextView mTimeRemaining = (TextView) view.findViewById(R.id.txtTimeRemaining);
        TextView mTestItems = (TextView) view.findViewById(R.id.txtTestItems);
        TextView mScore = (TextView) view.findViewById(R.id.txtScore);

        mTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mGenInstruction.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mTestInstruction.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mRemainingExamCount.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        mTimeRemaining.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        mTestItems.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        mScore.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        mTitle.setText(mTest.getName());
        mTestInstruction.setText(mTest.getGeneralInstruction());
        // More than one attempt uses the plural text, exactly one uses the singular, and zero or a
        // negative count replaces the whole message. For example, 3 gives the opening text, then a
        // bold "3", then the plural text.
        String msgAttempts = mContext.getString(R.string.msg_you_can_one) + " <b>" + mTest.getAttempts() + "</b> ";
        if (mTest.getAttempts() > 1) {
            msgAttempts += mContext.getString(R.string.msg_take_two_times);
        } else if (mTest.getAttempts() == 1) {
            msgAttempts += mContext.getString(R.string.msg_take_one_time);
        } else {
            msgAttempts = mContext.getString(R.string.msg_no_longer_take_this_test);
        }
        mRemainingExamCount.setText(Html.fromHtml(msgAttempts));
        // The time limit is inserted as stored, in bold, with no unit conversion.
        String msgTimeRemaining = mContext.getString(R.string.msg_you_have) + " <b>" + mTest.getTimeLimit() + "</b> " + mContext.getString(R.string.msg_finish_this_test);
        mTimeRemaining.setText(Html.fromHtml(msgTimeRemaining));
        String msgTestItems = mContext.getString(R.string.label_this_test_contains) + " <b>" + mTest.getQuestions().size() + "</b> ";
        // Only counts above one take the plural label, so both 0 and 1 questions read as singular.
        if(mTest.getQuestions().size() > 1) {
            msgTestItems += mContext.getString(R.string.label_questions_small) + ".";
        } else {
            msgTestItems += mContext.getString(R.string.label_question_small) + ".";
        }
        mTestItems.setText(Html.fromHtml(msgTestItems));
        String scoreMsg = mContext.getString(R.string.msg_passing_score_test_is) + " <b>" + mTest.getPassingRate() + "</b>.";
        // A passing rate of zero or below drops the bold value and shows the no-passing-score text
        // instead.
        if (mTest.getPassingRate() <= 0) {
            scoreMsg = mContext.getString(R.string.msg_no_passing_score);
        }
        mScore.setText(Html.fromHtml(scoreMsg));


        Button mViewQuestions = (Button)view.findViewById(R.id.test_view_questions);
        mViewQuestions.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mViewQuestions.setOnClickListener(viewQuestionsOnClick);
    }

    private void setupHeaders() {
        TestGuruSharedPreference pref = new TestGuruSharedPreference(mContext);

        ImageView pkgImg = (ImageView) view.findViewById(R.id.imvPackageImg);
        TextView pkgName = (TextView) view.findViewById(R.id.tvPackageName);
        LinearLayout header = (LinearLayout) view.findViewById(R.id.course_list_header);

        pkgName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        pkgName.setText(pref.getTestGuruPackageName());
        pkgName.setTextSize(14.0F);

        // The image URL is the domain base URL, then "/", then the stored package image path.
        Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + pref.getTestGuruPackageImageUrl()).into(pkgImg);
        header.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        ((EditText)view.findViewById(R.id.search_input_box)).setVisibility(View.GONE);

        TextView headerTitle = (TextView) view.findViewById(R.id.header_title);
        Button headerBack = (Button) view.findViewById(R.id.header_back);
        Button headerBtn2 = (Button) view.findViewById(R.id.header_btn2);
        headerTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        headerTitle.setText(mContext.getString(R.string.label_test_preview));
        headerTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        headerBack.setText("");
        headerBtn2.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.header_btn1).setVisibility(View.INVISIBLE);

        headerBack.setOnClickListener(headerBackOnClick);
    }

    private View.OnClickListener headerBackOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // This screen is left first, and only afterwards is the listener given the test, if
            // the screen was opened from creation.
            mHomeCallback.goBack();
            if(isFromCreate){
            	listener.onGoBack(mTest);
            }
        }
    };

    private View.OnClickListener viewQuestionsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("test_item", mTest);
            arguments.putString("test_name", mTest.getName());
            // The ids are copied from this screen's own arguments. Bundle.getInt gives 0 when a
            // key is absent.
            int packageId = getArguments().getInt("package_id");
            int courseId = getArguments().getInt("course_id");
            arguments.putInt("package_id", packageId);
            arguments.putInt("course_id", courseId);

            VSmartModule module;
            // When saving is allowed, the question screen receives isFromCreate and a callback
            // that overwrites mTest. A later back press here then returns the updated test.
            if(canSave)
            	module = new TestQuestionModule(isFromCreate, new TestQuestionModule.TestQuestionModuleListener(){

					@Override
					public void onGoBack(TestModel test) {
						mTest = test;
					}
            	
            	});
            else
            	module = new TestQuestionModule();
            startNewFragment(module,arguments);
        }
    };

}
