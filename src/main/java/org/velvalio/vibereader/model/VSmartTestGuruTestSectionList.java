package org.velvalio.vibereader.model;

/**
 * A course section a test is deployed to, as read by the parseTestSectionList parsers from the
 * records of the test's section list.
 */
public class VSmartTestGuruTestSectionList {
	private int id;
	private int course_id;
	private int section_id;
	private String details;
	private String course_name;
	private String section_name;
	private int grade_level_id;
	private String grade_level_name;

	public VSmartTestGuruTestSectionList(int id, int course_id, int section_id, String details, String course_name,
			String section_name, int grade_level_id, String grade_level_name) {
		super();
		this.id = id;
		this.course_id = course_id;
		this.section_id = section_id;
		this.details = details;
		this.course_name = course_name;
		this.section_name = section_name;
		this.grade_level_id = grade_level_id;
		this.grade_level_name = grade_level_name;
	}

	public int getId() {
		return id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getSection_name() {
		return section_name;
	}

}
