/*
 * Maps a numeric module id to a new module instance and to a display name. For several ids the
 * class chosen depends on the profile's isVersion2_1 flag: the v2_1 package class when it is true,
 * and otherwise the alternative package class (v2_5, or gradebook_v1 for id 9). Ids with no
 * mapping fall back to the dashboard module and to a generic name.
 */
package org.velvalio.vsmart.module;

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vsmart.module.calendar.CalendarMain;
import org.velvalio.vsmart.module.course_v2_1.CourseModule;
import org.velvalio.vsmart.module.curriculumplanner.CurriculumPlannerCourseCategory;
import org.velvalio.vsmart.module.dashboard.DashboardModule;
import org.velvalio.vsmart.module.gradebook_v2_1.GradebookModule;
import org.velvalio.vsmart.module.gradebookreports.GradebookReports;
import org.velvalio.vsmart.module.lessonplanner_v2_1.LessonPlanMain;
import org.velvalio.vsmart.module.playlist_v2_1.PlaylistModule;
import org.velvalio.vsmart.module.schoolstream_v2_5.SchoolStreamModule;
import org.velvalio.vsmart.module.shelf.ShelfModule;
import org.velvalio.vsmart.module.socialstream_v2_1.SocialStreamModule;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruMainModule;

public final class VSmartModuleFactory {
    /**
     * The preference is read only for ids 3, 5, 6, 9, 12 and 14, so a null profile works for every
     * other id. Example: id 6 with isVersion2_1 false yields the course_v2_5 CourseModule.
     */
    public static VSmartModule getModule(int moduleId, VibeVSmartProfile preference) {
        switch (moduleId) {
            case 3:
                return preference.isVersion2_1() ? new SocialStreamModule() : new org.velvalio.vsmart.module.socialstream_v2_5.SocialStreamModule();
            case 4:
                return new SchoolStreamModule();
            case 5:
                return preference.isVersion2_1() ? new TestGuruMainModule() : new org.velvalio.vsmart.module.testguru_v2_5.TestGuruMainModule();
            case 6:
                return preference.isVersion2_1() ? new CourseModule() : new org.velvalio.vsmart.module.course_v2_5.CourseModule();
            // Ids 7, 11 and 13 break out of the switch and get the DashboardModule, the same as
            // unknown ids.
            case 7:
            case 11:
            case 13:
                break;
            case 8:
                return new ShelfModule();
            case 10:
                return new CalendarMain();
            case 9:
                return preference.isVersion2_1() ? new GradebookModule() : new org.velvalio.vsmart.module.gradebook_v1.GradebookModule();
            case 12:
                return preference.isVersion2_1() ? new LessonPlanMain() : new org.velvalio.vsmart.module.lessonplanner_v2_5.LessonPlanMain();
            case 14:
                return preference.isVersion2_1() ? new PlaylistModule() : new org.velvalio.vsmart.module.playlist_v2_5.PlaylistModule();
            default:
                // The nested switch handles ids 22 and 23; any other id, such as 15, reaches the
                // dashboard fallback below.
                switch (moduleId) {
                    case 22:
                        return new CurriculumPlannerCourseCategory();
                    case 23:
                        return new GradebookReports();
                    default:
                        break;
                }
        }
        return new DashboardModule();
    }

    public static String getModuleName(int moduleId) {
        switch (moduleId) {
            case 3:
                return "Sccial Stream module";
            case 4:
                return "School Stream module";
            case 5:
                return "Test Guru module";
            case 6:
                return "Course module";
            // Id 7 has a name here even though getModule returns the dashboard for it, while 11
            // and 13 fall through to the generic name.
            case 7:
                return "Notes module";
            case 11:
            case 13:
                break;
            case 8:
                return "TextBooks module";
            case 9:
                return "Gradebook module";
            case 10:
                return "Calendar module";
            case 12:
                return "Lesson Plan module";
            case 14:
                return  "Playlist module";
            default:
                switch (moduleId) {
                    case 22:
                        return "Curriculum module";
                    case 23:
                        return "Gradebook Reports module";
                }
        }
        // Returned for 11, 13 and any id outside the listed cases.
        return "VSmart module";
    }
}
