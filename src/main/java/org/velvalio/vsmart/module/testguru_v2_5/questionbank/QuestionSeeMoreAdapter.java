/*
 * Binds question records to list rows. Each row shows the title, modified date, type name and
 * icon, difficulty label and colours, the first attached image, and the question's HTML in a
 * WebView. The list reference is held directly and swapped through setQuestionList, which also
 * redraws the list. Row actions are not handled here but passed to the QuestionSeeMoreListener
 * given at construction: a tap on the question text or details opens a preview, the delete button
 * or a long press asks to delete, and the edit button starts editing. A stored package setting
 * decides whether the edit and delete buttons are hidden.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;

/**
 * Adapter for a ListView; getCount and getItem read the current list directly, so a null list or
 * an out-of-range position throws.
 */
public class QuestionSeeMoreAdapter extends BaseAdapter {

    /**
     * This is the same list object the caller passed in. The adapter only reads it, so changes the
     * owner makes appear on the next redraw.
     */
    private ArrayList<QuestionModel> questionList;
    private LayoutInflater inflater;
    private Context mContext;
    private QuestionSeeMoreListener listener;
    /**
     * Read on every getView call for the package ID that decides whether edit and delete are
     * hidden.
     */
    private TestGuruSharedPreference preferences;


    public QuestionSeeMoreAdapter(QuestionSeeMoreListener listener, Context context, ArrayList<QuestionModel> questionList) {
        this.listener = listener;
        this.mContext = context;
        this.questionList = questionList;
        inflater =  LayoutInflater.from(context);
        preferences = new TestGuruSharedPreference(mContext);
    }

    /**
     * Replaces the displayed list by reference and calls notifyDataSetChanged, so the ListView
     * rebinds every visible row.
     */
    public void setQuestionList(ArrayList<QuestionModel> questionLists) {
        this.questionList = questionLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public QuestionModel getItem(int position) {
        return questionList.get(position);
    }

    /**
     * IDs follow position, so the same question can get a different ID after a filter or sort
     * moves it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A recycled row is reused as it is, so any view property set below must be set on every
        // call, or a value from the previous question stays.
        if (view == null) {
            view =  inflater.inflate(R.layout.list_item_question, parent, false);
        }

        final QuestionModel item = questionList.get(position);
        LinearLayout parentLayout = view.findViewById(R.id.question_difficulty_layout);
        TextView tvDifficultLevel = parentLayout.findViewById(R.id.question_difficulty);
        // The difficulty ID picks the row border, label background and label text colour: 1 is
        // green with white text, 2 is yellow with dark gray text and 3 is orange with white text.
        // Any other ID, such as 0 or 4, falls back to the green style.
        switch (item.getDifficultyLevelID()){
            case 1:
                //green
                view.setBackgroundResource(R.drawable.bg_border_green);
                parentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                tvDifficultLevel.setTextColor(mContext.getResources().getColor(R.color.color_white));
                break;

            case 2:
                //yellow
                view.setBackgroundResource(R.drawable.bg_border_yellow);
                parentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                tvDifficultLevel.setTextColor(mContext.getResources().getColor(R.color.color_dark_gray));
                break;

            case 3:
                //orange
                view.setBackgroundResource(R.drawable.bg_border_orange);
                parentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                tvDifficultLevel.setTextColor(mContext.getResources().getColor(R.color.color_white));
                break;

            default:
                view.setBackgroundResource(R.drawable.bg_border_green);
                parentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                tvDifficultLevel.setTextColor(mContext.getResources().getColor(R.color.color_white));
                break;

        }

        TextView tvTitle = view.findViewById(R.id.question_title);
        TextView tvDate = view.findViewById(R.id.question_date);
        TextView tvType = view.findViewById(R.id.question_type);
        ImageView imvQuestionImage = view.findViewById(R.id.question_image);
        Button btnDelete = view.findViewById(R.id.question_delete);
        Button btnEdit = view.findViewById(R.id.question_edit);

        if(preferences.getTestGuruPackageId() == 1){ // package ID 1 hides the edit and delete options
            btnDelete.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }

        tvTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvType.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvDifficultLevel.setTypeface(VibeFont.getNormalTypeFace(mContext));

        //setup the question text
        WebView wbQuestionText = (WebView) view.findViewById(R.id.wb_question_text);
        String fontStyle = "text/html";
        String questionString = item.getQuestionText();
        String questionxml = "";
        // The question text is inserted unescaped as the body of an HTML document, so any markup
        // in it is rendered rather than shown as text.
        questionxml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<html><body>";
        questionxml += questionString;
        questionxml += "</body></html>";
        wbQuestionText.loadDataWithBaseURL(null, questionxml, fontStyle, "UTF-8", null);
        // Taps are detected by timing. A press lifted within 200 ms opens the preview: down at
        // 1000 ms and up at 1150 ms opens it, while up at 1250 ms does nothing.
        wbQuestionText.setOnTouchListener(new View.OnTouchListener() {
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
                        if (clickDuration < MAX_CLICK_DURATION) {
                            listener.showPreviewQuestion(item, position);
                        }
                    }
                }
                // Returning true for every event means the WebView's own touch handling never
                // runs, so touches do not scroll it or follow its links.
                return true;
            }
        });

        tvTitle.setText(item.getName());
        tvDate.setText(item.getFormattedDateModified());
        tvType.setText(item.getQuestionType().getName());
        tvDifficultLevel.setText(item.getDifficultyLevelName());

        // Only the first attached image is shown. Its stored value is appended to the domain base
        // URL after a slash, and a null or empty image list hides the view.
        if(item.getQuestionImages() != null && item.getQuestionImages().size() > 0) {
            imvQuestionImage.setVisibility(View.VISIBLE); // Question Image
            String questionImgUrl = VibeConstants.getDomainBaseURL(mContext) + "/" + item.getQuestionImages().get(0).getValue();
            Picasso.with(mContext).load(questionImgUrl).into(imvQuestionImage);
        }else{
            imvQuestionImage.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind, so the captured item and position match the
        // question now in this recycled row.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showDeleteQuestion(item);
            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.startEditQuestionFragment(item);
            }
        });

        LinearLayout llDetails = view.findViewById(R.id.question_details_parent);
        llDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showPreviewQuestion(item, position);
            }
        });
        // Returning true consumes the long press, so no click follows when the finger lifts.
        llDetails.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.showDeleteQuestion(item);
                return true;
            }
        });

        // Public questions get a light green meta background and all others light gray.
        LinearLayout llMetaParent = view.findViewById(R.id.question_meta_parent);
        if(item.isPublic()){
            llMetaParent.setBackgroundColor(mContext.getResources().getColor(R.color.light_green));
        }else{
            llMetaParent.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        }

        View viewColor  = view.findViewById(R.id.question_color);
        // Uses the same difficulty mapping as above, here for the colour strip, with unknown IDs
        // again shown green.
        switch(item.getDifficultyLevelID()){
            case 1:
                //green
                viewColor.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                break;

            case 2:
                //yellow
                viewColor.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                break;

            case 3:
                //orange
                viewColor.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                break;

            default:
                //green
                viewColor.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                break;
        }

        //question type icon
        ImageView typeIcons = (ImageView) view.findViewById(R.id.question_type_icon);
        // The type icon is always requested, and its URL is built the same way as the question
        // image URL.
        String questionTypeImgUrl = VibeConstants.getDomainBaseURL(mContext) + "/" + item.getQuestionType().getImageUrl();
        Picasso.with(mContext).load(questionTypeImgUrl).into(typeIcons);

        return view;
    }

    /**
     * Callbacks the host implements. The adapter passes the bound QuestionModel and, for previews,
     * the row position in the list currently shown.
     */
    public interface QuestionSeeMoreListener {
        void showPreviewQuestion(QuestionModel item, int position);
        void showDeleteQuestion(QuestionModel item);
        void startEditQuestionFragment(QuestionModel item);
    }
}
