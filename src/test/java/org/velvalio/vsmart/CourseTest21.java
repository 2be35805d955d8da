package org.velvalio.vsmart;

/** The course jobs on a 2.1 server (course_v2_1). */
public class CourseTest21 extends CourseTestBase {

	@Override
	protected String serverVersion() {
		return "2.1";
	}

	@Override
	protected String modulePackage() {
		return "course_v2_1";
	}
}
