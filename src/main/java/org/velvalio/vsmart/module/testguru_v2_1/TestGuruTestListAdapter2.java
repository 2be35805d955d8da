/*
 * Binds each test in a list to a row showing its name, description and modified time, with edit
 * and delete buttons that call back into the owning TestGuruTestList2 fragment. The fragment
 * passes its starting list to the constructor and later swaps in each fetched list through
 * setTestList, which refreshes the ListView.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class TestGuruTestListAdapter2 extends BaseAdapter {

    /**
     * Owner that edit and delete taps are forwarded to.
     */
    private TestGuruTestList2 fragment;
    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Backing list; replaced by reference in setTestList and never copied or edited here.
     */
    private ArrayList<VSmartTestGuruTestList> mTestList;

    public TestGuruTestListAdapter2(TestGuruTestList2 fragment,
                                    Context context,
                                    ArrayList<VSmartTestGuruTestList> testList) {

        this.fragment = fragment;
        mContext = context;
        mTestList = testList;

        inflater = LayoutInflater.from(mContext);

    }

    /**
     * Swaps the reference and notifies the ListView, which then calls getCount and getView again
     * for the new list.
     */
    public void setTestList(ArrayList<VSmartTestGuruTestList> testList) {
        mTestList = testList;

        //notify change
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTestList.size();
    }

    @Override
    public VSmartTestGuruTestList getItem(int position) {
        return mTestList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so an ID does not stay with a test across list reloads.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final VSmartTestGuruTestList item = mTestList.get(position);

        // Rows are recycled: a layout is inflated and given its border background only when no old
        // row is passed in; otherwise the old row is refilled below.
        if (view == null) {
            //create view
            view = inflater.inflate(R.layout.list_item_test, parent,
                    false);

            //update root background
            view.setBackgroundResource(R.drawable.bg_border_blue);

        }

        final TextView title, desc, dateCreated, tvQuestions, tvQuestionVal, gradedType, attemptTime;
        final Button btnEdit, btnDelete;

        title = (TextView) view.findViewById(R.id.test_title);
        desc = (TextView) view.findViewById(R.id.description);
        dateCreated = (TextView) view.findViewById(R.id.date);
        tvQuestions = (TextView) view.findViewById(R.id.tvQuestions);
        tvQuestionVal = (TextView) view.findViewById(R.id.count);
        gradedType = (TextView) view.findViewById(R.id.graded_type);
        attemptTime = (TextView) view.findViewById(R.id.dates_attempt_time);

        btnEdit = (Button) view.findViewById(R.id.btnEdit);
        btnDelete = (Button) view.findViewById(R.id.btnDelete);

        title.setTypeface(VibeFont.getBoldTypeFace(mContext));
        desc.setTypeface(VibeFont.getNormalTypeFace(mContext));
        dateCreated.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvQuestions.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvQuestionVal.setTypeface(VibeFont.getBoldTypeFace(mContext));
        gradedType.setTypeface(VibeFont.getNormalTypeFace(mContext));
        attemptTime.setTypeface(VibeFont.getNormalTypeFace(mContext));

        // Formats as abbreviated weekday and month, two-digit day, four-digit year and 12-hour
        // time with an AM/PM marker, always with English names whatever the device locale.
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE. MMM. dd, yyyy hh:mm a",
                Locale.ENGLISH);

        title.setText(item.getName());

        desc.setText(item.getDescription());

        // The date label shows the test's modified date, run through
        // VibeGUIUtility.convertToLocalDate before formatting.
        dateCreated.setText(sdf.format(VibeGUIUtility.convertToLocalDate(item
                .getDateModified())));

        // Listeners are set again on every call, so a recycled row acts on the item now at its
        // position, not the one it showed before.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.startEditTestFragment(item);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment.showDelete(item);
            }
        });

        LinearLayout mParent = (LinearLayout) view.findViewById(R.id.question_details_parent);
        // Setting even an empty listener makes this area clickable, so taps on it are taken here
        // and do nothing.
        mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout mAnikParent = (LinearLayout) view.findViewById(R.id.question_meta_parent);
        View rectangle = view.findViewById(R.id.question_color);
        // Every row gets the same green strip.
        rectangle.setBackgroundColor(mContext.getResources().getColor(R.color.green));
        return view;

    }


}
