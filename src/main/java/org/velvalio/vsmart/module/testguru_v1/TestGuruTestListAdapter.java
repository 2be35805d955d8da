/*
 * Supplies the rows of the test list, drawing each row from the list it currently holds. Each row
 * shows a test's name, description and question count, plus deploy, edit and delete buttons that
 * hand that row's test back to the owning fragment. The fragment swaps in new contents with
 * setTestList whenever it searches, sorts or reloads.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class TestGuruTestListAdapter extends BaseAdapter {

    /**
     * Used only by the row buttons, to call back into the fragment.
     */
    private TestGuruTestList fragment;
    private Context context;
    private ArrayList<VSmartTestGuruTestList> testList;
    private LayoutInflater inflater;

    public TestGuruTestListAdapter(TestGuruTestList fragment, Context context, ArrayList<VSmartTestGuruTestList> testList){
        this.fragment = fragment;
        this.context = context;
        this.testList = testList;
        inflater =LayoutInflater.from(context);
    }

    /**
     * Stores the list reference itself without copying it. A null list is allowed, and getCount
     * then reports 0 rows.
     */
    public void setTestList(ArrayList<VSmartTestGuruTestList> testList) {
        this.testList = testList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(testList==null){
            return 0;
        }
        return testList.size();
    }

    @Override
    public VSmartTestGuruTestList getItem(int position) {
        return testList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the current order and change when the list
        // is sorted or filtered.
        return position;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is available and inflates a new one only when none is.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.test_guru_frag_test_list_item, parent, false);
        }

        ((TextView)convertView.findViewById(R.id.test_guru_que)).setTypeface(VibeFont.getBoldTypeFace(context));
        ((TextView)convertView.findViewById(R.id.test_guru_que_type)).setTypeface(VibeFont.getNormalTypeFace(context));
        ((TextView)convertView.findViewById(R.id.test_guru_que_count)).setTypeface(VibeFont.getNormalTypeFace(context));

        final TextView tvName = (TextView) convertView.findViewById(R.id.test_guru_que);
        final TextView tvDescription = (TextView) convertView.findViewById(R.id.test_guru_que_type);
        final TextView tvCount = (TextView) convertView.findViewById(R.id.test_guru_que_count);

        final Button btnDeploy = (Button) convertView.findViewById(R.id.deploy);
        final Button btnEdit = (Button) convertView.findViewById(R.id.edit);
        final Button btnDelete = (Button) convertView.findViewById(R.id.delete);

        // The listeners below are set again on every bind, so a recycled row's buttons act on the
        // test now at this position and not on the row's earlier test.
        final VSmartTestGuruTestList test = testList.get(position);
        tvName.setText(test.getName());
        tvDescription.setText(test.getDescription());
        // An item count of 5 is shown as "5 Question(s)".
        tvCount.setText(String.valueOf(test.getItemCount()+" Question(s)"));

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.startTestEdit(test);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                fragment.showDelete(test);
            }
        });

        btnDeploy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fragment.showDeployDialog(test);
            }
        });

        return convertView;
    }

}
