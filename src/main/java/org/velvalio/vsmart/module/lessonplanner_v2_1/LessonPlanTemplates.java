/*
 * Shows the lesson plan templates in a grid and opens the add screen for the one tapped.
 * onCreateView inflates the layout, then setupData starts the all-templates request and setupViews
 * wires the back button, the grid click and an adapter built on the still-empty list. The
 * request's callbacks drive the loading indicator through mHomeCallback: onHttpClientResponse
 * parses the reply into a new mTemplates list, and onAfterExecute hands that list to the adapter
 * and attaches the adapter to the grid. The grid click reads mTemplates by position, so it and the
 * adapter must refer to the same list.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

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

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class LessonPlanTemplates extends VSmartModule implements View.OnClickListener, HttpClientInterface {

    public static String Tag = "FragLessonPlannerTemplates_tag";
    public static final String KEY = "FragLessonPlannerTemplates_key";
    private Context mContext;
    private GridView gridViewTemplates;
    private VibeVSmartProfile mProfile;
    private TemplateAdapter mTemplateAdapter;
    private ArrayList<Template> mTemplates = new ArrayList<>();
    private LessonPlanAPI mLesPlannerAPI;
    private LessonPlanParser mLesPlanParser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any failure while building the screen is printed and null is returned, so the fragment
        // shows no view.
        try {
            view = inflater.inflate(R.layout.lesson_planner_templates, container, false);
            mContext = container.getContext();
            // setupViews must have run before the request's onAfterExecute, which uses
            // mTemplateAdapter and gridViewTemplates.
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
        mLesPlannerAPI = new LessonPlanAPI(mContext,this);
        mTemplates = new ArrayList<>();
        mLesPlannerAPI.allTemplates();
    }

    @Override
    protected void setupViews() {
        ImageButton imageButton = view.findViewById(R.id.header_back2);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeCallback.goBack();
            }
        });
        TextView tvHeader = view.findViewById(R.id.tvHeader);
        tvHeader.setTypeface(VibeFont.getBoldTypeFace(mContext));
        gridViewTemplates = view.findViewById(R.id.gridViewTemplates);
        gridViewTemplates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes straight into mTemplates, the same list handed to the adapter
                // in onAfterExecute.
                Template template = mTemplates.get(position);
                Bundle bundle = new Bundle();
                // The chosen template travels as a Parcelable under the key "template" for
                // LessonPlanAdd to read.
                bundle.putParcelable("template",template);
                VSmartModule frag = new LessonPlanAdd();
                frag.setArguments(bundle);
                startNewFragment(frag);
            }
        });
        // The adapter is not attached to the grid here; that happens once the templates arrive.
        mTemplateAdapter = new TemplateAdapter(this, mContext, mTemplates);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onAfterExecute(int requestCode) {
        if (requestCode == LessonPlanAPI.ALL_TEMPLATES) {
            mHomeCallback.onLoadingFinished();
            // Relies on onHttpClientResponse having already replaced mTemplates; otherwise the
            // adapter keeps showing the empty list.
            mTemplateAdapter.setTemplates(mTemplates);
            gridViewTemplates.setAdapter(mTemplateAdapter);
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        mHomeCallback.onLoadingStart();
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        e.printStackTrace();
        // This handler itself only prints the error and ends the loading indicator.
        mHomeCallback.onLoadingFinished();
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject jsonObject) {
        mHomeCallback.onLoadingFinished();
        if (requestCode == LessonPlanAPI.ALL_TEMPLATES) {
            try {
                // Assigns a new list rather than filling the old one, so the adapter sees it only
                // through setTemplates in onAfterExecute; on a JSON error mTemplates stays the
                // empty list.
                mTemplates = LessonPlanParser.getlessonplanTemplates(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
