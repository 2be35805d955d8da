package org.velvalio.vibereader.model;

import java.util.Date;

import org.velvalio.vsmart.module.testguru_v2_1.questionbank.TestGuruQuestionChoice;

/**
 * A choice of a Test Guru v1 question, as read by VsmartTestGuruAPI.parseQuestionDetails. It is
 * the same choice record as the question bank's TestGuruQuestionChoice, whose fields and getters
 * it uses.
 */
public class VSmartTestGuruQuestionChoices extends TestGuruQuestionChoice {

	public VSmartTestGuruQuestionChoices(int id, int questionId, String text, String suggestiveFeedback, int isCorrect,
			int orderNumber, boolean isDeleted, Date dateCreated, Date dateModified) {
		super(id, questionId, text, suggestiveFeedback, isCorrect, orderNumber, isDeleted, dateCreated, dateModified);
	}

}
