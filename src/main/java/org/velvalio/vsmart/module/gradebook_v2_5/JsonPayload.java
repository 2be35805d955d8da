package org.velvalio.vsmart.module.gradebook_v2_5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one static factory and no state, so every call parses the literal again and hands back its
 * own tree; a caller can change the result without affecting any other call.
 */
public class JsonPayload {
    // Builds a sample gradebook document; returns an empty object if parsing fails.
    public static JSONObject getSampleJson() {
        // The literal is parsed inside the try and returned from there, so the code after the
        // catch runs only when parsing throws.
        try {
            // Layout: "_meta.count" is 4, the number of entries in "records". Each record pairs a
            // "term" with a "content" object, and "content" holds three lists: "component_list",
            // "highest_scores" and "students".
            return new JSONObject("{\n" +
                    "\t\"_meta\": {\n" +
                    "\t\t\"status\": \"SUCCESS\",\n" +
                    "\t\t\"count\": 4\n" +
                    "\t},\n" +
                    "\t\"records\": [{\n" +
                    "\t\t\"term\": {\n" +
                    "\t\t\t\"id\": \"1\",\n" +
                    "\t\t\t\"name\": \"1st Quarter\",\n" +
                    "\t\t\t\"date_start\": \"2015-06-16\",\n" +
                    "\t\t\t\"date_end\": \"2015-08-16\",\n" +
                    "\t\t\t\"locked\": \"1\"\n" +
                    "\t\t},\n" +
                    "\t\t\"content\": {\n" +
                    "\t\t\t\"component_list\": [{\n" +
                    "\t\t\t\t\"component\": {\n" +
                    "\t\t\t\t\t\"course_id\": \"11\",\n" +
                    "\t\t\t\t\t\"component_id\": \"32\",\n" +
                    "\t\t\t\t\t\"name\": \"Project X213\",\n" +
                    "\t\t\t\t\t\"percentage\": \"40\",\n" +
                    "\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"test_list\": [{\n" +
                    "\t\t\t\t\t\"deployment_id\": \"45\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"58\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"AP Test\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"32\",\n" +
                    "\t\t\t\t\t\"total_score\": \"3.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"2\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Highest\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"deployment_id\": \"50\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"61\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"sample test ap 5\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"32\",\n" +
                    "\t\t\t\t\t\"total_score\": \"3.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"3\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Latest\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"deployment_id\": \"16\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"4\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"Unit Test 1\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"32\",\n" +
                    "\t\t\t\t\t\"total_score\": \"24.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"1\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Average\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"deployment_id\": \"64\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"79\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"Who are U? #who\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"32\",\n" +
                    "\t\t\t\t\t\"total_score\": \"100.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"3\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Latest\"\n" +
                    "\t\t\t\t}]\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"component\": {\n" +
                    "\t\t\t\t\t\"course_id\": \"11\",\n" +
                    "\t\t\t\t\t\"component_id\": \"33\",\n" +
                    "\t\t\t\t\t\"name\": \"Project X913\",\n" +
                    "\t\t\t\t\t\"percentage\": \"40\",\n" +
                    "\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"test_list\": [{\n" +
                    "\t\t\t\t\t\"deployment_id\": \"67\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"81\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"Impossible 123\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"33\",\n" +
                    "\t\t\t\t\t\"total_score\": \"23.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"3\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Latest\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"deployment_id\": \"55\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"70\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"Mission 008\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"33\",\n" +
                    "\t\t\t\t\t\"total_score\": \"0.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"3\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Latest\"\n" +
                    "\t\t\t\t}]\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"component\": {\n" +
                    "\t\t\t\t\t\"course_id\": \"11\",\n" +
                    "\t\t\t\t\t\"component_id\": \"34\",\n" +
                    "\t\t\t\t\t\"name\": \"Proyekto\",\n" +
                    "\t\t\t\t\t\"percentage\": \"20\",\n" +
                    "\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"test_list\": [{\n" +
                    "\t\t\t\t\t\"deployment_id\": \"68\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"82\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"Ekperimento\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"34\",\n" +
                    "\t\t\t\t\t\"total_score\": \"100.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"3\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Latest\"\n" +
                    "\t\t\t\t}]\n" +
                    "\t\t\t}],\n" +
                    "\t\t\t\"highest_scores\": [{\n" +
                    "\t\t\t\t\"scores\": [{\n" +
                    "\t\t\t\t\t\"score\": \"3.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"45\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"score\": \"3.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"50\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"score\": \"24.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"16\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"score\": \"100.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"64\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"total\": 130,\n" +
                    "\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\"ws\": \"40\",\n" +
                    "\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"scores\": [{\n" +
                    "\t\t\t\t\t\"score\": \"23.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"67\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"score\": \"0.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"55\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"total\": 23,\n" +
                    "\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\"ws\": \"40\",\n" +
                    "\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"scores\": [{\n" +
                    "\t\t\t\t\t\"score\": \"100.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"68\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"total\": 100,\n" +
                    "\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\"ws\": \"20\",\n" +
                    "\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t}],\n" +
                    "\t\t\t\"students\": [{\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"4\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"62\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/uploads/4/avatars/20160518/8388dcbfec7691039b5c0bcaffac2072.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 1, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"64\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"3.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"3.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-05-23 03:42:00\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"45\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"58\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"84\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"3.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"3.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-05-23 09:03:00\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"50\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"61\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"104\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"2.500000\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"24.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-05-12 00:00:00\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"16\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"4\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"94\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"14.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"100.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 00:24:26\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"64\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"79\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 22.5,\n" +
                    "\t\t\t\t\t\"ps\": 17.31,\n" +
                    "\t\t\t\t\t\"ws\": 6.92,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"67\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"81\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"55\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"70\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"119\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"23.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"100.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-31 23:59:34\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"68\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"34\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"82\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 23,\n" +
                    "\t\t\t\t\t\"ps\": 23,\n" +
                    "\t\t\t\t\t\"ws\": 4.6,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 11.52,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"62\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"5\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"63\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 2, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"45\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"58\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"85\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"3.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-05-23 09:03:00\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"50\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"61\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"16\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"4\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"95\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"15.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"100.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 00:24:26\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"64\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"79\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 15,\n" +
                    "\t\t\t\t\t\"ps\": 14.56,\n" +
                    "\t\t\t\t\t\"ws\": 5.83,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"67\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"81\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"55\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"70\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"120\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"23.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"100.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-31 23:59:34\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"68\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"34\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"82\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 23,\n" +
                    "\t\t\t\t\t\"ps\": 23,\n" +
                    "\t\t\t\t\t\"ws\": 4.6,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 10.43,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"62\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"6\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"64\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 3, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"45\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"58\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"86\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"3.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-05-23 09:03:00\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"50\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"61\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"16\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"4\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"96\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"12.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"100.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 00:24:26\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"64\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"79\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 12,\n" +
                    "\t\t\t\t\t\"ps\": 11.65,\n" +
                    "\t\t\t\t\t\"ws\": 4.66,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"67\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"81\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"55\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"70\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"121\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"23.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"100.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-31 23:59:34\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"68\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"34\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"82\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 23,\n" +
                    "\t\t\t\t\t\"ps\": 23,\n" +
                    "\t\t\t\t\t\"ws\": 4.6,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 9.26,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"62\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"7\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"65\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 4, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"45\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"58\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"87\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"3.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-05-23 09:03:00\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"50\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"61\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"16\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"4\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"97\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"100.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 00:24:26\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"64\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"79\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"67\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"81\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"55\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"70\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"122\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"23.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"100.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-31 23:59:34\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"68\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"34\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"82\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 23,\n" +
                    "\t\t\t\t\t\"ps\": 23,\n" +
                    "\t\t\t\t\t\"ws\": 4.6,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 4.6,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"61\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"8\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"66\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 5, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"45\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"58\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"88\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"3.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-05-23 09:03:00\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"50\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"61\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"16\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"4\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"98\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"100.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 00:24:26\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"64\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"79\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"67\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"81\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"55\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"70\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"123\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"23.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"100.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-31 23:59:34\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"68\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"34\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"82\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 23,\n" +
                    "\t\t\t\t\t\"ps\": 23,\n" +
                    "\t\t\t\t\t\"ws\": 4.6,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 4.6,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"61\"\n" +
                    "\t\t\t}]\n" +
                    "\t\t}\n" +
                    "\t}, {\n" +
                    "\t\t\"term\": {\n" +
                    "\t\t\t\"id\": \"4\",\n" +
                    "\t\t\t\"name\": \"2nd Quarter\",\n" +
                    "\t\t\t\"date_start\": \"2015-08-17\",\n" +
                    "\t\t\t\"date_end\": \"2015-11-16\",\n" +
                    "\t\t\t\"locked\": \"0\"\n" +
                    "\t\t},\n" +
                    "\t\t\"content\": {\n" +
                    "\t\t\t\"component_list\": [{\n" +
                    "\t\t\t\t\"component\": {\n" +
                    "\t\t\t\t\t\"course_id\": \"11\",\n" +
                    "\t\t\t\t\t\"component_id\": \"32\",\n" +
                    "\t\t\t\t\t\"name\": \"Project X213\",\n" +
                    "\t\t\t\t\t\"percentage\": \"40\",\n" +
                    "\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"test_list\": [{\n" +
                    "\t\t\t\t\t\"deployment_id\": \"58\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"73\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"Black off 50\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"32\",\n" +
                    "\t\t\t\t\t\"total_score\": \"0.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"3\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Latest\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"deployment_id\": \"65\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"80\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"Sample Test 0722\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"32\",\n" +
                    "\t\t\t\t\t\"total_score\": \"27.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"3\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Latest\"\n" +
                    "\t\t\t\t}]\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"component\": {\n" +
                    "\t\t\t\t\t\"course_id\": \"11\",\n" +
                    "\t\t\t\t\t\"component_id\": \"33\",\n" +
                    "\t\t\t\t\t\"name\": \"Project X913\",\n" +
                    "\t\t\t\t\t\"percentage\": \"40\",\n" +
                    "\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"test_list\": [{\n" +
                    "\t\t\t\t\t\"deployment_id\": \"63\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"78\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"Harakiri101\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"33\",\n" +
                    "\t\t\t\t\t\"total_score\": \"50.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"3\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Latest\"\n" +
                    "\t\t\t\t}]\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"component\": {\n" +
                    "\t\t\t\t\t\"course_id\": \"11\",\n" +
                    "\t\t\t\t\t\"component_id\": \"34\",\n" +
                    "\t\t\t\t\t\"name\": \"Proyekto\",\n" +
                    "\t\t\t\t\t\"percentage\": \"20\",\n" +
                    "\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"test_list\": null\n" +
                    "\t\t\t}],\n" +
                    "\t\t\t\"highest_scores\": [{\n" +
                    "\t\t\t\t\"scores\": [{\n" +
                    "\t\t\t\t\t\"score\": \"0.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"58\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"score\": \"27.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"65\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"total\": 27,\n" +
                    "\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\"ws\": \"40\",\n" +
                    "\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"scores\": [{\n" +
                    "\t\t\t\t\t\"score\": \"50.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"63\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"total\": 50,\n" +
                    "\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\"ws\": \"40\",\n" +
                    "\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"scores\": [],\n" +
                    "\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\"ws\": \"20\",\n" +
                    "\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t}],\n" +
                    "\t\t\t\"students\": [{\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"4\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"62\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/uploads/4/avatars/20160518/8388dcbfec7691039b5c0bcaffac2072.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 1, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"89\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"12.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:42:19\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"58\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"73\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"79\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"32.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"27.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 08:26:00\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"65\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"80\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 44,\n" +
                    "\t\t\t\t\t\"ps\": 162.96,\n" +
                    "\t\t\t\t\t\"ws\": 65.19,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"74\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"30.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"50.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 00:14:21\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"63\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"78\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 30,\n" +
                    "\t\t\t\t\t\"ps\": 60,\n" +
                    "\t\t\t\t\t\"ws\": 24,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 89.19,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"93\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"5\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"63\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 2, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"90\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"23.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:42:19\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"58\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"73\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"80\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"10.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"27.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 08:26:00\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"65\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"80\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 33,\n" +
                    "\t\t\t\t\t\"ps\": 122.22,\n" +
                    "\t\t\t\t\t\"ws\": 48.89,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"75\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"30.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"50.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 00:14:21\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"63\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"78\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 30,\n" +
                    "\t\t\t\t\t\"ps\": 60,\n" +
                    "\t\t\t\t\t\"ws\": 24,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 72.89,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"83\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"6\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"64\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 3, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"91\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:42:19\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"58\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"73\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"81\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"1.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"27.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 08:26:00\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"65\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"80\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 1,\n" +
                    "\t\t\t\t\t\"ps\": 3.7,\n" +
                    "\t\t\t\t\t\"ws\": 1.48,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"76\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"30.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"50.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 00:14:21\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"63\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"78\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 30,\n" +
                    "\t\t\t\t\t\"ps\": 60,\n" +
                    "\t\t\t\t\t\"ws\": 24,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 25.48,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"66\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"7\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"65\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 4, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"92\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:42:19\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"58\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"73\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"82\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"2.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"27.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 08:26:00\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"65\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"80\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 2,\n" +
                    "\t\t\t\t\t\"ps\": 7.41,\n" +
                    "\t\t\t\t\t\"ws\": 2.96,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"77\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"30.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"50.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 00:14:21\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"63\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"78\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 30,\n" +
                    "\t\t\t\t\t\"ps\": 60,\n" +
                    "\t\t\t\t\t\"ws\": 24,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 26.96,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"66\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"8\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"66\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 5, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"93\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:42:19\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"58\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"73\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\"id\": \"83\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"1.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"27.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 08:26:00\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"65\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"80\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 1,\n" +
                    "\t\t\t\t\t\"ps\": 3.7,\n" +
                    "\t\t\t\t\t\"ws\": 1.48,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"78\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"30.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"50.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-22 00:14:21\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"63\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"78\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 30,\n" +
                    "\t\t\t\t\t\"ps\": 60,\n" +
                    "\t\t\t\t\t\"ws\": 24,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 25.48,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"66\"\n" +
                    "\t\t\t}]\n" +
                    "\t\t}\n" +
                    "\t}, {\n" +
                    "\t\t\"term\": {\n" +
                    "\t\t\t\"id\": \"3\",\n" +
                    "\t\t\t\"name\": \"3rd Quarter\",\n" +
                    "\t\t\t\"date_start\": \"2015-11-17\",\n" +
                    "\t\t\t\"date_end\": \"2016-01-16\",\n" +
                    "\t\t\t\"locked\": \"0\"\n" +
                    "\t\t},\n" +
                    "\t\t\"content\": {\n" +
                    "\t\t\t\"component_list\": [{\n" +
                    "\t\t\t\t\"component\": {\n" +
                    "\t\t\t\t\t\"course_id\": \"11\",\n" +
                    "\t\t\t\t\t\"component_id\": \"32\",\n" +
                    "\t\t\t\t\t\"name\": \"Project X213\",\n" +
                    "\t\t\t\t\t\"percentage\": \"40\",\n" +
                    "\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"test_list\": null\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"component\": {\n" +
                    "\t\t\t\t\t\"course_id\": \"11\",\n" +
                    "\t\t\t\t\t\"component_id\": \"33\",\n" +
                    "\t\t\t\t\t\"name\": \"Project X913\",\n" +
                    "\t\t\t\t\t\"percentage\": \"40\",\n" +
                    "\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"test_list\": [{\n" +
                    "\t\t\t\t\t\"deployment_id\": \"59\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"74\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"Time lapse12\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"33\",\n" +
                    "\t\t\t\t\t\"total_score\": \"0.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"3\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Latest\"\n" +
                    "\t\t\t\t}]\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"component\": {\n" +
                    "\t\t\t\t\t\"course_id\": \"11\",\n" +
                    "\t\t\t\t\t\"component_id\": \"34\",\n" +
                    "\t\t\t\t\t\"name\": \"Proyekto\",\n" +
                    "\t\t\t\t\t\"percentage\": \"20\",\n" +
                    "\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"test_list\": null\n" +
                    "\t\t\t}],\n" +
                    "\t\t\t\"highest_scores\": [{\n" +
                    "\t\t\t\t\"scores\": [],\n" +
                    "\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\"ws\": \"40\",\n" +
                    "\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"scores\": [{\n" +
                    "\t\t\t\t\t\"score\": \"0.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"59\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\"ws\": \"40\",\n" +
                    "\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"scores\": [],\n" +
                    "\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\"ws\": \"20\",\n" +
                    "\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t}],\n" +
                    "\t\t\t\"students\": [{\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"4\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"62\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/uploads/4/avatars/20160518/8388dcbfec7691039b5c0bcaffac2072.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 1, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"114\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:43:09\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"59\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"74\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 0,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"60\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"5\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"63\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 2, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"115\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:43:09\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"59\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"74\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 0,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"60\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"6\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"64\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 3, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"116\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:43:09\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"59\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"74\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 0,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"60\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"7\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"65\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 4, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"117\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:43:09\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"59\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"74\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 0,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"60\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"8\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"66\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 5, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"118\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:43:09\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"59\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"74\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 0,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"60\"\n" +
                    "\t\t\t}]\n" +
                    "\t\t}\n" +
                    "\t}, {\n" +
                    "\t\t\"term\": {\n" +
                    "\t\t\t\"id\": \"10\",\n" +
                    "\t\t\t\"name\": \"4th Quarter\",\n" +
                    "\t\t\t\"date_start\": \"2016-01-17\",\n" +
                    "\t\t\t\"date_end\": \"2016-03-16\",\n" +
                    "\t\t\t\"locked\": \"0\"\n" +
                    "\t\t},\n" +
                    "\t\t\"content\": {\n" +
                    "\t\t\t\"component_list\": [{\n" +
                    "\t\t\t\t\"component\": {\n" +
                    "\t\t\t\t\t\"course_id\": \"11\",\n" +
                    "\t\t\t\t\t\"component_id\": \"32\",\n" +
                    "\t\t\t\t\t\"name\": \"Project X213\",\n" +
                    "\t\t\t\t\t\"percentage\": \"40\",\n" +
                    "\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"test_list\": [{\n" +
                    "\t\t\t\t\t\"deployment_id\": \"60\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"75\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"submission 90\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"32\",\n" +
                    "\t\t\t\t\t\"total_score\": \"0.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"1\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Average\"\n" +
                    "\t\t\t\t}]\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"component\": {\n" +
                    "\t\t\t\t\t\"course_id\": \"11\",\n" +
                    "\t\t\t\t\t\"component_id\": \"33\",\n" +
                    "\t\t\t\t\t\"name\": \"Project X913\",\n" +
                    "\t\t\t\t\t\"percentage\": \"40\",\n" +
                    "\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"test_list\": [{\n" +
                    "\t\t\t\t\t\"deployment_id\": \"61\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"76\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"party 10\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"33\",\n" +
                    "\t\t\t\t\t\"total_score\": \"89.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"3\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Latest\"\n" +
                    "\t\t\t\t}]\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"component\": {\n" +
                    "\t\t\t\t\t\"course_id\": \"11\",\n" +
                    "\t\t\t\t\t\"component_id\": \"34\",\n" +
                    "\t\t\t\t\t\"name\": \"Proyekto\",\n" +
                    "\t\t\t\t\t\"percentage\": \"20\",\n" +
                    "\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"test_list\": [{\n" +
                    "\t\t\t\t\t\"deployment_id\": \"70\",\n" +
                    "\t\t\t\t\t\"quiz_id\": \"84\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"name\": \"hgj\",\n" +
                    "\t\t\t\t\t\"quiz_type_id\": \"34\",\n" +
                    "\t\t\t\t\t\"total_score\": \"89.00\",\n" +
                    "\t\t\t\t\t\"result_type_id\": \"3\",\n" +
                    "\t\t\t\t\t\"result_type\": \"Latest\"\n" +
                    "\t\t\t\t}]\n" +
                    "\t\t\t}],\n" +
                    "\t\t\t\"highest_scores\": [{\n" +
                    "\t\t\t\t\"scores\": [{\n" +
                    "\t\t\t\t\t\"score\": \"0.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"60\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\"ws\": \"40\",\n" +
                    "\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"scores\": [{\n" +
                    "\t\t\t\t\t\"score\": \"89.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"61\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"total\": 89,\n" +
                    "\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\"ws\": \"40\",\n" +
                    "\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"scores\": [{\n" +
                    "\t\t\t\t\t\"score\": \"89.00\",\n" +
                    "\t\t\t\t\t\"deployment_id\": \"70\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"total\": 89,\n" +
                    "\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\"ws\": \"20\",\n" +
                    "\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t}],\n" +
                    "\t\t\t\"students\": [{\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"4\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"62\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/uploads/4/avatars/20160518/8388dcbfec7691039b5c0bcaffac2072.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 1, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"60\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"75\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"99\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"23.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"89.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:49:23\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"61\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"76\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 23,\n" +
                    "\t\t\t\t\t\"ps\": 25.84,\n" +
                    "\t\t\t\t\t\"ws\": 10.34,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"70\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"34\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"84\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 10.34,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"62\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"5\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"63\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 2, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"60\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"75\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"100\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"233.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"89.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:49:23\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"61\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"76\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 233,\n" +
                    "\t\t\t\t\t\"ps\": 261.8,\n" +
                    "\t\t\t\t\t\"ws\": 104.72,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"70\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"34\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"84\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 104.72,\n" +
                    "\t\t\t\t\"quarterly_grade\": null\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"6\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"64\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 3, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"60\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"75\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"101\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"23.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"89.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:49:23\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"61\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"76\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 23,\n" +
                    "\t\t\t\t\t\"ps\": 25.84,\n" +
                    "\t\t\t\t\t\"ws\": 10.34,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"70\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"34\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"84\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 10.34,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"62\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"7\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"65\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 4, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"60\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"75\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"102\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"89.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"89.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:49:23\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"61\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"76\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 89,\n" +
                    "\t\t\t\t\t\"ps\": 100,\n" +
                    "\t\t\t\t\t\"ws\": 40,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"70\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"34\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"84\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 40,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"70\"\n" +
                    "\t\t\t}, {\n" +
                    "\t\t\t\t\"student_info\": {\n" +
                    "\t\t\t\t\t\"user_id\": \"8\",\n" +
                    "\t\t\t\t\t\"participant_id\": \"66\",\n" +
                    "\t\t\t\t\t\"cs_id\": \"12\",\n" +
                    "\t\t\t\t\t\"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                    "\t\t\t\t\t\"NAME\": \"Student 5, Web\"\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"student_grades\": [{\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"60\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"32\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"75\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"32\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"id\": \"103\",\n" +
                    "\t\t\t\t\t\t\"actual_result\": \"0.00\",\n" +
                    "\t\t\t\t\t\t\"expected_result\": \"89.00\",\n" +
                    "\t\t\t\t\t\t\"remarks\": \"Quiz taken: 2016-07-14 02:49:23\",\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"61\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"33\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"76\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"1\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"33\"\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"grades\": [{\n" +
                    "\t\t\t\t\t\t\"deployment_id\": \"70\",\n" +
                    "\t\t\t\t\t\t\"type_id\": \"34\",\n" +
                    "\t\t\t\t\t\t\"quiz_id\": \"84\",\n" +
                    "\t\t\t\t\t\t\"for_testguru\": \"0\"\n" +
                    "\t\t\t\t\t}],\n" +
                    "\t\t\t\t\t\"total\": 0,\n" +
                    "\t\t\t\t\t\"ps\": 0,\n" +
                    "\t\t\t\t\t\"ws\": 0,\n" +
                    "\t\t\t\t\t\"component_id\": \"34\"\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"initial_grade\": 0,\n" +
                    "\t\t\t\t\"quarterly_grade\": \"60\"\n" +
                    "\t\t\t}]\n" +
                    "\t\t}\n" +
                    "\t}]\n" +
                    "}");
        } catch (JSONException e) {
            // The failure is printed to standard error and not rethrown. A caller cannot tell a
            // parse failure from a valid but empty document except by checking for missing keys.
            e.printStackTrace();
        }
        // This is reached only after a parse failure, and it returns a non-null object with no
        // keys. getJSONArray("records") on it throws JSONException, so callers that must survive
        // this path should use optJSONArray or has("records").
        return new JSONObject();
    }
}
