/*
 * Stores the selected test course and package (id, name, image URL) in a private preferences file,
 * with typed getters and setters for each value. Because the preferences handle is static, every
 * instance reads and writes the same store. Each setter commits synchronously, and each getter
 * returns 0 or an empty string when its key is absent.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import android.content.Context;
import android.content.SharedPreferences;

public class TestGuruSharedPreference {

    /**
     * Static, so constructing any instance reassigns this handle to the same named file for all
     * instances.
     */
    private static SharedPreferences mSharedPreferences;

    public TestGuruSharedPreference(Context pContext) {
        mSharedPreferences = pContext.getSharedPreferences("TestGuruSharedPreferences", Context.MODE_PRIVATE);
    }

    public void saveTestGuruCourseId(int pCourseId){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("tg_course_id", pCourseId);
        // commit writes synchronously before returning, so a screen opened right afterwards reads
        // the new value.
        editor.commit();
    }

    public void saveTestGuruCourseName(String pCourseName){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("tg_course_name", pCourseName);
        editor.commit();
    }

    public void saveTestGuruPackageName(String pName){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("tg_package_name", pName);
        editor.commit();
    }

    public void saveTestGuruPackageId(int pId){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("tg_package_id", pId);
        editor.commit();
    }

    public void saveTestGuruPackageImageUrl(String pUrl){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("tg_package_image_url", pUrl);
        editor.commit();
    }


    /**
     * Writes the id, name and image URL under the same keys as the single setters, all in one
     * commit.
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
     * Removes every key in the file, so the getters then return their defaults of 0 or an empty
     * string.
     */
    public void deleteContents(){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
