/*
 * Binds TestModel entries to list rows that show a graded icon, the name, start and end dates,
 * points, item count and approval status, and gives each row a sliding options panel. Pressing a
 * row's menu icon slides its panel in. The optionView field remembers the open panel, so opening
 * another row's menu slides the previous one out first. Cancel hides the panel. Edit, delete,
 * deploy and save-to-PDF pass the row's TestModel to the TestListAdapterListener, and tapping the
 * details area asks the listener to display info.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class TestListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TestModel> mTests;
    private TestListAdapterListener mListener;
    /**
     * Holds the list position, not the test id, of the row whose menu was last opened. It is -1 at
     * first and after cancel; the other menu actions leave it unchanged.
     */
    private int selectedTestId = -1;
    /**
     * The option panel currently slid in, or null. It is shared by all rows, so a menu press on
     * one row can close another row's panel.
     */
    private View optionView;

    /**
     * Each callback receives the TestModel bound to the row where the action was chosen.
     */
    public interface TestListAdapterListener {
        void onEditTest(TestModel test);

        void onDeleteTest(TestModel test);

        void onDisplayInfo(TestModel test);

        void onDeploy(TestModel test);

        void onSaveToPDF(TestModel test);

        void onPreviewTest(TestModel test);
    }

    public TestListAdapter(Context context, TestListAdapterListener listener, ArrayList<TestModel> tests) {
        mContext = context;
        mListener = listener;
        mTests = tests;
    }

    @Override
    public int getCount() {
        return mTests.size();
    }

    @Override
    public Object getItem(int i) {
        return mTests.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mTests.get(i).getId();
    }

    /**
     * Replaces the list reference and redraws; getCount, getItem and getItemId then read the new
     * list.
     */
    public void setItems(ArrayList<TestModel> tests) {
        mTests = tests;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so everything below, including each click listener, is bound again
        // for the current position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.testguruv2_test_list_item2, parent, false);
        }

        final TestModel item = mTests.get(position);

        final ImageView testIcon = (ImageView) convertView.findViewById(R.id.test_graded);
        if(item.isGraded()) {
            testIcon.setImageResource(R.drawable.coursev2_test_list_graded);
        } else {
            testIcon.setImageResource(R.drawable.coursev2_test_list_non_graded);
        }

        final LinearLayout testInfoLayout = (LinearLayout) convertView.findViewById(R.id.test_item_details);

        final TextView tvTestName = (TextView) testInfoLayout.findViewById(R.id.test_title);
        tvTestName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvTestName.setText(item.getName());

        final TextView tvStartDate = (TextView) testInfoLayout.findViewById(R.id.start_date);
        final TextView tvEndDate = (TextView) testInfoLayout.findViewById(R.id.end_date);
        tvStartDate.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        tvEndDate.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        final String strDateFormat = "Start Date : %s";
        final String strEndDateFormat = "End Date : %s";
        tvStartDate.setText(String.format(strDateFormat, item.getFormattedOpenDate()));
        // The close date reads No Expiration when it is empty or is the literal text null.
        tvEndDate.setText(String.format(strEndDateFormat,
                    (item.getFormattedCloseDate().isEmpty() || item.getFormattedCloseDate().equals("null")) ? "No Expiration" : item.getFormattedCloseDate()));


        // display points and items
        TextView tvPoints = (TextView) convertView.findViewById(R.id.tvPoints);
        TextView tvPointsText = (TextView) convertView.findViewById(R.id.tvPointsText);
        TextView tvItems = (TextView) convertView.findViewById(R.id.tvItems);
        TextView tvItemsText = (TextView) convertView.findViewById(R.id.tvItemsText);

        tvPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPointsText.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        tvItems.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvItemsText.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        // Labels are plural only above 1, so 0 and 1 take the singular: a score of 1.0 reads
        // point, and 1.5 reads points.
        tvPointsText.setText((item.getTotalScore() > 1.0) ? mContext.getString(R.string.label_points) : mContext.getString(R.string.label_point));
        tvItemsText.setText((item.getItemCount() > 1.0) ? mContext.getString(R.string.label_items) : mContext.getString(R.string.label_item));

        String strScore = "";
        Float testScore = item.getTotalScore();
        // Whole scores drop the decimal: 5.0 passes the ceil check and shows 5, while 2.5 fails it
        // and String.valueOf shows it as 2.5.
        if(Math.ceil(testScore) == testScore) {
            strScore = (String.valueOf(Math.round(testScore)));
        }

        tvPoints.setText((strScore.isEmpty()) ? String.valueOf(testScore) : strScore);
        tvItems.setText(String.valueOf(item.getItemCount()));

        // status
        TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
        // Only the values 0, 1 and 2 set the text and background; any other value leaves the view
        // as it was.
        switch(item.getApproveStatus()) {
            case 0: // pending for approval
                tvStatus.setText(mContext.getString(R.string.pending));
                tvStatus.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.bg_test_mgmt_yellow_pending, null));
                break;
            case 1: // approved
                tvStatus.setText(mContext.getString(R.string.approved));
                tvStatus.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.bg_test_mgmt_green_approved, null));
                break;
            case 2: // disapproved
                tvStatus.setText(mContext.getString(R.string.disapproved));
                tvStatus.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.bg_test_mgmt_red_disapproved, null));
                break;
        }

        ImageView ivContext = (ImageView) convertView.findViewById(R.id.test_item_menu);

        final LinearLayout optionLayout = (LinearLayout) convertView.findViewById(R.id.test_options);
        // Each bind starts with the panel hidden, because a recycled view may still have it
        // showing from another row.
        optionLayout.setVisibility(View.GONE);

        ivContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // if option is already shown, just dismiss that view and show the next one
                if(optionView != null && optionView.isShown()) {
                    optionView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right));
                    optionView.setVisibility(View.GONE);
                }

                optionLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right));
                optionLayout.setVisibility(View.VISIBLE);
                // The position stored is the one captured when this row was bound.
                selectedTestId = position;

                // set current menu
                optionView = optionLayout;
            }
        });

        LinearLayout cancel = (LinearLayout) optionLayout.findViewById(R.id.test_option_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is the only action that both hides this panel and resets selectedTestId.
                optionLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right));
                optionLayout.setVisibility(View.GONE);
                selectedTestId = -1;

                // clear and close all menu
                optionView = null;
            }
        });

        LinearLayout delete = (LinearLayout) optionLayout.findViewById(R.id.test_option_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete, edit, deploy and PDF each pass the item to the listener, make the
                // details area visible and clear optionView; the panel keeps its current
                // visibility.
                mListener.onDeleteTest(item);

                testInfoLayout.setVisibility(View.VISIBLE);

                // clear and close all menu
                optionView = null;
            }
        });

        LinearLayout edit = (LinearLayout) optionLayout.findViewById(R.id.test_option_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onEditTest(item);
                testInfoLayout.setVisibility(View.VISIBLE);

                // clear and close all menu
                optionView = null;
            }
        });

        final LinearLayout deploy = (LinearLayout) optionLayout.findViewById(R.id.test_option_deploy);
        // Deploy and save-to-PDF are offered only for approved tests. Both are set again on each
        // bind, because the view may be recycled.
        deploy.setVisibility((item.isApproved()) ? View.VISIBLE : View.GONE);
        deploy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onDeploy(item);

                testInfoLayout.setVisibility(View.VISIBLE);

                // clear and close all menu
                optionView = null;
            }
        });

        final LinearLayout pdf = (LinearLayout) optionLayout.findViewById(R.id.test_option_pdf);
        pdf.setVisibility((item.isApproved()) ? View.VISIBLE : View.GONE);
        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSaveToPDF(item);

                testInfoLayout.setVisibility(View.VISIBLE);

                // clear and close all menu
                optionView = null;
            }
        });

        testInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the details area reports the row's test for display, separately from the
                // option panel.
                mListener.onDisplayInfo(item);
            }
        });

        return convertView;
    }

    /**
     * Returns the position stored in selectedTestId, not a test id, or -1.
     */
    public int getSelectedId() {
        return selectedTestId;
    }
}
