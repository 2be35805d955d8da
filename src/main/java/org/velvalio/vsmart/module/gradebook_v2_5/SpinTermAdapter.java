/*
 * Spinner adapter listing term grades by term name. It keeps its own list: the superclass gets no
 * items, and getCount and getItem read mData, so setData swaps the list and notifies the spinner.
 * The closed view and the dropdown rows inflate the same spinner layout and show only the term
 * name, with no suffix. The dropdown uses grey text and hides the icon; the closed view uses
 * black.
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
import org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary.TermGrade;

public class SpinTermAdapter extends ArrayAdapter<TermGrade> {

    private Context mContext;
    /**
     * No initial list, so getCount throws NullPointerException if no list was ever given.
     */
    private ArrayList<TermGrade> mData;

    public SpinTermAdapter(Context mContext, int resource, ArrayList<TermGrade> mData) {
        super(mContext, resource);
        this.mContext = mContext;
        this.mData = mData;
    }

    /**
     * Keeps the given reference without copying, then tells the spinner to redraw.
     */
    public void setData(ArrayList<TermGrade> mData){
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public TermGrade getItem(int position) {
        return mData.get(position);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertedView = convertView;
        // Reuses a recycled row when given one; inflating with no parent means the root's XML
        // layout params are not applied.
        if(convertedView == null){
            convertedView = inflater.inflate(R.layout.gradebookv2_spinner, null);
        }
        TermGrade termGrade = mData.get(position);
        TextView textView = (TextView) convertedView.findViewById(R.id.textView);
        textView.setText(termGrade.getTerm_name());
        textView.setTextColor(mContext.getResources().getColor(R.color.grey700));
        ImageView imageView = (ImageView) convertedView.findViewById(R.id.imvIcon);
        // The icon is hidden only in dropdown rows; getView leaves it as inflated.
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
        TermGrade termGrade = mData.get(position);
        TextView textView = (TextView) convertedView.findViewById(R.id.textView);
        textView.setText(termGrade.getTerm_name());
        textView.setTextColor(mContext.getResources().getColor(R.color.color_black));
        return convertedView;
    }
}
