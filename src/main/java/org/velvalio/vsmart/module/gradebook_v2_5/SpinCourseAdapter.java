/*
 * Spinner adapter for courses that keeps its own list instead of ArrayAdapter's storage. The
 * superclass gets no items, and getCount and getItem read mData instead, so setData swaps the list
 * and notifies the spinner. The closed view and the dropdown rows inflate the same layout and mark
 * teaching courses with a " (MY COURSE) " suffix. They differ only in text color, and the dropdown
 * also hides the icon.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Course;

public class SpinCourseAdapter extends ArrayAdapter<Course> {

    private Context mContext;
    /**
     * The empty list is replaced by the constructor argument; passing null there or to setData
     * makes getCount throw NullPointerException.
     */
    private ArrayList<Course> mData = new ArrayList<>();

    public SpinCourseAdapter(Context mContext, int resource, ArrayList<Course> mData) {
        super(mContext, resource);
        this.mContext = mContext;
        this.mData = mData;
    }

    /**
     * Keeps the given reference without copying, then tells the spinner to redraw.
     */
    public void setData(ArrayList<Course> mData){
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Course getItem(int position) {
        return mData.get(position);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertedView = convertView;
        // Reuses a recycled row when given one; the layout is inflated with no parent, so the
        // root's XML layout params are not applied.
        if(convertedView == null){
            convertedView = inflater.inflate(R.layout.gradebookv2_spinner, null);
        }
        Course course = mData.get(position);
        TextView textView = (TextView) convertedView.findViewById(R.id.textView);

        // A teaching course named "Math" shows as "Math (MY COURSE) ", trailing space included.
        String name = (course.isTeaching() ? course.getCourseName()+" (MY COURSE) " : course.getCourseName());
        textView.setText(name);

        textView.setTextColor(mContext.getResources().getColor(R.color.grey700));
        ImageView imageView = (ImageView) convertedView.findViewById(R.id.imvIcon);
        // The layout's icon is hidden in dropdown rows; getView leaves it as inflated.
        imageView.setVisibility(View.GONE);
        return convertedView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertedView = convertView;
        if(convertedView == null){
            convertedView = inflater.inflate(R.layout.gradebookv2_spinner, null);
        }
        Course course = mData.get(position);
        TextView textView = (TextView) convertedView.findViewById(R.id.textView);
        String name = (course.isTeaching() ? course.getCourseName()+" (MY COURSE) " : course.getCourseName());
        textView.setText(name);

        // The closed spinner uses black text, while dropdown rows use grey.
        textView.setTextColor(mContext.getResources().getColor(R.color.color_black));
        return convertedView;
    }
}
