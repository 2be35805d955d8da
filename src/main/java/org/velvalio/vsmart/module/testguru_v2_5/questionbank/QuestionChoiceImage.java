/*
 * Declares a class with no fields and only an empty no-argument constructor.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

public class QuestionChoiceImage {
	
	public QuestionChoiceImage() {
		
	}
	
}
