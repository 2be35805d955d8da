/*
 * Gson-mapped body of one term's gradebook: three lists read from the component_list,
 * highest_scores and students keys. It holds no parcelling and no logic beyond its getters and
 * setters.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A term's gradebook: the components, the highest scores per component and the students' grades.
 */
public class Content {

    @SerializedName("component_list")
    private ArrayList<ComponentObj> componentList;
    @SerializedName("highest_scores")
    private ArrayList<ScoreObj> highestScores;
    /**
     * No SerializedName is given, so Gson uses the field name students as the JSON key.
     */
    private ArrayList<Student> students;

    public ArrayList<ComponentObj> getComponentList() {
        return componentList;
    }

    public void setComponentList(ArrayList<ComponentObj> componentList) {
        this.componentList = componentList;
    }

    public ArrayList<ScoreObj> getHighestScores() {
        return highestScores;
    }

    public void setHighestScores(ArrayList<ScoreObj> highestScores) {
        this.highestScores = highestScores;
    }

    public ArrayList<Student> getStudents() {
        return students;
    }

    public void setStudents(ArrayList<Student> students) {
        this.students = students;
    }
}
