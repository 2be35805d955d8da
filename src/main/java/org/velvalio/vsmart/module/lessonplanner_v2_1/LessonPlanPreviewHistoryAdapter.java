package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

/**
 * List adapter for a lesson plan's edit history: avatar, author name, modification date and
 * remark.
 */
public class LessonPlanPreviewHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<VsmartLessonplanCreated.LessonplanHistory> mHistories;
    private LessonPlanPreview mFragment;

    public LessonPlanPreviewHistoryAdapter(LessonPlanPreview mFragment, Context mContext, ArrayList<VsmartLessonplanCreated.LessonplanHistory> mHistories) {
        this.mFragment = mFragment;
        this.mContext = mContext;
        this.mHistories = mHistories;
    }

    public void setHistories(ArrayList<VsmartLessonplanCreated.LessonplanHistory> mHistories) {
        this.mHistories = mHistories;
        notifyDataSetChanged();
    }

    // How many items are in the data set represented by this Adapter
    @Override
    public int getCount() {
        return mHistories.size();
    }

    // Get the data item associated with the specified position in the data set
    @Override
    public VsmartLessonplanCreated.LessonplanHistory getItem(int position) {
        return mHistories.get(position);
    }

    // Get the row id associated with the specified position in the list
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Get a View that displays the data at the specified position in the data set
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // check if the view already exists
        // if so, no need to inflate it again
        if (convertView == null) {

            // inflate the layout
            convertView = inflater.inflate(R.layout.lesson_planner_history, null);
        }
        // Reads from mHistories directly, so getCount and getItem must stay in step with this
        // list.
        VsmartLessonplanCreated.LessonplanHistory history = mHistories.get(position);

        ImageView imageView = convertView.findViewById(R.id.imv);
        String pictureURL = VibeConstants.getDomainBaseURL(mContext)+history.getAvatar();
        // Picasso cancels any earlier load into a recycled ImageView, so reused rows do not show
        // another row's avatar.
        Picasso.with(mContext)
                .load(pictureURL)
                .transform(new VibeGUIUtility.RoundedTransformation(mContext, 40, 10, R.color.color_blue))
                .into(imageView);

        TextView tv1 = convertView.findViewById(R.id.tv1);
        TextView tv2 = convertView.findViewById(R.id.tv2);
        TextView tv3 = convertView.findViewById(R.id.tv3);

        tv1.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tv2.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tv3.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tv1.setText(history.getFirst_name()+" "+history.getLast_name());
        tv2.setText(history.getDate_modified());

        // Removes "@#" markers, then turns the text into sentence case: "UPDATED Stage" becomes
        // "Updated stage". The remark must still be at least one character long after stripping.
        String remarks = history.getHistory().replace("@#", "");
        tv3.setText(remarks.substring(0, 1).toUpperCase() + remarks.substring(1).toLowerCase());

        return convertView;
    }
}
