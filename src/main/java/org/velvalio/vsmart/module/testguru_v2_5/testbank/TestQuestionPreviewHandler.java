/*
 * Builds a read-only preview of a list of test questions inside an existing view tree: it renders
 * one question at a time and moves between them with back and next buttons or a grid menu. The
 * constructor runs setupViews, which finds the containers, draws the first question, wires the
 * navigation buttons and then builds the sliding menu. updateQuestionView is the central redraw:
 * it clears both containers and rebuilds them from the question at mIndex. The question HTML goes
 * into a WebView, images go into a grid, and answers appear as a disabled radio group or a
 * disabled text box. Almost every touch or click first calls closeMenu, so tapping anywhere
 * outside the drawer closes it. Tapping an image opens an ImagePreviewDialog whose listener reads
 * the shared mDialog and mIndex fields.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeSlidingDrawer;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.QuestionImagePreviewAdapter;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.IdentificationAnswer;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionIdentification;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionWithChoices;

/**
 * Holds the preview state for one view tree; mIndex is the only position state, and every redraw
 * reads it.
 */
public class TestQuestionPreviewHandler
{
    /**
     * Root view passed in by the caller; all layout lookups start from it or from mDefaultLayout.
     */
    private View mView;
    /**
     * Assigned in setupQuestionView and used by the navigation methods, so it must be set before
     * they run.
     */
    private FrameLayout mDefaultLayout;
    /**
     * Receives the question WebView and the optional image grid; it is emptied on every redraw.
     */
    private LinearLayout mQuestionContainer;
    /**
     * Receives the radio group or text box for the current question; it is emptied on every
     * redraw.
     */
    private LinearLayout mChoicesContainer;
    /**
     * The list being previewed; mIndex indexes into it, so it must be non-empty whenever a redraw
     * runs.
     */
    private ArrayList<QuestionModel> mQuestions;
    private Context mContext;
    private GridView menuGridView;
    private FrameLayout mImagePreviewLayout;
    private ImageView mImagePreviewItem;
    /**
     * Zero-based position of the shown question; the next button can push it to size(), and
     * updateQuestionView then pulls it back to size() - 1.
     */
    private int mIndex = 0;
    private int mImageIndex = 0;
    private TestQuestionMenuAdapter mMenuAdapter;
    /**
     * Stays null until setupMenuLayout runs, which happens after the first redraw, so closeMenu
     * and toggleMenu both check for null.
     */
    private VibeSlidingDrawer mMenuLayout;
    private boolean isQuestionImage = true;

    /**
     * Keeps the references and immediately builds and populates the UI, so the question list must
     * already hold at least one item.
     */
    public TestQuestionPreviewHandler(View view, Context context, ArrayList<QuestionModel> _questions)
    {
        mView = view;
        mContext = context;
        mQuestions = _questions;
        setupViews();
    }

    /**
     * The order of calls matters: setupQuestionView assigns mDefaultLayout and the two containers,
     * and updateQuestionView and setupNavigationButtons depend on them. The menu is built last.
     */
    private void setupViews()
    {
        setupQuestionView();
        updateQuestionView();
        setupNavigationButtons();
        setupMenuLayout();

        LinearLayout header = (LinearLayout) mView.findViewById(R.id.header_view);
        // The listener returns false, so the header still gets its normal touch handling after the
        // menu is closed.
        header.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        closeMenu();
                        return false;
                    }
                }
        );

        // Both scroll views close the menu on touch and return false, so scrolling still works.
        ScrollView scrollQuestionContainer = (ScrollView) mView.findViewById(R.id.child_scroll_question_layout);
        ScrollView scrollChoices = (ScrollView) mView.findViewById(R.id.child_scroll_choice_layout);

        scrollQuestionContainer.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        closeMenu();
                        return false;
                    }
                }
        );
        scrollChoices.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        closeMenu();
                        return false;
                    }
                }
        );

    }

    /**
     * Sizes the question menu panel to 30% of the screen width and fills its grid with one cell
     * per question, using as many cells per row as fit.
     */
    private void setupMenuLayout()
    {
        TextView questionList = (TextView) mView.findViewById(R.id.question_list);
        questionList.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        LinearLayout menuLayout = (LinearLayout) mView.findViewById(R.id.test_menu_list_layout);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();

        // For a 1200 px wide display the panel becomes 360 px wide and fills the parent's height.
        menuLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.3), LinearLayout.LayoutParams.MATCH_PARENT));

        // Column count is the panel width divided by the pixel value for 70 dp; for example, 360 /
        // 140 gives 2 columns, and integer division drops any remainder.
        int numColumns = (int) (width * 0.3) / VibeGUIUtility.getPXfromDP(mContext, 70);

        menuGridView = (GridView) mView.findViewById(R.id.gridview_menu);
        mMenuAdapter = new TestQuestionMenuAdapter(mContext, mQuestions);
        menuGridView.setAdapter(mMenuAdapter);
        menuGridView.setNumColumns(numColumns);
        menuGridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Cells are cast to LinearLayout, so the adapter has to build its item
                        // views as LinearLayouts.
                        LinearLayout menuItemView = (LinearLayout) view;
                        closeMenu();
                        // Jumps straight to the tapped question; position matches the list index
                        // because the adapter is built from the same mQuestions list.
                        mIndex = position;
                        mMenuAdapter.setIndex(position, menuItemView);
                        updateQuestionView();
                        toggleMenu();
                    }
                }
        );

        // The first cell is marked only if the grid already has child views at this point;
        // otherwise no cell is highlighted at setup.
        if (menuGridView.getChildCount() > 0)
        {
            View menuItemView = menuGridView.getChildAt(0);
            mMenuAdapter.setIndex(0, menuItemView);
        }

        mMenuLayout = (VibeSlidingDrawer) mView.findViewById(R.id.test_menu_layout);

    }

    /**
     * Shared by both arrow buttons and told apart by view id; each branch closes the menu, moves
     * mIndex by one and redraws, and the redraw also refreshes the arrows.
     */
    private View.OnClickListener navigationOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_preview_back:

                    closeMenu();
                    // Back stops at zero, so pressing it on the first question just redraws
                    // question 1.
                    if (mIndex > 0)
                    {
                        mIndex -= 1;
                    }
                    updateQuestionView();
                    break;
                case R.id.btn_preview_next:
                    closeMenu();
                    // This bound lets mIndex reach size(); the clamp in updateQuestionView brings
                    // it back to the last question.
                    if (mIndex < mQuestions.size())
                    {
                        mIndex += 1;
                    }
                    updateQuestionView();

                    break;
            }
        }
    };

    /**
     * Both buttons are looked up inside mDefaultLayout, so setupQuestionView must have run first.
     */
    private void setupNavigationButtons()
    {
        Button backBtn = (Button) mDefaultLayout.findViewById(R.id.btn_preview_back);
        Button nextBtn = (Button) mDefaultLayout.findViewById(R.id.btn_preview_next);

        backBtn.setOnClickListener(navigationOnClick);
        nextBtn.setOnClickListener(navigationOnClick);

        checkNavigationButtons();
    }

    /**
     * Shows both arrows, then hides one depending on the position. For example, with 5 questions,
     * index 0 hides back, index 4 hides next, and indexes 1 to 3 show both. A single-question list
     * hides both.
     */
    private void checkNavigationButtons()
    {
        Button backBtn = (Button) mDefaultLayout.findViewById(R.id.btn_preview_back);
        Button nextBtn = (Button) mDefaultLayout.findViewById(R.id.btn_preview_next);

        backBtn.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);

        // The arrow drawables are reapplied on every check; the visibility reset above ensures an
        // arrow hidden earlier reappears when the position allows it.
        backBtn.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_prev_arrow));
        nextBtn.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_next_arrow));

        if (mIndex > 0)
        {
            // With more than one question, this hides next on the last item. Index values past the
            // end are covered too, because the test is >= rather than ==.
            if (mIndex >= mQuestions.size() - 1)
            {
                //PrevButton visible but next invisible
                nextBtn.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            backBtn.setVisibility(View.INVISIBLE);

            // At index 0 the back arrow is always hidden; next is hidden too when there is no
            // second question.
            if (mQuestions.size() <= 1)
            {
                nextBtn.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Finds the fixed containers, writes the initial item counter and makes each container close
     * the menu on touch without consuming the event.
     */
    private void setupQuestionView()
    {
        mDefaultLayout = (FrameLayout) mView.findViewById(R.id.frame_default_container);
        mDefaultLayout.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        closeMenu();
                        return false;
                    }
                }
        );
        mQuestionContainer = (LinearLayout) mDefaultLayout.findViewById(R.id.layout_question_container);
        mChoicesContainer = (LinearLayout) mDefaultLayout.findViewById(R.id.layout_choices_container);
        TextView tvQuestionItems = (TextView) mView.findViewById(R.id.tvQuestionItems);
        // Counter text is one-based, for example "1 out of 5 items"; updateQuestionView rewrites
        // it on every redraw.
        tvQuestionItems.setText((mIndex + 1) + " out of " + mQuestions.size() + " items");
        tvQuestionItems.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        mQuestionContainer.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        closeMenu();
                        return false;
                    }
                }
        );
        mChoicesContainer.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        closeMenu();
                        return false;
                    }
                }
        );



    }

    /**
     * Rebuilds everything shown for the current question: the numbered HTML text, the image grid
     * when there are images, an answer widget chosen by question type, the counter, and the arrow
     * visibility.
     */
    public void updateQuestionView()
    {
        mQuestionContainer.removeAllViews();
        mChoicesContainer.removeAllViews();
        // Clamps mIndex to the last valid position; with 5 questions an index of 5 becomes 4. An
        // empty list would produce -1, which get rejects.
        mIndex = mIndex > mQuestions.size() - 1 ? mQuestions.size() - 1 : mIndex;
        QuestionModel questionModel = mQuestions.get(mIndex);


        // A new WebView is created on every redraw; the old one is dropped by removeAllViews
        // above.
        WebView myWebView = new WebView(mContext);
        myWebView.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        myWebView.setMinimumWidth(200);
        myWebView.setOnTouchListener(
                new View.OnTouchListener()
                {
                    private static final int MAX_CLICK_DURATION = 200;
                    private long startClickTime;

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                            {
                                startClickTime = Calendar.getInstance().getTimeInMillis();
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            {
                                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                                if (clickDuration < MAX_CLICK_DURATION)
                                {
                                    closeMenu();
                                }
                            }
                        }

                        return true;
                    }
                }
        );


        // Prefixes the one-based number, so index 2 with text "Name the capital" becomes "3. Name
        // the capital".
        String question = mIndex + 1 + ". " + questionModel.getQuestionText();

        // Fill-in-the-blank questions display their accepted answers in place of the blank marker
        // within the question text.
        if (mQuestions.get(mIndex).getQuestionType().isFillInTheBlanks())
        {

            // This cast assumes every fill-in-the-blank question is a QuestionIdentification.
            QuestionIdentification questionModelIdentification = (QuestionIdentification) mQuestions.get(mIndex);

            IdentificationAnswer answers = questionModelIdentification.getAnswers();

            String choices = "";

            if (answers.getAnswer().size() > 0)
                choices = choices + answers.getAnswer().get(0);

            // Joins the answers with slashes; for example, ["cat", "kitty"] becomes "cat/kitty",
            // and a single answer has no slash.
            for (int x = 1; x < answers.getAnswer().size(); x++)
            {
                choices = choices + "/" + answers.getAnswer().get(x);
            }

            // Only the first "-blank-" is replaced. With no answers it becomes grey underscores;
            // otherwise it becomes a highlighted span. quoteReplacement keeps any "$" or "\\" in
            // an answer from being read as a group reference.
            if (choices.isEmpty())
                question = question.replaceFirst("-blank-", "<span style=\"color:#616161;font-weight:bold;\">__________</span>");
            else
                question = question.replaceFirst("-blank-", java.util.regex.Matcher.quoteReplacement("<span id='answerSpan'>" + choices + "</span>"));
        }

        // Wraps the question in a full HTML page whose styles load the Roboto Medium font from the
        // app assets and style the answer span inserted above.
        String text = "<html><style type=\"text/css\">" +
                "@font-face {font-family: MyFont;src: url(\"file:///android_asset/roboto_medium.ttf\")}" +
                "body {font-family: MyFont;font-size: 100%;text-align: justify;} " +
                "input {border: 0; text-align: center; outline: none; background: transparent; border-bottom: 2px solid black; width: auto;} " +
                "#answerSpan { display: inline-block; padding: 2px 15px; color:#22ACE6;font-weight:bold;border-bottom: 2px solid #616161;background: transparent;}</style><body>"
                + question + "</body></html>";
        myWebView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);

        // This listener replaces the one set earlier. It times each press, and a release within
        // 200 ms counts as a tap that closes the menu. Because it returns true, the event is
        // consumed and the WebView does not handle it itself.
        myWebView.setOnTouchListener(
                new View.OnTouchListener()
                {
                    private static final int MAX_CLICK_DURATION = 200;
                    private long startClickTime;

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                            {
                                startClickTime = Calendar.getInstance().getTimeInMillis();
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            {
                                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                                if (clickDuration < MAX_CLICK_DURATION)
                                {
                                    closeMenu();
                                }
                            }
                        }

                        return true;
                    }
                }
        );
        mQuestionContainer.addView(myWebView);
        // The image grid is added only when the question has images, and it goes below the
        // question text in the same container.
        if (questionModel.getQuestionImages().size() > 0)
        {

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int height = display.getHeight();

            WindowManager wm2 = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display2 = wm2.getDefaultDisplay();
            int width = display2.getWidth();

            // Sizes are based on the shorter screen side for one image and on the screen width for
            // more. For a 1200 x 800 display: one image gives 400 in a 400 layout; two give 600
            // halved to 300 in a 600 layout; three give 400 halved to 200 in a 600 layout; four or
            // more give 300 minus a quarter, 225, in a 900 layout.
            int smallestSize = (width < height) ? width : height;
            int imageSize = 0;
            int layoutSize = 0;

            switch (questionModel.getQuestionImages().size())
            {
                case 1:
                    imageSize = (int) ((smallestSize - (0.5 * smallestSize)));
                    layoutSize = imageSize * 1;
                    break;
                case 2:
                    imageSize = (width / questionModel.getQuestionImages().size());
                    imageSize = imageSize - (imageSize / 2);
                    layoutSize = imageSize * 2;
                    break;
                case 3:
                    imageSize = (width / questionModel.getQuestionImages().size());
                    imageSize = imageSize - (imageSize / 2);
                    layoutSize = imageSize * 3;
                    break;
                default:
                    imageSize = (width / 4);
                    imageSize = imageSize - (imageSize / 4);
                    layoutSize = imageSize * 4;
                    break;
            }

            LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(layoutSize, LinearLayout.LayoutParams.WRAP_CONTENT);
            gridLayoutParams.gravity = Gravity.CENTER;
            final QuestionImagePreviewAdapter adapter = new QuestionImagePreviewAdapter(mContext, questionModel.getQuestionImages(), imageSize);
            GridView imagePreviewlayout = new GridView(mContext);
            imagePreviewlayout.setHorizontalSpacing(10);
            imagePreviewlayout.setVerticalSpacing(10);
            imagePreviewlayout.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            imagePreviewlayout.setGravity(Gravity.CENTER);

            // More than three images gives a fixed four columns; otherwise -1 is
            // GridView.AUTO_FIT, so the grid fits as many columns of the given width as it can.
            int numOfColumns = -1;

            if (questionModel.getQuestionImages().size() > 3)
            {
                numOfColumns = 4;
            }
            else
            {
                numOfColumns = -1;
            }


            imagePreviewlayout.setNumColumns(numOfColumns);
            // Columns are requested 30 px narrower than imageSize, leaving room for the 10 px
            // spacing, and STRETCH_COLUMN_WIDTH then widens them to fill the row.
            imagePreviewlayout.setColumnWidth(imageSize - 30);

            imagePreviewlayout.setLayoutParams(gridLayoutParams);
            imagePreviewlayout.setAdapter(adapter);
            imagePreviewlayout.setOnItemClickListener(
                    new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            closeMenu();
                            // Opens the dialog at the tapped position with the total image count.
                            // mDialog is stored in a field because questionImageListener reads it
                            // when the dialog changes image.
                            mDialog = new ImagePreviewDialog(mContext, questionImageListener, position, mQuestions.get(mIndex).getQuestionImages().size(), mQuestions.get(mIndex).getQuestionImages().get(position).getValue());
                            mDialog.showDialog();
                        }
                    }
            );
            mQuestionContainer.addView(imagePreviewlayout);
        }


        //If the item is choices, add radio button
        if (questionModel instanceof QuestionWithChoices)
        {
            Log.d("ROMMER", "TEST CHoices is RG");
            addRadioGroup();
        }
        else if (questionModel.getQuestionType().isFillInTheBlanks())
        {
            Log.d("ROMMER", "TEST CHOICE IS FILL IN THE BLANNKS");
            //Nothing was added here
        }
        else if (questionModel.getQuestionType().isIdentification())
        {
            Log.d("ROMMER", "TEST CHOICE IS IDENTIFICATION");
            // Shows the slash-joined accepted answers in a disabled text box, in the same format
            // the fill-in-the-blank branch uses.
            QuestionIdentification questionModelIdentification = (QuestionIdentification) questionModel;


            IdentificationAnswer answers = questionModelIdentification.getAnswers();

            String choices = "";

            if (answers.getAnswer().size() > 0)
                choices = choices + answers.getAnswer().get(0);

            for (int x = 1; x < answers.getAnswer().size(); x++)
            {
                choices = choices + "/" + answers.getAnswer().get(x);
            }

            addTextBox(choices);
        }
        else
        {
            Log.d("ROMMER", "TEST CHoices is Textbox");
            // Any other question type gets an empty disabled box that shows only the hint.
            addTextBox("");
        }

        TextView tvQuestionItems = (TextView) mView.findViewById(R.id.tvQuestionItems);
        tvQuestionItems.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        tvQuestionItems.setText((mIndex + 1) + " out of " + mQuestions.size() + " items");


        // Resets the container to fill its frame on every redraw.
        FrameLayout.LayoutParams questionContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mQuestionContainer.setLayoutParams(questionContainerParams);

        // Arrows are refreshed last, after mIndex has been clamped, so their visibility matches
        // the question actually shown.
        checkNavigationButtons();
    }

    /**
     * Adds a non-editable answer box as tall as 15% of the display height; for an 800 px high
     * display that is 120 px. An empty answer leaves the hint visible.
     */
    private void addTextBox(String answer)
    {

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height = display.getHeight();

        EditText textBox = new EditText(mContext);
        textBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.15)));
        textBox.setBackground(mContext.getResources().getDrawable(R.drawable.bg_transparent_with_black_border2));
        textBox.setGravity(Gravity.TOP);
        textBox.setText(answer);
        textBox.setHint(mContext.getResources().getString(R.string.hint_answer));
        textBox.setEnabled(false);
        textBox.setHintTextColor(mContext.getResources().getColor(R.color.grey600));
        textBox.setTextColor(mContext.getResources().getColor(R.color.grey600));

        textBox.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        closeMenu();
                        return false;
                    }
                }
        );

        mChoicesContainer.addView(textBox);
    }

    /**
     * Builds one disabled row per choice with a radio button, an HTML text view and an optional
     * thumbnail; it leaves the container empty if the choice list is null.
     */
    private void addRadioGroup()
    {
        ArrayList<QuestionModel> questions = mQuestions;
        // Repeats the index clamp from updateQuestionView; the cast requires the current question
        // to be a QuestionWithChoices, which the caller checks.
        QuestionWithChoices multipleChoiceQuestionModel = (QuestionWithChoices) questions.get(mIndex > mQuestions.size() - 1 ? mQuestions.size() - 1 : mIndex);
        ArrayList<TestGuruQuestionChoice> answerChoices = multipleChoiceQuestionModel.getQuestionChoices();

        if (answerChoices == null)
        {
            Log.d("ROMMER", "TEST CHoices is null");
            return;
        }
        Log.d("ROMMER", "TEST CHOICE: " + answerChoices.size());
        RadioGroup radioGroup;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 20);
        RadioButton[] radioButton = new RadioButton[answerChoices.size()];
        radioGroup = new RadioGroup(mContext);
        radioGroup.removeAllViews();
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        radioGroup.setLayoutParams(params);
        radioGroup.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        closeMenu();
                    }
                }
        );

        for (int i = 0; i < answerChoices.size(); i++)
        {
            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            radioButton[i] = new RadioButton(mContext);
            radioButton[i].setLayoutParams(params1);
            radioButton[i].setPadding(0, 5, 0, 5);
            radioButton[i].setButtonDrawable(mContext.getResources().getDrawable(R.drawable.coursev2_checkbox));
            radioButton[i].setGravity(Gravity.CENTER_VERTICAL);
            radioButton[i].setEnabled(false);
            // Any nonzero getIsCorrect value checks the button, so the correct choices show as
            // selected; the buttons are disabled and cannot be changed.
            if (answerChoices.get(i).getIsCorrect() != 0)
            {
                radioButton[i].setChecked(true);
            }
            else
            {
                radioButton[i].setChecked(false);
            }
            ll.addView(radioButton[i]);
            LinearLayout.LayoutParams paramsForLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(paramsForLinear);
            // The weight is set after the params are given to ll, but the same object is also
            // passed to textContainer, so the 1.0 weight applies to both.
            paramsForLinear.weight = 1.0f;
            LinearLayout textContainer = new LinearLayout(mContext);
            textContainer.setLayoutParams(paramsForLinear);
            textContainer.setGravity(Gravity.CENTER_VERTICAL);
            textContainer.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParams.setMargins(5, 0, 5, 0);
            textLayoutParams.weight = 1.0f;

            WebView choiceTextView = new WebView(mContext);
            choiceTextView.setLayoutParams(textLayoutParams);
            choiceTextView.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            choiceTextView.setMinimumWidth(200);
            // The leading empty string turns a null choice text into "null" instead of throwing.
            String choiveiew = "" + answerChoices.get(i).getText();
            choiceTextView.loadDataWithBaseURL(null, "<html><body>" + choiveiew + "</body></html>", "text/html", "utf-8", null);

            choiceTextView.setOnTouchListener(
                    new View.OnTouchListener()
                    {
                        private static final int MAX_CLICK_DURATION = 200;
                        private long startClickTime;

                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            switch (event.getAction())
                            {
                                case MotionEvent.ACTION_DOWN:
                                {
                                    startClickTime = Calendar.getInstance().getTimeInMillis();
                                    break;
                                }
                                case MotionEvent.ACTION_UP:
                                {
                                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                                    if (clickDuration < MAX_CLICK_DURATION)
                                    {
                                        closeMenu();
                                    }
                                }
                            }

                            return true;
                        }
                    }
            );
            textContainer.addView(choiceTextView);

            // A thumbnail is added only when the choice has a non-empty image path.
            if (answerChoices.get(i).getChoiceImageURL() != null && !answerChoices.get(i).getChoiceImageURL().isEmpty())
            {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageParams.setMargins(5, 0, 10, 5);
                final ImageView imageEntry = new ImageView(mContext);
                imageEntry.setLayoutParams(imageParams);

                String imageURL = answerChoices.get(i).getChoiceImageURL();
                // A path naming an existing local file is loaded from disk; anything else is
                // treated as relative to the domain base URL, for example base + "/" +
                // "img/a.png".
                File imgFile = new File(imageURL);

                if (imgFile.exists())
                {
                    Picasso.with(mContext)
                            .load(imgFile)
                            .error(R.drawable.ic_no_image)
                            .resize(0, 70)
                            .into(imageEntry);
                }
                else
                {
                    String path = VibeConstants.getDomainBaseURL(mContext) + "/" + answerChoices.get(i).getChoiceImageURL();
                    Picasso.with(mContext)
                            .load(path)
                            .resize(0, 70)
                            .into(imageEntry);
                }

                // Copies the loop index into a final local so the anonymous click listener can
                // capture it.
                final int finalI1 = i;
                imageEntry.setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                closeMenu();
                                // Opens the dialog at this choice's position, using the choice
                                // count as the total, so the dialog's index runs over choices
                                // rather than over images.
                                mDialog = new ImagePreviewDialog(mContext, choiceImageListener, finalI1, ((QuestionWithChoices)mQuestions.get(mIndex)).getQuestionChoices().size(), ((QuestionWithChoices)mQuestions.get(mIndex)).getQuestionChoices().get(finalI1).getChoiceImageURL());
                                mDialog.showDialog();
                            }
                        }
                );
                textContainer.addView(imageEntry);
            }
            ll.addView(textContainer);
            radioGroup.addView(ll);
        }
        mChoicesContainer.addView(radioGroup);
    }

    /**
     * Holds the most recently opened dialog; both listeners below read it, so they work only while
     * it is set and mIndex still points at the question that opened it.
     */
    private ImagePreviewDialog mDialog;

    /**
     * Called when the dialog moves to another image; it takes the image at the dialog's new index
     * from the current question's image list.
     */
    private ImagePreviewDialog.ImagePreviewListener questionImageListener = new ImagePreviewDialog.ImagePreviewListener()
    {
        @Override
        public void onImageChanged()
        {
            mDialog.setImageUrl(mQuestions.get(mIndex).getQuestionImages().get(mDialog.getIndex()).getValue());
        }
    };

    /**
     * Dialog indexes here are choice positions. A choice without an image disables the dialog's
     * navigation button instead of loading a URL.
     */
    private ImagePreviewDialog.ImagePreviewListener choiceImageListener = new ImagePreviewDialog.ImagePreviewListener()
    {
        @Override
        public void onImageChanged()
        {
            if (((QuestionWithChoices)mQuestions.get(mIndex)).getQuestionChoices().get(mDialog.getIndex()).getChoiceImageURL() == null || ((QuestionWithChoices)mQuestions.get(mIndex)).getQuestionChoices().get(mDialog.getIndex()).getChoiceImageURL().isEmpty())
            {
                mDialog.disableNavButton();
            }
            else
            {
                mDialog.setImageUrl(((QuestionWithChoices)mQuestions.get(mIndex)).getQuestionChoices().get(mDialog.getIndex()).getChoiceImageURL());
            }
        }
    };

    /**
     * Animates the drawer closed only when it exists and is open; called at the start of almost
     * every interaction, so it must do nothing when the drawer is already closed.
     */
    public void closeMenu()
    {
        if (mMenuLayout != null)
        {
            if (mMenuLayout.isOpened())
            {
                mMenuLayout.clearFocus();
                mMenuLayout.animateClose();
            }
        }
    }

    /**
     * Flips the drawer between open and closed; the null check covers calls made before
     * setupMenuLayout runs.
     */
    public void toggleMenu()
    {
        if (mMenuLayout != null)
        {
            mMenuLayout.clearFocus();
            mMenuLayout.animateToggle();
        }
    }

    public int getIndex()
    {
        return mIndex;
    }

    /**
     * Swaps in a new list, steps the position back one when it is above zero (for example from 4
     * to 3), and redraws, which clamps the position again to the new list size.
     */
    public void setQuestions(ArrayList<QuestionModel> questions)
    {
        mQuestions = questions;

        if (mIndex > 0)
        {
            mIndex -= 1;
        }

        updateQuestionView();
    }

    /**
     * Returns the question at mIndex. The value is in range after any redraw, but right after a
     * next press it would have been clamped already by that redraw.
     */
    public QuestionModel getSelectedQuestion()
    {
        return mQuestions.get(mIndex);
    }
}
