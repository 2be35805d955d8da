/*
 * Lists a lesson plan's edit history with one row per LessonPlanHistory entry. Each row shows a
 * rounded avatar loaded with Picasso, the editor's full name, the modification date and a parsed
 * summary of the change. The history string has its "@#" markers removed and is split on commas
 * and hyphens. Its first token becomes a capitalized label and the remaining tokens fill bulleted
 * columns. setHistories swaps the whole list and refreshes the view.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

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
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanHistory;

public class LessonPlanPreviewHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<LessonPlanHistory> mHistories;

    public LessonPlanPreviewHistoryAdapter(Context context, ArrayList<LessonPlanHistory> histories) {
        mContext = context;
        mHistories = histories;
    }

    public void setHistories(ArrayList<LessonPlanHistory> histories){
        mHistories = histories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHistories.size();
    }

    @Override
    public LessonPlanHistory getItem(int i) {
        return mHistories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {

            view = inflater.inflate(R.layout.lesson_planner_history, null);
        }

        LessonPlanHistory history = mHistories.get(i);

        ImageView imageView = (ImageView) view.findViewById(R.id.imv);

        // The avatar value is appended to the domain base URL to form the image address that
        // Picasso loads.
        String fullImgUrl = VibeConstants.getDomainBaseURL(mContext) + history.getAvatar();
        Picasso.with(mContext)
                .load(fullImgUrl)
                .transform(new VibeGUIUtility.RoundedTransformation(mContext, 40, 15, R.color.grey_dark))
                .into(imageView);

        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv3);
        TextView tv4 = (TextView) view.findViewById(R.id.tv4);
        TextView tv5 = (TextView) view.findViewById(R.id.tv5);

        String name = history.getFirst_name() +" "+ history.getLast_name();
        tv1.setText(name);
        tv2.setText(history.getDate_modified());
        // The label is cleared and both columns hidden on every bind because rows are recycled.
        // Without this, a row with an empty history would keep the previous row's summary.
        tv3.setText("");
        tv4.setVisibility(View.GONE);
        tv5.setVisibility(View.GONE);

        if (!history.getHistory().isEmpty()) {
            // The first token is the label, the remaining tokens are listed in one or two columns
            String hist = history.getHistory();
            hist = hist.replace("@#", "");
            // Turning hyphens into commas lets a single split handle both separators.
            hist = hist.replace("-", ",");
            String[] lesPlanHist = hist.split(",");
            String comment = lesPlanHist[0];
            // Example: the token ADDED becomes "Added: ".
            comment = comment.substring(0,1).toUpperCase() + comment.substring(1).toLowerCase() + ": ";

            tv3.setText(comment);

            // Two columns need at least four items after the label. Tracing "ADDED,a,b,c,d": items
            // a and b seed the two columns, then the loop steps two at a time. The first column
            // ends up listing a and c, and the second lists b and d.
            if (lesPlanHist.length-1 > 3) {
                String comms = "* " + lesPlanHist[1];
                String comms2 = "* " + lesPlanHist[2];

                for (int j = 3; j < lesPlanHist.length; j++) {
                    comms += "\n* " + lesPlanHist[j];
                    // This second increment makes j alternate between the columns. The bounds
                    // check keeps an odd item count from reading past the end.
                    j++;
                    if (j < lesPlanHist.length) {
                        comms2 += "\n* " + lesPlanHist[j];
                    }
                }
                tv4.setText(comms);
                tv5.setText(comms2);

                tv4.setVisibility(View.VISIBLE);
                tv5.setVisibility(View.VISIBLE);
            } else if (lesPlanHist.length-1 > 1) {
                String comms = "* " + lesPlanHist[1];
                for (int j = 2; j < lesPlanHist.length; j++) {
                    comms += "\n* " + lesPlanHist[j];
                }

                tv4.setText(comms);
                tv4.setVisibility(View.VISIBLE);
                tv5.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
