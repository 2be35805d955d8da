/*
 * Groups a content entry's id, domain and string timestamps with three lists: competency value
 * rows, tags of the nested CurriculumPlannerModelPeriod.Tags type, and lesson plan references. The
 * lists are private and reached only through getters and setters. The getters return the stored
 * list objects and the setters keep the caller's lists, so a change made to a returned list shows
 * up in this model.
 */
package org.velvalio.vsmart.module.curriculumplanner;

import java.util.ArrayList;

public class LearningComptenciesModel
{
	public int content_id;
	public String domain;
	public String date_created;
	public String date_modified;
	/**
	 * Null until setContent_values is called, so the getter hands back null rather than an empty
	 * list before then.
	 */
	private ArrayList<LearningCompetency> content_values;
	private ArrayList<CurriculumPlannerModelPeriod.Tags> tags;
	private ArrayList<LessonPlan> lesson_plans;

	public LearningComptenciesModel()
	{

	}

	public int getContent_id()
	{
		return content_id;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getDate_created()
	{
		return date_created;
	}

	public String getDate_modified()
	{
		return date_modified;
	}

	public ArrayList<LearningCompetency> getContent_values()
	{
		return content_values;
	}

	public void setContent_id(int content_id)
	{
		this.content_id = content_id;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public void setDate_created(String date_created)
	{
		this.date_created = date_created;
	}

	public void setDate_modified(String date_modified)
	{
		this.date_modified = date_modified;
	}

	public void setContent_values(
			ArrayList<LearningCompetency> content_values)
	{
		this.content_values = content_values;
	}

	public ArrayList<CurriculumPlannerModelPeriod.Tags> getTags()
	{
		return tags;
	}

	public void setTags(
			ArrayList<CurriculumPlannerModelPeriod.Tags> tags)
	{
		this.tags = tags;
	}

    public ArrayList<LessonPlan> getLesson_plans()
    {
        return lesson_plans;
    }

    public void setLesson_plans(
            ArrayList<LessonPlan> lesson_plans)
    {
        this.lesson_plans = lesson_plans;
    }
}
