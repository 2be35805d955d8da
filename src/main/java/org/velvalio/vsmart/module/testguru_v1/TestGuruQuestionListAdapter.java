/*
 * Renders each question row with its name and type. The edit and delete buttons are visible only
 * when the question's user id equals the logged-in profile's id. These buttons call back into
 * TestGuruQuestionList. The whole list is swapped by setQueList, which redraws all rows.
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

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class TestGuruQuestionListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private TestGuruQuestionList fragment;
    /**
     * The fragment's own list is stored by reference, so sorting that list in place changes the
     * rows shown after the next notifyDataSetChanged.
     */
    private ArrayList<VSmartTestGuruQuestionList> questionList;
    private VibeVSmartProfile mProfile;

    public TestGuruQuestionListAdapter(TestGuruQuestionList fragment, Context context, ArrayList<VSmartTestGuruQuestionList> questionList ){
        this.fragment = fragment;
        this.mProfile = new VibeVSmartProfile(context);
        this.mContext = context;
        this.questionList = questionList;
        inflater = LayoutInflater.from( context );
    }

    //update data
    public void setQueList(ArrayList<VSmartTestGuruQuestionList> param){
        this.questionList = param;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public VSmartTestGuruQuestionList getItem(int i) {
        return questionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, not the question's id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Recycled rows are reused, so visibility and listeners are set again on every call.
        // Otherwise a row would keep the previous item's state.
        if(view == null)
            view = inflater.inflate(R.layout.test_guru_frag_que_list,viewGroup,false);

        final TextView queName = (TextView)view.findViewById(R.id.test_guru_que);
        final TextView queType = (TextView)view.findViewById(R.id.test_guru_que_type);

        queName.setTypeface(VibeFont.getBoldTypeFace(mContext));
        queType.setTypeface(VibeFont.getBoldTypeFace(mContext));

        final Button bQueEdit = (Button)view.findViewById(R.id.test_guru_que_edit);
        final Button bQueDelete = (Button)view.findViewById(R.id.test_guru_que_delete);

        final VSmartTestGuruQuestionList item = questionList.get(position);
        queName.setText(item.getName());
        queType.setText(item.getQuestionTypeName());

        // The profile id is parsed for every row. INVISIBLE, not GONE, keeps the button space so
        // rows stay aligned.
        if(item.getUserID()== Integer.valueOf(mProfile.getUserID())) {
            bQueEdit.setVisibility(View.VISIBLE);
            bQueDelete.setVisibility(View.VISIBLE);
        } else {
            bQueEdit.setVisibility(View.INVISIBLE);
            bQueDelete.setVisibility(View.INVISIBLE);
        }

        // Each listener captures this row's item, so a recycled row always acts on its current
        // question.
        bQueEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.startNewFragment(item);
            }
        });

        bQueDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showDeleteQuestion(item);
            }
        });

        return view;
    }

}
