/*
 * Binds the review rows of a taken test, each showing the question number, text, score and an
 * optional image. Each row also shows either the answer choices or a typed answer. Choices are
 * drawn by a nested VSmartCourseReviewChoicesAdapter built for each row on every bind. A question
 * with no choices shows its stored typed answer in a text field instead of the list.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VSmartCourseReviewModel;
import org.velvalio.vibereader.view.VibeFullListView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.course_v1.CourseTestPlayer;

public class VSmartCourseReviewAdapter extends BaseAdapter {

    private ArrayList<VSmartCourseReviewModel> reviewData;
    private Context mContext;
    private CourseTestPlayer fragTestPlayer;
    public VSmartCourseReviewAdapter(CourseTestPlayer fragTestPlayer, Context context, ArrayList<VSmartCourseReviewModel> resultData){
        this.fragTestPlayer = fragTestPlayer;
        mContext = context;
        reviewData = resultData;
    }

    /**
     * Replaces the review data and redraws the list at once.
     */
    public void setReviewAdapter(ArrayList<VSmartCourseReviewModel> data){
        this.reviewData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns the list size, so an empty list gives zero rows.
        return reviewData.size() > 0 ? reviewData.size() : 0;
    }

    @Override
    public VSmartCourseReviewModel getItem(int i) {
        return reviewData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.course_review_qna, null);
        }

        VSmartCourseReviewModel test = reviewData.get(i);
        TextView num = (TextView) view.findViewById(R.id.tvNum);
        TextView que = (TextView) view.findViewById(R.id.tvQue);
        TextView score = (TextView) view.findViewById(R.id.tvScore);
        ImageView imv = (ImageView) view.findViewById(R.id.imv);
        final EditText etcAnsTxt = (EditText)view.findViewById(R.id.etAns);


        que.setText(test.getQuestion_text());
        // Numbers rows from 1, so position 0 shows 1.
        num.setText(String.valueOf(i+1));
        score.setText("Score: "+test.getScore());

        // The image is shown only for a non-empty path, which is joined to the domain base URL
        // with a slash. An empty path hides the view, so a recycled row does not keep an old
        // picture.
        if(!test.getImage_url().equals("") && !test.getImage_url().isEmpty()){
            imv.setVisibility(View.VISIBLE);
            String imgUrl = VibeConstants.getDomainBaseURL(mContext)+"/"+test.getImage_url();
            Picasso.with(mContext).load(imgUrl).into(imv);
        }else{
            imv.setVisibility(View.GONE);
        }

        final VibeFullListView lv2 = (VibeFullListView) view.findViewById(R.id.lvChoices);
        final ArrayList<VSmartCourseReviewModel.QuestionAnswerText> list = test.getQuestion_answer_text();
        // A new choices adapter is attached on every bind, so a recycled row never shows the
        // previous question's choices.
        VSmartCourseReviewChoicesAdapter courseReviewChoicesAdapter = new VSmartCourseReviewChoicesAdapter(mContext,list);
        lv2.setAdapter(courseReviewChoicesAdapter);

        // Questions without choices show the typed answer instead of the list
        if(test.getQuestion_answer_text().size()==0)
        {
            etcAnsTxt.setVisibility(View.VISIBLE);
            lv2.setVisibility(View.GONE);
            etcAnsTxt.setText(test.getQuestonAnswerText());
        }else {
            etcAnsTxt.setVisibility(View.GONE);
            lv2.setVisibility(View.VISIBLE);

        }

        return view;
    }
    
}
