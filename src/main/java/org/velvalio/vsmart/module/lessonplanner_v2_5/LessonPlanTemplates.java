/*
 * Shows the lesson plan templates in a grid and opens the module of the template that is tapped.
 * onCreateView inflates the layout, setupData starts the all-templates request through
 * LessonPlanAPI, and setupViews wires the grid click and back button and builds the adapter. When
 * the request answers, onHttpClientResponse parses the JSON into mTemplates. onAfterExecute then
 * sorts that list by name and only then attaches the adapter to the grid. A progress indicator
 * starts in onBeforeExecute and is dismissed on both success and error.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.LessonPlannerMainModel;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class LessonPlanTemplates extends VSmartModule implements View.OnClickListener,
        HttpClientInterface {
    public static String Tag = "FragLessonPlannerTemplates_tag";
    public final static String KEY = "FragLessonPlannerTemplates_key";
    private Context mContext;

    private GridView gridViewTemplates;
    private TemplateAdapter mTemplateAdapter;

    private VibeVSmartProfile mProfile;
    private LessonPlanParser mLesPlanParser;
    private LessonPlanAPI mLesPlannerAPI;

    private ArrayList<Template> mTemplates = new ArrayList<Template>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {

            view = inflater.inflate(R.layout.lesson_planner_templates, container, false);
            // mContext must be set before setupData, which hands it to LessonPlanAPI, and before
            // setupViews, which uses it for fonts and the adapter.
            mContext = container.getContext();

            setupData(savedInstanceState);

            setupViews();

            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    protected void setupData(Bundle savedInstanceState) {
        mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
        mLesPlannerAPI = new LessonPlanAPI(mContext, this);
        // Starts as an empty list, so the adapter built in setupViews has a list before the data
        // arrives.
        mTemplates = new ArrayList<Template>();
        // The ALL_TEMPLATES handling in onAfterExecute uses the grid and adapter that setupViews
        // creates right after this.
        mLesPlannerAPI.allTemplates();
    }


    @Override
    protected void setupViews() {

        TextView tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        tvHeader.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        gridViewTemplates = (GridView) view.findViewById(R.id.gridViewTemplates);

        gridViewTemplates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The main model that arrived under this key is forwarded unchanged to the next
                // fragment.
                LessonPlannerMainModel mainModel =
                        getArguments().getParcelable("fragLessonPlannerMain_key");

                // Grid position i indexes mTemplates directly. This matches the grid because the
                // adapter received this same sorted list in onAfterExecute.
                Template selectedTemplate = mTemplates.get(i);
                VSmartModule fragment = selectedTemplate.getTemplateModule();

                Bundle bundle = new Bundle();
                bundle.putParcelable("template", selectedTemplate);
                // A template picked here always opens a new plan, not an edit.
                bundle.putBoolean("is_edit", false);
                bundle.putParcelable("fragLessonPlannerMain_key" , mainModel);

                fragment.setArguments(bundle);
                startNewFragment(fragment);

            }
        });

        // Not attached to the grid yet; onAfterExecute attaches it once the templates have loaded.
        mTemplateAdapter = new TemplateAdapter(this, mContext, mTemplates);

        ImageButton btnBack = (ImageButton) view.findViewById(R.id.header_back2);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeCallback.goBack();
            }
        });
    }

    @Override
    public void onAfterExecute(int id) {

        switch(id){
            case LessonPlanAPI.ALL_TEMPLATES:
                mHomeCallback.onProgressFinished();

                // Sorts by name ignoring case, so "algebra" comes before "Biology".
                Collections.sort(mTemplates, new Comparator<Template>() {

                    public int compare(Template o1, Template o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }

                });

                mTemplateAdapter.setTemplates(mTemplates);
                // Because the adapter is attached here and not in setupViews, the grid stays empty
                // until a load finishes.
                gridViewTemplates.setAdapter(mTemplateAdapter);

                break;

        }
    }

    @Override
    public void onBeforeExecute(int id) {
        mHomeCallback.onProgressStart(mContext.getString(R.string.status_loading));
    }

    @Override
    public void onHttpClientErrorException(int id, Exception e) {
        e.printStackTrace();
        mHomeCallback.onProgressFinished();
    }

    @Override
    public void onHttpClientResponse(int id, JSONObject response) {
        mHomeCallback.onProgressFinished();

        switch(id){
            case LessonPlanAPI.ALL_TEMPLATES:
                try {
                    // Replaces the reference held in mTemplates, which the adapter only receives
                    // once onAfterExecute passes it on. On a JSONException the previous list is
                    // kept.
                    mTemplates = LessonPlanParser.getlessonplanTemplates(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onClick(View view) {

    }



}
