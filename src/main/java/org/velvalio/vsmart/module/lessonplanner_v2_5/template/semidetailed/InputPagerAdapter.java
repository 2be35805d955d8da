/*
 * Supplies the two pages of the semi-detailed lesson plan input pager: an overview page at
 * position 0 and a detail page at position 1. Both constructors build one argument bundle with the
 * course id, template and competencies, plus the lesson plan in the second, and give that same
 * bundle to both pages. The adapter then acts as the form's front: it checks validity through the
 * overview page and merges the two pages' JSON into one object. It also forwards saveInput to the
 * detail page.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;

public class InputPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set to OverviewInputPage and DetailInputPage by the constructors. The cast in each helper
     * method relies on that.
     */
    private Fragment page1;
    private Fragment page2;

    public InputPagerAdapter(FragmentManager fm, String courseId, SemiDetailedTemplate template, ArrayList<CurriculumCompetencyModel> competencyList) {
        super(fm);

        // Both pages get this same Bundle instance, so they read identical arguments.
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        args.putParcelable("template", template);
        args.putParcelableArrayList("competencies", competencyList);

        page1 = new OverviewInputPage();
        page2 = new DetailInputPage();

        page1.setArguments(args);
        page2.setArguments(args);
    }

    // Constructor that also passes an existing lesson plan to the pages
    public InputPagerAdapter(FragmentManager fm, String courseId, SemiDetailedTemplate template, ArrayList<CurriculumCompetencyModel> competencyList, SemiDetailedModel lessonPlan) {
        super(fm);

        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        args.putParcelable("template", template);
        // Only this constructor puts a lesson plan into the arguments.
        args.putParcelable("lessonPlan", lessonPlan);
        args.putParcelableArrayList("competencies", competencyList);

        page1 = new OverviewInputPage();
        page2 = new DetailInputPage();

        page1.setArguments(args);
        page2.setArguments(args);
    }


    @Override
    public Fragment getItem(int position) {
        // Position 0 is the overview page and position 1 is the detail page.
        switch (position) {
            case 0:
                return page1;
            case 1:
                return page2;
        }

        // With getCount at 2, the pager asks only for positions 0 and 1, so it never gets this
        // null.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore the pager reuses its saved fragments without calling getItem,
        // so keep the fields pointing at the instances it actually shows.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                page1 = fragment;
                break;
            case 1:
                page2 = fragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public boolean isValid(){
        OverviewInputPage overviewInput = (OverviewInputPage) page1;

        // Validity depends only on the overview page's own check.
        return overviewInput.isDataValid();
    }

    public JSONObject getInputJSON(){
        try {
            OverviewInputPage overviewInput = (OverviewInputPage) page1;
            DetailInputPage detailInput = (DetailInputPage) page2;

            // The overview JSON is the base object, and the detail array is added to it under the
            // "content" key.
            JSONObject json = overviewInput.getOverviewJSON();
            json.put("content", detailInput.getDetailJSON());

            return json;
        }catch (Exception e){
            e.printStackTrace();

            return null;
        }
    }

    public void saveInput(){
        DetailInputPage detailInput = (DetailInputPage) page2;
        // Copies the text of the detail page's currently built fields into the template items.
        detailInput.saveInput();
    }

    public OverviewInputPage getPage1(){
        // Returns the overview page tracked by instantiateItem, which after a restore may differ
        // from the one the constructor made.
        return (OverviewInputPage) page1;
    }
}
