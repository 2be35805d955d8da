/*
 * Routes the user to the teacher or student gradebook module according to the profile's position,
 * and shows no view of its own.
 */
package org.velvalio.vsmart.module.gradebook_v2_1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.velvalio.vsmart.module.VSmartModule;

public class GradebookModule extends VSmartModule {


    public GradebookModule() {
        super();
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupData(Bundle savedState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The match ignores case, so "Teacher" also counts. Any other position gets the student
        // module.
        if (mProfilePreference.getPosition().equalsIgnoreCase("teacher"))
            mHomeCallback.changeModule(new GradebookTeacherModule());
        else
            mHomeCallback.changeModule(new GradebookStudentModule());

        // null because this module only switches to another module and has no layout.
        return null;
    }
}
