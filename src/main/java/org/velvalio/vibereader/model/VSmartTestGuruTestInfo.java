/*
 * Carries a quiz's settings as a mutable bean with no parsing or checks of its own. These cover
 * owner, name, description, category, type, result type, skill and difficulty labels, open and
 * close dates, attempt and scoring limits, shuffle and feedback settings, stage and an optional
 * question list. Two constructors take the same 27 settings in the same order; only the second
 * also stores a question list, so objects from the first keep a null list until one is set.
 * Several settings such as is_shuffle_answers and allow_review are ints rather than booleans, and
 * no range is enforced for any of them.
 */
package org.velvalio.vibereader.model;

import java.util.ArrayList;
import java.util.Date;

public class VSmartTestGuruTestInfo {
	private int quiz_settings_id;
	private int user_id;
	private String name;
	private String description;
	private int quiz_category_id;
	private String quiz_category_name;
	private int quiz_type_id;
	private String question_type_name;
	private int quiz_result_type_id;
	private int learning_skills_id;
	private String learning_skills_name;
	private int difficulty_level_id;
	/**
	 * Read and written only through getProficiency_level_name and setProficiency_level_name; no
	 * accessor uses the difficulty name.
	 */
	private String difficulty_level_name;
	/**
	 * Both dates are held by reference, so a Date returned by its getter and then changed outside
	 * also changes this record.
	 */
	private Date date_open;
	private Date date_close;
	private int attempts;
	private int quiz_shuffling_mode;
	private int is_shuffle_answers;
	private float total_score;
	/**
	 * Kept as text; no time format is parsed or checked here.
	 */
	private String time_limit;
	private int is_forced_complete;
	/**
	 * Stored and returned as the same String, unchanged.
	 */
	private String password;
	private int quiz_stage_id;
	private int show_feedbacks;
	private int allow_review;
	private int passing_rate;
	private String quiz_stage_name;
	/**
	 * Null unless the second constructor or the list overload of setQuiz_stage_name assigns it.
	 * The list is held by reference, so later changes the caller makes to it are seen here.
	 */
	private ArrayList<VsmartTestGuruTestQuestionsInfo> questions;


	/**
	 * Takes every setting except the question list, which stays null, so callers of getQuestions
	 * must handle null.
	 */
	public VSmartTestGuruTestInfo(int quiz_settings_id, int user_id,
			String name, String description, int quiz_category_id,
			String quiz_category_name, int quiz_type_id,
			String question_type_name, int quiz_result_type_id,
			int learning_skills_id, String learning_skills_name,
			int difficulty_level_id, String difficulty_level_name, Date date_open, Date date_close,
			int attempts, int quiz_shuffling_mode, int is_shuffle_answers,
			float total_score, String time_limit, int is_forced_complete,
			String password, int quiz_stage_id, int show_feedbacks,
			int allow_review, int passing_rate, String quiz_stage_name) {
		super();
		this.quiz_settings_id = quiz_settings_id;
		this.user_id = user_id;
		this.name = name;
		this.description = description;
		this.quiz_category_id = quiz_category_id;
		this.quiz_category_name = quiz_category_name;
		this.quiz_type_id = quiz_type_id;
		this.question_type_name = question_type_name;
		this.quiz_result_type_id = quiz_result_type_id;
		this.learning_skills_id = learning_skills_id;
		this.learning_skills_name = learning_skills_name;
		this.difficulty_level_id = difficulty_level_id;
		this.difficulty_level_name = difficulty_level_name;
		this.date_open = date_open;
		this.date_close = date_close;
		this.attempts = attempts;
		this.quiz_shuffling_mode = quiz_shuffling_mode;
		this.is_shuffle_answers = is_shuffle_answers;
		this.total_score = total_score;
		this.time_limit = time_limit;
		this.is_forced_complete = is_forced_complete;
		this.password = password;
		this.quiz_stage_id = quiz_stage_id;
		this.show_feedbacks = show_feedbacks;
		this.allow_review = allow_review;
		this.passing_rate = passing_rate;
		this.quiz_stage_name = quiz_stage_name;
	}
	
	/**
	 * Takes the same 27 settings in the same order as the first constructor, plus the question
	 * list last. Swapping two adjacent int or String arguments still compiles, so the order must
	 * be matched by hand.
	 */
	public VSmartTestGuruTestInfo(int quiz_settings_id, int user_id,
			String name, String description, int quiz_category_id,
			String quiz_category_name, int quiz_type_id,
			String question_type_name, int quiz_result_type_id,
			int learning_skills_id, String learning_skills_name,
			int difficulty_level_id, String difficulty_level_name, Date date_open, Date date_close,
			int attempts, int quiz_shuffling_mode, int is_shuffle_answers,
			float total_score, String time_limit, int is_forced_complete,
			String password, int quiz_stage_id, int show_feedbacks,
			int allow_review, int passing_rate, String quiz_stage_name, ArrayList<VsmartTestGuruTestQuestionsInfo> questions) {
		super();
		this.quiz_settings_id = quiz_settings_id;
		this.user_id = user_id;
		this.name = name;
		this.description = description;
		this.quiz_category_id = quiz_category_id;
		this.quiz_category_name = quiz_category_name;
		this.quiz_type_id = quiz_type_id;
		this.question_type_name = question_type_name;
		this.quiz_result_type_id = quiz_result_type_id;
		this.learning_skills_id = learning_skills_id;
		this.learning_skills_name = learning_skills_name;
		this.difficulty_level_id = difficulty_level_id;
		this.difficulty_level_name = difficulty_level_name;
		this.date_open = date_open;
		this.date_close = date_close;
		this.attempts = attempts;
		this.quiz_shuffling_mode = quiz_shuffling_mode;
		this.is_shuffle_answers = is_shuffle_answers;
		this.total_score = total_score;
		this.time_limit = time_limit;
		this.is_forced_complete = is_forced_complete;
		this.password = password;
		this.quiz_stage_id = quiz_stage_id;
		this.show_feedbacks = show_feedbacks;
		this.allow_review = allow_review;
		this.passing_rate = passing_rate;
		this.quiz_stage_name = quiz_stage_name;
		this.questions = questions;
	}
	public int getQuiz_settings_id() {
		return quiz_settings_id;
	}
	public void setQuiz_settings_id(int quiz_settings_id) {
		this.quiz_settings_id = quiz_settings_id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getQuiz_category_id() {
		return quiz_category_id;
	}
	public void setQuiz_category_id(int quiz_category_id) {
		this.quiz_category_id = quiz_category_id;
	}
	public String getQuiz_category_name() {
		return quiz_category_name;
	}
	public void setQuiz_category_name(String quiz_category_name) {
		this.quiz_category_name = quiz_category_name;
	}
	public int getQuiz_type_id() {
		return quiz_type_id;
	}
	public void setQuiz_type_id(int quiz_type_id) {
		this.quiz_type_id = quiz_type_id;
	}
	public String getQuestion_type_name() {
		return question_type_name;
	}
	public void setQuestion_type_name(String question_type_name) {
		this.question_type_name = question_type_name;
	}
	public int getQuiz_result_type_id() {
		return quiz_result_type_id;
	}
	public void setQuiz_result_type_id(int quiz_result_type_id) {
		this.quiz_result_type_id = quiz_result_type_id;
	}
	public int getLearning_skills_id() {
		return learning_skills_id;
	}
	public void setLearning_skills_id(int learning_skills_id) {
		this.learning_skills_id = learning_skills_id;
	}
	public String getLearning_skills_name() {
		return learning_skills_name;
	}
	public void setLearning_skills_name(String learning_skills_name) {
		this.learning_skills_name = learning_skills_name;
	}
	public int getDifficulty_level_id() {
		return difficulty_level_id;
	}
	public void setDifficulty_level_id(int difficulty_level_id) {
		this.difficulty_level_id = difficulty_level_id;
	}
	/**
	 * Returns difficulty_level_name; the proficiency and difficulty labels are one field.
	 */
	public String getProficiency_level_name() {
		return difficulty_level_name;
	}
	/**
	 * Writes difficulty_level_name, the same field set by both constructors.
	 */
	public void setProficiency_level_name(String proficiency_level_name) {
		this.difficulty_level_name = proficiency_level_name;
	}
	public Date getDate_open() {
		return date_open;
	}
	public void setDate_open(Date date_open) {
		this.date_open = date_open;
	}
	public Date getDate_close() {
		return date_close;
	}
	public void setDate_close(Date date_close) {
		this.date_close = date_close;
	}
	public int getAttempts() {
		return attempts;
	}
	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}
	public int getQuiz_shuffling_mode() {
		return quiz_shuffling_mode;
	}
	public void setQuiz_shuffling_mode(int quiz_shuffling_mode) {
		this.quiz_shuffling_mode = quiz_shuffling_mode;
	}
	/**
	 * An int rather than a boolean; the value is returned exactly as it was set.
	 */
	public int getIs_shuffle_answers() {
		return is_shuffle_answers;
	}
	public void setIs_shuffle_answers(int is_shuffle_answers) {
		this.is_shuffle_answers = is_shuffle_answers;
	}
	public float getTotal_score() {
		return total_score;
	}
	public void setTotal_score(float total_score) {
		this.total_score = total_score;
	}
	public String getTime_limit() {
		return time_limit;
	}
	public void setTime_limit(String time_limit) {
		this.time_limit = time_limit;
	}
	public int getIs_forced_complete() {
		return is_forced_complete;
	}
	public void setIs_forced_complete(int is_forced_complete) {
		this.is_forced_complete = is_forced_complete;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getQuiz_stage_id() {
		return quiz_stage_id;
	}
	public void setQuiz_stage_id(int quiz_stage_id) {
		this.quiz_stage_id = quiz_stage_id;
	}
	public int getShow_feedbacks() {
		return show_feedbacks;
	}
	public void setShow_feedbacks(int show_feedbacks) {
		this.show_feedbacks = show_feedbacks;
	}
	public int getAllow_review() {
		return allow_review;
	}
	public void setAllow_review(int allow_review) {
		this.allow_review = allow_review;
	}
	public int getPassing_rate() {
		return passing_rate;
	}
	public void setPassing_rate(int passing_rate) {
		this.passing_rate = passing_rate;
	}
	public String getQuiz_stage_name() {
		return quiz_stage_name;
	}
	/**
	 * This is the String overload. A call with a bare null literal is ambiguous between this and
	 * the list overload below, so such a call needs a cast to compile.
	 */
	public void setQuiz_stage_name(String quiz_stage_name) {
		this.quiz_stage_name = quiz_stage_name;
	}
	/**
	 * Returns the stored list itself, or null when none was given.
	 */
	public ArrayList<VsmartTestGuruTestQuestionsInfo> getQuestions() {
		return questions;
	}
	// Despite its name, this overload sets the question list.
	public void setQuiz_stage_name(ArrayList<VsmartTestGuruTestQuestionsInfo> questions) {
		this.questions = questions;
	}

	
	
	
}
