/*
 * Groups term courses, a list of term grades and a list of final grades. Getters return the stored
 * references, so callers share and can change the same lists. Each field stays null until its
 * setter runs.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

import java.util.ArrayList;

import org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary.FinalGrade;
import org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary.TermCourses;
import org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary.TermGrade;

public class GradeSummary {
    private TermCourses term_courses;
    /**
     * The same TermGrade type fills SpinTermAdapter, which shows each entry's term name.
     */
    private ArrayList<TermGrade> term_grades;
    private ArrayList<FinalGrade> final_grades;

    public ArrayList<TermGrade> getTerm_grades() {
        return term_grades;
    }

    public void setTerm_grades(ArrayList<TermGrade> term_grades) {
        this.term_grades = term_grades;
    }

    public ArrayList<FinalGrade> getFinal_grades() {
        return final_grades;
    }

    public void setFinal_grades(ArrayList<FinalGrade> final_grades) {
        this.final_grades = final_grades;
    }

    public TermCourses getTerm_courses() {
        return term_courses;
    }

    public void setTerm_courses(TermCourses term_courses) {
        this.term_courses = term_courses;
    }

}
