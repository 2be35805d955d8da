/*
 * Lists the students of a course, showing each one's avatar, name as Last, First, contact number
 * and email. Rows alternate between two background colours. The avatar is loaded from the domain
 * base URL with a rounded transform, and all three text fields use the bold typeface.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VSmartCourseStudent;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VSmartCourseTeacherStudentAdapter extends BaseAdapter {

    private ArrayList<VSmartCourseStudent> mStudents;
    private Context mContext;

    public VSmartCourseTeacherStudentAdapter(Context context, ArrayList<VSmartCourseStudent> students){
        mContext = context;
        mStudents = students;
    }

    /**
     * Replaces the student list and redraws at once.
     */
    public void setData(ArrayList<VSmartCourseStudent> students){
        mStudents = students;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mStudents.size();
    }

    @Override
    public VSmartCourseStudent getItem(int i) {
        return mStudents.get(i);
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
            view = inflater.inflate(R.layout.courseteacher_student, null);
        }

        // Alternating row background
        if(i%2==0){
            // The colour is set on every bind because a recycled row would otherwise keep the
            // colour of its earlier position; position 4 gets the grey and position 5 the white.
            view.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }else{
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        final VSmartCourseStudent student = mStudents.get(i);
        ImageView imv = (ImageView) view.findViewById(R.id.imv);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv3);

        tv1.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tv2.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tv3.setTypeface(VibeFont.getBoldTypeFace(mContext));

        // The avatar path is joined to the domain base URL with no slash added, so the path must
        // begin with one.
        String imgUrl = VibeConstants.getDomainBaseURL(mContext)+student.getAvatar();
        Picasso.with(mContext)
                .load(imgUrl)
                .transform(new VibeGUIUtility.RoundedTransformation(mContext, 50, 10, R.color.color_blue)).into(imv);
        // Both names are trimmed before joining, so a first name of " Ana " and a last name of
        // "Cruz" show as Cruz, Ana.
        tv1.setText(student.getLast_name().trim()+", "+student.getFirst_name().trim());
        tv2.setText(student.getContact_number());
        tv3.setText(student.getEmail());

        return view;
    }
}
