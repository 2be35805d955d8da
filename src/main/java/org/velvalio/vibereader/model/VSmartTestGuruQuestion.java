package org.velvalio.vibereader.model;

/**
 * An {id, value} lookup entry of Test Guru v1: a question type, a proficiency level or a learning
 * skill, as read by VsmartTestGuruAPI.parseQuestionType, parseQuestionProfLevels and
 * parseQuestionLearnSkill.
 */
public class VSmartTestGuruQuestion {
	private int id;
	private String value;

	public VSmartTestGuruQuestion(int id, String value) {
		super();
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

}
