/*
 * Plain mutable holder for one student's entry in a batch score update: the quiz and participant
 * ids, a display name and the score. Each field has its own getter and setter and nothing else.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

/**
 * One student's score for the quiz being updated in a batch.
 */
public class BatchUpdate {

    private int quiz_id;
    private int participant_id;
    private String name;
    /**
     * The score is kept as a String, so a blank or non-numeric entry passes through as it was set,
     * and nothing here parses it.
     */
    private String score;

    public int getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(int quiz_id) {
        this.quiz_id = quiz_id;
    }

    public int getParticipant_id() {
        return participant_id;
    }

    public void setParticipant_id(int participant_id) {
        this.participant_id = participant_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
