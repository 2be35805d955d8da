/*
 * Routes to a gradebook screen by the user's role: a profile position matching teacher, ignoring
 * case, opens GradebookTeacher, and any other position opens GradebookStudentModule.
 */
package org.velvalio.vsmart.module.gradebook_v1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.gradebook_v2_5.GradebookTeacher;

public class GradebookModule extends VSmartModule {

    @Override
    protected void setupData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        if(mProfilePreference.getPosition().equalsIgnoreCase("teacher")){
            mHomeCallback.changeModule(new GradebookTeacher());
        }else{
            mHomeCallback.changeModule(new GradebookStudentModule());
        }

        // No view of its own is returned, because the module is swapped for the one chosen above.
        return null;
    }
}
