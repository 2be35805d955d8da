/*
 * Binds each QuestionModel to a question-bank row. The difficulty level picks the border and badge
 * colours, the question HTML renders in a WebView, and the first question image and the question
 * type icon load through Picasso from the domain base URL. Row actions are not handled here but
 * are passed to the QuestionListAdapterListener given at construction: a tap calls the preview
 * callback, the edit button calls the edit callback, and the delete button or a long press calls
 * the delete callback. setQuestionList swaps the whole list and redraws. The package id read from
 * TestGuruSharedPreference decides whether the edit and delete buttons are hidden.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.content.Context;
import android.text.Html;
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
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruSharedPreference;

public class QuestionListAdapter extends BaseAdapter {

    /**
     * Held by reference and replaced as a whole by setQuestionList.
     */
    private ArrayList<QuestionModel> questionList;
    private LayoutInflater inflater;
    private Context mContext;
    private QuestionListAdapterListener listener;
    /**
     * Created once per adapter and queried for the package id on every bind.
     */
    private TestGuruSharedPreference preferences;

    public void setQuestionList(ArrayList<QuestionModel> questionList) {
        this.questionList = questionList;
        this.notifyDataSetChanged();
    }

    public QuestionListAdapter(QuestionListAdapterListener listener, Context context, ArrayList<QuestionModel> list) {
        this.listener = listener;
        mContext = context;
        this.questionList = list;
        inflater = LayoutInflater.from(context);
        preferences = new TestGuruSharedPreference(mContext);
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public QuestionModel getItem(int position) {
        return questionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_question, viewGroup, false);
        }

        final QuestionModel item = questionList.get(position);

        LinearLayout difficultyLayout = (LinearLayout) view.findViewById(R.id.question_difficulty_layout);
        TextView difficultyName = (TextView) difficultyLayout.findViewById(R.id.question_difficulty);

        // Level 2 gives a yellow border and badge with dark gray text. Level 3 gives orange with
        // white text. Every other value, including 1, gives green with white text.
        switch (item.getDifficultyLevelID()) {
            case 2:
                view.setBackgroundResource(R.drawable.bg_border_yellow);

                difficultyLayout.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                difficultyName.setTextColor(mContext.getResources().getColor(R.color.color_dark_gray));
                break;
            case 3:
                view.setBackgroundResource(R.drawable.bg_border_orange);

                difficultyLayout.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                difficultyName.setTextColor(mContext.getResources().getColor(R.color.color_white));
                break;
            default:
                view.setBackgroundResource(R.drawable.bg_border_green);

                difficultyLayout.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                difficultyName.setTextColor(mContext.getResources().getColor(R.color.color_white));
                break;
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.question_title);
        TextView tvDate = (TextView) view.findViewById(R.id.question_date);
        TextView tvType = (TextView) view.findViewById(R.id.question_type);
        ImageView ivQuestionImage = (ImageView) view.findViewById(R.id.question_image);
        Button btnDelete = (Button) view.findViewById(R.id.question_delete);
        Button btnEdit = (Button) view.findViewById(R.id.question_edit);

        // Package id 1 hides edit and delete. No branch sets them visible again, so other package
        // ids rely on the visibility they already have.
        if (preferences.getTestGuruPackageId() == 1){
            btnDelete.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }

        tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvDate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvType.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        difficultyName.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        String questionText = item.getQuestionText();
        WebView wbText = (WebView) view.findViewById(R.id.wb_question_text);
        // The question text is HTML, wrapped in a minimal document and loaded with a null base
        // URL, so relative paths inside it have no server to resolve against.
        String swappedStr = "<html><body>" + questionText + "</body></html>";
        wbText.loadDataWithBaseURL(null, swappedStr, "text/html", "utf-8", null);


        // A short tap on the question text opens the preview
        wbText.setOnTouchListener(new View.OnTouchListener() {
            // A tap must lift within 200 ms. A press at 1000 ms released at 1150 ms (150 ms) opens
            // the preview, while one released at 1250 ms (250 ms) does nothing.
            private static final int MAX_CLICK_DURATION = 200;
            // This is a per-listener field, and each bind installs a new listener, so a press time
            // never carries over between rows.
            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            QuestionListAdapter.this.listener.showPreviewQuestion(item, position);
                        }
                        break;
                }
                // Returning true consumes every touch event, so the WebView's own touch handling,
                // such as scrolling or following links, never runs.
                return true;
            }
        });

        // The name may contain HTML markup, which is rendered as styled text.
        tvTitle.setText(Html.fromHtml(item.getName()));
        tvDate.setText(item.getFormattedDateModified());
        tvType.setText(item.getQuestionType().getName());
        difficultyName.setText(item.getDifficultyLevelName());

        // Only the first image is shown as a thumbnail, scaled to fit inside 400 by 400 px. With
        // no images, the view is removed from the layout.
        if ((item.getQuestionImages() != null) && (item.getQuestionImages().size() > 0)) {
            ivQuestionImage.setVisibility(View.VISIBLE);

            String imageUrl = VibeConstants.getDomainBaseURL(mContext) + "/" + item.getQuestionImages().get(0).getValue();
            Picasso.with(mContext)
                    .load(imageUrl)
                    .resize(400, 400)
                    .centerInside()
                    .into(ivQuestionImage);
        } else {
            ivQuestionImage.setVisibility(View.GONE);
        }

        // Listeners are reassigned on every bind, so a recycled row acts on its current item and
        // not on the one it showed before.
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

        LinearLayout lvQuestionDetails = (LinearLayout) view.findViewById(R.id.question_details_parent);
        lvQuestionDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showPreviewQuestion(item, position);
            }
        });

        lvQuestionDetails.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.showDeleteQuestion(item);
                // Returning true consumes the long press, so the click listener does not also
                // fire afterwards and open the preview.
                return true;
            }
        });

        // Public questions get a light green meta background, and all others get light gray.
        LinearLayout linearQuestion = (LinearLayout) view.findViewById(R.id.question_meta_parent);
        if (item.isPublic()) {
            linearQuestion.setBackgroundColor(mContext.getResources().getColor(R.color.light_green));
        } else {
            linearQuestion.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        }

        //Set the coloring for the question level
        View celPrint = view.findViewById(R.id.question_color);

        // The colour strip matches the difficulty badge above: 1 and unknown levels are green, 2
        // is yellow, and 3 is orange.
        switch (item.getDifficultyLevelID()) {
            case 1:
                celPrint.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                break;
            case 2:
                celPrint.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                break;
            case 3:
                celPrint.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                break;
            default:
                celPrint.setBackgroundColor(mContext.getResources().getColor(R.color.green));
        }


        //Set the question type image
        ImageView thumbnail = (ImageView) view.findViewById(R.id.question_type_icon);
        // The type's image path is relative, so it is joined to the domain base with a slash and
        // loaded without resizing.
        String imageUrl = VibeConstants.getDomainBaseURL(mContext) + "/" + item.getQuestionType().getImageUrl();
        Picasso.with(mContext)
                .load(imageUrl)
                .into(thumbnail);

        return view;
    }

    /**
     * Implemented by the host screen. The adapter only reports which item was acted on, and only
     * the preview callback also receives the position.
     */
    public interface QuestionListAdapterListener {
        void showPreviewQuestion(QuestionModel question, int position);

        void startEditQuestionFragment(QuestionModel question);

        void showDeleteQuestion(QuestionModel question);
    }

}
