/*
 * Builds the page list for a lesson-plan input pager. The list holds one OverviewInputPage at
 * index 0, followed by one DetailInputPage for each content stage of the UBD template, and each
 * page gets its arguments in a Bundle. The pager pulls pages through getItem and instantiateItem,
 * and the accessor methods read the same list to gather input: getJSONData merges the overview
 * JSON with the entries of every detail page, isValid checks the overview alone, and save and
 * getRubricId walk the detail pages. getImportFile reports a file only after getRubricId has found
 * one.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;

public class InputPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Index 0 holds the overview page and indexes 1 onward hold detail pages; the casts in the
     * methods below depend on that layout.
     */
    private ArrayList<Fragment> fragments;
    private UBDTemplate template;
    private int rubricId = -1;
    private File importFile = null;

    public InputPageAdapter(FragmentManager fm, String courseId, UBDTemplate template, ArrayList<CurriculumCompetencyModel> competencies){
        super(fm);
        this.fragments = new ArrayList<>();

        //INITIALIZE OVERVIEW INPUT
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        bundle.putParcelable("template", template);
        bundle.putParcelableArrayList("competencies", competencies);

        Fragment oip = new OverviewInputPage();
        oip.setArguments(bundle);
        fragments.add(oip);

        //INITIALIZE SELECTED TEMPLATE INPUTS
        this.template = template;
        ArrayList<UBDContent> templateData = template.getContents();
        // The page for stage i sits at list index i + 1 and receives stageIndex i, so a template
        // with three contents gives four pages in all.
        for(int i = 0; i< templateData.size(); i++){
            Bundle itemBundle = new Bundle();
            itemBundle.putString("courseId", courseId);
            itemBundle.putParcelable("template", template);
            itemBundle.putParcelableArrayList("competencies", competencies);
            itemBundle.putInt("stageIndex", i);

            Fragment dip = new DetailInputPage();
            dip.setArguments(itemBundle);
            fragments.add(dip);
        }
    }

    /**
     * Builds the same layout as the other constructor, except that the overview page also gets the
     * existing lessonPlan, which it uses to prefill its fields; detail pages receive no
     * lessonPlan.
     */
    public InputPageAdapter(FragmentManager fm, String courseId, UBDTemplate template, ArrayList<CurriculumCompetencyModel> competencies, UBDModel lessonPlan){
        super(fm);
        this.fragments = new ArrayList<>();

        //INITIALIZE OVERVIEW INPUT
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        bundle.putParcelable("template", template);
        bundle.putParcelable("lessonPlan", lessonPlan);
        bundle.putParcelableArrayList("competencies", competencies);

        Fragment oip = new OverviewInputPage();
        oip.setArguments(bundle);
        fragments.add(oip);

        //INITIALIZE SELECTED TEMPLATE INPUTS
        this.template = template;
        ArrayList<UBDContent> templateData = template.getContents();
        for(int i = 0; i< templateData.size(); i++){
            Bundle itemBundle = new Bundle();
            itemBundle.putString("courseId", courseId);
            itemBundle.putParcelable("template", template);
            itemBundle.putParcelableArrayList("competencies", competencies);
            itemBundle.putInt("stageIndex", i);

            Fragment dip = new DetailInputPage();
            dip.setArguments(itemBundle);
            fragments.add(dip);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore the pager reuses its saved fragments without calling getItem, so the
        // list is pointed at the instances it actually shows.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Starts from the overview page's object and adds a "content" array holding each detail page's
     * entries in page order, flattened, so two pages with two entries each give four elements. If
     * anything throws, the trace is printed and whatever object was built so far is returned.
     */
    public JSONObject getJSONData(){
        JSONObject data = new JSONObject();
        try {
            //GET OVERVIEW
            data = ((OverviewInputPage) fragments.get(0)).getOverviewJSON();

            //GET DETAILS
            JSONArray contentList = new JSONArray();
            for(int i = 1; i< fragments.size(); i++){
                ArrayList<JSONObject> content = ((DetailInputPage) fragments.get(i)).getDetailJSON();
                for(int j = 0; j<content.size(); j++)
                    contentList.put(content.get(j));
            }

            data.put("content", contentList);

        } catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Only the overview page's fields are checked; the detail pages are not consulted.
     */
    public boolean isValid(){
        return ((OverviewInputPage) fragments.get(0)).isDataValid();
    }

    public OverviewInputPage getOverviewPage(){
        return fragments.size() > 0 ? (OverviewInputPage) fragments.get(0) : null;
    }

    public void save(){
        // Starts at index 1 so the overview page, which has no saveInput, is skipped.
        for(int i = 1; i< fragments.size(); i++){
            ((DetailInputPage) fragments.get(i)).saveInput();
        }
    }

    /**
     * Returns the rubric file id of the first detail page whose id is not -1, or 0 when no page
     * has one. That page's import file, if non-null, is kept for getImportFile; a later call that
     * finds nothing leaves the earlier file in place.
     */
    public int getRubricId(){
        int rubricfileId = 0;
        for(int i = 1; i<fragments.size(); i++){
            DetailInputPage detailInputPage = ((DetailInputPage) fragments.get(i));
            int fileId = detailInputPage.getRubricfileId();
            if(fileId != -1){
                rubricfileId = detailInputPage.getRubricfileId();
                if(detailInputPage.getImportFile() != null) this.importFile = detailInputPage.getImportFile();

                break;
            }
        }
        return rubricfileId;
    }

    public File getImportFile(){
        return importFile;
    }

}
