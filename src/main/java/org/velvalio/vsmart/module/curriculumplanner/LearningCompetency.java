/*
 * Plain data holder for one value row of a competency column: an integer id, the column name and
 * its value, plus created and modified timestamps kept as strings. Every field is public and also
 * reachable through a matching getter and setter.
 */
package org.velvalio.vsmart.module.curriculumplanner;

public class LearningCompetency
{
	public int content_column_value_id;
	public String content_column_value;
	public String content_column_name;
	public String date_created;
	public String date_modified;

	/**
	 * The empty constructor leaves the id at 0 and every string null until a setter or a direct
	 * field write fills it.
	 */
	public LearningCompetency()
	{

	}

	public int getContent_column_value_id()
	{
		return content_column_value_id;
	}

	public String getContent_column_value()
	{
		return content_column_value;
	}

	public String getContent_column_name()
	{
		return content_column_name;
	}

	public String getDate_created()
	{
		return date_created;
	}

	public String getDate_modified()
	{
		return date_modified;
	}

	public void setContent_column_value_id(int content_column_value_id)
	{
		this.content_column_value_id = content_column_value_id;
	}

	public void setContent_column_value(String content_column_value)
	{
		this.content_column_value = content_column_value;
	}

	public void setContent_column_name(String content_column_name)
	{
		this.content_column_name = content_column_name;
	}

	public void setDate_created(String date_created)
	{
		this.date_created = date_created;
	}

	public void setDate_modified(String date_modified)
	{
		this.date_modified = date_modified;
	}
}
