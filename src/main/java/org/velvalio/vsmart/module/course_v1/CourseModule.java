/*
 * Chooses a course screen without showing one of its own: when its view is created it reads the
 * stored profile position and asks the home callback to switch to the teacher course module if
 * that position equals "teacher" in any letter case, or to the student course module for any other
 * value.
 */
package org.velvalio.vsmart.module.course_v1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.velvalio.vsmart.module.VSmartModule;

public class CourseModule extends VSmartModule {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
            mHomeCallback.changeModule(new CourseTeacherModule());
        } else {
            mHomeCallback.changeModule(new CourseStudentModule());
        }
        // No view is returned, because the callback has been asked to show another module in its
        // place.
        return null;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void setupData(Bundle savedInstancesState) {

    }
}
