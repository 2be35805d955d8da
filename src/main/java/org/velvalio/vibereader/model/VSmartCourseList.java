package org.velvalio.vibereader.model;

import org.velvalio.vibereader.model.courseplayer.CourseListModel;

/**
 * A course the student is enrolled in, as the gradebook's course list returns it. It is a
 * CourseListModel built from the gradebook's argument order (section name and grade level come
 * before schedule and venue).
 */
public class VSmartCourseList extends CourseListModel {

    public VSmartCourseList(String course_id, String course_name, String initial, String description, String course_code,
                            String cs_id, String section_id, String section_name, String grade_level, String schedule, String venue) {
        super(course_id, course_name, initial, description, course_code, cs_id, section_id, schedule, venue, section_name, grade_level);
    }
}
