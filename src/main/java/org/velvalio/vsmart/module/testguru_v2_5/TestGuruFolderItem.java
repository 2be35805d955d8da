/*
 * A mutable record for one folder row: its id, title and item count, plus the id constants for
 * question folders and test folders. The two groups reuse the values 0 to 5 and 8, so an id alone
 * does not say which group it belongs to.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

public class TestGuruFolderItem {

	private int id;
	private String title;
	/**
	 * A negative value makes TestGuruFolderAdapter hide the count line.
	 */
	private int itemCount;

	public TestGuruFolderItem(int id, String title, int count) {
		super();
		this.id = id;
		this.title = title;
		this.itemCount = count;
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
	
	/**
	 * Question folder ids. The value 8 marks the add row, which TestGuruFolderAdapter matches to
	 * show its add image.
	 */
	public static final int QUESTIONS_ALL = 0;
	public static final int QUESTIONS_BY_TAGS = 1;
	public static final int QUESTIONS_BY_TYPE = 2;
	public static final int QUESTIONS_BY_DIFFICULTY_LEVEL = 3;
	public static final int QUESTIONS_BY_LEARNING_SKILLS = 4;
	public static final int QUESTIONS_BY_lEARNING_COMPETENCY_CODE = 5;
	public static final int QUESTIONS_ADD = 8;
	
	/**
	 * Test folder ids. These share their values with the question ids above.
	 */
	public static final int TESTS_ALL = 0;
	public static final int TESTS_BY_TAGS = 1;
	public static final int TESTS_BY_TYPE = 2;
	public static final int TESTS_BY_DIFFICULTY_LEVEL = 3;
	public static final int TESTS_BY_LEARNING_SKILLS = 4;
	public static final int TESTS_BY_CATEGORY = 5;
	public static final int TESTS_BY_GRADE_RATING = 6;
	public static final int TESTS_ADD = 8;
}
