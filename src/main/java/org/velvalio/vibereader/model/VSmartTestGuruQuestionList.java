/*
 * Holds one quiz question's data (ids, text, feedback strings, points, flags, dates and display
 * names) as a mutable bean that can also be sent between Android components in a Parcel. Three
 * general constructors fill different subsets of fields and leave the rest at Java defaults. A
 * protected constructor rebuilds every field from a Parcel. writeToParcel and that constructor
 * must visit the fields in the same order and with the same types, because a Parcel carries values
 * without names. Some members share storage: two getter/setter pairs both use the difficulty level
 * name, and two getters return the modified date.
 */
package org.velvalio.vibereader.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class VSmartTestGuruQuestionList implements Parcelable {


	private int id;
	/**
	 * Only the second constructor, setQuiz_id or the Parcel constructor assign this; the other
	 * constructors leave it 0.
	 */
	private int quiz_id;
	private int userID;
	private int questionParentID;
	private String questionText;
	private String correctAnswerFeedback;
	private String wrongAnswerFeedback;
	private String generalFeedback;
	private int questionTypeID;
	private float points;
	private boolean isPublic;
	private boolean isDeleted;
	private Date dateCreated;
	private Date dateModified;
	private String questionTypeName;

	private int difficultyLevelID;
	private int learningSkillsID;

	private String name;
	/**
	 * Filled only by the last constructor, setTags or the Parcel constructor; otherwise null.
	 */
	private String tags;
	private	String learningSkillsName;

	/**
	 * Backs both getProficiencyLevelName and getDifficultyLevelName and both matching setters;
	 * every constructor fills it from a parameter named proficiencyLevelName.
	 */
	private	String difficultyLevelName;
	/**
	 * Starts false in the first two constructors; only the last constructor and setSelected take a
	 * caller's value, and the flag is carried through the Parcel.
	 */
	private boolean isSelected;
	/**
	 * Assigned only by the second constructor, setChoices or the Parcel constructor; null
	 * otherwise.
	 */
	private String choices;
	private String image_url;


	/**
	 * Fills the question's full details but not quiz_id, choices or tags, which stay 0 or null,
	 * and always starts unselected.
	 */
	public VSmartTestGuruQuestionList(int id, int userID, int questionParentID,
			int questionTypeID, int difficultyLevelID, int learningSkillsID,
			String name, String questionText, String correctAnswerFeedback,
			String wrongAnswerFeedback, String generalFeedback, float points,
			boolean isPublic, boolean isDeleted, Date dateCreated, Date dateModified,
			String questionTypeName, String learningSkillsName, String proficiencyLevelName, String image_url) {
		super();
		this.id = id;
		this.userID = userID;
		this.questionParentID = questionParentID;
		this.questionTypeID = questionTypeID;
		this.difficultyLevelID = difficultyLevelID;
		this.learningSkillsID = learningSkillsID;
		this.name = name;
		this.questionText = questionText;
		this.correctAnswerFeedback = correctAnswerFeedback;
		this.wrongAnswerFeedback = wrongAnswerFeedback;
		this.generalFeedback = generalFeedback;
		this.points = points;

		this.isPublic = isPublic;
		this.isDeleted = isDeleted;
		this.dateCreated = dateCreated;
		this.dateModified = dateModified;
		this.questionTypeName = questionTypeName;
		this.learningSkillsName = learningSkillsName;
		this.difficultyLevelName = proficiencyLevelName;
		this.isSelected = false;
		this.image_url = image_url;

	}


	/**
	 * Builds a lighter record that also carries quiz_id and choices. userID, questionText, the
	 * three feedback strings, both dates, both level ids, isPublic, isDeleted, learningSkillsName
	 * and tags are not set here and remain 0, null or false.
	 */
	public VSmartTestGuruQuestionList(int id, int quiz_id, int questionParentID,
									  int questionTypeID, String proficiencyLevelName,
									  String name,
									  String questionTypeName, float points, String image_url, String choices) {
		super();
		this.id = id;

		this.questionTypeID = questionTypeID;
		this.name = name;
		this.points = points;

		this.questionTypeName = questionTypeName;
		this.difficultyLevelName = proficiencyLevelName;
		this.isSelected = false;
		this.quiz_id = quiz_id;
		this.questionParentID = questionParentID;
		this.image_url = image_url;
		this.choices = choices;
	}

	/**
	 * Sets only the id; every other field keeps its Java default (0, 0f, false or null).
	 */
	public VSmartTestGuruQuestionList(int id) {
		super();
		this.id = id;
	}

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public int getUserID() {
		return userID;
	}


	public void setUserID(int userID) {
		this.userID = userID;
	}


	public int getQuestionParentID() {
		return questionParentID;
	}


	public void setQuestionParentID(int questionParentID) {
		this.questionParentID = questionParentID;
	}


	public int getQuestionTypeID() {
		return questionTypeID;
	}


	public void setQuestionTypeID(int questionTypeID) {
		this.questionTypeID = questionTypeID;
	}


	public int getDifficultyLevelID() {
		return difficultyLevelID;
	}


	public void setDifficultyLevelID(int difficultyLevelID) {
		this.difficultyLevelID = difficultyLevelID;
	}


	public int getLearningSkillsID() {
		return learningSkillsID;
	}


	public void setLearningSkillsID(int learningSkillsID) {
		this.learningSkillsID = learningSkillsID;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getQuestionText() {
		return questionText;
	}


	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}


	public String getCorrectAnswerFeedback() {
		return correctAnswerFeedback;
	}


	public void setCorrectAnswerFeedback(String correctAnswerFeedback) {
		this.correctAnswerFeedback = correctAnswerFeedback;
	}


	public String getWrongAnswerFeedback() {
		return wrongAnswerFeedback;
	}


	public void setWrongAnswerFeedback(String wrongAnswerFeedback) {
		this.wrongAnswerFeedback = wrongAnswerFeedback;
	}


	public String getGeneralFeedback() {
		return generalFeedback;
	}


	public void setGeneralFeedback(String generalFeedback) {
		this.generalFeedback = generalFeedback;
	}


	public float getPoints() {
		return points;
	}


	public void setPoints(float points) {
		this.points = points;
	}


	public boolean isPublic() {
		return isPublic;
	}


	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}


	public boolean isDeleted() {
		return isDeleted;
	}


	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}


	public Date getDateCreated() {
		return dateCreated;
	}


	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}


	/**
	 * Returns the same dateModified field as getDateModified further down.
	 */
	public Date getDatemodified() {
		return dateModified;
	}


	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}


	public String getQuestionTypeName() {
		return questionTypeName;
	}


	public void setQuestionTypeName(String questionTypeName) {
		this.questionTypeName = questionTypeName;
	}


	public String getLearningSkillsName() {
		return learningSkillsName;
	}


	public void setLearningSkillsName(String learningSkillsName) {
		this.learningSkillsName = learningSkillsName;
	}


	/**
	 * Reads the same field as getDifficultyLevelName, so a value set through either setter shows
	 * up in both getters.
	 */
	public String getProficiencyLevelName() {
		return difficultyLevelName;
	}


	public void setProficiencyLevelName(String proficiencyLevelName) {
		this.difficultyLevelName = proficiencyLevelName;
	}


	/**
	 * Returns the same flag as isSelected().
	 */
	public boolean getSelected() {
		return isSelected;
	}


	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}


	public String getImage_url() {
		return image_url;
	}


	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getQuiz_id() {
		return quiz_id;
	}

	public void setQuiz_id(int quiz_id) {
		this.quiz_id = quiz_id;
	}

	public String getChoices() {
		return choices;
	}

	public void setChoices(String choices) {
		this.choices = choices;
	}

	public Date getDateModified() {
		return dateModified;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public String getDifficultyLevelName() {
		return difficultyLevelName;
	}

	public void setDifficultyLevelName(String difficultyLevelName) {
		this.difficultyLevelName = difficultyLevelName;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	/**
	 * 0 means no field written to the Parcel is a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: six ints, five strings, a float, two flag
	 * bytes, two longs, three strings, a flag byte, a string, an int and two strings. If a field
	 * is added or moved on only one side, every later read picks up the wrong value.
	 */
	protected VSmartTestGuruQuestionList(Parcel in) {
		id = in.readInt();
		userID = in.readInt();
		questionParentID = in.readInt();
		questionTypeID = in.readInt();
		difficultyLevelID = in.readInt();
		learningSkillsID = in.readInt();
		name = in.readString();
		questionText = in.readString();
		correctAnswerFeedback = in.readString();
		wrongAnswerFeedback = in.readString();
		generalFeedback = in.readString();
		points = in.readFloat();
		// Any nonzero byte becomes true; writeToParcel only writes 1 or 0.
		isPublic = in.readByte() != 0;
		isDeleted = in.readByte() != 0;
		long tmpDateCreated = in.readLong();
		// -1 is the marker writeToParcel uses for a null date. For example, a stored 1000 becomes
		// new Date(1000) and a stored -1 becomes null, so a Date whose time is exactly -1 ms also
		// comes back as null.
		dateCreated = tmpDateCreated != -1 ? new Date(tmpDateCreated) : null;
		long tmpDateModified = in.readLong();
		dateModified = tmpDateModified != -1 ? new Date(tmpDateModified) : null;
		questionTypeName = in.readString();
		learningSkillsName = in.readString();
		difficultyLevelName = in.readString();
		isSelected = in.readByte() != 0;
		image_url = in.readString();
		quiz_id = in.readInt();
		choices = in.readString();
		tags = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(userID);
		dest.writeInt(questionParentID);
		dest.writeInt(questionTypeID);
		dest.writeInt(difficultyLevelID);
		dest.writeInt(learningSkillsID);
		dest.writeString(name);
		dest.writeString(questionText);
		dest.writeString(correctAnswerFeedback);
		dest.writeString(wrongAnswerFeedback);
		dest.writeString(generalFeedback);
		dest.writeFloat(points);
		dest.writeByte((byte) (isPublic ? 1 : 0));
		dest.writeByte((byte) (isDeleted ? 1 : 0));
		// getTime() gives milliseconds since the epoch; a null date is written as -1 so the Parcel
		// constructor can restore it as null.
		dest.writeLong(dateCreated != null ? dateCreated.getTime() : -1L);
		dest.writeLong(dateModified != null ? dateModified.getTime() : -1L);
		dest.writeString(questionTypeName);
		dest.writeString(learningSkillsName);
		dest.writeString(difficultyLevelName);
		dest.writeByte((byte) (isSelected ? 1 : 0));
		dest.writeString(image_url);
		dest.writeInt(quiz_id);
		dest.writeString(choices);
		dest.writeString(tags);
	}

	/**
	 * Android finds this public static field by name when unparceling. createFromParcel hands off
	 * to the protected Parcel constructor, and newArray supplies typed arrays for bulk reads.
	 */
	public static final Creator<VSmartTestGuruQuestionList> CREATOR = new Creator<VSmartTestGuruQuestionList>() {

		@Override
		public VSmartTestGuruQuestionList createFromParcel(Parcel source) {
			return new VSmartTestGuruQuestionList(source);
		}

		@Override
		public VSmartTestGuruQuestionList[] newArray(int size) {
			return new VSmartTestGuruQuestionList[size];
		}

	};


	/**
	 * Takes a caller's value for every field except quiz_id and choices, including isSelected and
	 * tags.
	 */
	public VSmartTestGuruQuestionList(int id, int userID,
									  int questionParentID, int questionTypeID, int difficultyLevelID,
									  int learningSkillsID, String name, String questionText,
									  String correctAnswerFeedback, String wrongAnswerFeedback,
									  String generalFeedback, float points, boolean isPublic,
									  boolean isDeleted, Date dateCreated, Date dateModified,
									  String questionTypeName, String learningSkillsName,
									  String proficiencyLevelName, boolean isSelected,
									  String image_url, String tags) {
		super();
		this.id = id;
		this.userID = userID;
		this.questionParentID = questionParentID;
		this.questionTypeID = questionTypeID;
		this.difficultyLevelID = difficultyLevelID;
		this.learningSkillsID = learningSkillsID;
		this.name = name;
		this.questionText = questionText;
		this.correctAnswerFeedback = correctAnswerFeedback;
		this.wrongAnswerFeedback = wrongAnswerFeedback;
		this.generalFeedback = generalFeedback;
		this.points = points;
		this.isPublic = isPublic;
		this.isDeleted = isDeleted;
		this.dateCreated = dateCreated;
		this.dateModified = dateModified;
		this.questionTypeName = questionTypeName;
		this.learningSkillsName = learningSkillsName;
		this.difficultyLevelName = proficiencyLevelName;
		this.isSelected = isSelected;
		this.image_url = image_url;
		this.tags = tags;
	}
}
