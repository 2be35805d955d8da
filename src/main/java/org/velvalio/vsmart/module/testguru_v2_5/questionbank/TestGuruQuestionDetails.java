/*
 * Mutable holder whose title, points and question text change through setters. The id, template
 * type, eight image fields and choice list have only getters here, so edits to the choices go
 * through the returned list.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import java.util.ArrayList;

import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;

/**
 * One question being edited in TestGuruQuestionDetailsAdapter: its type, title, points, text, up
 * to four images (a server path or a picked file each) and its choices. The image fields start
 * empty, meaning no image.
 */
public class TestGuruQuestionDetails {
    private int questionId;
    private QuestionTemplate type;
    private String title;
    /**
     * A float, so fractional scores such as 0.5 are kept; no range is checked.
     */
    private float points;
    private String question;
    private String imgURL1 = "";
    private String imgURL2 = "";
    private String imgURL3 = "";
    private String imgURL4 = "";
    private String filePath1 = "";
    private String filePath2 = "";
    private String filePath3 = "";
    private String filePath4 = "";
    /**
     * Created with the object, so getChoices returns an empty list rather than null before any
     * choice is added. The getter hands back this same list, so adding or removing through it
     * changes the question itself.
     */
    private ArrayList<TestGuruQuestionChoice> choices = new ArrayList<TestGuruQuestionChoice>();

    public int getQuestionId() {
        return questionId;
    }

    public QuestionTemplate getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPoints() {
        return points;
    }

    public void setPoints(float points) {
        this.points = points;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getImgURL1() {
        return imgURL1;
    }

    public String getImgURL2() {
        return imgURL2;
    }

    public String getImgURL3() {
        return imgURL3;
    }

    public String getImgURL4() {
        return imgURL4;
    }

    public String getFilePath1() {
        return filePath1;
    }

    public String getFilePath2() {
        return filePath2;
    }

    public String getFilePath3() {
        return filePath3;
    }

    public String getFilePath4() {
        return filePath4;
    }

    public ArrayList<TestGuruQuestionChoice> getChoices() {
        return choices;
    }
}
