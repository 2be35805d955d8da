/*
 * Serializable pair of string ids linking an entry to a lesson plan; both are set in the
 * constructor and can be changed later.
 */
package org.velvalio.vsmart.module.curriculumplanner;

public class LessonPlan implements java.io.Serializable
{
    private String id;
    private String lesson_plan_id;

    /**
     * There is no empty constructor, so both ids must be given at creation.
     */
    public LessonPlan(String id, String lesson_plan_id)
    {
        this.id = id;
        this.lesson_plan_id = lesson_plan_id;
    }

    public String getLesson_plan_id()
    {
        return lesson_plan_id;
    }

    public void setLesson_plan_id(String lesson_plan_id)
    {
        this.lesson_plan_id = lesson_plan_id;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }
}
