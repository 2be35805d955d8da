/*
 * Plain data holder for one course's grade summary entry: the course name, an initial grade kept
 * as text, and a quarterly grade kept as an int, each read and written through a getter and
 * setter.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary;

public class GradeZ {
    private String course_name;
    private String initial_grade;
    private int quarterly_grade;

    public String getCourse_name(){
        return course_name;
    }

    public void setCourse_name(String course_name){
        this.course_name = course_name;
    }

    public String getInitial_grade(){
        return initial_grade;
    }

    public void setInitial_grade(String initial_grade){
        this.initial_grade = initial_grade;
    }

    public int getQuarterly_grade(){
        return quarterly_grade;
    }

    public void setQuarterly_grade(int quarterly_grade){
        this.quarterly_grade = quarterly_grade;
    }
}
