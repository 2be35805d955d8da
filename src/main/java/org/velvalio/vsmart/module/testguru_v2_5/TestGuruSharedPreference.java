/*
 * Keeps the selected course and package for the test module in a private SharedPreferences file,
 * which TestGuruModule reads back when it loads. Each save writes synchronously through commit().
 * Getters return 0 or an empty string for keys that were never saved.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import android.content.Context;
import android.content.SharedPreferences;

import org.velvalio.vibereader.data.VibeConstants;

public class TestGuruSharedPreference {

    private SharedPreferences mSharedPreferences;

    /**
     * Every instance opens the same file by name, so values saved through one instance can be read
     * through any other.
     */
    public TestGuruSharedPreference(Context pContext) {
        mSharedPreferences = pContext.getSharedPreferences(VibeConstants.TEST_GURU_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveTestGuruCourseId(int pCourseId){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("tg_course_id", pCourseId);
        editor.commit();
    }

    public void saveTestGuruCourseName(String pCourseName){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("tg_course_name", pCourseName);
        editor.commit();
    }

    /**
     * Writes the package id, name and image path in one commit, so they change together.
     */
    public void saveTestGuruPackageType(PackageType pPackageType){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("tg_package_id", pPackageType.getId());
        editor.putString("tg_package_name", pPackageType.getValue());
        editor.putString("tg_package_image_url", pPackageType.getImageUrl());
        editor.commit();
    }

    public String getTestGuruPackageName(){
        return mSharedPreferences.getString("tg_package_name", "");
    }

    /**
     * Returns 0 when nothing was saved.
     */
    public int getTestGuruPackageId(){
        return mSharedPreferences.getInt("tg_package_id", 0);
    }

    public String getTestGuruPackageImageUrl(){
        return mSharedPreferences.getString("tg_package_image_url", "");
    }

    public int getTestGuruCourseId(){
        return mSharedPreferences.getInt("tg_course_id", 0);
    }

    public String getTestGuruCourseName(){
        return mSharedPreferences.getString("tg_course_name", "");
    }

    /**
     * Clears course and package together. Afterwards the getters return their defaults, and
     * TestGuruModule hides nothing by package type.
     */
    public void deleteContents(){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
