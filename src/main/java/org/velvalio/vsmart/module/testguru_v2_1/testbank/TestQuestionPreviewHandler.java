/*
 * Builds a read-only preview of a list of questions inside an existing view tree, showing one
 * question at a time. Each question's HTML goes into a WebView, followed by a grid of its images,
 * then either disabled radio buttons for its choices (correct ones checked) or a disabled answer
 * box. The constructor wires up the containers, the prev and next arrows, and a sliding menu whose
 * grid cells jump to a question. The arrows and the menu cells change the shared mIndex and then
 * call updateQuestionView, which rebuilds both containers and refreshes the arrows and the
 * counter. Most touches close the menu first, and tapping an image opens an ImagePreviewDialog
 * whose paging callbacks find the current question through mIndex.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionImagePreviewAdapter;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionWithChoices;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.ImagePreviewDialog.ImagePreviewListener;

/**
 * All views come from the view passed in, so that layout must contain every id looked up here; the
 * only state kept is the question list, the current position and the open dialog.
 */
public class TestQuestionPreviewHandler 
{
    private Context mContext;
    private View mView;
    private FrameLayout mDefaultLayout,mImagePreviewLayout;
    private LinearLayout mQuestionContainer, mChoicesContainer;
    private VibeSlidingDrawer mMenuLayout;
    private ImagePreviewDialog mDialog;
    private GridView menuGridView;
    
    private TestQuestionMenuAdapter mMenuAdapter;
    
    private ArrayList<QuestionModel> mQuestions;
    
    private ImageView mImagePreviewItem;
    
    /**
     * Position of the shown question in mQuestions; updateQuestionView clamps it to the last item
     * before using it, and the arrows, the menu cells and the dialog callbacks all read it.
     */
    private int mIndex=0;
    private int mImageIndex=0;
    private boolean isQuestionImage=true;
    /**
     * Keeps references to the caller's view, context and list and builds the whole screen at once,
     * so the list must already hold at least one question, since updateQuestionView calls get on
     * it during construction.
     */
    public TestQuestionPreviewHandler(View v,Context context,ArrayList<QuestionModel> questions)
    {
        this.mView=v;
        this.mContext=context;
        this.mQuestions=questions;
        setupViews();
            
        
    }
    
    /**
     * Order matters: setupQuestionView assigns mDefaultLayout and the two containers used by
     * updateQuestionView and setupNavigationButtons. The drawer is looked up last, so during the
     * first render mMenuLayout is still null and closeMenu's null check makes those calls do
     * nothing.
     */
    private void setupViews()
    {
        setupQuestionView();
        updateQuestionView();
        setupNavigationButtons();
        setupMenuLayout();
        
        ((LinearLayout)mView.findViewById(R.id.header_view)).setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeMenu();
                return false;
            }
        });
        
        ScrollView scrolQuestionl = (ScrollView)mView.findViewById(R.id.child_scroll_question_layout);
        ScrollView scrolChoice = (ScrollView)mView.findViewById(R.id.child_scroll_choice_layout);
        // Both scroll areas close the menu on any touch but return false, so the event still
        // reaches the ScrollView and scrolling keeps working.
        scrolQuestionl.setOnTouchListener(new OnTouchListener() 
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                closeMenu();
                return false;
            }
        });
        
        scrolChoice.setOnTouchListener(new OnTouchListener() 
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                closeMenu();
                return false;
            }
        });
    }
    
    /**
     * Sizes the question menu panel to 30% of the display width and fills its grid with one cell
     * per question through TestQuestionMenuAdapter.
     */
    private void setupMenuLayout()
    {
        TextView mHeaderText = (TextView)mView.findViewById(R.id.question_list);
        mHeaderText.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        
        LinearLayout menuLayout = (LinearLayout)mView.findViewById(R.id.test_menu_list_layout);
        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int displayWidth = display.getWidth();  // deprecated
        
        LinearLayout.LayoutParams menuP = new LinearLayout.LayoutParams((int) (displayWidth*.3), LayoutParams.MATCH_PARENT);
        
        menuLayout.setLayoutParams(menuP);
        // Column count is the panel width divided by a 70-unit cell, both passed through the same
        // dp conversion; a 1280-px display gives a 384-px panel and roughly five columns.
        int mMenuNumCols = VibeGUIUtility.getPXfromDP(mContext, (int) (displayWidth*.3))/VibeGUIUtility.getPXfromDP(mContext, 70);
        
        
        menuGridView = (GridView)mView.findViewById(R.id.gridview_menu);
        mMenuAdapter = new TestQuestionMenuAdapter(mContext,mQuestions);
        menuGridView.setAdapter(mMenuAdapter);
        menuGridView.setNumColumns(mMenuNumCols);
        menuGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int index, long arg3) {
                // The cell view is taken by position from the grid's current children and marked
                // selected in the adapter before the new question is rendered. closeMenu runs
                // before the render and toggleMenu after it.
                LinearLayout layout = (LinearLayout) menuGridView.getChildAt(index);
                closeMenu();
                mIndex=index;
                mMenuAdapter.setIndex(mIndex,layout);
                updateQuestionView();
                toggleMenu();
            }
        });
        
        // Marks the first cell selected only if the grid already has child views at this point; if
        // it has none, nothing is highlighted here.
        if(menuGridView.getChildCount() > 0){
            mMenuAdapter.setIndex(0, menuGridView.getChildAt(0));
        }
        
        
        
        mMenuLayout = (VibeSlidingDrawer)mView.findViewById(R.id.test_menu_layout);
        
    }
    
    /**
     * Both arrows share navigationOnClick, and their visibility is set once for the starting
     * index.
     */
    private void setupNavigationButtons()
    {
        
        Button prevBtn = (Button)mDefaultLayout.findViewById(R.id.btn_preview_back);
        Button nextBtn = (Button)mDefaultLayout.findViewById(R.id.btn_preview_next);
        
        prevBtn.setOnClickListener(navigationOnClick);
        nextBtn.setOnClickListener(navigationOnClick);
        
        checkNavigationButtons();
    }
    
    /**
     * Both arrows start visible with their arrow backgrounds and are then hidden at the ends. At
     * index 0, prev hides, and next also hides when there is at most one question. At a later
     * index, next hides once it reaches the last item. With 5 questions, index 4 shows only prev
     * and index 0 shows only next.
     */
    private void checkNavigationButtons()
    {
        Button prevBtn = (Button)mDefaultLayout.findViewById(R.id.btn_preview_back);
        Button nextBtn = (Button)mDefaultLayout.findViewById(R.id.btn_preview_next);
        prevBtn.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
        
        prevBtn.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_prev_arrow));
        nextBtn.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_next_arrow));
        
        if(mIndex > 0){
            if(mIndex>=mQuestions.size()-1)
                nextBtn.setVisibility(View.INVISIBLE);
        }else{
            prevBtn.setVisibility(View.INVISIBLE);
            if(mQuestions.size()<=1)
                nextBtn.setVisibility(View.INVISIBLE);
        }
        
        
    }
    /**
     * The two arrows are told apart by view id. Back stops at 0. Next may raise mIndex up to
     * mQuestions.size(), and an index equal to the size is pulled back to the last item by the
     * clamp in updateQuestionView.
     */
    private OnClickListener navigationOnClick = new OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        { 
            
                switch (v.getId() )
                {
                  case R.id.btn_preview_back:
                      closeMenu();
                      if(mIndex>0)
                          mIndex --;
                      updateQuestionView();
                      break;
                  case R.id.btn_preview_next:
                      closeMenu();
                      if(mIndex<mQuestions.size())
                         mIndex++ ;
                      updateQuestionView();
                      break;
               
                }
           
        }
     };
        
    /**
     * Looks up the default frame and the question and choice containers, and makes touches on each
     * of them close the menu without consuming the event.
     */
    private void setupQuestionView()
    {
        mDefaultLayout = (FrameLayout) mView.findViewById(R.id.frame_default_container);
        mDefaultLayout.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeMenu();
                return false;
            }
        });
        mQuestionContainer = (LinearLayout)mDefaultLayout.findViewById(R.id.layout_question_container);
        mChoicesContainer = (LinearLayout)mDefaultLayout.findViewById(R.id.layout_choices_container);
        
         TextView mQuestionItems = (TextView)  mView
                     .findViewById(R.id.tvQuestionItems);
        
         // The counter is one-based, so index 0 of 12 reads "1 out of 12 items";
         // updateQuestionView rewrites it on every render.
         mQuestionItems.setText((mIndex+1)+" out of "+mQuestions.size()+" items");
         mQuestionItems.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        
        mQuestionContainer.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeMenu();
                return false;
            }
        });
        
        mChoicesContainer.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeMenu();
                return false;
            }
        });
    }
    
    
    /**
     * Rebuilds the question from nothing on each call. Both containers are emptied first; without
     * that, views from the previous question would stay stacked above the new ones.
     */
    public void updateQuestionView()
    {
        mQuestionContainer.removeAllViews();
        mChoicesContainer.removeAllViews();
        
        // Clamps an index past the end to the last item, so 5 with 5 questions becomes 4. An empty
        // list yields -1 and get throws, so callers must keep at least one question.
        mIndex = mIndex>mQuestions.size()-1 ? mQuestions.size()-1 : mIndex;
        
         QuestionModel model = mQuestions.get(mIndex);
         
         //DEFAULT QUESTION
         
         WebView questionWebView = new WebView(mContext);
         questionWebView.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
         questionWebView.setMinimumWidth(200);

         // A press that goes from down to up in under 200 ms counts as a tap and closes the menu.
         // Returning true consumes every touch event on the WebView.
         questionWebView.setOnTouchListener(new OnTouchListener() {
             private static final int MAX_CLICK_DURATION = 200;
             private long startClickTime;

             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 switch (event.getAction()) {
                     case MotionEvent.ACTION_DOWN: {
                         startClickTime = Calendar.getInstance().getTimeInMillis();
                         break;
                     }
                     case MotionEvent.ACTION_UP: {
                         long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                         if(clickDuration < MAX_CLICK_DURATION) {
                             closeMenu();
                         }
                     }
                 }

                 return true;
             }
         });
         
         String question="";
         // The number prefix is one-based, and the question text is inserted as raw HTML in a
         // minimal body, loaded with no base URL.
         question=(mIndex+1)+". "+model.getQuestionText();
         
         question = "<html><body>" + question+ "</body></html>";
         
         questionWebView.loadDataWithBaseURL(
         null, question,
         "text/html", "utf-8", null);
         
         questionWebView.setOnTouchListener(new OnTouchListener() {
             private static final int MAX_CLICK_DURATION = 200;
             private long startClickTime;

             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 switch (event.getAction()) {
                     case MotionEvent.ACTION_DOWN: {
                         startClickTime = Calendar.getInstance().getTimeInMillis();
                         break;
                     }
                     case MotionEvent.ACTION_UP: {
                         long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                         if(clickDuration < MAX_CLICK_DURATION) {
                             closeMenu();
                         }
                     }
                 }

                 return true;
             }
         });

         mQuestionContainer.addView(questionWebView);
         
         // END DEFAULT QUESTION


         //QUESTION IMAGES
         if(model.getQuestionImages().size()>0)
         {

            // The smaller of the display's two sides is used as the height, so the image sizes
            // come out the same in either orientation.
            WindowManager windowManager =  (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            
            int height = display.getHeight();  // deprecated
            int screenWidth = display.getWidth();  // deprecated
            
            if(height > screenWidth)
                height = screenWidth;
            
            LayoutParams p;
            
            int imageCount = model.getQuestionImages().size();
            int mNumCol = 4;
            int imageWidth; //Width of each column
            int totalWidth; //Width of total of columns
            
                // Worked with a 1280x800 display (height 800). One image is half the height: 400
                // wide, total 400. Two images split the width: 640 each, halved to 320, total 640.
                // Three images give 426, minus 213 leaves 213, total 639. Four or more use four
                // columns of 320 minus a quarter: 240 each, total 960.
                switch (imageCount)
                {
                    case 1:
                    {
                        imageWidth = (int) (height - (height * 0.5d));
                        totalWidth = imageWidth * imageCount;
                        break;
                    }
                    case 2:
                    {
                        int widthPerImage = screenWidth/imageCount;
                        imageWidth = widthPerImage - widthPerImage/2;
                        totalWidth = imageWidth * imageCount;
                        break;
                    }
                    case 3:
                    {
                        int widthPerImage = screenWidth/imageCount;
                        imageWidth = widthPerImage - widthPerImage/2;
                        totalWidth = imageWidth * imageCount;
                        break;
                    }
                    default:
                    {
                        int widthPerColumn = screenWidth/mNumCol;
                        imageWidth = widthPerColumn - widthPerColumn/4;
                        totalWidth = imageWidth * mNumCol;
                        break;
                    }
                }    
            
            // The grid is exactly as wide as its columns and is centred, so a few images sit
            // together in the middle rather than spreading over the screen.
            p = new LayoutParams(totalWidth, LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;

            QuestionImagePreviewAdapter mImageAdapter = new QuestionImagePreviewAdapter(mContext,model.getQuestionImages(),imageWidth);

            //Create a copy of the grid for the image
            GridView imageGrid = new GridView(mContext);
            imageGrid.setHorizontalSpacing(10);
            imageGrid.setVerticalSpacing(10);

            imageGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            imageGrid.setGravity(Gravity.CENTER);

            // Up to three images let the grid fit its own columns; more images use the fixed four
            // columns. Each column is set 30 narrower than the computed image width.
            imageGrid.setNumColumns(imageCount <= 3 ? GridView.AUTO_FIT : mNumCol);
            imageGrid.setColumnWidth(imageWidth-30);
            imageGrid.setLayoutParams(p);
            imageGrid.setAdapter(mImageAdapter);
            // Opens the image dialog at the tapped position with the current question's image
            // count and the tapped image's value; paging inside the dialog then goes through
            // questionImageListener.
            imageGrid.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                    
                    closeMenu();
                    
                    mDialog = new ImagePreviewDialog(mContext,questionImageListener, position,mQuestions.get(mIndex).getQuestionImages().size(),mQuestions.get(mIndex).getQuestionImages().get(position).getValue());
                    mDialog.showDialog();
                }
            });

            mQuestionContainer.addView(imageGrid);
            
         }
         
         // Only questions of the choices subtype get radio buttons; any other model gets the
         // disabled answer box.
         if(model instanceof QuestionWithChoices)
         {
             Log.d("DEVLOG","TEST CHoices is RG");
             addRadioGroup();
         }
         else
         {
             Log.d("DEVLOG","TEST CHoices is Textbox");
             addTextBox();
         }
         
         TextView mQuestionItems = (TextView)  mView
                 .findViewById(R.id.tvQuestionItems);
         mQuestionItems.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
         mQuestionItems.setText((mIndex+1)+" out of "+mQuestions.size()+" items");

         
         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                 FrameLayout.LayoutParams.MATCH_PARENT,
                 FrameLayout.LayoutParams.MATCH_PARENT);
        
       
         mQuestionContainer.setLayoutParams(params);
         // Arrows are refreshed last, after mIndex has been clamped, so their visibility matches
         // the question actually shown.
         checkNavigationButtons();
         
    }
    
    /**
     * Shows a non-editable box a quarter of the display height tall. It holds the answer hint
     * string as its text and closes the menu when touched.
     */
    private void addTextBox()
    {

        WindowManager windowManager =  (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int screenHeight = display.getHeight();  // deprecated

        EditText mTextBox = new EditText(mContext);

        mTextBox.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight*0.25)));
         
        mTextBox.setTypeface(VibeFont.getVarela(mContext));
        mTextBox.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent_gray));
        mTextBox.setGravity(Gravity.TOP);
        mTextBox.setText(mContext.getResources().getString(R.string.hint_answer));
        mTextBox.setEnabled(false);
        mTextBox.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeMenu();
                return false;
            }
        });
        mChoicesContainer.addView(mTextBox);
    }
        
    private void addRadioGroup()
    {
        // Applies the same end clamp to mIndex and casts to the choices subtype. The cast holds
        // because updateQuestionView calls this only after its instanceof check.
        QuestionWithChoices model = (QuestionWithChoices) mQuestions.get(mIndex>mQuestions.size()-1 ? mQuestions.size()-1 : mIndex);
        ArrayList<TestGuruQuestionChoice> choices = model.getQuestionChoices();
        
        // A null choice list returns early, which leaves the choices container empty for this
        // question.
        if(choices == null)
        {
            Log.d("DEVLOG","TEST CHoices is null");
            return;
        }
        else
            Log.d("DEVLOG","TEST CHOICE: "+choices.size());
        
        
        LinearLayout.LayoutParams mAnswerLayoutParams = new LinearLayout.LayoutParams(
             LinearLayout.LayoutParams.MATCH_PARENT,
             LinearLayout.LayoutParams.WRAP_CONTENT);
        mAnswerLayoutParams.setMargins(0, 0, 0, 20);
        
        // One radio button per choice, all disabled so the preview can't be changed; a nonzero
        // correct flag checks the button, and zero clears it.
        RadioButton[] rb = new RadioButton[choices.size()];
        
        RadioGroup answerChoices = new RadioGroup(mContext);
        answerChoices.removeAllViews();
        answerChoices.setOrientation(RadioGroup.VERTICAL);
        answerChoices.setLayoutParams(mAnswerLayoutParams);
        
        // A click on the group's own area closes the menu.
        answerChoices.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                closeMenu();
                
            }
        });
        
        
        // Each row is a horizontal layout holding the radio button, then a vertical column with
        // the choice HTML and, when there is one, its image.
        for(int ctr=0;ctr<choices.size();ctr++)
        {
            LinearLayout choiceContainer = new LinearLayout(mContext);
            choiceContainer.setOrientation(LinearLayout.HORIZONTAL);
            
            LinearLayout.LayoutParams rbp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rb[ctr] = new RadioButton(mContext);
            rb[ctr].setLayoutParams(rbp);
            rb[ctr].setPadding(0, 5, 0, 5);
            
            rb[ctr].setButtonDrawable(mContext.getResources().getDrawable(R.drawable.coursev2_checkbox));
            
            rb[ctr].setGravity(Gravity.CENTER_VERTICAL);
            rb[ctr].setEnabled(false);
            
            if(choices.get(ctr).getIsCorrect()!=0)
            {
                rb[ctr].setChecked(true);
            }
            else
            {
                rb[ctr].setChecked(false);
            }
            
            choiceContainer.addView(rb[ctr]);

            LinearLayout.LayoutParams contentTextLayoutParams = new LinearLayout.LayoutParams(
                     LayoutParams.MATCH_PARENT,
                     LayoutParams.WRAP_CONTENT);
            
            choiceContainer.setLayoutParams(contentTextLayoutParams);
            // The weight is set after the params are attached, but on the same object, so both the
            // row and the text column carry weight 1.
            contentTextLayoutParams.weight = 1.0f;
            
           
            LinearLayout choiceTextLayout = new LinearLayout(mContext);
            choiceTextLayout.setLayoutParams(contentTextLayoutParams);
            choiceTextLayout.setGravity(Gravity.CENTER_VERTICAL);
            choiceTextLayout.setOrientation(LinearLayout.VERTICAL);
           
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            params.weight = 1.0f;

            WebView choiceTextView = new WebView(mContext);
            choiceTextView.setLayoutParams(params);
            choiceTextView.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            choiceTextView.setMinimumWidth(200);
            choiceTextView.setOnTouchListener(new OnTouchListener() {
                private static final int MAX_CLICK_DURATION = 200;
                private long startClickTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            startClickTime = Calendar.getInstance().getTimeInMillis();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                            if(clickDuration < MAX_CLICK_DURATION) {
                                closeMenu();
                            }
                        }
                    }

                    return true;
                }
            });

            String choiceText = "";
            choiceText=choices.get(ctr).getText();
       
          
            choiceText = "<html><body>" + choiceText+ "</body></html>";

            choiceTextView.loadDataWithBaseURL(
                    null, choiceText,
                    "text/html", "utf-8", null);
            choiceTextLayout.addView(choiceTextView);
      
           

            //Load Choice Images
            if(choices.get(ctr).getChoiceImageURL()!=null&&!choices.get(ctr).getChoiceImageURL().isEmpty())
            {

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                p.setMargins(5, 0 , 10, 5);
                final ImageView choiceImageItem;
                choiceImageItem = new ImageView(mContext);
                choiceImageItem.setLayoutParams(p);

                String imagePath = choices.get(ctr).getChoiceImageURL();

                File isLocal = new File(imagePath);

                // A path that names an existing file is loaded from disk, with a fallback drawable
                // if loading fails. Any other path is taken as relative to the domain base URL, so
                // "img/a.png" becomes the base plus "/img/a.png". A target width of 0 lets Picasso
                // keep the aspect ratio at 70 px high.
                if(isLocal.exists())
                {
                    Picasso.with(mContext)
                            .load(isLocal)
                            .error(R.drawable.ic_no_image)
                            .resize(0, 70)
                            .into(choiceImageItem);
                }
                else
                {

                    imagePath= VibeConstants.getDomainBaseURL(mContext)+"/"+choices.get(ctr).getChoiceImageURL();

                    Picasso.with(mContext)
                            .load(imagePath)
                            .resize(0, 70)
                            .into(choiceImageItem);

                }

                // The loop counter is copied into a final local so that the click handler opens
                // the dialog at this choice; paging then goes through choiceImageListener.
                final int index = ctr;
                choiceImageItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View src) {
                        closeMenu();
                        mDialog = new ImagePreviewDialog(mContext,choiceImageListener, index,((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().size(),((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(index).getChoiceImageURL());
                        mDialog.showDialog();
                    }
                });
                choiceTextLayout.addView(choiceImageItem);
            }


            choiceContainer.addView(choiceTextLayout);
            
            answerChoices.addView(choiceContainer);
        }

        mChoicesContainer.addView(answerChoices);
    }
    
    /**
     * Animates the drawer closed only if it has been assigned and is currently open; before
     * setupMenuLayout runs, it does nothing.
     */
    public void closeMenu()
    {
        if(mMenuLayout!= null)
        {
            if(mMenuLayout.isOpened())
            {
                mMenuLayout.clearFocus();
                mMenuLayout.animateClose();
            }
        }
    }
    
    /**
     * Flips the drawer open or closed with animation, and does nothing while mMenuLayout is null.
     */
    public void toggleMenu()
    {
        if(mMenuLayout!= null)
        {
            
                mMenuLayout.clearFocus();
                mMenuLayout.animateToggle();
            
        }
    }
    
    
    
    /**
     * Runs when the dialog moves to another image. It looks up the image at the dialog's new index
     * in the question at mIndex and passes its value to the dialog, so mIndex must not change
     * while the dialog is open.
     */
    private ImagePreviewListener questionImageListener = new ImagePreviewListener() 
    {
        
        @Override
        public void onImageChanged() 
        {
            
           mDialog.setImageUrl(mQuestions.get(mIndex).getQuestionImages().get(mDialog.getIndex()).getValue());
           
        }
    };
    
    /**
     * For choice images the dialog pages over every choice, including those without an image. For
     * a choice with an empty path, disableNavButton is called instead of setting a URL.
     */
    private ImagePreviewListener choiceImageListener = new ImagePreviewListener() 
    {
        
        @Override
        public void onImageChanged() 
        {
            
            QuestionWithChoices model = (QuestionWithChoices) mQuestions.get(mIndex);
            ArrayList<TestGuruQuestionChoice> choices = model.getQuestionChoices();

            if(TextUtils.isEmpty(choices.get(mDialog.getIndex()).getChoiceImageURL()))
            {
                mDialog.disableNavButton();
            }
            else
            {
                mDialog.setImageUrl(((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(mDialog.getIndex()).getChoiceImageURL());
            }
           
        }
    };
    
    /**
     * Current position, which matches the shown question once updateQuestionView has clamped it.
     */
    public int getIndex()
    {
        return mIndex;
    }

    /**
     * Replaces the list, steps the position back by one unless it is already 0 (3 becomes 2, 0
     * stays 0), then re-renders; the new list must not be empty.
     */
    public void setQuestions(ArrayList<QuestionModel> mQuestions) {
        this.mQuestions = mQuestions;
        mIndex = mIndex > 0 ? mIndex-1 : mIndex;
        updateQuestionView();
    }
    
    /**
     * Does no clamping of its own, so it returns the displayed question only after
     * updateQuestionView has run on the current list.
     */
    public QuestionModel getSelectedQuestion(){
        return mQuestions.get(mIndex);
    }
    
    
}
