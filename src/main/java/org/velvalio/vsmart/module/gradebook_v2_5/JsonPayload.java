/*
 * Supplies a fixed gradebook document for code that needs sample grade data, parsed from a string
 * literal into an org.json JSONObject. Each of the two static methods builds a new tree on every
 * call, and the methods share nothing with each other. The document has a _meta block and a
 * records array with one entry per term. Each term's content lists grading components, the highest
 * scores per component, and each student's grades. A parse failure is printed and swallowed, and
 * the caller gets an empty JSONObject instead.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds static factories and no state, so every call parses the literal again and hands back its
 * own tree; a caller can change the result without affecting any other call.
 * <p>
 * Holds a fixed gradebook payload built from an in-code string, with no fields, no I/O and no
 * network access. The methods are static, so the class is never instantiated. The nested
 * shapes, the mix of string and number types, and the rules behind the derived numbers are
 * described at the parse call in getSampleJson2.
 */
public class JsonPayload {
    // Builds a sample gradebook document; returns an empty object if parsing fails.
    public static JSONObject getSampleJson() {
        // Only the parse sits inside the try, and JSONException is the only failure caught, so any
        // other runtime error still reaches the caller. Term ids in records run 1, 4, 3, 10 while
        // the names run first to fourth quarter. Code that wants term order should keep the array
        // order rather than sort by id.
        try {
            // The tabs and newlines in the text are whitespace to the parser and do not reach the
            // tree. Each record holds term and content, and content holds component_list,
            // highest_scores and students. Each student's student_grades entries follow the
            // component order 32, 33, 34. Numbers come in two forms: quoted strings, such as
            // total_score "3.00" or ws "40" under highest_scores, and bare numbers, such as ws
            // 6.92 under student_grades. Readers therefore need accessors that accept both forms.
            // For example, the first student's first-term total for component 32 is 3 + 3 + 2.5 +
            // 14 = 22.5.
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
            // The stack trace goes to standard error and the exception stops here. Callers see no
            // failure except the empty object returned on the next line.
            e.printStackTrace();
        }
        // This line is reached only when parsing throws, because a successful parse returns from
        // inside the try. The empty object has no records or _meta key, so getJSONArray("records")
        // on it throws JSONException. Lookups through has or opt avoid that throw.
        return new JSONObject();
    }

    // Builds a hard-coded sample gradebook payload; returns an empty object if it cannot be parsed.
    public static JSONObject getSampleJson2() {
        // This method has the same contract as getSampleJson, and only the parse is guarded. The
        // result is kept in a local and returned after the literal ends. A failure returns from
        // inside the catch rather than after it.
        try {
        // In this payload, each student component's ps is total divided by the sum of
        // expected_result over the grades that carry one, times 100. Its ws is the unrounded ps
        // times the component percentage over 100, both shown to two places, and initial_grade
        // sums the ws values. First term, first student, component 32: 22.5 / 130 * 100 = 17.31,
        // then * 40 / 100 = 6.92, and 6.92 + 0 + 4.6 = 11.52. Grades with no id or actual_result
        // add nothing to either sum. That is why the second student's denominator is 3 + 100 =
        // 103, not 130.
        JSONObject o = new JSONObject(" {\n" +
                "    \"_meta\": {\n" +
                "        \"status\": \"SUCCESS\",\n" +
                "        \"count\": 4\n" +
                "    },\n" +
                "    \"records\": [\n" +
                "        {\n" +
                "            \"term\": {\n" +
                "                \"id\": \"1\",\n" +
                "                \"name\": \"1st Quarter\",\n" +
                "                \"date_start\": \"2015-06-16\",\n" +
                "                \"date_end\": \"2015-08-16\",\n" +
                "                \"locked\": \"1\"\n" +
                "            },\n" +
                "            \"content\": {\n" +
                "                \"component_list\": [\n" +
                "                    {\n" +
                "                        \"component\": {\n" +
                "                            \"course_id\": \"11\",\n" +
                "                            \"component_id\": \"32\",\n" +
                "                            \"name\": \"Project X213\",\n" +
                "                            \"percentage\": \"40\",\n" +
                "                            \"for_testguru\": \"1\"\n" +
                "                        },\n" +
                "                        \"test_list\": [\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"45\",\n" +
                "                                \"quiz_id\": \"58\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"AP Test\",\n" +
                "                                \"quiz_type_id\": \"32\",\n" +
                "                                \"total_score\": \"3.00\",\n" +
                "                                \"result_type_id\": \"2\",\n" +
                "                                \"result_type\": \"Highest\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"50\",\n" +
                "                                \"quiz_id\": \"61\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"sample test ap 5\",\n" +
                "                                \"quiz_type_id\": \"32\",\n" +
                "                                \"total_score\": \"3.00\",\n" +
                "                                \"result_type_id\": \"3\",\n" +
                "                                \"result_type\": \"Latest\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"16\",\n" +
                "                                \"quiz_id\": \"4\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"Unit Test 1\",\n" +
                "                                \"quiz_type_id\": \"32\",\n" +
                "                                \"total_score\": \"24.00\",\n" +
                "                                \"result_type_id\": \"1\",\n" +
                "                                \"result_type\": \"Average\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"64\",\n" +
                "                                \"quiz_id\": \"79\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"Who are U? #who\",\n" +
                "                                \"quiz_type_id\": \"32\",\n" +
                "                                \"total_score\": \"100.00\",\n" +
                "                                \"result_type_id\": \"3\",\n" +
                "                                \"result_type\": \"Latest\"\n" +
                "                            }\n" +
                "                        ]\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"component\": {\n" +
                "                            \"course_id\": \"11\",\n" +
                "                            \"component_id\": \"33\",\n" +
                "                            \"name\": \"Project X913\",\n" +
                "                            \"percentage\": \"40\",\n" +
                "                            \"for_testguru\": \"1\"\n" +
                "                        },\n" +
                "                        \"test_list\": [\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"67\",\n" +
                "                                \"quiz_id\": \"81\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"Impossible 123\",\n" +
                "                                \"quiz_type_id\": \"33\",\n" +
                "                                \"total_score\": \"23.00\",\n" +
                "                                \"result_type_id\": \"3\",\n" +
                "                                \"result_type\": \"Latest\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"55\",\n" +
                "                                \"quiz_id\": \"70\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"Mission 008\",\n" +
                "                                \"quiz_type_id\": \"33\",\n" +
                "                                \"total_score\": \"0.00\",\n" +
                "                                \"result_type_id\": \"3\",\n" +
                "                                \"result_type\": \"Latest\"\n" +
                "                            }\n" +
                "                        ]\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"component\": {\n" +
                "                            \"course_id\": \"11\",\n" +
                "                            \"component_id\": \"34\",\n" +
                "                            \"name\": \"Proyekto\",\n" +
                "                            \"percentage\": \"20\",\n" +
                "                            \"for_testguru\": \"0\"\n" +
                "                        },\n" +
                "                        \"test_list\": [\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"68\",\n" +
                "                                \"quiz_id\": \"82\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"Ekperimento\",\n" +
                "                                \"quiz_type_id\": \"34\",\n" +
                "                                \"total_score\": \"100.00\",\n" +
                "                                \"result_type_id\": \"3\",\n" +
                "                                \"result_type\": \"Latest\"\n" +
                "                            }\n" +
                "                        ]\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"highest_scores\": [\n" +
                "                    {\n" +
                "                        \"scores\": [\n" +
                "                            {\n" +
                "                                \"score\": \"3.00\",\n" +
                "                                \"deployment_id\": \"45\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"score\": \"3.00\",\n" +
                "                                \"deployment_id\": \"50\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"score\": \"24.00\",\n" +
                "                                \"deployment_id\": \"16\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"score\": \"100.00\",\n" +
                "                                \"deployment_id\": \"64\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"total\": 130,\n" +
                "                        \"ps\": 100,\n" +
                "                        \"ws\": \"40\",\n" +
                "                        \"component_id\": \"32\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"scores\": [\n" +
                "                            {\n" +
                "                                \"score\": \"23.00\",\n" +
                "                                \"deployment_id\": \"67\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"score\": \"0.00\",\n" +
                "                                \"deployment_id\": \"55\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"total\": 23,\n" +
                "                        \"ps\": 100,\n" +
                "                        \"ws\": \"40\",\n" +
                "                        \"component_id\": \"33\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"scores\": [\n" +
                "                            {\n" +
                "                                \"score\": \"100.00\",\n" +
                "                                \"deployment_id\": \"68\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"total\": 100,\n" +
                "                        \"ps\": 100,\n" +
                "                        \"ws\": \"20\",\n" +
                "                        \"component_id\": \"34\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"students\": [\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"4\",\n" +
                "                            \"participant_id\": \"62\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/uploads/4/avatars/20160518/8388dcbfec7691039b5c0bcaffac2072.png\",\n" +
                "                            \"NAME\": \"Student 1, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"64\",\n" +
                "                                        \"actual_result\": \"3.00\",\n" +
                "                                        \"expected_result\": \"3.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-05-23 03:42:00\",\n" +
                "                                        \"deployment_id\": \"45\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"58\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"84\",\n" +
                "                                        \"actual_result\": \"3.00\",\n" +
                "                                        \"expected_result\": \"3.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-05-23 09:03:00\",\n" +
                "                                        \"deployment_id\": \"50\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"61\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"104\",\n" +
                "                                        \"actual_result\": \"2.500000\",\n" +
                "                                        \"expected_result\": \"24.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-05-12 00:00:00\",\n" +
                "                                        \"deployment_id\": \"16\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"4\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"94\",\n" +
                "                                        \"actual_result\": \"14.00\",\n" +
                "                                        \"expected_result\": \"100.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 00:24:26\",\n" +
                "                                        \"deployment_id\": \"64\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"79\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 22.5,\n" +
                "                                \"ps\": 17.31,\n" +
                "                                \"ws\": 6.92,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"67\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"81\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"55\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"70\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"119\",\n" +
                "                                        \"actual_result\": \"23.00\",\n" +
                "                                        \"expected_result\": \"100.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-31 23:59:34\",\n" +
                "                                        \"deployment_id\": \"68\",\n" +
                "                                        \"type_id\": \"34\",\n" +
                "                                        \"quiz_id\": \"82\",\n" +
                "                                        \"for_testguru\": \"0\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 23,\n" +
                "                                \"ps\": 23,\n" +
                "                                \"ws\": 4.6,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 11.52,\n" +
                "                        \"quarterly_grade\": \"62\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"5\",\n" +
                "                            \"participant_id\": \"63\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 2, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"45\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"58\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"85\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"3.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-05-23 09:03:00\",\n" +
                "                                        \"deployment_id\": \"50\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"61\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"16\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"4\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"95\",\n" +
                "                                        \"actual_result\": \"15.00\",\n" +
                "                                        \"expected_result\": \"100.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 00:24:26\",\n" +
                "                                        \"deployment_id\": \"64\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"79\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 15,\n" +
                "                                \"ps\": 14.56,\n" +
                "                                \"ws\": 5.83,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"67\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"81\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"55\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"70\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"120\",\n" +
                "                                        \"actual_result\": \"23.00\",\n" +
                "                                        \"expected_result\": \"100.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-31 23:59:34\",\n" +
                "                                        \"deployment_id\": \"68\",\n" +
                "                                        \"type_id\": \"34\",\n" +
                "                                        \"quiz_id\": \"82\",\n" +
                "                                        \"for_testguru\": \"0\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 23,\n" +
                "                                \"ps\": 23,\n" +
                "                                \"ws\": 4.6,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 10.43,\n" +
                "                        \"quarterly_grade\": \"62\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"6\",\n" +
                "                            \"participant_id\": \"64\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 3, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"45\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"58\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"86\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"3.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-05-23 09:03:00\",\n" +
                "                                        \"deployment_id\": \"50\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"61\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"16\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"4\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"96\",\n" +
                "                                        \"actual_result\": \"12.00\",\n" +
                "                                        \"expected_result\": \"100.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 00:24:26\",\n" +
                "                                        \"deployment_id\": \"64\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"79\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 12,\n" +
                "                                \"ps\": 11.65,\n" +
                "                                \"ws\": 4.66,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"67\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"81\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"55\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"70\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"121\",\n" +
                "                                        \"actual_result\": \"23.00\",\n" +
                "                                        \"expected_result\": \"100.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-31 23:59:34\",\n" +
                "                                        \"deployment_id\": \"68\",\n" +
                "                                        \"type_id\": \"34\",\n" +
                "                                        \"quiz_id\": \"82\",\n" +
                "                                        \"for_testguru\": \"0\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 23,\n" +
                "                                \"ps\": 23,\n" +
                "                                \"ws\": 4.6,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 9.26,\n" +
                "                        \"quarterly_grade\": \"62\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"7\",\n" +
                "                            \"participant_id\": \"65\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 4, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"45\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"58\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"87\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"3.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-05-23 09:03:00\",\n" +
                "                                        \"deployment_id\": \"50\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"61\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"16\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"4\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"97\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"100.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 00:24:26\",\n" +
                "                                        \"deployment_id\": \"64\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"79\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"67\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"81\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"55\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"70\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"122\",\n" +
                "                                        \"actual_result\": \"23.00\",\n" +
                "                                        \"expected_result\": \"100.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-31 23:59:34\",\n" +
                "                                        \"deployment_id\": \"68\",\n" +
                "                                        \"type_id\": \"34\",\n" +
                "                                        \"quiz_id\": \"82\",\n" +
                "                                        \"for_testguru\": \"0\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 23,\n" +
                "                                \"ps\": 23,\n" +
                "                                \"ws\": 4.6,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 4.6,\n" +
                "                        \"quarterly_grade\": \"61\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"8\",\n" +
                "                            \"participant_id\": \"66\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 5, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"45\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"58\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"88\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"3.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-05-23 09:03:00\",\n" +
                "                                        \"deployment_id\": \"50\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"61\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"16\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"4\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"98\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"100.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 00:24:26\",\n" +
                "                                        \"deployment_id\": \"64\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"79\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" + "".trim() +  // joined at run time: the whole text is longer than one class-file constant may be
                "                                        \"deployment_id\": \"67\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"81\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"55\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"70\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"123\",\n" +
                "                                        \"actual_result\": \"23.00\",\n" +
                "                                        \"expected_result\": \"100.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-31 23:59:34\",\n" +
                "                                        \"deployment_id\": \"68\",\n" +
                "                                        \"type_id\": \"34\",\n" +
                "                                        \"quiz_id\": \"82\",\n" +
                "                                        \"for_testguru\": \"0\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 23,\n" +
                "                                \"ps\": 23,\n" +
                "                                \"ws\": 4.6,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 4.6,\n" +
                "                        \"quarterly_grade\": \"61\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "            \"term\": {\n" +
                "                \"id\": \"4\",\n" +
                "                \"name\": \"2nd Quarter\",\n" +
                "                \"date_start\": \"2015-08-17\",\n" +
                "                \"date_end\": \"2015-11-16\",\n" +
                "                \"locked\": \"0\"\n" +
                "            },\n" +
                "            \"content\": {\n" +
                "                \"component_list\": [\n" +
                "                    {\n" +
                "                        \"component\": {\n" +
                "                            \"course_id\": \"11\",\n" +
                "                            \"component_id\": \"32\",\n" +
                "                            \"name\": \"Project X213\",\n" +
                "                            \"percentage\": \"40\",\n" +
                "                            \"for_testguru\": \"1\"\n" +
                "                        },\n" +
                "                        \"test_list\": [\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"58\",\n" +
                "                                \"quiz_id\": \"73\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"Black off 50\",\n" +
                "                                \"quiz_type_id\": \"32\",\n" +
                "                                \"total_score\": \"0.00\",\n" +
                "                                \"result_type_id\": \"3\",\n" +
                "                                \"result_type\": \"Latest\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"65\",\n" +
                "                                \"quiz_id\": \"80\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"Sample Test 0722\",\n" +
                "                                \"quiz_type_id\": \"32\",\n" +
                "                                \"total_score\": \"27.00\",\n" +
                "                                \"result_type_id\": \"3\",\n" +
                "                                \"result_type\": \"Latest\"\n" +
                "                            }\n" +
                "                        ]\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"component\": {\n" +
                "                            \"course_id\": \"11\",\n" +
                "                            \"component_id\": \"33\",\n" +
                "                            \"name\": \"Project X913\",\n" +
                "                            \"percentage\": \"40\",\n" +
                "                            \"for_testguru\": \"1\"\n" +
                "                        },\n" +
                "                        \"test_list\": [\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"63\",\n" +
                "                                \"quiz_id\": \"78\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"Harakiri101\",\n" +
                "                                \"quiz_type_id\": \"33\",\n" +
                "                                \"total_score\": \"50.00\",\n" +
                "                                \"result_type_id\": \"3\",\n" +
                "                                \"result_type\": \"Latest\"\n" +
                "                            }\n" +
                "                        ]\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"component\": {\n" +
                "                            \"course_id\": \"11\",\n" +
                "                            \"component_id\": \"34\",\n" +
                "                            \"name\": \"Proyekto\",\n" +
                "                            \"percentage\": \"20\",\n" +
                "                            \"for_testguru\": \"0\"\n" +
                "                        },\n" +
                "                        \"test_list\": null\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"highest_scores\": [\n" +
                "                    {\n" +
                "                        \"scores\": [\n" +
                "                            {\n" +
                "                                \"score\": \"0.00\",\n" +
                "                                \"deployment_id\": \"58\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"score\": \"27.00\",\n" +
                "                                \"deployment_id\": \"65\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"total\": 27,\n" +
                "                        \"ps\": 100,\n" +
                "                        \"ws\": \"40\",\n" +
                "                        \"component_id\": \"32\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"scores\": [\n" +
                "                            {\n" +
                "                                \"score\": \"50.00\",\n" +
                "                                \"deployment_id\": \"63\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"total\": 50,\n" +
                "                        \"ps\": 100,\n" +
                "                        \"ws\": \"40\",\n" +
                "                        \"component_id\": \"33\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"scores\": [],\n" +
                "                        \"total\": 0,\n" +
                "                        \"ps\": 100,\n" +
                "                        \"ws\": \"20\",\n" +
                "                        \"component_id\": \"34\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"students\": [\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"4\",\n" +
                "                            \"participant_id\": \"62\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/uploads/4/avatars/20160518/8388dcbfec7691039b5c0bcaffac2072.png\",\n" +
                "                            \"NAME\": \"Student 1, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"89\",\n" +
                "                                        \"actual_result\": \"12.00\",\n" +
                "                                        \"expected_result\": \"0.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:42:19\",\n" +
                "                                        \"deployment_id\": \"58\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"73\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"79\",\n" +
                "                                        \"actual_result\": \"32.00\",\n" +
                "                                        \"expected_result\": \"27.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 08:26:00\",\n" +
                "                                        \"deployment_id\": \"65\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"80\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 44,\n" +
                "                                \"ps\": 162.96,\n" +
                "                                \"ws\": 65.19,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"74\",\n" +
                "                                        \"actual_result\": \"30.00\",\n" +
                "                                        \"expected_result\": \"50.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 00:14:21\",\n" +
                "                                        \"deployment_id\": \"63\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"78\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 30,\n" +
                "                                \"ps\": 60,\n" +
                "                                \"ws\": 24,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 89.19,\n" +
                "                        \"quarterly_grade\": \"93\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"5\",\n" +
                "                            \"participant_id\": \"63\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 2, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"90\",\n" +
                "                                        \"actual_result\": \"23.00\",\n" +
                "                                        \"expected_result\": \"0.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:42:19\",\n" +
                "                                        \"deployment_id\": \"58\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"73\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"80\",\n" +
                "                                        \"actual_result\": \"10.00\",\n" +
                "                                        \"expected_result\": \"27.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 08:26:00\",\n" +
                "                                        \"deployment_id\": \"65\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"80\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 33,\n" +
                "                                \"ps\": 122.22,\n" +
                "                                \"ws\": 48.89,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"75\",\n" +
                "                                        \"actual_result\": \"30.00\",\n" +
                "                                        \"expected_result\": \"50.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 00:14:21\",\n" +
                "                                        \"deployment_id\": \"63\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"78\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 30,\n" +
                "                                \"ps\": 60,\n" +
                "                                \"ws\": 24,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 72.89,\n" +
                "                        \"quarterly_grade\": \"83\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"6\",\n" +
                "                            \"participant_id\": \"64\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 3, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"91\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"0.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:42:19\",\n" +
                "                                        \"deployment_id\": \"58\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"73\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"81\",\n" +
                "                                        \"actual_result\": \"1.00\",\n" +
                "                                        \"expected_result\": \"27.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 08:26:00\",\n" +
                "                                        \"deployment_id\": \"65\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"80\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 1,\n" +
                "                                \"ps\": 3.7,\n" +
                "                                \"ws\": 1.48,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"76\",\n" +
                "                                        \"actual_result\": \"30.00\",\n" +
                "                                        \"expected_result\": \"50.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 00:14:21\",\n" +
                "                                        \"deployment_id\": \"63\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"78\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 30,\n" +
                "                                \"ps\": 60,\n" +
                "                                \"ws\": 24,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 25.48,\n" +
                "                        \"quarterly_grade\": \"66\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"7\",\n" +
                "                            \"participant_id\": \"65\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 4, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"92\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"0.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:42:19\",\n" +
                "                                        \"deployment_id\": \"58\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"73\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"82\",\n" +
                "                                        \"actual_result\": \"2.00\",\n" +
                "                                        \"expected_result\": \"27.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 08:26:00\",\n" +
                "                                        \"deployment_id\": \"65\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"80\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 2,\n" +
                "                                \"ps\": 7.41,\n" +
                "                                \"ws\": 2.96,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"77\",\n" +
                "                                        \"actual_result\": \"30.00\",\n" +
                "                                        \"expected_result\": \"50.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 00:14:21\",\n" +
                "                                        \"deployment_id\": \"63\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"78\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 30,\n" +
                "                                \"ps\": 60,\n" +
                "                                \"ws\": 24,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 26.96,\n" +
                "                        \"quarterly_grade\": \"66\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"8\",\n" +
                "                            \"participant_id\": \"66\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 5, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"93\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"0.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:42:19\",\n" +
                "                                        \"deployment_id\": \"58\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"73\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"id\": \"83\",\n" +
                "                                        \"actual_result\": \"1.00\",\n" +
                "                                        \"expected_result\": \"27.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 08:26:00\",\n" +
                "                                        \"deployment_id\": \"65\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"80\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 1,\n" +
                "                                \"ps\": 3.7,\n" +
                "                                \"ws\": 1.48,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"78\",\n" +
                "                                        \"actual_result\": \"30.00\",\n" +
                "                                        \"expected_result\": \"50.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-22 00:14:21\",\n" +
                "                                        \"deployment_id\": \"63\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"78\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 30,\n" +
                "                                \"ps\": 60,\n" +
                "                                \"ws\": 24,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 25.48,\n" +
                "                        \"quarterly_grade\": \"66\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "            \"term\": {\n" +
                "                \"id\": \"3\",\n" +
                "                \"name\": \"3rd Quarter\",\n" +
                "                \"date_start\": \"2015-11-17\",\n" +
                "                \"date_end\": \"2016-01-16\",\n" +
                "                \"locked\": \"0\"\n" +
                "            },\n" +
                "            \"content\": {\n" +
                "                \"component_list\": [\n" +
                "                    {\n" +
                "                        \"component\": {\n" +
                "                            \"course_id\": \"11\",\n" +
                "                            \"component_id\": \"32\",\n" +
                "                            \"name\": \"Project X213\",\n" +
                "                            \"percentage\": \"40\",\n" +
                "                            \"for_testguru\": \"1\"\n" +
                "                        },\n" +
                "                        \"test_list\": null\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"component\": {\n" +
                "                            \"course_id\": \"11\",\n" +
                "                            \"component_id\": \"33\",\n" +
                "                            \"name\": \"Project X913\",\n" +
                "                            \"percentage\": \"40\",\n" +
                "                            \"for_testguru\": \"1\"\n" +
                "                        },\n" +
                "                        \"test_list\": [\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"59\",\n" +
                "                                \"quiz_id\": \"74\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"Time lapse12\",\n" +
                "                                \"quiz_type_id\": \"33\",\n" +
                "                                \"total_score\": \"0.00\",\n" +
                "                                \"result_type_id\": \"3\",\n" +
                "                                \"result_type\": \"Latest\"\n" +
                "                            }\n" +
                "                        ]\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"component\": {\n" +
                "                            \"course_id\": \"11\",\n" +
                "                            \"component_id\": \"34\",\n" +
                "                            \"name\": \"Proyekto\",\n" +
                "                            \"percentage\": \"20\",\n" +
                "                            \"for_testguru\": \"0\"\n" +
                "                        },\n" +
                "                        \"test_list\": null\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"highest_scores\": [\n" +
                "                    {\n" +
                "                        \"scores\": [],\n" +
                "                        \"total\": 0,\n" +
                "                        \"ps\": 100,\n" +
                "                        \"ws\": \"40\",\n" +
                "                        \"component_id\": \"32\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"scores\": [\n" +
                "                            {\n" +
                "                                \"score\": \"0.00\",\n" +
                "                                \"deployment_id\": \"59\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"total\": 0,\n" +
                "                        \"ps\": 100,\n" +
                "                        \"ws\": \"40\",\n" +
                "                        \"component_id\": \"33\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"scores\": [],\n" +
                "                        \"total\": 0,\n" +
                "                        \"ps\": 100,\n" +
                "                        \"ws\": \"20\",\n" +
                "                        \"component_id\": \"34\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"students\": [\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"4\",\n" +
                "                            \"participant_id\": \"62\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/uploads/4/avatars/20160518/8388dcbfec7691039b5c0bcaffac2072.png\",\n" +
                "                            \"NAME\": \"Student 1, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"114\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"0.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:43:09\",\n" +
                "                                        \"deployment_id\": \"59\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"74\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"33\"\n" + "".trim() +  // joined at run time: the whole text is longer than one class-file constant may be
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 0,\n" +
                "                        \"quarterly_grade\": \"60\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"5\",\n" +
                "                            \"participant_id\": \"63\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 2, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"115\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"0.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:43:09\",\n" +
                "                                        \"deployment_id\": \"59\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"74\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 0,\n" +
                "                        \"quarterly_grade\": \"60\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"6\",\n" +
                "                            \"participant_id\": \"64\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 3, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"116\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"0.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:43:09\",\n" +
                "                                        \"deployment_id\": \"59\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"74\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 0,\n" +
                "                        \"quarterly_grade\": \"60\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"7\",\n" +
                "                            \"participant_id\": \"65\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 4, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"117\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"0.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:43:09\",\n" +
                "                                        \"deployment_id\": \"59\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"74\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 0,\n" +
                "                        \"quarterly_grade\": \"60\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"8\",\n" +
                "                            \"participant_id\": \"66\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 5, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"118\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"0.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:43:09\",\n" +
                "                                        \"deployment_id\": \"59\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"74\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 0,\n" +
                "                        \"quarterly_grade\": \"60\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "            \"term\": {\n" +
                "                \"id\": \"10\",\n" +
                "                \"name\": \"4th Quarter\",\n" +
                "                \"date_start\": \"2016-01-17\",\n" +
                "                \"date_end\": \"2016-03-16\",\n" +
                "                \"locked\": \"0\"\n" +
                "            },\n" +
                "            \"content\": {\n" +
                "                \"component_list\": [\n" +
                "                    {\n" +
                "                        \"component\": {\n" +
                "                            \"course_id\": \"11\",\n" +
                "                            \"component_id\": \"32\",\n" +
                "                            \"name\": \"Project X213\",\n" +
                "                            \"percentage\": \"40\",\n" +
                "                            \"for_testguru\": \"1\"\n" +
                "                        },\n" +
                "                        \"test_list\": [\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"60\",\n" +
                "                                \"quiz_id\": \"75\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"submission 90\",\n" +
                "                                \"quiz_type_id\": \"32\",\n" +
                "                                \"total_score\": \"0.00\",\n" +
                "                                \"result_type_id\": \"1\",\n" +
                "                                \"result_type\": \"Average\"\n" +
                "                            }\n" +
                "                        ]\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"component\": {\n" +
                "                            \"course_id\": \"11\",\n" +
                "                            \"component_id\": \"33\",\n" +
                "                            \"name\": \"Project X913\",\n" +
                "                            \"percentage\": \"40\",\n" +
                "                            \"for_testguru\": \"1\"\n" +
                "                        },\n" +
                "                        \"test_list\": [\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"61\",\n" +
                "                                \"quiz_id\": \"76\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"party 10\",\n" +
                "                                \"quiz_type_id\": \"33\",\n" +
                "                                \"total_score\": \"89.00\",\n" +
                "                                \"result_type_id\": \"3\",\n" +
                "                                \"result_type\": \"Latest\"\n" +
                "                            }\n" +
                "                        ]\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"component\": {\n" +
                "                            \"course_id\": \"11\",\n" +
                "                            \"component_id\": \"34\",\n" +
                "                            \"name\": \"Proyekto\",\n" +
                "                            \"percentage\": \"20\",\n" +
                "                            \"for_testguru\": \"0\"\n" +
                "                        },\n" +
                "                        \"test_list\": [\n" +
                "                            {\n" +
                "                                \"deployment_id\": \"70\",\n" +
                "                                \"quiz_id\": \"84\",\n" +
                "                                \"cs_id\": \"12\",\n" +
                "                                \"name\": \"hgj\",\n" +
                "                                \"quiz_type_id\": \"34\",\n" +
                "                                \"total_score\": \"89.00\",\n" +
                "                                \"result_type_id\": \"3\",\n" +
                "                                \"result_type\": \"Latest\"\n" +
                "                            }\n" +
                "                        ]\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"highest_scores\": [\n" +
                "                    {\n" +
                "                        \"scores\": [\n" +
                "                            {\n" +
                "                                \"score\": \"0.00\",\n" +
                "                                \"deployment_id\": \"60\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"total\": 0,\n" +
                "                        \"ps\": 100,\n" +
                "                        \"ws\": \"40\",\n" +
                "                        \"component_id\": \"32\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"scores\": [\n" +
                "                            {\n" +
                "                                \"score\": \"89.00\",\n" +
                "                                \"deployment_id\": \"61\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"total\": 89,\n" +
                "                        \"ps\": 100,\n" +
                "                        \"ws\": \"40\",\n" +
                "                        \"component_id\": \"33\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"scores\": [\n" +
                "                            {\n" +
                "                                \"score\": \"89.00\",\n" +
                "                                \"deployment_id\": \"70\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"total\": 89,\n" +
                "                        \"ps\": 100,\n" +
                "                        \"ws\": \"20\",\n" +
                "                        \"component_id\": \"34\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"students\": [\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"4\",\n" +
                "                            \"participant_id\": \"62\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/uploads/4/avatars/20160518/8388dcbfec7691039b5c0bcaffac2072.png\",\n" +
                "                            \"NAME\": \"Student 1, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"60\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"75\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"99\",\n" +
                "                                        \"actual_result\": \"23.00\",\n" +
                "                                        \"expected_result\": \"89.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:49:23\",\n" +
                "                                        \"deployment_id\": \"61\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"76\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 23,\n" +
                "                                \"ps\": 25.84,\n" +
                "                                \"ws\": 10.34,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"70\",\n" +
                "                                        \"type_id\": \"34\",\n" +
                "                                        \"quiz_id\": \"84\",\n" +
                "                                        \"for_testguru\": \"0\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 10.34,\n" +
                "                        \"quarterly_grade\": \"62\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"5\",\n" +
                "                            \"participant_id\": \"63\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 2, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"60\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"75\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"100\",\n" +
                "                                        \"actual_result\": \"233.00\",\n" +
                "                                        \"expected_result\": \"89.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:49:23\",\n" +
                "                                        \"deployment_id\": \"61\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"76\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 233,\n" +
                "                                \"ps\": 261.8,\n" +
                "                                \"ws\": 104.72,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"70\",\n" +
                "                                        \"type_id\": \"34\",\n" +
                "                                        \"quiz_id\": \"84\",\n" +
                "                                        \"for_testguru\": \"0\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 104.72,\n" +
                "                        \"quarterly_grade\": null\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"6\",\n" +
                "                            \"participant_id\": \"64\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 3, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"60\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"75\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"101\",\n" +
                "                                        \"actual_result\": \"23.00\",\n" +
                "                                        \"expected_result\": \"89.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:49:23\",\n" +
                "                                        \"deployment_id\": \"61\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"76\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 23,\n" +
                "                                \"ps\": 25.84,\n" +
                "                                \"ws\": 10.34,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"70\",\n" +
                "                                        \"type_id\": \"34\",\n" +
                "                                        \"quiz_id\": \"84\",\n" +
                "                                        \"for_testguru\": \"0\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 10.34,\n" +
                "                        \"quarterly_grade\": \"62\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"7\",\n" +
                "                            \"participant_id\": \"65\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 4, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"60\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"75\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"102\",\n" +
                "                                        \"actual_result\": \"89.00\",\n" +
                "                                        \"expected_result\": \"89.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:49:23\",\n" +
                "                                        \"deployment_id\": \"61\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"76\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 89,\n" +
                "                                \"ps\": 100,\n" +
                "                                \"ws\": 40,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"70\",\n" +
                "                                        \"type_id\": \"34\",\n" +
                "                                        \"quiz_id\": \"84\",\n" +
                "                                        \"for_testguru\": \"0\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 40,\n" +
                "                        \"quarterly_grade\": \"70\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"student_info\": {\n" +
                "                            \"user_id\": \"8\",\n" +
                "                            \"participant_id\": \"66\",\n" +
                "                            \"cs_id\": \"12\",\n" +
                "                            \"AVATAR\": \"/public/img/avatar/avatar-one.png\",\n" +
                "                            \"NAME\": \"Student 5, Web\"\n" +
                "                        },\n" +
                "                        \"student_grades\": [\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"60\",\n" +
                "                                        \"type_id\": \"32\",\n" +
                "                                        \"quiz_id\": \"75\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"32\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"id\": \"103\",\n" +
                "                                        \"actual_result\": \"0.00\",\n" +
                "                                        \"expected_result\": \"89.00\",\n" +
                "                                        \"remarks\": \"Quiz taken: 2016-07-14 02:49:23\",\n" +
                "                                        \"deployment_id\": \"61\",\n" +
                "                                        \"type_id\": \"33\",\n" +
                "                                        \"quiz_id\": \"76\",\n" +
                "                                        \"for_testguru\": \"1\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"33\"\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"grades\": [\n" +
                "                                    {\n" +
                "                                        \"deployment_id\": \"70\",\n" +
                "                                        \"type_id\": \"34\",\n" +
                "                                        \"quiz_id\": \"84\",\n" +
                "                                        \"for_testguru\": \"0\"\n" +
                "                                    }\n" +
                "                                ],\n" +
                "                                \"total\": 0,\n" +
                "                                \"ps\": 0,\n" +
                "                                \"ws\": 0,\n" +
                "                                \"component_id\": \"34\"\n" +
                "                            }\n" +
                "                        ],\n" +
                "                        \"initial_grade\": 0,\n" +
                "                        \"quarterly_grade\": \"60\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        }\n" +
                "    ]\n" +
                "}");
       // The fresh tree is returned, and its values are not capped at 100. In the second term, the
       // first student's component 32 has total 44 against an expected sum of 27, so ps is 162.96.
       // In the fourth term, the second student's 233 against 89 gives ps 261.8 and initial_grade
       // 104.72. That student's quarterly_grade is JSON null, which org.json holds as
       // JSONObject.NULL, so isNull returns true for it. Some components also carry test_list null
       // or empty scores and grades arrays.
       return o;
        } catch (JSONException e) {
            // The exception is printed, not rethrown. A malformed edit to the text therefore shows
            // up only in the log and as an empty result.
            e.printStackTrace();
            // This is the same empty fallback as in getSampleJson, so callers can treat the two
            // methods alike. On success, _meta.count is 4, matching the four entries in records.
            // Nothing in the code ties these together, so an edit to one needs the same edit to
            // the other.
            return new JSONObject();
        }
    }



}
