/*
 * Holds one curriculum competency: its period, competency and domain IDs plus a display code and
 * competency text, all changeable through setters. CurriculumCompetenciesAdapter shows the code
 * and text, uses the competency ID as the row ID, and matches the code to highlight a row.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

public class CurriculumCompetencyModel {
	private int periodID, competencyID, domainID;
	private String code, competency;

	public CurriculumCompetencyModel(int periodID, int competencyID,
			int domainID, String code, String competency) {
		this.periodID = periodID;
		this.competencyID = competencyID;
		this.domainID = domainID;
		this.code = code;
		this.competency = competency;
	}

	public int getPeriodID() {
		return periodID;
	}

	public void setPeriodID(int periodID) {
		this.periodID = periodID;
	}

	public int getCompetencyID() {
		return competencyID;
	}

	public void setCompetencyID(int competencyID) {
		this.competencyID = competencyID;
	}

	public int getDomainID() {
		return domainID;
	}

	public void setDomainID(int domainID) {
		this.domainID = domainID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCompetency() {
		return competency;
	}

	public void setCompetency(String competency) {
		this.competency = competency;
	}

}
