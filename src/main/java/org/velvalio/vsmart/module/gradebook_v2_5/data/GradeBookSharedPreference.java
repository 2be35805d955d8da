package org.velvalio.vsmart.module.gradebook_v2_5.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the gradebook's term tab to reopen after a reload in the private
 * "GradeBookSharedPreferences" file. -1 means no tab is saved.
 */
public class GradeBookSharedPreference {

    private SharedPreferences mSharedPreferences;

    public GradeBookSharedPreference(Context pContext) {
        mSharedPreferences = pContext.getSharedPreferences("GradeBookSharedPreferences", Context.MODE_PRIVATE);
    }

    public void setTabIndex(int pIndex) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("gb_tab_index", pIndex);
        editor.commit();
    }

    public int getTabIndex() {
        return mSharedPreferences.getInt("gb_tab_index", -1);
    }
}
