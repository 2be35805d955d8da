/*
 * A fragment that shows one day of a daily lesson template's elements in an expandable list under
 * a row of day tabs, and copies typed answers back into the template. setupData reads the template
 * from the fragment arguments, and setupViews builds the tab controller before the list adapter,
 * because the adapter is given the elements of the day the controller selects. Expanding or
 * collapsing a group calls saveInput, which finds each element's EditText in the list by its id
 * tag and stores its text as that element's answer. getDetailJSON later reads those stored answers
 * for every day. The template, the selected day and the open group are state shared by the list
 * listeners, the tab controller and the JSON export.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.model.Value;
import org.velvalio.vsmart.view.Button;

public class DetailInputPage extends Fragment
{
    /**
     * Root of the inflated layout; DayTabController.init also looks up the tab row in it, so it
     * must be set before setupViews runs.
     */
    private View view;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is ready when
     * the adapter and tab buttons are built.
     */
    private Context context;
    private DayTabController dayTabController;
    private DLLTemplate template;
    private ExpandableListView contentList;
    private ContentListAdapter contentListAdapter;
    /**
     * Position of the group that is currently expanded, or -1 when none is; the expand listener
     * uses it to keep only one group open.
     */
    private int previousGroup = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.lesson_planner_dll_details, null);
        // This must come after the inflate, since setupData and setupViews find their views inside
        // view.
        setupData();
        return view;
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = activity;
    }

    private void setupData()
    {
        // The template is the parcel that InputPagerAdapter put under "template"; when it is
        // absent, the no-data label stays visible and no tabs or list are built.
        template = getArguments().getParcelable("template");
        
        if (template != null)
        {
            TextView noData = (TextView) view.findViewById(R.id.no_available_data);
            noData.setVisibility(View.GONE);
            setupViews();
        }
    }
    
    private void setupViews()
    {   
        // The tab controller is created first because its getSelected, which starts at 0, picks
        // which day's elements the adapter receives.
        dayTabController = new DayTabController(template.getContent().getDays());
        contentListAdapter = new ContentListAdapter(template.getContent().getContentElements().get(dayTabController.getSelected()).getElements(), context);
        contentList = (ExpandableListView) view.findViewById(R.id.elContentList);
        contentList.setAdapter(contentListAdapter);
        contentList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int i)
            {
                // Collapsing the old group fires onGroupCollapse right away, which saves input and
                // sets previousGroup to -1, so the assignment below must come after this call.
                if (previousGroup != -1 && i != previousGroup)
                {
                    contentList.collapseGroup(previousGroup);
                }
                previousGroup = i;
                Log.d("TEST", "Save Input");
                // saveInput runs before clearChildView is called on the adapter, so answers are
                // read from the list's current views first.
                saveInput();
                contentListAdapter.clearChildView();
            }
        });
        
        contentList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        {
            @Override
            public void onGroupCollapse(int i)
            {
                Log.d("TEST", "Save Input");
                saveInput();
                // -1 records that no group is open, so the next expand has nothing to collapse.
                previousGroup = -1;
            }
        });
    }
    
    /**
     * Only the selected day's elements are visited. findViewWithTag finds a field only while its
     * view is in the list, so a missing field leaves that element's earlier answer unchanged. For
     * an element with two sub-elements, up to three fields are looked up and copied.
     */
    public void saveInput()
    {
        for(int elem_index = 0; elem_index < template.getContent().getContentElements().get(dayTabController.getSelected()).getElements().size(); elem_index++)
        {
            Element elem = template.getContent().getContentElements().get(dayTabController.getSelected()).getElements().get(elem_index);
            // The adapter is expected to tag each EditText with its element's id; a null result
            // means no field for this element is on screen.
            EditText etElContent1 = (EditText) contentList.findViewWithTag(elem.getId());
            
            if (etElContent1 != null)
            {
                template.getContent().getContentElements().get(dayTabController.getSelected()).getElements().get(elem_index).setAnswer(etElContent1.getText().toString());
                Log.d("TEST", "Value: " + etElContent1.getText().toString());
            }
            
            // Sub-elements are checked even when the parent element had no field of its own.
            for(int sub_index = 0; sub_index < elem.getSubElements().size(); sub_index++)
            {
                Element subelem = elem.getSubElements().get(sub_index);
                EditText etElContent2 = (EditText) contentList.findViewWithTag(subelem.getId());
                
                if (etElContent2 != null)
                {
                    template.getContent().getContentElements().get(dayTabController.getSelected()).getElements().get(elem_index).getSubElements().get(sub_index).setAnswer(etElContent2.getText().toString());
                    Log.d("TEST", "Value: " + etElContent2.getText().toString());
                }
            }
        }
    }
    
    /**
     * Builds one button per day in the tbDays row, each tagged with its index, and tracks which
     * day is selected. A click restyles the old and new buttons and then reloads the adapter with
     * that day's elements.
     */
    private class DayTabController implements View.OnClickListener
    {
        ArrayList<Value> days;
        /**
         * Index into days and into the template's content elements; both lists are read with this
         * same position.
         */
        int selected = 0;
        LinearLayout tabLayout;
        
        DayTabController(ArrayList<Value> days)
        {
            this.days = days;
            init();
        }
        
        void init()
        {
            tabLayout = (LinearLayout) view.findViewById(R.id.tbDays);
            setupTabs();
        }
        
        /**
         * Rebuilds every tab for a new day list and keeps the current selected index.
         */
        void updateUI(ArrayList<Value> days)
        {
            this.days = days;
            tabLayout.removeAllViews();
            setupTabs();
        }
        
        void setupTabs()
        {   
            for(int i = 0; i < days.size(); i++)
            {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every tab gets the same width and weight, so the row is split equally among the
                // days.
                layoutParams.weight = 1f;
                
                Button tabButton = new Button(context, null);
                tabButton.setLayoutParams(layoutParams);
                tabButton.setGravity(Gravity.CENTER);
                tabButton.setEllipsize(TextUtils.TruncateAt.END);
                // onClick reads this tag back as the tab's index.
                tabButton.setTag(i);
                tabButton.setOnClickListener(this);
                
                // The selected tab gets a filled blue background and the others a white background
                // with a blue border. In both cases the shape depends on position: with three
                // days, tab 0 is rounded on the left, tab 1 uses the center shape and tab 2 is
                // rounded on the right. A single day gets the fully rounded shape.
                if(selected == i)
                {
                    tabButton.setTextColor(context.getResources().getColor(R.color.blue));
                    tabButton.setTextSize(18);
                    tabButton.setText(days.get(i).getValue());
                    
                    // The middle branch only sees i greater than 0, because the first branch
                    // already took i == 0.
                    if(days.size() > 1 && i == 0) 
                        tabButton.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded_left));
                    else if(days.size() > 1 && i < days.size() - 1) 
                        tabButton.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded_center));
                    else if(days.size() > 1 && i == days.size() - 1) 
                        tabButton.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded_right));                    
                    else
                        tabButton.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded));
                }
                else
                {
                    tabButton.setTextColor(context.getResources().getColor(R.color.blue));
                    tabButton.setTextSize(18);
                    tabButton.setText(days.get(i).getValue());
                    
                    if(days.size() > 1 && i == 0) 
                        tabButton.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_left));
                    else if(days.size() > 1 && i < days.size() - 1) 
                        tabButton.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_center));
                    else if(days.size() > 1 && i == days.size() - 1) 
                        tabButton.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_right));
                    else
                        tabButton.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_rounded));
                }
                
                tabLayout.addView(tabButton);
            }
        }
        
        public int getSelected()
        {
            return selected;
        }
        
        public void setSelected(int selected)
        {
            this.selected = selected;
        }
        
        @Override
        public void onClick(View v)
        {
            // Groups are collapsed while selected still names the old day, so any save made by the
            // collapse listener writes into the old day's elements.
            for (int i=0; i<template.getContent().getContentElements().get(selected).getElements().size(); i++) {
                contentList.collapseGroup(i);
            }
            
            int current = (int) v.getTag();
            // Buttons are added in index order, so the child at position selected is the
            // previously selected tab.
            Button tvPrevious = (Button) tabLayout.getChildAt(selected);
            tvPrevious.setTextColor(context.getResources().getColor(R.color.blue));
            
            if(days.size() > 1 && selected == 0) 
                tvPrevious.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_left));
            else if(days.size() > 1 && selected < days.size() - 1) 
                tvPrevious.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_center));
            else if(days.size() > 1 && selected == days.size() - 1) 
                tvPrevious.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_right));
            else
                tvPrevious.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_rounded));
            
            // selected is updated before the new tab is styled and the list is reloaded, so both
            // use the new day's index.
            selected = current;
            Button tvCurrent = (Button) v;
            tvCurrent.setTextColor(context.getResources().getColor(R.color.blue));
            
            if(days.size() > 1 && selected == 0) 
                tvCurrent.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded_left));
            else if(days.size() > 1 && selected < days.size() - 1) 
                tvCurrent.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded_center));
            else if(days.size() > 1 && selected == days.size() - 1) 
                tvCurrent.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded_right));                    
            else
                tvCurrent.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded));
            
            onDayClick(selected);
        }
    }
    
    private void onDayClick(int selected)
    {
        // Refresh list
        contentListAdapter.setContents(template.getContent().getContentElements().get(selected).getElements());
    }
    
    /**
     * Builds a flat array that covers every day, not just the selected one, with one entry per
     * sub-element; top-level elements are not emitted themselves. Two days, each with one element
     * that has three sub-elements, give six entries. It reads stored answers only, so text that
     * has not gone through saveInput is not included.
     */
    public JSONArray getDetailJSON()
    {
        JSONArray detailArr = new JSONArray();
        
        try
        {
            ArrayList<ContentElement> contentElements = template.getContent().getContentElements();
            
            for(int c = 0; c < contentElements.size(); c++)
            { 
                // The day id comes from the content element's day, not from the tab index.
                int id = contentElements.get(c).getDay().getId();
                ArrayList<Element> elements = contentElements.get(c).getElements();
                
                for(int e = 0; e < elements.size(); e++)
                {
                    Element headerParent = elements.get(e);
                    
                    for(int s = 0; s < headerParent.getSubElements().size(); s++)
                    {
                        Element subelem = headerParent.getSubElements().get(s);

                        JSONObject subJSON = new JSONObject();
                        subJSON.put("element_id", String.valueOf(subelem.getId()));
                        subJSON.put("day_id", String.valueOf(id));
                        subJSON.put("content", subelem.isAnswered() ? subelem.getAnswer() : "");
                        detailArr.put(subJSON);
                    }
                }
            }
        }
        catch(Exception e)
        {
            // On any exception the error is printed and the entries built so far are still
            // returned.
            e.printStackTrace();
        }
        
        return detailArr;
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
