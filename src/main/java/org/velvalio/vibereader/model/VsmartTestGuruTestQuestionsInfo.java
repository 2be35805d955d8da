/*
 * Holds one stored question, with its row id and quiz id, as strings. Two getters convert on read:
 * getQuestion_id parses to int, and getQuestion_choices turns underscore tokens back into
 * JSON-style characters.
 */
package org.velvalio.vibereader.model;

public class VsmartTestGuruTestQuestionsInfo {
    /**
     * These fields are package-private, so classes in this package can read or change them without
     * going through the setters.
     */
    String id,quiz_id,question_id,question_type_id,question_text,question_choices,points,image_url;

    public VsmartTestGuruTestQuestionsInfo(String id, String quiz_id, String question_id, String question_type_id, String question_text, String question_choices, String points, String image_url) {
        this.id = id;
        this.quiz_id = quiz_id;
        this.question_id = question_id;
        this.question_type_id = question_type_id;
        this.question_text = question_text;
        this.question_choices = question_choices;
        this.points = points;
        this.image_url = image_url;
    }

    public String getId() {
        return id;
    }

    public String getQuiz_id() {
        return quiz_id;
    }

    /**
     * Parses on every call; a null or non-numeric question_id throws NumberFormatException.
     */
    public int getQuestion_id() {
        return Integer.parseInt(question_id);
    }

    public String getQuestion_type_id() {
        return question_type_id;
    }

    public String getQuestion_text() {
        return question_text;
    }

    /**
     * Replaces _as_ with {, _ad_ with }, _qe_ with ] and single quotes with double quotes; for
     * example _as_'a':1_ad_ becomes {"a":1}. An empty value returns an empty string, and a null
     * value throws NullPointerException.
     */
    public String getQuestion_choices() {
        String choices="";
        if(!question_choices.isEmpty()){
            return  question_choices
                    .replace("_as_","{")
                    .replace("_ad_","}")
                    .replace("_qe_","]")
                    .replace("'","\"");
        }
        return choices;
    }



    public String getPoints() {
        return points;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setQuestion_type_id(String question_type_id) {
        this.question_type_id = question_type_id;
    }

    public void setQuestion_text(String question_text) {
        this.question_text = question_text;
    }

    /**
     * Stores the value as given; decoding happens only in getQuestion_choices.
     */
    public void setQuestion_choices(String question_choices) {
        this.question_choices = question_choices;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }


}
