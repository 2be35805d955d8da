/*
 * Holds one question's six string fields and turns them into a JSONObject. Before the choices go
 * into the object, getQuestion_choices swaps square and curly brackets for underscore tokens, so
 * the choices travel as a plain string without bracket characters.
 */
package org.velvalio.vibereader.model;

import org.json.JSONObject;

public class VsmartTestGuruTestPostEncription {
    /**
     * All six are strings, including question_id and points; nothing here parses or checks them.
     */
    private String question_id,question_type_id,question_text,question_choices,points,image_url;

    public VsmartTestGuruTestPostEncription(String question_id, String question_type_id, String question_text, String question_choices, String points, String image_url) {
        this.question_id = question_id;
        this.question_type_id = question_type_id;
        this.question_text = question_text;
        this.question_choices = question_choices;
        this.points = points;
        this.image_url = image_url;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public String getQuestion_type_id() {
        return question_type_id;
    }

    public String getQuestion_text() {
        return question_text;
    }

    /**
     * Replaces each bracket kind with its token in the order [ then { then } then ]; for example
     * [{"a":1}] becomes _qw__as_"a":1_ad__qe_. An empty value returns an empty string, and a null
     * value throws NullPointerException at isEmpty.
     */
    public String getQuestion_choices() {
        String choices="";
        if(!question_choices.isEmpty()){
            return  question_choices
                    .replace("[","_qw_")
                    .replace("{","_as_")
                    .replace("}","_ad_")
                    .replace("]","_qe_");
        }
        return choices;
    }

    public String getPoints() {
        return points;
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
     * Stores the raw value; the tokens are applied only when getQuestion_choices is read.
     */
    public void setQuestion_choices(String question_choices) {
        this.question_choices = question_choices;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * Builds a single JSONObject with six keys. Returns null on any failure,
     * including a null question_choices. A null value in any other field leaves that key out.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject=null;
        try{
            // Each put goes through the getter, so question_choices is sent in its tokenised form
            // rather than as stored.
            jsonObject= new JSONObject();
            jsonObject.put("question_id",getQuestion_id());
            jsonObject.put("question_type_id",getQuestion_type_id());
            jsonObject.put("question_text",getQuestion_text());
            jsonObject.put("question_choices",getQuestion_choices());
            jsonObject.put("points",getPoints());
            jsonObject.put("image_url",getImage_url());
        }catch (Exception ie){
            ie.printStackTrace();
            return null;
        }
        return jsonObject;
    }
}
