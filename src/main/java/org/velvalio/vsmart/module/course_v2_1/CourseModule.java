/*
 * Acts only as an entry point: when its view is created it asks the home callback to switch to a
 * new CourseList, and it supplies no view of its own.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.velvalio.vsmart.module.VSmartModule;

public class CourseModule extends VSmartModule {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // getPosition must not return null here, or equalsIgnoreCase throws; both branches open
        // the same CourseList.
        if(mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
            mHomeCallback.changeModule(new CourseList());
        }
        else {
            mHomeCallback.changeModule(new CourseList());
        }
        // Returns null, so this module draws nothing itself.
        return null;
    }

    @Override
    protected void setupData(Bundle bundle) {

    }

    @Override
    protected void setupViews() {

    }
}
