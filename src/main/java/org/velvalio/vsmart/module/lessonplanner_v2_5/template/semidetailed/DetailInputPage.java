/*
 * Hosts the detail step of the semi-detailed lesson plan form. It reads a template from the
 * fragment arguments and lists the template's content items in an expandable list with editable
 * fields. It also turns the entered values into a JSON array. Values reach the items in two ways:
 * a watcher in the list adapter copies them as they are typed, and saveInput copies them from the
 * fields that are currently built, on each expand and collapse.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vsmart.R;

public class DetailInputPage extends Fragment{

    private Context context;
    private View view;

    private ContentListAdapter contentListAdapter;
    private ExpandableListView contentList;


    /**
     * The template's content list is handed to the adapter directly, so both work on the same item
     * objects.
     */
    private SemiDetailedTemplate template;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.lesson_planner_semi_det_details, null);

        setupData();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the context is already set when setupViews builds
        // the adapter.
        context = activity;
    }

    private void setupData() {

        // The key matches the one InputPagerAdapter puts into the shared arguments.
        template = getArguments().getParcelable("template");

        // With no template, the no-data label stays visible and the list gets no adapter.
        if(template != null){
            TextView noData = (TextView) view.findViewById(R.id.no_available_data);
            noData.setVisibility(View.GONE);
            setupViews();
        }
    }

    private void setupViews() {
        contentListAdapter = new ContentListAdapter(template.getContent(), context);

        contentList = (ExpandableListView) view.findViewById(R.id.elContentList);
        contentList.setAdapter(contentListAdapter);

        contentList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Expanding or collapsing a group copies the text of every field that is currently
                // built into its item.
                saveInput();
            }
        });

        contentList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                saveInput();
            }
        });
    }

    public JSONArray getDetailJSON() {
        JSONArray array = new JSONArray();

        try {
            for (int i = 0; i < template.getContent().size(); i++) {
                SemiDetailedContent c = template.getContent().get(i);
                // Items whose value is blank after trimming are left out. For example, "  " is
                // skipped, while " a " is kept with its untrimmed value.
                if (!c.getValue().trim().isEmpty()) {
                    JSONObject content = new JSONObject();
                    content.put("learning_element_id", String.valueOf(c.getId()));
                    content.put("content", c.getValue());
                    array.put(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array;
    }

    public void saveInput(){
        ArrayList<SemiDetailedContent> contentList = template.getContent();

        for (int i = 0; i < contentList.size(); i++) {
            // findViewWithTag compares tags with equals, so the boxed id matches the tag set by
            // the adapter. Only fields in currently built child views can be found.
            EditText etContent = (EditText) this.contentList.findViewWithTag(contentList.get(i).getId());
            // A collapsed or off-screen group has no field, so its item keeps its current value.
            if (etContent != null) {
                contentList.get(i).setValue(etContent.getText().toString());
            }
        }
    }

}
