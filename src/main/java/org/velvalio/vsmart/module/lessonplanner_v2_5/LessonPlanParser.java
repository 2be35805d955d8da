/*
 * Parses the lesson planner's server JSON responses into model lists: all plans grouped by course,
 * one created plan with its stage and process content, comments and history, approved plans
 * grouped by course, the template list, and one template's stages and processes. Each method
 * builds a fresh list and walks the nested arrays in order. It copies fields with getString, turns
 * "1" flags into booleans and rewrites timestamps through VibeGUIUtility.convertToLocalDate and a
 * display pattern. The methods share no state and can be called in any order. Only
 * getAllLessonPlan checks a status block, and any absent key throws JSONException, so nothing is
 * returned.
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
import org.velvalio.vibereader.model.VsmartLessonplanApproved;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanComment;
import org.velvalio.vsmart.module.lessonplanner_v2_5.model.LessonPlanHistory;

/**
 * Stateless holder of parsing methods. It has no fields, so every call depends only on the
 * JSONObject passed in.
 */
public class LessonPlanParser {
	
	
	 /**
	  * Returns one VsmartLessonplanAll per entry in "records", each pairing a course_id with its
	  * parsed learning_plan entries in array order. It returns an empty list when the status is
	  * not "success". It throws when "_meta", "status", "records" or any per-plan key is absent.
	  */
	 public static ArrayList<VsmartLessonplanAll> getAllLessonPlan(JSONObject successString)throws JSONException{
		 
		 ArrayList<VsmartLessonplanAll> listOfAllPlan = new ArrayList<VsmartLessonplanAll>();
		 
		 JSONObject success = successString.getJSONObject("_meta");
		 String status = success.getString("status");
		
		 // The comparison ignores case, so "SUCCESS" also passes. Any other status skips all
		 // parsing and falls through to returning the still-empty list.
		 if (status.equalsIgnoreCase("success")) {
			 
		 JSONArray recordsArray = successString.getJSONArray("records");
           for(int i=0;i<recordsArray.length();i++){
        	   JSONObject recordsObj = recordsArray.getJSONObject(i);
        	      
        	   String course_id = recordsObj.getString("course_id");
        
        		// Each course record must carry a learning_plan array, even an empty one; an empty
        		// array yields a course entry with no plans.
        		JSONArray learning_planArray = recordsObj.getJSONArray("learning_plan");
                 ArrayList<VsmartLessonplanAll.Lessonplans> lessonplansList = new ArrayList<VsmartLessonplanAll.Lessonplans>();
                 
        		   for(int j=0;j<learning_planArray.length();j++){
        			   
        			   JSONObject allPlanObj = learning_planArray.getJSONObject(j);
        			   
        			   String id = allPlanObj.getString("id");
        			   String user_id = allPlanObj.getString("user_id");
        			   String name = allPlanObj.getString("name");
        			   String school_name = allPlanObj.getString("school_name");
        			   String school_address = allPlanObj.getString("school_address");
        			   String level = allPlanObj.getString("level");
        			   String unit = allPlanObj.getString("unit");
        			   String quarter = allPlanObj.getString("quarter");
        			   String start_date = allPlanObj.getString("start_date");
        			   String end_date = allPlanObj.getString("end_date");
        			   String statusplan = allPlanObj.getString("status");
        			   String template_id = allPlanObj.getString("template_id");
        			   // getString coerces numbers to text, so both "1" and the number 1 give
        			   // true. Values such as "0", "true" or "yes" give false.
        			   Boolean is_deleted = allPlanObj.getString("is_deleted").equalsIgnoreCase("1");
        			   String date_created 	= allPlanObj.getString("date_created");
        			   String date_modified 	= allPlanObj.getString("date_modified");
        			   
        			   
        			   // Both timestamps go through the same conversion and are then turned back
        			   // into display strings. The model receives formatted text, not Date
        			   // objects.
        			   Date created= VibeGUIUtility.convertToLocalDate(date_created);
						Date modified= VibeGUIUtility.convertToLocalDate(date_modified);
						
						// The pattern gives an abbreviated English month with a literal period, a
						// two-digit day, the year, and a 12-hour time with an AM/PM marker.
						// Because the locale is fixed to English, the output does not follow the
						// device language. A new formatter is made on each pass, so no
						// SimpleDateFormat instance is shared.
						SimpleDateFormat outputFormat = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", java.util.Locale.ENGLISH);
						String lp_created = outputFormat.format(created);
						String modidied = outputFormat.format(modified);
						
        			   
        			   // Dates are passed already formatted. Every plan built here gets the same
        			   // fixed trailing values -1 and "".
        			   lessonplansList.add(new VsmartLessonplanAll.Lessonplans(id, user_id, 
        					   name, school_name, school_address, level,
        					   unit, quarter, start_date, end_date, statusplan, template_id,
        					   is_deleted, lp_created, modidied,-1,""));
        			   
        		   }//inner for
        		   
        		   // One course entry is added per record, after all its plans are parsed, so the
        		   // output order matches the "records" array.
        		   VsmartLessonplanAll quarterlyPlan = new VsmartLessonplanAll(course_id, lessonplansList);
        
        		   listOfAllPlan.add(quarterlyPlan);
        		   
           }//main for
		   
           
		 }//end if status success
		
		return listOfAllPlan;
		
	 }
	 
	 /**
	  * Reads "records" as a single object, not an array, and always returns a list with exactly
	  * one VsmartLessonplanCreated when parsing succeeds. No "_meta" status is checked here.
	  */
	 public static ArrayList<VsmartLessonplanCreated> getCreatedlessonplan(JSONObject successString)throws JSONException{
		 
		 ArrayList<VsmartLessonplanCreated> listOfCrearedPlan = new ArrayList<VsmartLessonplanCreated>();
		 
		 // A response whose "records" is an array instead of an object makes this throw
		 // JSONException.
		 JSONObject recordsObj = successString.getJSONObject("records");

          // required field
          String name = recordsObj.getString("name");
          String teacher_name = recordsObj.getString("teacher_name");
          String school_name = recordsObj.getString("school_name");
          String school_address = recordsObj.getString("school_address");
          String course_id = recordsObj.getString("course_id");			   
          String level = recordsObj.getString("level");
          String unit = recordsObj.getString("unit");
          String quarter = recordsObj.getString("quarter");
          String start_date = recordsObj.getString("start_date");
          String end_date = recordsObj.getString("end_date");
          String status = recordsObj.getString("status");	
          String template_id = recordsObj.getString("template_id");
          String template_name = recordsObj.getString("template_name");
          ArrayList<VsmartLessonplanCreated.LessonplanContent> lessonContentList = new ArrayList<VsmartLessonplanCreated.LessonplanContent>();
          
          // Content is grouped by stage. Each stage holds its own list of processes, rebuilt fresh
          // for every stage so that processes never leak between stages.
          JSONArray contentArray = recordsObj.getJSONArray("content");
          
          for(int j=0;j<contentArray.length();j++){
        	   JSONObject contentObj = contentArray.getJSONObject(j);
        	   
        	   String step_stage_id = contentObj.getString("stage_id");
               String step_stage_name = contentObj.getString("stage_name");
               
               ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess> lessonprocessList = new ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess>();
               
               JSONArray jsonArray = contentObj.getJSONArray("process");
               
	        	   for (int k = 0; k < jsonArray.length(); k++) {

	        		   JSONObject jsonObject = jsonArray.getJSONObject(k);  
	        		  
	        		   
	        		   String process_lp_step_name = jsonObject.getString("learning_process_name");
	        		   String process_lc_id = jsonObject.getString("lc_id");
	        		   String process_content = jsonObject.getString("content");
	        		   // The key must exist or this throws. The value read here is only a first
	        		   // pass and is replaced just below.
	        		   String process_file_path = jsonObject.getString("file_path");
	        		   
	        		  
	        		   // isNull is true for a JSON null, so a null file_path ends up as an empty
	        		   // string rather than whatever getString yields for null. A non-null path is
	        		   // simply read again.
	        		   if(jsonObject.isNull("file_path")){
	        			   process_file_path = "";
	        		   }else{
	        			   process_file_path = jsonObject.getString("file_path");

	        		   }
		        		  
	        		   String process_orig_filename = jsonObject.getString("orig_filename");
	        		   // Same "1" rule as the other flags: the number 1 or the text "1" means
	        		   // true, anything else false.
	        		   Boolean process_is_file = jsonObject.getString("is_file").equalsIgnoreCase("1");
	        		   Boolean process_is_deleted = jsonObject.getString("is_deleted").equalsIgnoreCase("1");
	        		   
	        		   
                     lessonprocessList.add(new VsmartLessonplanCreated.LessonplanContent.LessonplanProcess(process_lp_step_name, process_lc_id, 
                    		 process_content, process_file_path, process_orig_filename, process_is_file, process_is_deleted));
	        		   
	        		  
	        	   }
	        	   
	        	   VsmartLessonplanCreated.LessonplanContent lessonContent = new VsmartLessonplanCreated.LessonplanContent(step_stage_id, step_stage_name, lessonprocessList);
	        		  
	        	   lessonContentList.add(lessonContent);
	        		  
	           
          }//end for
               
          // Comments are parsed after all content. Their timestamps are converted and formatted
          // the same way as plan dates before each LessonPlanComment is built.
          JSONArray commentsArray =  recordsObj.getJSONArray("comments");
          ArrayList<LessonPlanComment> lessonsCommentsList = new ArrayList<LessonPlanComment>();
          
           for(int l=0;l<commentsArray.length();l++){
        	   JSONObject commentsObj = commentsArray.getJSONObject(l);
        	   
        	   String comment_id = commentsObj.getString("id");
        	   String comment_lp_id = commentsObj.getString("lp_id");
        	   String comment_user_id = commentsObj.getString("user_id");
        	   String comment_first_name = commentsObj.getString("first_name");
        	   String comment_last_name = commentsObj.getString("last_name");
        	   String comment_avatar = commentsObj.getString("avatar");
        	   String comment = commentsObj.getString("comment");
        	   boolean lpc_is_deleted =  commentsObj.getString("lpc_is_deleted").equalsIgnoreCase("1");
        	   String comment_date_created = commentsObj.getString("date_created");
        	   String comment_date_modified = commentsObj.getString("date_modified");
        	   
        	   Date created= VibeGUIUtility.convertToLocalDate(comment_date_created);
				Date modified= VibeGUIUtility.convertToLocalDate(comment_date_modified);
				
				SimpleDateFormat outputFormat = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", java.util.Locale.ENGLISH);
				String lp_comment_created = outputFormat.format(created);
				String lp_comment_modified = outputFormat.format(modified);
        	   
        	    lessonsCommentsList.add(new LessonPlanComment(comment_id, comment_lp_id, comment_user_id,
        	    		comment_first_name, comment_last_name, comment_avatar, comment, lpc_is_deleted,
        	    		lp_comment_created, lp_comment_modified));
           }
           
           // History entries mirror comments field for field, with "history" in place of
           // "comment".
           ArrayList<LessonPlanHistory> LessonPlanHistoryList = new ArrayList<LessonPlanHistory>();
           
           JSONArray histArray = recordsObj.getJSONArray("history");
           for(int h=0;h<histArray.length();h++){
        	   JSONObject histObj = histArray.getJSONObject(h);
        	   
        	   String lp_hist_id = histObj.getString("id");
        	   String lp_hist_lp_id = histObj.getString("lp_id");
        	   String lp_hist_user_id = histObj.getString("user_id");
        	   String lp_hist_first_name = histObj.getString("first_name");
        	   String lp_hist_last_name = histObj.getString("last_name");
        	   String lp_hist_avatar = histObj.getString("avatar");
        	   String lp_history = histObj.getString("history");
        	   // The deleted flag here is read from the key "lpc_is_deleted", the same key the
        	   // comment entries use.
        	   boolean lp_hist_is_deleted = histObj.getString("lpc_is_deleted").equalsIgnoreCase("1");
        	   String lp_hist_date_created = histObj.getString("date_created");
        	   String lp_hist_date_modified = histObj.getString("date_modified");
        	   
        	   Date created= VibeGUIUtility.convertToLocalDate(lp_hist_date_created);
				Date modified= VibeGUIUtility.convertToLocalDate(lp_hist_date_modified);
				
				SimpleDateFormat outputFormat = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", java.util.Locale.ENGLISH);
				String lp_hist_created = outputFormat.format(created);
				String lp_hist_modified = outputFormat.format(modified);
        	   
        	   LessonPlanHistoryList.add(new LessonPlanHistory(lp_hist_id, lp_hist_lp_id,
        		lp_hist_user_id, lp_hist_first_name,  lp_hist_last_name, lp_hist_avatar, 
        		lp_history, lp_hist_is_deleted, lp_hist_created, lp_hist_modified));
           }

          // All parsed parts, the stage content, comments and history, go into one object. The
          // final constructor argument is passed as null.
          VsmartLessonplanCreated lessonCreatedPlan = new  VsmartLessonplanCreated(name,
         		template_id, template_name, teacher_name,
         		school_name, school_address, course_id, level, 
         		unit, quarter, start_date, end_date, status, 
         		lessonContentList, lessonsCommentsList, LessonPlanHistoryList,
         		 null);
         		 
           // Only this one object is ever added, so the list size is always 1 on success.
           listOfCrearedPlan.add(lessonCreatedPlan);
		 
		return listOfCrearedPlan;
		 
	 }
	 
	 
	 /**
	  * Same shape as getAllLessonPlan, grouping plans by course_id, but it builds
	  * VsmartLessonplanApproved objects. It does not read or check "_meta", so parsing always
	  * proceeds.
	  */
	 public static ArrayList<VsmartLessonplanApproved> getAllAprovedlessonplan(JSONObject successString)throws JSONException{
		 ArrayList<VsmartLessonplanApproved> allApprovedListPlan = new ArrayList<VsmartLessonplanApproved>();
		 
		 // A missing "records" key throws here instead of producing an empty list.
		 JSONArray recordsArray = successString.getJSONArray("records");
		 for(int i=0;i<recordsArray.length();i++){
        	   JSONObject recordsObj = recordsArray.getJSONObject(i);
        	   
        	   String course_id = recordsObj.getString("course_id");
        	   ArrayList<VsmartLessonplanApproved.Lessonplan> lessonplanList = new ArrayList<VsmartLessonplanApproved.Lessonplan>();
        	   
        	   
        	   JSONArray LearnigPlanArray = recordsObj.getJSONArray("learning_plan");
        	   for(int j=0;j<LearnigPlanArray.length();j++){
        		   JSONObject lppObj = LearnigPlanArray.getJSONObject(j);
        		   
        		   String id = lppObj.getString("id");
        		   String user_id = lppObj.getString("user_id");
        		   String name = lppObj.getString("name");
        		   String school_name = lppObj.getString("school_name");
        		   String school_address = lppObj.getString("school_address");
        		   String level = lppObj.getString("level");
        		   String unit = lppObj.getString("unit");
        		   String quarter = lppObj.getString("quarter");
        		   String start_date = lppObj.getString("start_date");
        		   String end_date = lppObj.getString("end_date");
        		   String status = lppObj.getString("status");
        		   String template_id = lppObj.getString("template_id");
        		   Boolean is_deleted = lppObj.getString("is_deleted").equalsIgnoreCase("1");
        		   String date_created = lppObj.getString("date_created");
      		       String date_modified = lppObj.getString("date_modified");
      		        
      		      Date created= VibeGUIUtility.convertToLocalDate(date_created);
				  Date modified= VibeGUIUtility.convertToLocalDate(date_modified);
				 // The formatter pattern and English locale match the other methods, so approved
				 // and all-plan lists show identical date text.
				 SimpleDateFormat outputFormat = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", java.util.Locale.ENGLISH);
				 String lp_created = outputFormat.format(created);
				 String lp_modified = outputFormat.format(modified);
        		   
        		   lessonplanList.add(new VsmartLessonplanApproved.Lessonplan(id, user_id, name, school_name, school_address,
        				   level, unit, quarter, start_date, end_date, status, template_id,
        				   is_deleted, lp_created, lp_modified));
        	   }//end for j
        	   
        		   // One approved entry is added per course record, even when its learning_plan
        		   // array is empty.
        		   VsmartLessonplanApproved vSmartLessonplanApproved = new VsmartLessonplanApproved(course_id,lessonplanList);
			   allApprovedListPlan.add(vSmartLessonplanApproved);
		 }//for i
		 
		return allApprovedListPlan;
		 
	 }
	 
	 
	 /**
	  * Returns a flat list of templates, one per element of "records", in array order, with no
	  * grouping and no status check.
	  */
	 public static ArrayList<Template> getlessonplanTemplates(JSONObject successString) throws JSONException{
		 ArrayList<Template> templateList = new  ArrayList<Template>();
		 
		 JSONArray recordsArray = successString.getJSONArray("records");
		 
		 
         for(int i=0;i<recordsArray.length();i++){
      	   JSONObject temObject = recordsArray.getJSONObject(i);
      	   
      	   String id = temObject.getString("id");
        	 String name = temObject.getString("name");
        	 // Same flag rule: true only when the value reads as "1".
        	 Boolean is_deleted = temObject.getString("is_deleted").equalsIgnoreCase("1");
        	 String date_created = temObject.getString("date_created");
  		     String date_modified = temObject.getString("date_modified");
  		     
  		     Date created= VibeGUIUtility.convertToLocalDate(date_created);
			  Date modified= VibeGUIUtility.convertToLocalDate(date_modified);
			   SimpleDateFormat outputFormat = new SimpleDateFormat("MMM. dd, yyyy hh:mm a", java.util.Locale.ENGLISH);
			   String tem_created = outputFormat.format(created);
			   String tem_modified = outputFormat.format(modified);
  		     
           templateList.add(new Template(id, name, is_deleted, tem_created, tem_modified));
         }
      
		
		return templateList;
		 
	 }
	 
	 /**
	  * Unlike the other parsers, this is an instance method, so callers need a LessonPlanParser
	  * object. It reads a single "records" object and returns a one-element list holding the
	  * template's stages and processes.
	  */
	 public ArrayList<TemplateContents> getTemplateContent(JSONObject successString) throws JSONException{
		 
		 ArrayList<TemplateContents> templateContentList = new ArrayList<TemplateContents>();
		
		 JSONObject recordsObj = successString.getJSONObject("records");
		 
		 String id = recordsObj.getString("template_id");
		 String name = recordsObj.getString("template_name");
		 
		 ArrayList<TemplateContents.TemplateContent> templateObject = new ArrayList<TemplateContents.TemplateContent>();
		 
		 // Stages come from "contents" here, while created plans read "content". Each stage must
		 // carry a "process" array.
		 JSONArray temArray = recordsObj.getJSONArray("contents");
		
	        for(int j=0;j<temArray.length();j++){
	        	 JSONObject temObject = temArray.getJSONObject(j);
	        	 String stage_id = temObject.getString("stage_id");
	        	 String stage_name = temObject.getString("stage_name");
	        	 
	        	 ArrayList<TemplateContents.TemplateContent.TemplateProcess> temProcessList = new ArrayList<TemplateContents.TemplateContent.TemplateProcess>();
	        	 JSONArray processArray = temObject.getJSONArray("process");
	      	   for (int k = 0; k < processArray.length(); k++) {
	      		  
	      		 JSONObject processObj = processArray.getJSONObject(k);  
	      		    
	      		 String process_lpsi = processObj.getString("learning_process_stage_id");
	      		 String process_pi = processObj.getString("process_id");
	      		 String process_pn = processObj.getString("process_name");
	      		 // A process is flagged as file-based only when is_file reads as "1".
	      		 Boolean is_file = processObj.getString("is_file").equalsIgnoreCase("1");
	      		  
	      		  
	      		temProcessList.add(new TemplateContents.TemplateContent.TemplateProcess(process_lpsi, process_pi, 
	      				process_pn, is_file));
				  
				  
	      	   }
	      	   
	      	 // Logs the process count for each stage under the tag "TEST" through Android's debug
	      	 // log. It has no effect on the returned data.
	      	 Log.d("TEST", "process.size: " + temProcessList.size());
	      		
	          TemplateContents.TemplateContent templateprocess =  new TemplateContents.TemplateContent(stage_id, stage_name, temProcessList);
	          
	          templateObject.add(templateprocess);
			  
	       }   
	      
	 Log.d("TEST", "contents.size: " + templateObject.size());
	        // The template id and name come from template_id and template_name at the top of
	        // "records". They wrap every parsed stage in the order the "contents" array gives.
	        TemplateContents templateContent = new TemplateContents(id, name, templateObject);

	        templateContentList.add(templateContent);
		 
		return templateContentList;
		 
	 }

}
