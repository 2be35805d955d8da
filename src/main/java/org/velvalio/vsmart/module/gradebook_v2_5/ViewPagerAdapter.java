package org.velvalio.vsmart.module.gradebook_v2_5;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the component fragments of a term, each titled with its component's name.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ComponentFrag> mFragments = new ArrayList<>();
    private ArrayList<String> mTitles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFrag(ComponentFrag fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    public void clearData() {
        mFragments.clear();
        mTitles.clear();
    }

    /**
     * Gives null when there is no page at that position (no component loaded yet).
     */
    @Override
    public Fragment getItem(int position) {
        return position < mFragments.size() ? mFragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    /**
     * The pages are replaced whenever another term is opened, so none of the shown ones is kept.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
