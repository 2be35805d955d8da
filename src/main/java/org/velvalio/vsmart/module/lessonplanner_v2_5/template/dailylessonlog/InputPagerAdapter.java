/*
 * A two-page pager adapter: position 0 is an OverviewInputPage and position 1 a DetailInputPage,
 * and both get the same argument Bundle. The adapter keeps references to both pages so its host
 * can check validity, gather the combined JSON and trigger saving of the detail page's fields.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;

public class InputPagerAdapter extends FragmentStatePagerAdapter
{
    private Fragment page1;
    private Fragment page2;
    
    /**
     * One Bundle instance is shared by both pages and carries the course id, template and
     * competencies.
     */
    public InputPagerAdapter(FragmentManager fm, String courseId, DLLTemplate template, ArrayList<CurriculumCompetencyModel> competencies)
    {
        super(fm);
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        args.putParcelable("template", template);
        args.putParcelableArrayList("competencies", competencies);
        
        page1 = new OverviewInputPage();
        page2 = new DetailInputPage();
        
        page1.setArguments(args);
        page2.setArguments(args);
    }
    
    /**
     * Same as the first constructor, except the Bundle also carries the lessonPlan parcel.
     */
    public InputPagerAdapter(FragmentManager fm, String courseId, DLLTemplate template, ArrayList<CurriculumCompetencyModel> competencies, DLLModel lessonPlan)
    {
        super(fm);
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        args.putParcelable("template", template);
        args.putParcelableArrayList("competencies", competencies);
        args.putParcelable("lessonPlan", lessonPlan);
        
        page1 = new OverviewInputPage();
        page2 = new DetailInputPage();
        
        page1.setArguments(args);
        page2.setArguments(args);
    }

    @Override
    public int getCount()
    {
        // The pager always has exactly two pages.
        return 2;
    }
    
    @Override
    public Fragment getItem(int i)
    {
        switch(i)
        {
            case 0:
                // instantiateItem keeps page1 and page2 pointing at the attached pages, so the casts
                // in the methods below reach them.
                return page1;
            case 1:
                return page2;
            default:
                return null;
        }
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The superclass may return a fragment that the FragmentManager restored from saved state
        // rather than the one getItem gives, so the fields are replaced with whichever fragment is
        // actually in use.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if(position == 0)
            page1 = fragment;
        else if(position == 1)
            page2 = fragment;
        return fragment;
    }
    
    /**
     * Validity is decided by the overview page alone.
     */
    public boolean isValid()
    {
        return ((OverviewInputPage) page1).isDataValid();
    }
    
    /**
     * Puts the detail page's per-sub-element array into the overview JSON under "content". It
     * returns null if anything throws. The detail array holds only saved answers, so callers get
     * the latest text only if saveInput ran first.
     */
    public JSONObject getInputJSON()
    {
        try
        {
            JSONObject inputJSON = ((OverviewInputPage) page1).getOverviewJSON();
            inputJSON.put("content", ((DetailInputPage) page2).getDetailJSON());
            
            return inputJSON;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public void saveInput()
    {
        ((DetailInputPage) page2).saveInput();
    }
    
    /**
     * Returns the overview page currently tracked by the adapter, which after instantiateItem is
     * the attached instance.
     */
    public OverviewInputPage getPage1()
    {
        return (OverviewInputPage) page1;
    }
}
