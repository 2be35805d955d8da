/*
 * Acts as an entry point. After the base view setup, it immediately swaps in a CourseList screen
 * through the home callback and returns no view of its own. The teacher branch and the other
 * branch open the same CourseList.
 */
package org.velvalio.vsmart.module.course_v2_5;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.velvalio.vsmart.module.VSmartModule;

public class CourseModule extends VSmartModule{

	@Override
	protected void setupViews() {

	}

	@Override
	protected void setupData(final Bundle savedInstanceState) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
			mHomeCallback.changeModule(new CourseList());
		} else {
			mHomeCallback.changeModule(new CourseList());
		}

		return null;
	}

}
