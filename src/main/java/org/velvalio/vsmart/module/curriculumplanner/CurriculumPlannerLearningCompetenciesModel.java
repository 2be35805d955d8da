/*
 * Declares an empty class with no fields or methods.
 */
package org.velvalio.vsmart.module.curriculumplanner;

public class CurriculumPlannerLearningCompetenciesModel {
}
