/*
 * Holds one class section a teacher grades: the course, section and grade-level ids and names, all
 * set once by the constructor and read only through the getters.
 */
package org.velvalio.vibereader.model;

public class VSmartTGClasses {

    private int id;
    private int courseID;
    private int sectionID;
    private String sectionType;
    private String courseName;
    private String sectionName;
    private int gradeLevelID;
    private String gradeLevelName;

    /**
     * id is the course deployment (cs) ID that the grade requests take.
     */
    public VSmartTGClasses(int id, int courseID, int sectionID, String sectionType, String courseName, String sectionName,
                           int gradeLevelID, String gradeLevelName) {
        this.id = id;
        this.courseID = courseID;
        this.sectionID = sectionID;
        this.sectionType = sectionType;
        this.courseName = courseName;
        this.sectionName = sectionName;
        this.gradeLevelID = gradeLevelID;
        this.gradeLevelName = gradeLevelName;
    }

    public int getId() {
        return this.id;
    }

    /**
     * sectionID is a separate value from the id returned by getId, and the two should not be
     * swapped.
     */
    public int getSectionID() {
        return this.sectionID;
    }

    /**
     * Names come back exactly as they were stored, so a null passed to the constructor is returned
     * as null.
     */
    public String getCourseName() {
        return this.courseName;
    }

    public String getSectionName() {
        return this.sectionName;
    }
}
