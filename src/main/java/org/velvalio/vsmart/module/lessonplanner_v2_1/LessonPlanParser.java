/*
 * Turns JSON responses into lesson plan model objects: plan lists grouped by course, a single
 * created plan with its stages, comments and history, template lists, and one template's stage
 * layout. Every method reads a top-level records value and walks its nested arrays in order. Along
 * the way it copies string fields, turns "1" flags into booleans and renders created and modified
 * timestamps as display strings. The methods share no state and can be called in any order. A
 * missing required key makes org.json throw JSONException, which each method passes to its caller
 * instead of returning partial data.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.VsmartLessonplanApproved;
import org.velvalio.vibereader.util.VibeGUIUtility;

/**
 * Every parser here is static except getTemplateContent, which must be called on an instance.
 */
public class LessonPlanParser  {

    /**
     * Returns one VsmartLessonplanAll per element of records, each holding that course's
     * learning_plan entries in array order. Only this method checks _meta.status. A missing _meta
     * throws JSONException. Any status other than success, compared ignoring case so "SUCCESS"
     * also passes, yields an empty list without records ever being read.
     */
    public static ArrayList<VsmartLessonplanAll> getAllLessonPlan(JSONObject object) throws JSONException {

        ArrayList<VsmartLessonplanAll> allLessonPlans = new ArrayList<>();
        String status = object.getJSONObject("_meta").getString("status");
        if (status.equalsIgnoreCase("success")) {
            JSONArray recordsArray = object.getJSONArray("records");
            for (int i = 0; i < recordsArray.length(); i++) {
                JSONObject records = recordsArray.getJSONObject(i);
                String courseId = records.getString("course_id");
                // A course whose learning_plan array is empty still gets an entry, carrying an
                // empty plan list.
                JSONArray learningPlanArray = records.getJSONArray("learning_plan");
                ArrayList<VsmartLessonplanAll.Lessonplans> lessonPlanList = new ArrayList<>();

                for (int k = 0; k < learningPlanArray.length(); k++) {
                    JSONObject allLessonPlansObj = learningPlanArray.getJSONObject(k);
                    String id = allLessonPlansObj.getString("id");
                    String userId = allLessonPlansObj.getString("user_id");
                    String name = allLessonPlansObj.getString("name");
                    String school_name = allLessonPlansObj.getString("school_name");
                    String school_address = allLessonPlansObj.getString("school_address");
                    String level = allLessonPlansObj.getString("level");
                    String unit = allLessonPlansObj.getString("unit");
                    String quarter = allLessonPlansObj.getString("quarter");
                    String start_date = allLessonPlansObj.getString("start_date");
                    String end_date = allLessonPlansObj.getString("end_date");
                    String status1 = allLessonPlansObj.getString("status");
                    String templateId = allLessonPlansObj.getString("template_id");
                    // Only the exact string "1" counts as deleted; "0", "true" or an empty string
                    // all give false.
                    Boolean isDeleted = allLessonPlansObj.getString("is_deleted").equalsIgnoreCase("1");
                    // Both timestamp keys are required; if either is absent, getString throws
                    // before the plan is added.
                    Date dateCreated = VibeGUIUtility.convertToLocalDate(allLessonPlansObj.getString("date_created"));
                    Date dateModified = VibeGUIUtility.convertToLocalDate(allLessonPlansObj.getString("date_modified"));

                    // Locale.ENGLISH fixes the month abbreviation and the AM/PM marker whatever
                    // the device language. The pattern puts a literal period after the month and
                    // uses a 12-hour clock, so a time of 14:05 prints as 02:05 PM. A fresh
                    // formatter per plan keeps SimpleDateFormat, which is not thread-safe, from
                    // being shared.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
                    String formattedDateCreated = sdf.format(dateCreated);
                    String formattedDateModified = sdf.format(dateModified);

                    // Only the formatted strings reach the model, so callers cannot get the Date
                    // values back to format them another way.
                    lessonPlanList.add(new VsmartLessonplanAll.Lessonplans(id, userId, name, school_name, school_address, level, unit,
                            quarter, start_date, end_date, status1, templateId, isDeleted, formattedDateCreated, formattedDateModified));

                }

                // The course entry is added only after its inner loop finishes. A JSONException
                // partway through a course's plans therefore aborts the whole call instead of
                // adding a partial course.
                allLessonPlans.add(new VsmartLessonplanAll(courseId, lessonPlanList));

            }

        } else {
            // Nothing is lost by this early return, because allLessonPlans is still empty at this
            // point.
            return new ArrayList<>();
        }

        return allLessonPlans;
    }

    /**
     * Reads a single plan from an object-valued records, not an array, and wraps it in a list that
     * holds exactly one element whenever no exception occurs. Content, comments and history are
     * three separate arrays. All three keys must be present, though each may be empty.
     */
    public static ArrayList<VsmartLessonplanCreated> getCreatedlessonplan(JSONObject object) throws JSONException {

        ArrayList<VsmartLessonplanCreated> allCreatedPlan = new ArrayList<>();
        JSONObject records = object.getJSONObject("records");
        String name = records.getString("name");
        String teacher_name = records.getString("teacher_name");
        String school_name = records.getString("school_name");
        String school_address = records.getString("school_address");
        String course_id = records.getString("course_id");
        String level = records.getString("level");
        String unit = records.getString("unit");
        String quarter = records.getString("quarter");
        String start_date = records.getString("start_date");
        String end_date = records.getString("end_date");
        String status = records.getString("status");
        String templateId = records.getString("template_id");
        String templateName = records.getString("template_name");

        ArrayList<VsmartLessonplanCreated.LessonplanContent> arrayLesLessonplanContents = new ArrayList<>();
        JSONArray array = records.getJSONArray("content");
        // Each stage gets its own process list, built fresh per iteration, so processes never
        // carry over from one stage to the next.
        for (int i2 = 0; i2 < array.length(); i2++) {
            JSONObject jsonObject3 = array.getJSONObject(i2);
            String stageid = jsonObject3.getString("stage_id");
            String stageName = jsonObject3.getString("stage_name");

            ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess> arrayLesLessonplanProcess = new ArrayList<>();
            JSONArray array1 = jsonObject3.getJSONArray("process");
            for (int i3 = 0; i3 < array1.length(); i3++) {
                JSONObject jsonObject4 = array1.getJSONObject(i3);
                String learning_process_name = jsonObject4.getString("learning_process_name");
                String lcId = jsonObject4.getString("lc_id");
                String content = jsonObject4.getString("content");
                // file_path is the one optional field here. isNull is true both for a missing key
                // and for JSON null, and either case becomes an empty string instead of making
                // getString throw.
                String file_path = jsonObject4.isNull("file_path") ? "" : jsonObject4.getString("file_path");
                String orig_filename = jsonObject4.getString("orig_filename");
                // is_file and is_deleted follow the same rule as elsewhere: true only for "1".
                Boolean is_file = jsonObject4.getString("is_file").equalsIgnoreCase("1");
                Boolean is_deleted = jsonObject4.getString("is_deleted").equalsIgnoreCase("1");

                arrayLesLessonplanProcess.add(new VsmartLessonplanCreated.LessonplanContent.LessonplanProcess(learning_process_name, lcId, content,
                        file_path, orig_filename, is_file, is_deleted));

            }
            arrayLesLessonplanContents.add(new VsmartLessonplanCreated.LessonplanContent(stageid, stageName, arrayLesLessonplanProcess));

        }

        // The deleted flag for a comment is read from lpc_is_deleted, not is_deleted. The
        // commenter's name and avatar arrive flattened on each comment object.
        ArrayList<VsmartLessonplanCreated.LessonplanComment> arrayLesLessonplancomment = new ArrayList<>();
        JSONArray array2 = records.getJSONArray("comments");
        for (int i2 = 0; i2 < array2.length(); i2++) {
            JSONObject jsonObject3 = array2.getJSONObject(i2);
            String id = jsonObject3.getString("id");
            String lpid = jsonObject3.getString("lp_id");
            String userid = jsonObject3.getString("user_id");
            String firstname = jsonObject3.getString("first_name");
            String lastname = jsonObject3.getString("last_name");
            String avatar = jsonObject3.getString("avatar");
            String comment = jsonObject3.getString("comment");
            boolean isDeleted = jsonObject3.getString("lpc_is_deleted").equalsIgnoreCase("1");
            Date dateCreated = VibeGUIUtility.convertToLocalDate(jsonObject3.getString("date_created"));
            Date dateModified = VibeGUIUtility.convertToLocalDate(jsonObject3.getString("date_modified"));

            SimpleDateFormat sdf = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
            String formattedDateCreated = sdf.format(dateCreated);
            String formattedDateModified = sdf.format(dateModified);

            arrayLesLessonplancomment.add(new VsmartLessonplanCreated.LessonplanComment(id, lpid, userid, firstname, lastname, avatar,
                    comment, isDeleted, formattedDateCreated, formattedDateModified));
        }

        ArrayList<VsmartLessonplanCreated.LessonplanHistory> arrayLesLessonplanhistory = new ArrayList<>();
        JSONArray array3 = records.getJSONArray("history");
        for (int i2 = 0; i2 < array3.length(); i2++) {
            JSONObject jsonObject3 = array3.getJSONObject(i2);
            String id = jsonObject3.getString("id");
            String lpid = jsonObject3.getString("lp_id");
            String userid = jsonObject3.getString("user_id");
            String firstname = jsonObject3.getString("first_name");
            String lastname = jsonObject3.getString("last_name");
            String avatar = jsonObject3.getString("avatar");
            // The history text fills the same slot that LessonplanComment uses for comment text,
            // and the deleted flag again comes from lpc_is_deleted. History entries therefore
            // carry the same ten-field shape as comments.
            String comment = jsonObject3.getString("history");
            boolean isDeleted = jsonObject3.getString("lpc_is_deleted").equalsIgnoreCase("1");
            Date dateCreated = VibeGUIUtility.convertToLocalDate(jsonObject3.getString("date_created"));
            Date dateModified = VibeGUIUtility.convertToLocalDate(jsonObject3.getString("date_modified"));

            SimpleDateFormat sdf = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
            String formattedDateCreated = sdf.format(dateCreated);
            String formattedDateModified = sdf.format(dateModified);

            arrayLesLessonplanhistory.add(new VsmartLessonplanCreated.LessonplanHistory(id, lpid, userid, firstname, lastname, avatar,
                    comment, isDeleted, formattedDateCreated, formattedDateModified));
        }

        // Arguments are passed in a different order from the one the fields were read in:
        // templateId and templateName follow name, ahead of teacher_name.
        allCreatedPlan.add(new VsmartLessonplanCreated(name, templateId, templateName, teacher_name, school_name, school_address,
                course_id, level, unit, quarter, start_date, end_date, status, arrayLesLessonplanContents, arrayLesLessonplancomment, arrayLesLessonplanhistory));

        return allCreatedPlan;
    }


    /**
     * Handles the same record shape as getAllLessonPlan but builds VsmartLessonplanApproved
     * objects and skips the _meta status check. A response that lacks records therefore throws
     * JSONException here instead of returning an empty list.
     */
    public static ArrayList<VsmartLessonplanApproved> getAllAprovedlessonplan(JSONObject object) throws JSONException {

        ArrayList<VsmartLessonplanApproved> allLessonPlans = new ArrayList<>();
        JSONArray recordsArray = object.getJSONArray("records");
        for (int i = 0; i < recordsArray.length(); i++) {
            JSONObject records = recordsArray.getJSONObject(i);
            String courseId = records.getString("course_id");
            ArrayList<VsmartLessonplanApproved.Lessonplan> lessonPlanList = new ArrayList<>();
            JSONArray learningPlanArray = records.getJSONArray("learning_plan");
            for (int k = 0; k < learningPlanArray.length(); k++) {
                JSONObject allLessonPlansObj = learningPlanArray.getJSONObject(k);
                String id = allLessonPlansObj.getString("id");
                String userId = allLessonPlansObj.getString("user_id");
                String name = allLessonPlansObj.getString("name");
                String school_name = allLessonPlansObj.getString("school_name");
                String school_address = allLessonPlansObj.getString("school_address");
                String level = allLessonPlansObj.getString("level");
                String unit = allLessonPlansObj.getString("unit");
                String quarter = allLessonPlansObj.getString("quarter");
                String start_date = allLessonPlansObj.getString("start_date");
                String end_date = allLessonPlansObj.getString("end_date");
                String status1 = allLessonPlansObj.getString("status");
                String templateId = allLessonPlansObj.getString("template_id");
                Boolean isDeleted = allLessonPlansObj.getString("is_deleted").equalsIgnoreCase("1");
                Date dateCreated = VibeGUIUtility.convertToLocalDate(allLessonPlansObj.getString("date_created"));
                Date dateModified = VibeGUIUtility.convertToLocalDate(allLessonPlansObj.getString("date_modified"));

                SimpleDateFormat sdf = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
                String formattedDateCreated = sdf.format(dateCreated);
                String formattedDateModified = sdf.format(dateModified);

                lessonPlanList.add(new VsmartLessonplanApproved.Lessonplan(id, userId, name, school_name, school_address, level, unit,
                        quarter, start_date, end_date, status1, templateId, isDeleted, formattedDateCreated, formattedDateModified));
            }

            // As with the unapproved list, a course is added only once all its plans have parsed,
            // and an empty learning_plan still yields an entry.
            allLessonPlans.add(new VsmartLessonplanApproved(courseId, lessonPlanList));

        }
        return allLessonPlans;
    }

    /**
     * Builds a flat list with one Template per records element, in array order. An empty records
     * array gives an empty list.
     */
    public static ArrayList<Template> getlessonplanTemplates(JSONObject object) throws JSONException {
        ArrayList<Template> allTemplates = new ArrayList<>();
        JSONArray records = object.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject jsonObject = records.getJSONObject(i);
            String id = jsonObject.getString("id");
            String name = jsonObject.getString("name");
            Boolean is_Deleted = jsonObject.getString("is_deleted").equalsIgnoreCase("1");
            Date dateCreated = VibeGUIUtility.convertToLocalDate(jsonObject.getString("date_created"));
            Date dateModified = VibeGUIUtility.convertToLocalDate(jsonObject.getString("date_modified"));

            SimpleDateFormat sdf = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
            String formattedDateCreated = sdf.format(dateCreated);
            String formattedDateModified = sdf.format(dateModified);
            allTemplates.add(new Template(id, name, is_Deleted, formattedDateCreated, formattedDateModified));
        }
        return allTemplates;
    }

    /**
     * Reads one template from an object-valued records and returns a list holding just that
     * TemplateContents, whose stages each carry their process steps in array order. The stage
     * array key here is contents, whereas getCreatedlessonplan reads content.
     */
    public ArrayList<TemplateContents> getTemplateContent(JSONObject object) throws JSONException {
        ArrayList<TemplateContents> arrayList = new ArrayList<>();
        JSONObject records = object.getJSONObject("records");
        String id = records.getString("template_id");
        String templateName = records.getString("template_name");

        ArrayList contents = new ArrayList<>();
        JSONArray jsonArray = records.getJSONArray("contents");
        for (int i2 = 0; i2 < jsonArray.length(); i2++) {
            JSONObject jsonObject3 = jsonArray.getJSONObject(i2);
            String stageId = jsonObject3.getString("stage_id");
            String stageName = jsonObject3.getString("stage_name");

            ArrayList process = new ArrayList<>();
            JSONArray jsonArray1 = jsonObject3.getJSONArray("process");
            for (int i3 = 0; i3 < jsonArray1.length(); i3++) {
                JSONObject jsonObject4 = jsonArray1.getJSONObject(i3);
                // Template processes carry only ids, a process name and the is_file flag, which is
                // true only for "1". The created-plan parser reads text and file fields instead.
                String learningProcessStageId = jsonObject4.getString("learning_process_stage_id");
                String processId = jsonObject4.getString("process_id");
                String processName = jsonObject4.getString("process_name");
                Boolean isFile = jsonObject4.getString("is_file").equalsIgnoreCase("1");

                process.add(new TemplateContents.TemplateContent.TemplateProcess(learningProcessStageId, processId, processName, isFile));

            }
            // Logs each stage's process count and, after the loop, the stage count at debug level
            // under the tag TEST. These calls do not affect the returned list.
            Log.d("TEST", "process.size: " + process.size());
            contents.add(new TemplateContents.TemplateContent(stageId, stageName, process));
        }
        Log.d("TEST", "contents.size: " + contents.size());

        arrayList.add(new TemplateContents(id, templateName, contents));
        return arrayList;
    }


}
