/*
 * Fills list rows from a list of TestModel objects. Each row shows the name, open and close dates,
 * total score, item count, an icon for graded or non-graded tests, and a lock icon when a password
 * is set. getView reuses a recycled row when one is given and then rebinds every widget, so no
 * value from an earlier row is left on it. updateList swaps in a new list and asks the attached
 * view to redraw.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.TestModel;

public class TestListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<TestModel> mTestList;
    /**
     * Holds the screen width in portrait and the screen height in any other orientation, as set in
     * the constructor.
     */
    int base;
    public TestListAdapter(Context context, ArrayList<TestModel> testList){
        mContext = context;
        mTestList = testList;

        base = VibeGUIUtility.getScreenHeight(mContext);
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            base = VibeGUIUtility.getScreenWidth(mContext);
        }
    }

    @Override
    public int getCount() {
        return mTestList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTestList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TestModel test =  mTestList.get(position);

        // A recycled row is rebound as it is, and inflating happens only when there is none. The
        // row is inflated with no parent, so its root layout params are not applied.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.coursev2_test_list_adapter_item,null);
        }

        TextView testName = (TextView)convertView.findViewById(R.id.tvName);
        TextView startDate = (TextView)convertView.findViewById(R.id.tvStartDate);
        TextView endDate = (TextView)convertView.findViewById(R.id.tvEndDate);
        TextView points = (TextView)convertView.findViewById(R.id.tvPoints);
        TextView pointsText = (TextView)convertView.findViewById(R.id.tvPointsText);
        TextView items = (TextView)convertView.findViewById(R.id.tvItems);
        TextView itemstext = (TextView)convertView.findViewById(R.id.tvItemsText);
        ImageView image = (ImageView)convertView.findViewById(R.id.imvImage);
        ImageView lock = (ImageView) convertView.findViewById(R.id.imvLock);
        image.setBackgroundResource(test.isGraded() ? R.drawable.coursev2_test_list_graded : R.drawable.coursev2_test_list_non_graded);

        // The lock is hidden when the password is empty or is the literal text "null", and shown
        // otherwise. getPassword must not return null, or this line throws.
        lock.setVisibility(test.getPassword().isEmpty() || test.getPassword().equals("null") ? View.GONE :View.VISIBLE);

        testName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        startDate.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        endDate.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        points.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        pointsText.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        items.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        itemstext.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));


        testName.setText(test.getName());
        startDate.setText("Start Date : " + test.getFormattedOpenDate());
        // An empty formatted close date is shown as "No Expiration" rather than a blank.
        endDate.setText( "End Date : " +(test.getFormattedCloseDate().isEmpty() ? "No Expiration" : test.getFormattedCloseDate()  ) );
        // Plural labels are used only for values above 1, so 1, 0.5 and 0 all get the singular
        // label.
        pointsText.setText(test.getTotalScore() > 1 ? mContext.getString(R.string.label_points) : mContext.getString(R.string.label_point));
        itemstext.setText(test.getItemCount() > 1 ? mContext.getString(R.string.label_items) : mContext.getString(R.string.label_item));

        Float totalscore = test.getTotalScore();

        String tScore = "";
        // A whole score prints without decimals: 10.0 passes the ceil check and becomes "10". A
        // score of 7.5 fails it, tScore stays empty, and the line below prints "7.5".
        if(Math.ceil(totalscore) == totalscore) {
            tScore = String.valueOf(Math.round(totalscore));
        }



        points.setText(tScore.isEmpty() ? String.valueOf(totalscore)  : tScore);
        items.setText(String.valueOf(test.getItemCount()));


        return convertView;
    }

    /**
     * Keeps the passed list itself; notifyDataSetChanged makes the attached list re-query getCount
     * and getView.
     */
    public void updateList(ArrayList<TestModel> testlist){
        mTestList = testlist;
        notifyDataSetChanged();
    }
}
