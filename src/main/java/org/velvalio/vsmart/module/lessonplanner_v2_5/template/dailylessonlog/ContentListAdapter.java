/*
 * Backs an expandable list with one group per element, each showing the element's name and a plus
 * or minus icon for its expanded state. Each group has one child. getChildView fills a single
 * container view, inflated in the constructor, with a row for every sub-element and returns that
 * same view on every call. The container is rebuilt only after setContents or clearChildView
 * empties it, and each input is tagged with its element's id.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class ContentListAdapter extends BaseExpandableListAdapter {

    private ArrayList<Element> contents;
    private Context context;
    /**
     * Outer layout returned for every child; childView is the container inside it that holds the
     * sub-element rows.
     */
    private View mainChildView;
    private LinearLayout childView;

    public ContentListAdapter (ArrayList<Element> contents, Context context){
        this.contents=  contents;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, since the list attaches it when it is returned as a child.
        mainChildView = inflater.inflate(R.layout.list_item_linear_layout_container, null);
        childView =  mainChildView.findViewById(R.id.list_item_container);
    }
    @Override
    public int getGroupCount() {
        return contents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group reports exactly one child, the shared container, whatever its sub-element
        // count.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return contents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All children share id -1 and hasStableIds returns false, so the list does not rely on
        // ids to match child views.
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Header views are recycled: a new one is inflated only when the list passes no
        // convertView, and either way it is rebound to the element at groupPosition.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lesson_planner_dll_exp_header, null);
        }
        Element element = contents.get(groupPosition);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        tvTitle.setText(element.getName());
        ImageView ivExpanded = (ImageView) convertView.findViewById(R.id.ivExpanded);
        ivExpanded.setBackgroundResource(isExpanded ? R.drawable.icn_minus_normal_white: R.drawable.icn_plus_normal_white);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // All sub-elements are built once into a single shared container view
        if (childView.getChildCount() <= 0){
            // Runs only while the container is empty, so once filled it keeps the rows of the
            // group that filled it. For example, after group 0's rows are added, expanding group 2
            // returns those same rows until the container is cleared.
            for(int i=0; i < contents.get(groupPosition).getSubElements().size(); i++){
                // The first sub-element uses the description layout. Its description shows only
                // when non-empty, and its input row shows only when isContent is true, prefilled
                // when the answer is non-empty. Later sub-elements use the subcontent layout, with
                // a title and an input that is always visible.
                if (i==0){
                    View subView = inflater.inflate(R.layout.lesson_planner_dll_exp_content_desc, null);
                    final Element element = contents.get(groupPosition).getSubElements().get(i);
                    TextView tvDescription = subView.findViewById(R.id.tvDescription);
                    if (!element.getDescription().isEmpty()){
                        tvDescription.setText(element.getDescription());
                    } else tvDescription.setVisibility(View.GONE);
                    final LinearLayout valueLayout = subView.findViewById(R.id.layoutValue);
                    final EditText etValue = subView.findViewById(R.id.etValue);
                    // The element id is stored as the input's tag, linking the typed text to its
                    // element.
                    etValue.setTag(element.getId());
                    if (element.isContent()){
                        valueLayout.setVisibility(View.VISIBLE);
                        if (!element.getAnswer().isEmpty()) etValue.setText(element.getAnswer());
                    } else valueLayout.setVisibility(View.GONE);
                    // Tapping anywhere on the row moves focus to its input.
                    subView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            etValue.requestFocus();
                        }
                    });
                    childView.addView(subView);
                } else {
                    View subView = inflater.inflate(R.layout.lesson_planner_dll_exp_subcontent, null);
                    final Element element = contents.get(groupPosition).getSubElements().get(i);
                    TextView tvTitle = subView.findViewById(R.id.tvTitle);
                    tvTitle.setText(element.getName());
                    EditText etValue = subView.findViewById(R.id.etValue);
                    etValue.setText(element.getAnswer());
                    final EditText finalEtValue = etValue;
                    etValue.setTag(element.getId());
                    subView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finalEtValue.requestFocus();
                        }
                    });
                    childView.addView(subView);
                }
            }
        }
        return mainChildView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void setContents(ArrayList<Element> elements){
        contents = elements;
        // Emptying the container before notifying makes the next getChildView rebuild the rows
        // from the new list.
        childView.removeAllViews();
        notifyDataSetChanged();
    }

    public void clearChildView(){
        childView.removeAllViews();
    }
}
