/*
 * Holds one folder row: an id, a title and an item count, plus id constants for the test folders
 * and the question folders.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

public class TestGuruFolderItem {
	
	/**
	 * A negative itemCount makes the adapter hide the count text.
	 */
	private int id, itemCount;
	private String title;
	
	/**
	 * The TESTS_ and QUESTIONS_ sets reuse the values 0 to 5 and 8, so an id's meaning depends on
	 * which list holds it. The adapter's TESTS_ADD check also matches QUESTIONS_ADD rows.
	 */
	public static final int TESTS_ALL = 0;
	public static final int TESTS_BY_TAGS = 1;
	public static final int TESTS_BY_TYPE = 2;
	public static final int TESTS_BY_DIFFICULTY_LEVEL = 3;
	public static final int TESTS_BY_LEARNING_SKILLS = 4;
	public static final int TESTS_BY_CATEGORY = 5;
	public static final int TESTS_BY_GRADE_RATING = 6;
	public static final int TESTS_ADD = 8;
	
	public static final int QUESTIONS_ALL = 0;
	public static final int QUESTIONS_BY_TAGS = 1;
	public static final int QUESTIONS_BY_TYPE = 2;
	public static final int QUESTIONS_BY_DIFFICULTY_LEVEL = 3;
	public static final int QUESTIONS_BY_LEARNING_SKILLS = 4;
	public static final int QUESTIONS_BY_lEARNING_COMPETENCY_CODE = 5;
	public static final int QUESTIONS_ADD = 8;
	
	public TestGuruFolderItem(int pId, String pTitle, int pItemCount){
		id = pId;
		title = pTitle;
		itemCount = pItemCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

}
