/*
 * Turns JSON responses from the lesson-planner server into model objects: course pages, curriculum
 * periods, competencies, curricula and curriculum details, lesson-plan summaries grouped by
 * course, full lesson-plan details, template lists and template layouts. Some methods first check
 * a "_meta" status and count, while others go straight to "records"; all of them then walk the
 * nested arrays and copy fields into constructors. The template id selects one of three layouts
 * (1, 2, 3). parseLessonPlanDetails pairs each template parser, which takes the whole response and
 * finds records itself, with a content parser that takes the records object. Most methods throw
 * JSONException to the caller, but parseCourseListV2, parseCurriculumDetails and parseTemplate
 * catch it and return null instead. The class has no fields, so no state carries from one call to
 * the next.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.LessonPlannerMainModel;
import org.velvalio.vibereader.model.VsmartLessonplanApproved;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.model.Value;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumPeriodModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumPlannerModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.CourseModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanComment;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanHistory;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.TemplateModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.Content;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.ContentElement;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.DLLModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.DLLTemplate;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.Element;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed.SemiDetailedContent;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed.SemiDetailedModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed.SemiDetailedTemplate;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd.ContentProcess;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd.UBDContent;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd.UBDModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd.UBDTemplate;

/**
 * Has no fields, so every method works only on the JSONObject passed to it, and calls can come in
 * any order.
 */
public class LessonPlanAPIParser {

    public LessonPlanAPIParser() {

    }

    /**
     * Builds one page of courses from records.data and records.pagination. Returns null when
     * records or records.data is missing or null, or when any JSONException occurs, for example an
     * absent pagination object or a data entry that is not an object. A missing or null course
     * field becomes an empty string. A non-numeric current_page throws NumberFormatException,
     * which this catch does not cover, so it reaches the caller.
     */
    public FilteredCourseList parseCourseListV2(JSONObject responseObj) {
        try {
            int current_page,total_filtered,total_items,total_pages;
            ArrayList<LessonPlannerMainModel> list = new ArrayList<>();
            JSONObject JO_records = !responseObj.isNull("records") ? responseObj.getJSONObject("records") : null;
            JSONArray JA_data = JO_records != null && !JO_records.isNull("data") ? JO_records.getJSONArray("data") : null;

            // Null is returned before any course is read, so an absent list and a parse error look
            // the same to the caller.
            if (JA_data == null)
                return null;
            String course_id,course_name,course_initials,class_description,course_code,cs_id,section_id,section_name,grade_level,class_schedule,venue,
                    school_id,school_name,school_address;

            for (int i = 0; i < JA_data.length(); i++)
            {
                // getJSONObject throws if an entry is not an object, and the catch below then
                // discards the whole page.
                JSONObject JO_data = JA_data.getJSONObject(i);

                course_id = !JO_data.isNull("course_id") ? JO_data.getString("course_id") : "";
                course_name = !JO_data.isNull("course_name") ? JO_data.getString("course_name") : "";
                course_initials = !JO_data.isNull("initial") ? JO_data.getString("initial") : "";
                class_description = !JO_data.isNull("description") ? JO_data.getString("description") : "";
                course_code = !JO_data.isNull("course_code") ? JO_data.getString("course_code") : "";
                cs_id = !JO_data.isNull("cs_id") ? JO_data.getString("cs_id") : "";
                section_id = !JO_data.isNull("section_id") ? JO_data.getString("section_id") : "";
                section_name = !JO_data.isNull("section_name") ? JO_data.getString("section_name") : "";
                grade_level = !JO_data.isNull("grade_level") ? JO_data.getString("grade_level") : "";
                class_schedule = !JO_data.isNull("schedule") ? JO_data.getString("schedule") : "";
                venue = !JO_data.isNull("venue") ? JO_data.getString("venue") : "";
                school_id = !JO_data.isNull("school_id") ? JO_data.getString("school_id") : "";
                school_name = !JO_data.isNull("school_name") ? JO_data.getString("school_name") : "";
                school_address = !JO_data.isNull("school_address") ? JO_data.getString("school_address") : "";

                // The twelfth argument is always the four-letter text "null", not a Java null. The
                // argument order also differs from the read order: the description is passed after
                // the venue, and the school id comes last.
                list.add(new LessonPlannerMainModel(course_id, course_name, course_initials, course_code, cs_id,
                        section_id, section_name, grade_level, class_schedule,venue, class_description, "null",
                        school_name, school_address, school_id));
            }
            // This line is reached only when JA_data was non-null, which also means JO_records is
            // non-null here. If pagination is absent, getJSONObject throws and the catch turns the
            // whole result into null, discarding the courses already read.
            JSONObject JO_pagination = JO_records.getJSONObject("pagination");
            // current_page is read as a string and parsed, while the other counters use getInt.
            // The defaults are 1 for current_page and total_filtered and 0 for total_items and
            // total_pages. For example, {"current_page":"2","total_pages":5} with the other two
            // keys absent yields current_page 2, total_filtered 1, total_items 0 and total_pages
            // 5.
            current_page = !JO_pagination.isNull("current_page") ? Integer.parseInt(JO_pagination.getString("current_page")) : 1;
            total_filtered = !JO_pagination.isNull("total_filtered") ? JO_pagination.getInt("total_filtered") : 1;
            total_items = !JO_pagination.isNull("total_items") ? JO_pagination.getInt("total_items") : 0;
            total_pages = !JO_pagination.isNull("total_pages") ? JO_pagination.getInt("total_pages") : 0;

            // The constructor order is list, total_filtered, current_page, total_pages,
            // total_items, not the order the values are read in.
            return new FilteredCourseList(list, total_filtered, current_page, total_pages, total_items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads curriculum periods from records.periods. The list stays empty unless _meta.status is
     * exactly "SUCCESS" and _meta.count is above zero; with count 0, records is never touched. A
     * missing key in _meta or in any period throws JSONException to the caller, and the partly
     * filled list is lost.
     */
    public ArrayList<CurriculumPeriodModel> parseCurriculumPeriod(JSONObject response) throws JSONException {
        ArrayList<CurriculumPeriodModel> curriculumPeriods = new ArrayList<>();

        JSONObject JO_meta = response.getJSONObject("_meta");

        String stats = JO_meta.getString("status");
        // count acts only as a gate; the loop length comes from the periods array itself, so the
        // two need not match.
        int count = JO_meta.getInt("count");

        android.util.Log.d("TEST", "[LessonPlanAPI] parseCurriculum stats: " + stats);
        android.util.Log.d("TEST", "[LessonPlanAPI] parseCurriculum count: " + count);

        // The check uses equals, so a lower-case "success" gives an empty list here, although
        // parseCurriculumDetails accepts any case.
        if (stats.equals("SUCCESS") && count > 0) {
            JSONObject JO_records = response.getJSONObject("records");
            JSONArray JA_periods = JO_records.getJSONArray("periods");

            for (int i = 0; i < JA_periods.length(); i++) {
                JSONObject jo_period = JA_periods.getJSONObject(i);

                // Every period field is required; a missing or mistyped one throws JSONException.
                int period_id = jo_period.getInt("period_id");
                String name = jo_period.getString("name");
                String date_created = jo_period.getString("date_created");
                String date_modified = jo_period.getString("date_modified");

                curriculumPeriods.add(new CurriculumPeriodModel(period_id, name, date_created, date_modified));
            }
        }

        android.util.Log.d("TEST", "[LessonPlanAPI] parseCurriculumPeriod curriculumPeriods size: " + curriculumPeriods.size());
        return curriculumPeriods;
    }

    /**
     * Follows the same flow as parseCurriculumPeriod but reads records.competencies. Each entry
     * supplies period, competency and domain ids plus a code and its text. The text comes from the
     * "competency" key and is passed as the fifth constructor argument.
     */
    public ArrayList<CurriculumCompetencyModel> parseCompetencies(JSONObject response) throws JSONException {
        ArrayList<CurriculumCompetencyModel> competencies = new ArrayList<>();

        JSONObject JO_meta = response.getJSONObject("_meta");

        String stats = JO_meta.getString("status");
        int count = JO_meta.getInt("count");

        android.util.Log.d("TEST", "[LessonPlanAPI] parseCompetencies stats: " + stats);
        android.util.Log.d("TEST", "[LessonPlanAPI] parseCompetencies count: " + count);

        if (stats.equals("SUCCESS") && count > 0) {
            JSONObject JO_records = response.getJSONObject("records");
            JSONArray JA_competencies = JO_records.getJSONArray("competencies");

            for (int i = 0; i < JA_competencies.length(); i++) {
                JSONObject jo_competency = JA_competencies.getJSONObject(i);

                // Uses the five-argument CurriculumCompetencyModel constructor. Lesson-plan
                // details build the same type through a four-argument form that takes curriculum,
                // period and ccc ids.
                int period_id = jo_competency.getInt("period_id");
                int competency_id = jo_competency.getInt("competency_id");
                int domain_id = jo_competency.getInt("domain_id");
                String code = jo_competency.getString("code");
                String content = jo_competency.getString("competency");

                competencies.add(new CurriculumCompetencyModel(period_id, competency_id, domain_id, code, content));
            }
        }

        android.util.Log.d("TEST", "[LessonPlanAPI] parseCompetencies competencies size: " + competencies.size());
        return competencies;
    }



    /**
     * Here records is itself the array of curricula, not an object wrapping a named array as in
     * the two methods above. The same exact "SUCCESS" and count > 0 gate applies, and all eighteen
     * fields of each entry are required.
     */
    public ArrayList<CurriculumModel> parseCurriculum(JSONObject responseObj) throws JSONException {
        // Get status of server
        JSONObject JO_meta = responseObj.getJSONObject("_meta");
        String stats = JO_meta.getString("status");
        int count = JO_meta.getInt("count");

        android.util.Log.d("TEST", "[LessonPlanAPI] parseCurriculum stats: " + stats);
        android.util.Log.d("TEST", "[LessonPlanAPI] parseCurriculum count: " + count);

        ArrayList<CurriculumModel> curriculumList = new ArrayList<>();

        // On any other status or a zero count, the method returns an empty list, not null.
        if (stats.equals("SUCCESS") && count > 0) {

                // getJSONArray throws JSONException if records is an object instead of an array.
                JSONArray curriculumArray = responseObj.getJSONArray("records");
                for (int i = 0; i < curriculumArray.length(); i++) {
                    JSONObject jo_curriculum = curriculumArray.getJSONObject(i);

                    int curriculum_id = jo_curriculum.getInt("curriculum_id");
                    int curriculum_territory_id = jo_curriculum.getInt("curriculum_territory_id");
                    String curriculum_territory_name = jo_curriculum.getString("curriculum_territory_name");
                    String curriculum_title = jo_curriculum.getString("curriculum_title");
                    String curriculum_description = jo_curriculum.getString("curriculum_description");
                    int curriculum_status = jo_curriculum.getInt("curriculum_status");
                    String curriculum_status_remarks = jo_curriculum.getString("curriculum_status_remarks");
                    int grade_level_id = jo_curriculum.getInt("grade_level_id");
                    String grade_level_name = jo_curriculum.getString("grade_level_name");
                    int school_profile_id = jo_curriculum.getInt("school_profile_id");
                    String school_profile_name = jo_curriculum.getString("school_profile_name");
                    int sy_id = jo_curriculum.getInt("sy_id");
                    String sy_name = jo_curriculum.getString("sy_name");
                    String created_by = jo_curriculum.getString("created_by");
                    String avatar = jo_curriculum.getString("avatar");
                    // created_by_id is kept as a string, while the other ids are read as ints.
                    String created_by_id = jo_curriculum.getString("created_by_id");
                    String date_created = jo_curriculum.getString("date_created");
                    String date_modified = jo_curriculum.getString("date_modified");

                    curriculumList.add(new CurriculumModel(curriculum_id, curriculum_territory_id,
                            curriculum_territory_name, curriculum_title, curriculum_description,
                            curriculum_status, curriculum_status_remarks, grade_level_id, grade_level_name,
                            school_profile_id, school_profile_name, sy_id, sy_name,
                            created_by,avatar, created_by_id, date_created, date_modified));
                }
        }

        android.util.Log.d("TEST", "[VsmartTestGuruAPI] parseCurriculum curriculumList size: " + curriculumList.size());

        return curriculumList;

    }

    /**
     * Reads one curriculum's details from the records object. A null status falls back to "null"
     * and a null count to 0, and the status check ignores case. Each missing int field becomes -1
     * and each missing string field becomes the text "null". Returns null when the status is not
     * success, when count is 0, or when any exception is thrown, including a missing _meta or
     * records object.
     */
    public CurriculumPlannerModel parseCurriculumDetails(JSONObject responseObj) {
        CurriculumPlannerModel curriculum_details = new CurriculumPlannerModel();

        try {
            JSONObject JO_meta = responseObj.getJSONObject("_meta");
            // The "null" fallback can never equal "success", so a null status always ends in the
            // null return.
            String status = JO_meta.isNull("status") ? "null" : JO_meta.getString("status");
            int curriculum_count = JO_meta.isNull("count") ? 0 : JO_meta.getInt("count");

            // For example, status "Success" with count 1 passes, while "SUCCESS" with count 0
            // falls through to return null.
            if (status.equalsIgnoreCase("success") && curriculum_count > 0) {
                JSONObject JO_records = responseObj.getJSONObject("records");

                // If an int value is present but not numeric, getInt throws. The catch then makes
                // the whole result null rather than setting the field to -1.
                curriculum_details.setCurriculum_id(!JO_records.isNull("curriculum_id") ? JO_records.getInt("curriculum_id") : -1);
                curriculum_details.setCurriculum_template_id(!JO_records.isNull("curriculum_template_id") ? JO_records.getInt("curriculum_template_id") : -1);
                curriculum_details.setCurriculum_template_name(!JO_records.isNull("curriculum_template_name") ? JO_records.getString("curriculum_template_name") : "null");
                curriculum_details.setCurriculum_title(!JO_records.isNull("curriculum_title") ? JO_records.getString("curriculum_title") : "null");
                curriculum_details.setCurriculum_description(!JO_records.isNull("curriculum_description") ? JO_records.getString("curriculum_description") : "null");
                curriculum_details.setCurriculum_status(!JO_records.isNull("curriculum_status") ? JO_records.getInt("curriculum_status") : -1);
                curriculum_details.setCurriculum_status_remarks(!JO_records.isNull("curriculum_status_remarks") ? JO_records.getString("curriculum_status_remarks") : "null");
                curriculum_details.setCourse_id(!JO_records.isNull("course_id") ? JO_records.getInt("course_id") : -1);
                curriculum_details.setCourse_name(!JO_records.isNull("course_name") ? JO_records.getString("course_name") : "null");
                curriculum_details.setGrade_level_id(!JO_records.isNull("grade_level_id") ? JO_records.getInt("grade_level_id") : -1);
                curriculum_details.setGrade_level_name(!JO_records.isNull("grade_level_name") ? JO_records.getString("grade_level_name") : "null");
                curriculum_details.setSchool_profile_id(!JO_records.isNull("school_profile_id") ? JO_records.getInt("school_profile_id") : -1);
                curriculum_details.setSchool_profile_name(!JO_records.isNull("school_profile_name") ? JO_records.getString("school_profile_name") : "null");
                curriculum_details.setSy_id(!JO_records.isNull("sy_id") ? JO_records.getInt("sy_id") : -1);
                curriculum_details.setSy_name(!JO_records.isNull("sy_name") ? JO_records.getString("sy_name") : "null");
                curriculum_details.setCreated_by(!JO_records.isNull("created_by") ? JO_records.getString("created_by") : "null");
                curriculum_details.setDate_created(!JO_records.isNull("date_created") ? JO_records.getString("date_created") : "null");
                curriculum_details.setDate_modified(!JO_records.isNull("date_modified") ? JO_records.getString("date_modified") : "null");

                return curriculum_details;
            }
        }catch (Exception e)
        {
            // Catching Exception, not only JSONException, means a runtime failure in a setter also
            // ends in null.
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Builds lesson-plan summaries grouped by course. records is read only when _meta.status
     * equals "success" in any case; otherwise the list is empty. records is an array of course
     * groups, each with a course_id and a learning_plan array. Every listed field is required in
     * each plan.
     */
    public ArrayList<VsmartLessonplanAll> getAllLessonPlan(JSONObject responseObj) throws JSONException {
        ArrayList<VsmartLessonplanAll>lessonplan_list=new ArrayList<>();
        // get meta data
        JSONObject jo_Meta=responseObj.getJSONObject("_meta");
        String status=jo_Meta.getString("status");
        String course_id;
        if(status.equalsIgnoreCase("success"))//check status
        {   // get records
            JSONArray jo_records=responseObj.getJSONArray("records");
                for(int j=0;j<jo_records.length();j++)
                {
                    JSONObject ja_records=jo_records.getJSONObject(j);

                    // course_id is read as a string, so a numeric JSON value is accepted and
                    // turned into text.
                    course_id=ja_records.getString("course_id");
                    JSONArray jo_lesson_plans=ja_records.getJSONArray("learning_plan");

                    ArrayList<VsmartLessonplanAll.Lessonplans> lp_list=new ArrayList<>();
                    // add all lesson_plan
                    for(int i=0;i<jo_lesson_plans.length();i++)
                    {
                        JSONObject jo_lp=jo_lesson_plans.getJSONObject(i);
                        // All ids stay strings in this summary model.
                        String lp_id=jo_lp.getString("id");
                        String lp_user_id=jo_lp.getString("user_id");
                        String lp_name=jo_lp.getString("name");
                        String lp_school_name=jo_lp.getString("school_name");
                        String lp_school_address=jo_lp.getString("school_address");
                        String lp_level=jo_lp.getString("level");
                        String lp_unit=jo_lp.getString("unit");
                        String lp_quarter=jo_lp.getString("quarter");
                        String lp_start_date=jo_lp.getString("start_date");
                        String lp_end_date=jo_lp.getString("end_date");
                        String lp_status=jo_lp.getString("status");
                        String lp_template_id=jo_lp.getString("template_id");
                        // is_deleted is true only for the string "1", compared ignoring case; "0",
                        // "true" or any other value gives false.
                        Boolean lp_is_deleted=jo_lp.getString("is_deleted").equalsIgnoreCase("1");
                        // Server timestamps go through VibeGUIUtility.convertToLocalDate and are
                        // then formatted for display, so the model receives display strings, not
                        // Date objects.
                        Date lp_date_created= VibeGUIUtility.convertToLocalDate(jo_lp.getString("date_created"));
                        Date lp_date_modified=VibeGUIUtility.convertToLocalDate(jo_lp.getString("date_modified"));

                        //FOR DATE FORMAT
                        SimpleDateFormat spf=new SimpleDateFormat("MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
                        // The pattern gives an English month abbreviation followed by a literal
                        // period, a two-digit day and a four-digit year, then a 12-hour time with
                        // an AM/PM marker. A new formatter is built for each plan, so no
                        // SimpleDateFormat instance is reused across iterations.
                        String date_created = spf.format(lp_date_created);
                        String date_modified = spf.format(lp_date_modified);

                        // The last two arguments are always -1 and an empty string. The
                        // approved-list parser builds its Lessonplan without these two.
                        lp_list.add(new VsmartLessonplanAll.Lessonplans(lp_id,lp_user_id,lp_name,lp_school_name,lp_school_address,
                                lp_level,lp_unit,lp_quarter,lp_start_date,lp_end_date,lp_status,lp_template_id,lp_is_deleted,
                                date_created,date_modified,-1,""));

                    }
                    // A course whose learning_plan array is empty still yields an entry, with an
                    // empty plan list.
                    lessonplan_list.add(new VsmartLessonplanAll(course_id,lp_list));
                }
        }
        return lessonplan_list;
    }

    /**
     * Parses one full lesson plan from records: the header fields, the course, competencies,
     * comments and history, then the template-specific part. Template id 1 yields a UBDModel, 2 a
     * SemiDetailedModel, 3 a DLLModel, and any other id returns null. Every header field is
     * required, and any missing key throws JSONException to the caller. A non-numeric template_id
     * or competency id throws NumberFormatException.
     */
    public LessonPlanModel parseLessonPlanDetails(JSONObject responseObj) throws JSONException {
        LessonPlanModel lessonPlan;

        // Get records object
        JSONObject JO_records = responseObj.getJSONObject("records");
        // Unlike the summary parsers, this response carries teacher_name and template_name, and it
        // has no id or user_id at this level.
        String lp_name = JO_records.getString("name");
        String teacher_name = JO_records.getString("teacher_name");
        String school_name = JO_records.getString("school_name");
        String school_address = JO_records.getString("school_address");
        String lp_level = JO_records.getString("level");
        String lp_unit = JO_records.getString("unit");
        String lp_quarter = JO_records.getString("quarter");
        String lp_start_date = JO_records.getString("start_date");
        String lp_end_date = JO_records.getString("end_date");
        String lp_status = JO_records.getString("status");
        String template_id = JO_records.getString("template_id");
        String template_name = JO_records.getString("template_name");

        // Get course object in records
        JSONObject JO_course = JO_records.getJSONObject("course");
        // Course data sits in a nested records.course object here, while getCreatedlessonplan
        // reads course_id directly from records.
        String course_id = JO_course.getString("id");
        String course_name = JO_course.getString("name");
        String initial = JO_course.getString("initial");
        String course_code = JO_course.getString("course_code");
        CourseModel course = new CourseModel(course_id, course_name, initial, course_code);

        // Get competencies in records
        ArrayList<CurriculumCompetencyModel> competency_list = new ArrayList<>();
        JSONArray JA_competencies = JO_records.getJSONArray("competencies");
        for (int i = 0; i < JA_competencies.length(); i++) {
            JSONObject JO_competency = JA_competencies.getJSONObject(i);

            // Competency ids arrive as strings and are parsed, so a non-numeric value throws
            // NumberFormatException rather than JSONException.
            int curriculum_ID = Integer.parseInt(JO_competency.getString("curriculum_id"));
            int period_ID = Integer.parseInt(JO_competency.getString("period_id"));
            int ccc_ID = Integer.parseInt(JO_competency.getString("ccc_id"));
            String competency_name = JO_competency.getString("content");

            competency_list.add(new CurriculumCompetencyModel(curriculum_ID, period_ID, ccc_ID, competency_name));
        }

        // Get comments in records
        ArrayList<LessonPlanComment> comments = new ArrayList<>();
        // comments must be present as an array, even if empty, or JSONException is thrown.
        JSONArray JA_comments = JO_records.getJSONArray("comments");
        for (int i = 0; i < JA_comments.length(); i++) {
            JSONObject JO_comment = JA_comments.getJSONObject(i);

            String id = JO_comment.getString("id");
            String lp_id = JO_comment.getString("lp_id");
            String user_id = JO_comment.getString("user_id");
            String first_name = JO_comment.getString("first_name");
            String last_name = JO_comment.getString("last_name");
            String avatar = JO_comment.getString("avatar");
            String comment = JO_comment.getString("comment");
            // Comments take their deletion flag from the key lpc_is_deleted; the history entries
            // below use the same key.
            boolean lpc_is_deleted = JO_comment.getString("lpc_is_deleted").equalsIgnoreCase("1");
            Date lpc_date_created = VibeGUIUtility.convertToLocalDate(JO_comment.getString("date_created"));
            Date lpc_date_modified = VibeGUIUtility.convertToLocalDate(JO_comment.getString("date_modified"));

            //FOR DATE FORMAT
            SimpleDateFormat spf = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
            // Uses the same display pattern as the summary parsers, so comment timestamps match
            // the lesson-plan list.
            String date_created = spf.format(lpc_date_created);
            String date_modified = spf.format(lpc_date_modified);

            comments.add(new LessonPlanComment(id, lp_id, user_id, first_name, last_name, avatar, comment, lpc_is_deleted, date_created, date_modified));

        }

        // Get history in records
        ArrayList<LessonPlanHistory> history = new ArrayList<>();
        // history must also be present as an array; an absent key throws before the template part
        // is reached.
        JSONArray JA_history = JO_records.getJSONArray("history");
        for (int i = 0; i < JA_history.length(); i++) {
            // History entries reuse the comment layout. The text comes from the "history" key and
            // is passed in the comment position of LessonPlanHistory, and the deletion flag is
            // still read from lpc_is_deleted.
            JSONObject JO_comment = JA_history.getJSONObject(i);

            String id = JO_comment.getString("id");
            String lp_id = JO_comment.getString("lp_id");
            String user_id = JO_comment.getString("user_id");
            String first_name = JO_comment.getString("first_name");
            String last_name = JO_comment.getString("last_name");
            String avatar = JO_comment.getString("avatar");
            String comment = JO_comment.getString("history");
            boolean lpc_is_deleted = JO_comment.getString("lpc_is_deleted").equalsIgnoreCase("1");
            Date lpc_date_created = VibeGUIUtility.convertToLocalDate(JO_comment.getString("date_created"));
            Date lpc_date_modified = VibeGUIUtility.convertToLocalDate(JO_comment.getString("date_modified"));

            //FOR DATE FORMAT
            SimpleDateFormat spf = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
            String date_created = spf.format(lpc_date_created);
            String date_modified = spf.format(lpc_date_modified);

            history.add(new LessonPlanHistory(id, lp_id, user_id, first_name, last_name, avatar, comment, lpc_is_deleted, date_created, date_modified));

        }

        // The TemplateModel exists only to branch on its id; it is not stored in the result.
        TemplateModel template = new TemplateModel(Integer.parseInt(template_id), template_name);
        if (template.getTemplateId() == 1) {
            Log.d("TEST", "Template ID: 1");
            // The template parsers receive the whole response because each one looks up records
            // itself, while the content parsers receive JO_records. For UBD, when "contents" is
            // absent, parseUBDTemplate reads "content" as saved processes, and parseUBDContentData
            // then reads that same array again as the model's content data.
            UBDTemplate ubdTemplate = parseUBDTemplate(responseObj);
            lessonPlan = new UBDModel(lp_name, teacher_name, school_name, school_address, course, lp_level,
                    lp_unit, lp_quarter, lp_start_date, lp_end_date, lp_status, ubdTemplate, comments, history, competency_list);
            ((UBDModel) lessonPlan).setContentDataArray(parseUBDContentData(JO_records));
        } else if (template.getTemplateId() == 2) {
            Log.d("TEST", "Template ID: 2");
            // For template 2, parseSemiDetailedTemplate falls back to the "content" array when
            // "contents" is absent, and parseSemiDetailedContent reads "content" again to fill the
            // per-stage text.
            SemiDetailedTemplate semiDetailedTemplate = parseSemiDetailedTemplate(responseObj);
            lessonPlan = new SemiDetailedModel(lp_name, teacher_name, school_name, school_address, course,
                    lp_level, lp_unit, lp_quarter, lp_start_date, lp_end_date, lp_status, semiDetailedTemplate,
                    comments, history, competency_list);
            ((SemiDetailedModel) lessonPlan).setContents(parseSemiDetailedContent(JO_records));
        } else if (template.getTemplateId() == 3) {
            Log.d("TEST", "Template ID: 3");
            // Template 3 uses parseDailyLessonContents, which reads records.content as an object
            // of days and elements, not parseDLLTemplate, which reads records.contents. When
            // content is null, it returns null, and the DLLModel is then built with a null
            // template.
            DLLTemplate dllTemplate = parseDailyLessonContents(responseObj);
            lessonPlan = new DLLModel(lp_name, teacher_name, school_name, school_address, course,
                    lp_level, lp_unit, lp_quarter, lp_start_date, lp_end_date, lp_status, dllTemplate,
                    comments, history, competency_list);
            ((DLLModel) lessonPlan).setContentDataArray(parseDLLContentData(JO_records));
        } else {
            Log.d("TEST", "Template ID: NULL");
            // An unknown template id, including 0, gives null, even though comments and history
            // have already been parsed.
            lessonPlan = null;
        }
        return lessonPlan;
    }

    /**
     * Parse content data for DLL template.
     *
     * @param jsonObject Records JSON object of lesson plan details.
     * @return Array list of content data.
     * @throws JSONException
     */
    public ArrayList<DLLModel.ContentData> parseDLLContentData(JSONObject jsonObject) throws JSONException {
        // Expects records.content to be an object whose own "content" key holds an array of cells;
        // each cell ties text to an element_id and a day_id. Returns an empty list when
        // records.content is missing or null. Each id must be a numeric string, or
        // NumberFormatException is thrown.
        ArrayList<DLLModel.ContentData> contentDataArray = new ArrayList<>();

        if (!jsonObject.isNull("content")) {
            // Get content object in records
            JSONObject JO_content = jsonObject.getJSONObject("content");

            // Throws JSONException if the inner content array is missing, even though the outer
            // key was checked.
            JSONArray JA_content = JO_content.getJSONArray("content");
            for (int i = 0; i < JA_content.length(); i++) {
                JSONObject JO_data = JA_content.getJSONObject(i);

                // For example, a cell {"id":"7","element_id":"3","day_id":"2","content":"text"}
                // becomes ContentData(7, 3, 2, "text").
                int id = Integer.parseInt(JO_data.getString("id"));
                int element_id = Integer.parseInt(JO_data.getString("element_id"));
                int day_id = Integer.parseInt(JO_data.getString("day_id"));
                String dllContent = JO_data.getString("content");

                contentDataArray.add(new DLLModel.ContentData(id, element_id, day_id, dllContent));
            }
        }

        android.util.Log.d("TEST", "Content Data size: " + contentDataArray.size());

        return contentDataArray;
    }

    /**
     * Parse content for Semi detailed template
     *
     * @param jsonObject Records JSON object of lesson plan details.
     * @return Array list of content data.
     * @throws JSONException
     */
    public ArrayList<SemiDetailedContent> parseSemiDetailedContent(JSONObject jsonObject) throws JSONException {
        // Here records.content is an array, not an object as in the daily-lesson-log layout. Null
        // fields fall back to -1 for the id and to empty strings otherwise, so a partial entry
        // still produces a SemiDetailedContent. Returns an empty list when content is missing or
        // null.
        ArrayList<SemiDetailedContent> contentDataArray = new ArrayList<>();

        if (!jsonObject.isNull("content")) {
            JSONArray JA_content = jsonObject.getJSONArray("content");
            for (int i = 0; i < JA_content.length(); i++) {
                JSONObject JO_data = JA_content.getJSONObject(i);

                // A present id must be a numeric string; a non-numeric one throws
                // NumberFormatException despite the null check.
                int id = !JO_data.isNull("id") ? Integer.parseInt(JO_data.getString("id")) : -1;
                String stage_name = !JO_data.isNull("stage_name") ? JO_data.getString("stage_name") : "";
                String name = !JO_data.isNull("name") ? JO_data.getString("name") : "";
                String description = !JO_data.isNull("description") ? JO_data.getString("description") : "";
                String content = !JO_data.isNull("content") ? JO_data.getString("content") : "";

                contentDataArray.add(new SemiDetailedContent(id, name, description, content));
            }
        }

        android.util.Log.d("TEST", "Content Data size: " + contentDataArray.size());

        return contentDataArray;
    }

    /**
     * Parse content data for UBD template.
     *
     * @param jsonObject Records JSON object of lesson plan details.
     * @return Array list of content data.
     * @throws JSONException
     */
    public ArrayList<UBDContent> parseUBDContentData(JSONObject jsonObject) throws JSONException {
        // Reads records.content as an array of stages, each with a process array. Nothing is
        // null-checked except file_path: a missing content, process or required process field
        // throws JSONException, and a non-numeric stage_id or lc_id throws NumberFormatException.
        // A null file_path becomes an empty string, and is_file and is_deleted are true only for
        // "1".
        ArrayList<UBDContent> UBDContentArray = new ArrayList<>();

        JSONArray JA_content = jsonObject.getJSONArray("content");
        for (int i = 0; i < JA_content.length(); i++) {
            JSONObject JO_stage = JA_content.getJSONObject(i);

            int stage_id = Integer.parseInt(JO_stage.getString("stage_id"));
            String stage_name = JO_stage.getString("stage_name");
            ArrayList<ContentProcess> processArray = new ArrayList<>();

            // A stage with an empty process array still produces a UBDContent, with an empty
            // process list.
            JSONArray JA_process = JO_stage.getJSONArray("process");
            for (int j = 0; j < JA_process.length(); j++) {
                JSONObject JO_process = JA_process.getJSONObject(j);

                String learning_process_name = JO_process.getString("learning_process_name");
                int lc_id = Integer.parseInt(JO_process.getString("lc_id"));
                String content = JO_process.getString("content");
                String file_path = JO_process.isNull("file_path") ? "" : JO_process.getString("file_path");
                String orig_filename = JO_process.getString("orig_filename");
                Boolean is_file = JO_process.getString("is_file").equalsIgnoreCase("1");
                Boolean is_deleted = JO_process.getString("is_deleted").equalsIgnoreCase("1");
                // lc_id fills both id slots of ContentProcess, matching the saved-content branch
                // of parseUBDTemplate.
                processArray.add(new ContentProcess(lc_id, lc_id, learning_process_name, content, file_path, orig_filename, is_file, is_deleted));
            }
            // throw stage into contentArray
            UBDContentArray.add(new UBDContent(stage_id, stage_name, processArray));
        }
        return UBDContentArray;
    }

    /**
     * Parses one lesson plan into a list that holds exactly one VsmartLessonplanCreated whenever
     * no exception is thrown. It reads the same records shape as parseLessonPlanDetails, but takes
     * course_id as a flat string. It always reads content as UBD-style stages with processes,
     * whatever the template id. Every listed key is required.
     */
    public ArrayList<VsmartLessonplanCreated> getCreatedlessonplan(JSONObject responseObj) throws JSONException {

        ArrayList<VsmartLessonplanCreated> lessonplan_list=new ArrayList<>();
        // get lesson details
        JSONObject jo_records=responseObj.getJSONObject("records");

        String lessonplan_name=jo_records.getString("name");
        String created_by=jo_records.getString("teacher_name");
        String school_name=jo_records.getString("school_name");
        String school_address=jo_records.getString("school_address");
        String course_id=jo_records.getString("course_id");
        String level=jo_records.getString("level");
        String unit=jo_records.getString("unit");
        String quarter=jo_records.getString("quarter");
        String start_date=jo_records.getString("start_date");
        String end_date=jo_records.getString("end_date");
        String status=jo_records.getString("status");
        String template_id=jo_records.getString("template_id");
        String template_name=jo_records.getString("template_name");
        //lesson plan content
        ArrayList<VsmartLessonplanCreated.LessonplanContent> lp_content=new ArrayList<>();
        JSONArray content=jo_records.getJSONArray("content");
        // add all lesson_content
        for(int i=0;i<content.length();i++)
        {
            JSONObject jo_lp_content=content.getJSONObject(i);
            // stage_id stays a string here, unlike parseUBDContentData, which parses it to an int.
            String stage_id=jo_lp_content.getString("stage_id");
            String stage_name=jo_lp_content.getString("stage_name");
            //lesson plan content process
            ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess> lp_process=new ArrayList<>();
            JSONArray jo_process=jo_lp_content.getJSONArray("process");
            // add all process
            for(int j=0;j<jo_process.length();j++)
            {
                JSONObject jo_lp_process=jo_process.getJSONObject(j);
                String lp_learning_process_name=jo_lp_process.getString("learning_process_name");
                // lc_id is also kept as a string, so non-numeric ids pass through without error.
                String lp_lc_id=jo_lp_process.getString("lc_id");
                String lp_process_content=jo_lp_process.getString("content");
                // Only file_path is null-tolerant; a null orig_filename or flag reaches getString
                // and throws.
                String lp_file_path=jo_lp_process.isNull("file_path") ? "": jo_lp_process.getString("file_path");
                String lp_orig_filename=jo_lp_process.getString("orig_filename");
                Boolean lp_is_file=jo_lp_process.getString("is_file").equalsIgnoreCase("1");
                Boolean lp_is_deleted=jo_lp_process.getString("is_deleted").equalsIgnoreCase("1");

                lp_process.add(new VsmartLessonplanCreated.LessonplanContent.LessonplanProcess(lp_learning_process_name,lp_lc_id,lp_process_content,
                        lp_file_path,lp_orig_filename,lp_is_file,lp_is_deleted));
            }
            lp_content.add(new VsmartLessonplanCreated.LessonplanContent(stage_id,stage_name,lp_process));
        }

        // for competencies
        ArrayList<CurriculumCompetencyModel> competency_list = new ArrayList<>();
        // Parsed the same way as the competencies in parseLessonPlanDetails, with ids given as
        // numeric strings.
        JSONArray JA_competencies = jo_records.getJSONArray("competencies");
        for (int i = 0; i < JA_competencies.length(); i++) {
            JSONObject JO_competency = JA_competencies.getJSONObject(i);

            int curriculum_ID = Integer.parseInt(JO_competency.getString("curriculum_id"));
            int period_ID = Integer.parseInt(JO_competency.getString("period_id"));
            int ccc_ID = Integer.parseInt(JO_competency.getString("ccc_id"));
            String competency_name = JO_competency.getString("content");

            competency_list.add(new CurriculumCompetencyModel(curriculum_ID, period_ID, ccc_ID, competency_name));
        }

        // for comments
        ArrayList<LessonPlanComment> comments = new ArrayList<>();
        // Comments and history must both be present as arrays for the single result to be built.
        JSONArray JA_comments = jo_records.getJSONArray("comments");
        for (int i = 0; i < JA_comments.length(); i++) {
            JSONObject JO_comment = JA_comments.getJSONObject(i);

            String id = JO_comment.getString("id");
            String lp_id = JO_comment.getString("lp_id");
            String user_id = JO_comment.getString("user_id");
            String first_name = JO_comment.getString("first_name");
            String last_name = JO_comment.getString("last_name");
            String avatar = JO_comment.getString("avatar");
            String comment = JO_comment.getString("comment");
            boolean lpc_is_deleted = JO_comment.getString("lpc_is_deleted").equalsIgnoreCase("1");
            Date lpc_date_created = VibeGUIUtility.convertToLocalDate(JO_comment.getString("date_created"));
            Date lpc_date_modified = VibeGUIUtility.convertToLocalDate(JO_comment.getString("date_modified"));

            //FOR DATE FORMAT
            SimpleDateFormat spf = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
            String date_created = spf.format(lpc_date_created);
            String date_modified = spf.format(lpc_date_modified);

            comments.add(new LessonPlanComment(id, lp_id, user_id, first_name, last_name, avatar, comment, lpc_is_deleted, date_created, date_modified));

        }


        // get history
        ArrayList<LessonPlanHistory> history = new ArrayList<>();
        JSONArray JA_history = jo_records.getJSONArray("history");
        for (int i = 0; i < JA_history.length(); i++) {
            JSONObject JO_his = JA_history.getJSONObject(i);

            String id = JO_his.getString("id");
            String lp_id = JO_his.getString("lp_id");
            String user_id = JO_his.getString("user_id");
            String first_name = JO_his.getString("first_name");
            String last_name = JO_his.getString("last_name");
            String avatar = JO_his.getString("avatar");
            // The history text is read from the "history" key and passed in the comment position.
            String comment = JO_his.getString("history");
            boolean lpc_is_deleted = JO_his.getString("lpc_is_deleted").equalsIgnoreCase("1");
            Date lpc_date_created = VibeGUIUtility.convertToLocalDate(JO_his.getString("date_created"));
            Date lpc_date_modified = VibeGUIUtility.convertToLocalDate(JO_his.getString("date_modified"));

            //FOR DATE FORMAT
            SimpleDateFormat spf = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
            String date_created = spf.format(lpc_date_created);
            String date_modified = spf.format(lpc_date_modified);

            history.add(new LessonPlanHistory(id, lp_id, user_id, first_name, last_name, avatar, comment, lpc_is_deleted, date_created, date_modified));

        }
        // The argument order puts template_id and template_name before created_by, unlike the read
        // order.
        lessonplan_list.add(new VsmartLessonplanCreated(lessonplan_name,template_id,template_name,created_by,school_name,school_address,course_id,level,
                unit,quarter,start_date,end_date,status,lp_content,comments,history,competency_list));


        return lessonplan_list;
    }
    /**
     * Groups plans by course like getAllLessonPlan but checks no _meta status: records must be
     * present as an array, or JSONException is thrown. Each plan needs every listed key. The
     * resulting Lessonplan takes no trailing -1 and empty-string values.
     */
    public ArrayList<VsmartLessonplanApproved> getAllAprovedlessonplan(JSONObject responseObj) throws JSONException {
        ArrayList<VsmartLessonplanApproved>lessonplan_list=new ArrayList<>();
        // get records
        JSONArray jo_records=responseObj.getJSONArray("records");
        for(int j=0;j<jo_records.length();j++)
        {
            JSONObject ja_records=jo_records.getJSONObject(j);
            String course_id=ja_records.getString("course_id");
            JSONArray jo_lesson_plans=ja_records.getJSONArray("learning_plan");

            ArrayList<VsmartLessonplanApproved.Lessonplan> lesson_plan=new ArrayList<>();
            // add all lesson_plan
            for(int i=0;i<jo_lesson_plans.length();i++)
            {
                JSONObject jo_lp=jo_lesson_plans.getJSONObject(i);
                String lp_id=jo_lp.getString("id");
                String lp_user_id=jo_lp.getString("user_id");
                String lp_name=jo_lp.getString("name");
                String lp_school_name=jo_lp.getString("school_name");
                String lp_school_address=jo_lp.getString("school_address");
                String lp_level=jo_lp.getString("level");
                String lp_unit=jo_lp.getString("unit");
                String lp_quarter=jo_lp.getString("quarter");
                String lp_start_date=jo_lp.getString("start_date");
                String lp_end_date=jo_lp.getString("end_date");
                String lp_status=jo_lp.getString("status");
                String lp_template_id=jo_lp.getString("template_id");
                // Uses the same "1"-only rule for the deletion flag as the other parsers.
                Boolean lp_is_deleted=jo_lp.getString("is_deleted").equalsIgnoreCase("1");
                Date lp_date_created= VibeGUIUtility.convertToLocalDate(jo_lp.getString("date_created"));
                Date lp_date_modified=VibeGUIUtility.convertToLocalDate(jo_lp.getString("date_modified"));

                //FOR DATE FORMAT
                SimpleDateFormat spf=new SimpleDateFormat("MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
                String date_created = spf.format(lp_date_created);
                String date_modified = spf.format(lp_date_modified);

                lesson_plan.add(new VsmartLessonplanApproved.Lessonplan(lp_id,lp_user_id,lp_name,lp_school_name,lp_school_address,
                        lp_level,lp_unit,lp_quarter,lp_start_date,lp_end_date,lp_status,lp_template_id,lp_is_deleted,
                        date_created,date_modified));

            }
            lessonplan_list.add(new VsmartLessonplanApproved(course_id,lesson_plan));
        }

        return lessonplan_list;
    }

    /**
     * Lists the available templates from the records array. Each template needs id, name,
     * is_deleted and both timestamps. Ids stay strings, and timestamps are converted and formatted
     * for display as in the lesson-plan summaries.
     */
    public ArrayList<Template> getlessonplanTemplates(JSONObject responseObj) throws JSONException
    {
        ArrayList<Template> template_list=new ArrayList<>();
        // records must be an array here; no _meta status is consulted.
        JSONArray jo_template=responseObj.getJSONArray("records");
        // loop records
        for(int i=0;i<jo_template.length();i++)
        {
            JSONObject jo_id=jo_template.getJSONObject(i);
            String id=jo_id.getString("id");
            String name=jo_id.getString("name");
            Boolean is_deleted=jo_id.getString("is_deleted").equalsIgnoreCase("1");
            Date date_created=VibeGUIUtility.convertToLocalDate(jo_id.getString("date_created"));
            Date date_modified=VibeGUIUtility.convertToLocalDate(jo_id.getString("date_modified"));
            //FOR DATE FORMAT
            SimpleDateFormat spf=new SimpleDateFormat("MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
            String date_CCreated = spf.format(date_created);
            String date_MModifed = spf.format(date_modified);

            template_list.add(new Template(id,name,is_deleted,date_CCreated,date_MModifed));
        }

        return template_list;
    }

    /**
     * Reads a template layout from the records object: stages come from "contents", and each stage
     * lists processes with learning_process_stage_id, process_id, process_name and is_file. The
     * returned list holds exactly one TemplateContents whenever no exception is thrown. Every key
     * is required, and all ids stay strings.
     */
    public ArrayList<TemplateContents> getTemplateContent(JSONObject responseObj) throws  JSONException
    {
        ArrayList<TemplateContents> templatecontent_list=new ArrayList<>();

        JSONObject jo_content=responseObj.getJSONObject("records");
        String template_id=jo_content.getString("template_id");
        String template_name=jo_content.getString("template_name");
        ArrayList<TemplateContents.TemplateContent>template_content=new ArrayList<>();
        // Only the plural "contents" key is read here; a response that holds saved content under
        // "content" throws JSONException.
        JSONArray jo_contents=jo_content.getJSONArray("contents");
        for(int j=0;j<jo_contents.length();j++)
        {
            JSONObject jo_content_stage=jo_contents.getJSONObject(j);
            String stage_id=jo_content_stage.getString("stage_id");
            String stage_name=jo_content_stage.getString("stage_name");
            ArrayList<TemplateContents.TemplateContent.TemplateProcess> process = new ArrayList<>();
            JSONArray jo_process = jo_content_stage.getJSONArray("process");
            for (int y = 0; y < jo_process.length(); y++) {
                JSONObject jo_processes = jo_process.getJSONObject(y);
                String learning_process_stage_id=jo_processes.getString("learning_process_stage_id");
                String process_id = jo_processes.getString("process_id");
                String process_name = jo_processes.getString("process_name");
                Boolean is_file=jo_processes.getString("is_file").equalsIgnoreCase("1");

                process.add(new TemplateContents.TemplateContent.TemplateProcess(learning_process_stage_id,process_id,process_name,is_file));
            }
            android.util.Log.d("TEST", "process.size: " + process.size());
            template_content.add(new TemplateContents.TemplateContent(stage_id,stage_name,process));
        }

        android.util.Log.d("TEST", "contents.size: " + template_content.size());
        templatecontent_list.add(new TemplateContents(template_id,template_name,template_content));

        return templatecontent_list;
    }

    /**
     * Reads a template layout by id: 1 goes to parseUBDTemplate, 2 to parseSemiDetailedTemplate
     * and 3 to parseDLLTemplate. Returns null when _meta.status is not success in any case, when
     * template_id is null or missing, when it has any other value, or when any exception is
     * thrown. The daily-lesson-log branch here reads records.contents, while lesson-plan details
     * read records.content.
     */
    public TemplateModel parseTemplate(JSONObject responseObj) {
        try {
            TemplateModel templateModel = null;

            JSONObject JO_meta = responseObj.getJSONObject("_meta");
            String stats = JO_meta.getString("status");
            if (stats.equalsIgnoreCase("success")) {
                JSONObject JO_records = responseObj.getJSONObject("records");
                // The default of 0 matches no case, so templateModel stays null.
                int template_id = !JO_records.isNull("template_id") ? JO_records.getInt("template_id") : 0;

                switch (template_id) {
                    case 1:
                        templateModel = parseUBDTemplate(responseObj);
                        break;
                    case 2:
                        templateModel = parseSemiDetailedTemplate(responseObj);
                        break;
                    // This branch can also give null, since parseDLLTemplate returns null when
                    // records.contents is null or missing.
                    case 3:
                        templateModel = parseDLLTemplate(responseObj);
                        break;
                }
            } else {
                Log.d("TEST", "Template Parsing Error");
            }
            return templateModel;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST", "Template Parsing Error");
        }
        return null;
    }

    /**
     * Builds a UBD template from records. When "contents" and "content" are both null or absent,
     * it returns the UBDTemplate from the no-argument constructor rather than null. When both are
     * present, "contents" wins. For example, {"template_id":1,"contents":[...]} gives templateView
     * 0, with processes carrying stage ids. {"content":[...]} alone gives templateView 1, with
     * processes carrying lc_id and saved text.
     */
    public UBDTemplate parseUBDTemplate(JSONObject responseObj) throws JSONException
    {
        UBDTemplate ubdTemplate = new UBDTemplate();

        JSONObject JO_records = responseObj.getJSONObject("records");
        // A missing template_id becomes 0 and a missing name an empty string; neither stops the
        // parse.
        int template_id = !JO_records.isNull("template_id") ? JO_records.getInt("template_id") : 0;
        String template_name = !JO_records.isNull("template_name") ? JO_records.getString("template_name") : "";

        ArrayList<UBDContent> contentArray = new ArrayList<>();

        if(!JO_records.isNull("contents") || !JO_records.isNull("content")) {
            // This empty array is always replaced, because the enclosing check ensures one of the
            // two branches below runs.
            JSONArray JA_content = new JSONArray();
            // 0: template layout ("contents"), 1: saved lesson plan content ("content")
            int templateView = 0;
            if(!JO_records.isNull("contents")) {
                JA_content = JO_records.getJSONArray("contents");
                templateView = 0;
            }else if (!JO_records.isNull("content")) {
                JA_content = JO_records.getJSONArray("content");
                templateView = 1;
            }
            for (int i = 0; i < JA_content.length(); i++) {
                JSONObject JO_stage = JA_content.getJSONObject(i);

                // stage_id must be a numeric string in both views.
                int stage_id = Integer.parseInt(JO_stage.getString("stage_id"));
                String stage_name = JO_stage.getString("stage_name");
                ArrayList<ContentProcess> processArray = new ArrayList<>();

                JSONArray JA_process = JO_stage.getJSONArray("process");
                for (int j = 0; j < JA_process.length(); j++) {
                    JSONObject JO_process = JA_process.getJSONObject(j);

                    // Layout entries carry no text or file data, so the four-argument
                    // ContentProcess is used here.
                    if(templateView == 0) {
                        String learning_process_stage_id = JO_process.getString("learning_process_stage_id");
                        // The stage id is the process id here: the UBD pages tag fields with it and
                        // send it back as lps_id.
                        String process_id = JO_process.getString("learning_process_stage_id");
                        String process_name = JO_process.getString("process_name");

                        Boolean is_file = JO_process.getString("is_file").equalsIgnoreCase("1");
                        // Both int arguments are parsed from the same string value.
                        processArray.add(new ContentProcess(Integer.parseInt(learning_process_stage_id), Integer.parseInt(process_id), process_name, is_file));
                    }else{
                        // In the saved-content view, lc_id must be numeric. A null file_path
                        // becomes an empty string, while a missing orig_filename, is_file or
                        // is_deleted throws.
                        int lc_id = Integer.parseInt(JO_process.getString("lc_id"));
                        String learning_process_name = JO_process.getString("learning_process_name");

                        String content = JO_process.getString("content");
                        String file_path = JO_process.isNull("file_path") ? "" : JO_process.getString("file_path");
                        String orig_filename = JO_process.getString("orig_filename");
                        boolean is_file = JO_process.getString("is_file").equalsIgnoreCase("1");
                        boolean is_deleted = JO_process.getString("is_deleted").equalsIgnoreCase("1");

                        processArray.add(new ContentProcess(lc_id, lc_id, learning_process_name, content, file_path,
                                orig_filename, is_file, is_deleted));
                    }
                }

                android.util.Log.d("TEST", "process.size: " + processArray.size());
                contentArray.add(new UBDContent(stage_id, stage_name, processArray));
            }

            android.util.Log.d("TEST", "contents.size: " + contentArray.size());
            // The template is built only after every stage parses; an exception midway reaches the
            // caller instead of a partial template.
            ubdTemplate = new UBDTemplate(template_id, template_name, contentArray);
        }
        return ubdTemplate;
    }

    /**
     * Builds a semi-detailed template from records.contents, or from records.content when contents
     * is null or missing; both branches read the same fields. Each stage's id defaults to -1, and
     * its name and description default to empty strings. With neither key, the
     * SemiDetailedTemplate from the no-argument constructor is returned.
     */
    public SemiDetailedTemplate parseSemiDetailedTemplate(JSONObject responseObj) throws JSONException
    {
        SemiDetailedTemplate semiDetailedTemplate = new SemiDetailedTemplate();

        JSONObject JO_records = responseObj.getJSONObject("records");
        int template_id = !JO_records.isNull("template_id") ? JO_records.getInt("template_id") : 0;
        String template_name = !JO_records.isNull("template_name") ? JO_records.getString("template_name") : "";

        ArrayList<SemiDetailedContent> contentArray = new ArrayList<>();
        if(!JO_records.isNull("contents")) {
            JSONArray JA_content = JO_records.getJSONArray("contents");
            for (int i = 0; i < JA_content.length(); i++) {
                JSONObject JO_stage = JA_content.getJSONObject(i);

                // A present id must be a numeric string; a non-numeric one throws
                // NumberFormatException.
                int stage_id = !JO_stage.isNull("id") ? Integer.parseInt(JO_stage.getString("id")) : -1;
                String stage_name = !JO_stage.isNull("stage_name") ? JO_stage.getString("stage_name") : "";
                String description = !JO_stage.isNull("description") ? JO_stage.getString("description") : "";

                // Only the three-argument SemiDetailedContent is used; the per-stage text comes
                // later from parseSemiDetailedContent.
                contentArray.add(new SemiDetailedContent(stage_id, stage_name, description));
            }

            android.util.Log.d("TEST", "contents.size: " + contentArray.size());
            semiDetailedTemplate = new SemiDetailedTemplate(template_id, template_name, contentArray);
        }else if(!JO_records.isNull("content")){
            // The fallback reads saved lesson-plan content, keeping only its id, stage_name and
            // description.
            JSONArray JA_content = JO_records.getJSONArray("content");
            for (int i = 0; i < JA_content.length(); i++) {
                JSONObject JO_stage = JA_content.getJSONObject(i);

                int stage_id = !JO_stage.isNull("id") ? Integer.parseInt(JO_stage.getString("id")) : -1;
                String stage_name = !JO_stage.isNull("stage_name") ? JO_stage.getString("stage_name") : "";
                String description = !JO_stage.isNull("description") ? JO_stage.getString("description") : "";

                contentArray.add(new SemiDetailedContent(stage_id, stage_name, description));
            }
            android.util.Log.d("TEST", "contents.size: " + contentArray.size());
            semiDetailedTemplate = new SemiDetailedTemplate(template_id, template_name, contentArray);
        }
        return semiDetailedTemplate;
    }

    /**
     * Builds the empty daily-lesson-log grid from records.contents, an object holding a days array
     * and a flat elements array. Returns null when contents is null or missing. Each day becomes
     * Value(id, day). The elements are grouped under header elements, and the grouped headers are
     * then copied once for each day.
     */
    private DLLTemplate parseDLLTemplate(JSONObject responseObj) throws JSONException {
        JSONObject JO_records = responseObj.getJSONObject("records");
        int template_id = !JO_records.isNull("template_id") ? JO_records.getInt("template_id") : 0;
        String template_name = !JO_records.isNull("template_name") ? JO_records.getString("template_name") : "";

        if (!JO_records.isNull("contents")) {
            JSONObject JO_contents = JO_records.getJSONObject("contents");

            JSONArray JA_days = JO_contents.getJSONArray("days");
            ArrayList<Value> daysArray = new ArrayList<>();
            for (int i = 0; i < JA_days.length(); i++) {
                JSONObject JO_day = JA_days.getJSONObject(i);

                // Day ids are numeric strings; a non-numeric id throws NumberFormatException.
                int day_id = Integer.parseInt(JO_day.getString("id"));
                String day_name = JO_day.getString("day");

                daysArray.add(new Value(day_id, day_name));
            }

            JSONArray JA_elements = JO_contents.getJSONArray("elements");
            ArrayList<Element> contentArray = new ArrayList<>();

            // Group non-header elements under the preceding header
            Element header = null;
            ArrayList<Element> subArray = new ArrayList<>();
            // For example, elements H1(10), A(11), B(12), H2(20), C(21), where H1 and H2 are
            // headers, give H1 with subs [copy of 10, A, B] and H2 with subs [copy of 20, C]. Each
            // header adds a non-header copy of itself, with an empty name but its own id and
            // description, as its first sub.
            for (int i = 0; i < JA_elements.length(); i++) {
                JSONObject JO_element = JA_elements.getJSONObject(i);

                int id = Integer.parseInt(JO_element.getString("id"));
                String name = JO_element.getString("name");
                String description = JO_element.getString("description");
                // Both flags are true only for the string "1", compared ignoring case.
                boolean is_header = JO_element.getString("is_header").equalsIgnoreCase("1");
                boolean is_content = JO_element.getString("is_content").equalsIgnoreCase("1");

                // Non-header elements that come before the first header stay in subArray, because
                // it is not reset at the first header. They end up ahead of that header's own
                // copy. If no element is a header, every element is dropped.
                if (!is_header) {
                    Element sub = new Element(id, name, description, is_header, is_content);
                    subArray.add(sub);
                } else {
                    // A new header closes the previous group: the collected subs go to the
                    // previous header, that header is stored, and a fresh list starts with the new
                    // header's copy.
                    if (header != null) {
                        android.util.Log.d("TEST", "Header " + header.getId() + ": subElements: " + subArray.size());
                        header.setSubElements(subArray);
                        contentArray.add(header);

                        header = new Element(id, name, description, is_header, is_content);
                        subArray = new ArrayList<>();
                        subArray.add(new Element(id, "", description, false, is_content));
                    } else {
                        android.util.Log.d("TEST", "First Header");
                        header = new Element(id, name, description, is_header, is_content);
                        subArray.add(new Element(id, "", description, false, is_content));
                    }
                }
            }
            // Attaches the last group, which no later header closes; without this step the final
            // header would be lost.
            if (header != null) {
                android.util.Log.d("TEST", "Header " + header.getId() + ": subElements: " + subArray.size());
                header.setSubElements(subArray);
                contentArray.add(header);
            }

            ArrayList<ContentElement> array = new ArrayList<>();
            // Each day receives its own list of cloneContents results, one per header. For
            // example, 5 days and 2 headers give 5 ContentElements, each with 2 elements; an empty
            // days array gives an empty list.
            for (int i = 0; i < daysArray.size(); i++) {
                ArrayList<Element> subArray2 = new ArrayList<>();
                for (int j = 0; j < contentArray.size(); j++) {
                    subArray2.add(contentArray.get(j).cloneContents());
                }

                array.add(new ContentElement(daysArray.get(i), subArray2));
            }

            // Content holds both the plain day list and the per-day element lists.
            Content content = new Content(daysArray, array);
            android.util.Log.d("TEST", "days: " + daysArray.size() + ", elements: " + array.size());

            return new DLLTemplate(template_id, template_name, content);
        }
        return null;
    }

    /**
     * Uses the same grouping and per-day copying as parseDLLTemplate, but reads records.content,
     * the key that holds a saved lesson plan's grid, and returns null when that key is null or
     * missing. Cell text is not read here; parseDLLContentData reads it from the content.content
     * array of the same object.
     */
    private DLLTemplate parseDailyLessonContents(JSONObject responseObj) throws JSONException {
        JSONObject JO_records = responseObj.getJSONObject("records");
        int template_id = !JO_records.isNull("template_id") ? JO_records.getInt("template_id") : 0;
        String template_name = !JO_records.isNull("template_name") ? JO_records.getString("template_name") : "";

        if (!JO_records.isNull("content")) {
            JSONObject JO_contents = JO_records.getJSONObject("content");

            JSONArray JA_days = JO_contents.getJSONArray("days");
            ArrayList<Value> daysArray = new ArrayList<>();
            for (int i = 0; i < JA_days.length(); i++) {
                JSONObject JO_day = JA_days.getJSONObject(i);

                int day_id = Integer.parseInt(JO_day.getString("id"));
                String day_name = JO_day.getString("day");

                daysArray.add(new Value(day_id, day_name));
            }

            // elements must be present beside days, or JSONException is thrown.
            JSONArray JA_elements = JO_contents.getJSONArray("elements");
            ArrayList<Element> contentArray = new ArrayList<>();

            // Group non-header elements under the preceding header
            Element header = null;
            ArrayList<Element> subArray = new ArrayList<>();
            for (int i = 0; i < JA_elements.length(); i++) {
                JSONObject JO_element = JA_elements.getJSONObject(i);

                int id = Integer.parseInt(JO_element.getString("id"));
                String name = JO_element.getString("name");
                String description = JO_element.getString("description");
                boolean is_header = JO_element.getString("is_header").equalsIgnoreCase("1");
                boolean is_content = JO_element.getString("is_content").equalsIgnoreCase("1");

                // Sub-elements are collected until the next header; the same rules apply as in
                // parseDLLTemplate, including keeping elements that appear before the first
                // header.
                if (!is_header) {
                    Element sub = new Element(id, name, description, is_header, is_content);
                    subArray.add(sub);
                } else {
                    if (header != null) {
                        android.util.Log.d("TEST", "Header " + header.getId() + ": subElements: " + subArray.size());
                        header.setSubElements(subArray);
                        contentArray.add(header);

                        header = new Element(id, name, description, is_header, is_content);
                        subArray = new ArrayList<>();
                        subArray.add(new Element(id, "", description, false, is_content));
                    } else {
                        android.util.Log.d("TEST", "First Header");
                        header = new Element(id, name, description, is_header, is_content);
                        subArray.add(new Element(id, "", description, false, is_content));
                    }
                }
            }
            // Closes the final group, which no later header would close.
            if (header != null) {
                android.util.Log.d("TEST", "Header " + header.getId() + ": subElements: " + subArray.size());
                header.setSubElements(subArray);
                contentArray.add(header);
            }

            ArrayList<ContentElement> array = new ArrayList<>();
            // Builds one element list for each day from cloneContents results of every header.
            for (int i = 0; i < daysArray.size(); i++) {
                ArrayList<Element> subArray2 = new ArrayList<>();
                for (int j = 0; j < contentArray.size(); j++) {
                    subArray2.add(contentArray.get(j).cloneContents());
                }

                array.add(new ContentElement(daysArray.get(i), subArray2));
            }

            Content content = new Content(daysArray, array);
            Log.d("TEST", "days: " + daysArray.size() + ", elements: " + array.size());

            return new DLLTemplate(template_id, template_name, content);
        }
        return null;
    }
}
