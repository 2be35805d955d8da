package org.velvalio.vibereader.model;

import java.util.ArrayList;

/**
 * One answered question of a quiz attempt, as read by the parseGetReview parsers. Choice-type
 * questions fill question_answer_text with their choices and leave the typed answer empty; the
 * plain-text types (6 and 9) fill the typed answer and leave the choice list empty.
 */
public class VSmartCourseReviewModel {

    private String id;
    private String quiz_attempt_id;
    private String question_id;
    private String question_type_id;
    private String question_text;
    private ArrayList<QuestionAnswerText> question_answer_text;
    private String questonAnswerText;
    private String image_url;
    private String score;
    private String is_deleted;
    private String date_created;
    private String date_modified;

    public VSmartCourseReviewModel(String id, String quiz_attempt_id, String question_id, String question_type_id, String question_text,
                                   ArrayList<QuestionAnswerText> question_answer_text, String questonAnswerText, String image_url, String score,
                                   String is_deleted, String date_created, String date_modified) {
        this.id = id;
        this.quiz_attempt_id = quiz_attempt_id;
        this.question_id = question_id;
        this.question_type_id = question_type_id;
        this.question_text = question_text;
        this.question_answer_text = question_answer_text;
        this.questonAnswerText = questonAnswerText;
        this.image_url = image_url;
        this.score = score;
        this.is_deleted = is_deleted;
        this.date_created = date_created;
        this.date_modified = date_modified;
    }

    public String getQuestion_text() {
        return question_text;
    }

    public ArrayList<QuestionAnswerText> getQuestion_answer_text() {
        return question_answer_text;
    }

    /**
     * The typed answer of a plain-text question; "" for choice-type questions.
     */
    public String getQuestonAnswerText() {
        return questonAnswerText;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getScore() {
        return score;
    }

    /**
     * One choice of a choice-type question, with the user's pick ("1" when picked) and whether
     * it is a correct choice.
     */
    public static class QuestionAnswerText {

        private String order_number;
        private String id;
        private String suggestive_feedback;
        private boolean is_deleted;
        private String text;
        private String date_modified;
        private boolean is_correct;
        private String date_created;
        private String user_choice;
        private String question_id;

        public QuestionAnswerText(String order_number, String id, String suggestive_feedback, boolean is_deleted, String text,
                                  String date_modified, boolean is_correct, String date_created, String user_choice, String question_id) {
            this.order_number = order_number;
            this.id = id;
            this.suggestive_feedback = suggestive_feedback;
            this.is_deleted = is_deleted;
            this.text = text;
            this.date_modified = date_modified;
            this.is_correct = is_correct;
            this.date_created = date_created;
            this.user_choice = user_choice;
            this.question_id = question_id;
        }

        public String getText() {
            return text;
        }

        public boolean isIs_correct() {
            return is_correct;
        }

        public String getUser_choice() {
            return user_choice;
        }
    }
}
