/*
 * Declares an empty class with no fields or methods of its own.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

public class QuestionChoiceImage {
}
