package org.velvalio.vsmart;

/** The course jobs on a 2.5 server (course_v2_5). */
public class CourseTest extends CourseTestBase {

	@Override
	protected String serverVersion() {
		return "2.5";
	}

	@Override
	protected String modulePackage() {
		return "course_v2_5";
	}
}
