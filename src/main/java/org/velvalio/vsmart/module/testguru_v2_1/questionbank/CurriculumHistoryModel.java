package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

/**
 * A competency code picked before: curriculum title, period name, code and competency, as stored
 * in CompetencyCodeHistoryDB and listed by CurriculumHistoryAdapter.
 */
public class CurriculumHistoryModel {
    private String curriculum;
    private String period;
    private String code;
    private String competency;

    public CurriculumHistoryModel(String curriculum, String period, String code, String competency) {
        this.curriculum = curriculum;
        this.period = period;
        this.code = code;
        this.competency = competency;
    }

    public String getCurriculum() {
        return curriculum;
    }

    public String getPeriod() {
        return period;
    }

    public String getCode() {
        return code;
    }

    public String getCompetency() {
        return competency;
    }
}
