/*
 * Parcelable value object holding one scored test outcome: total, general and passing scores as
 * floats, and counts of correct, answered, unanswered, total and unchecked questions. It has no
 * logic beyond getters and setters. The Parcel constructor and writeToParcel form a matched pair
 * that must list the fields in the same order.
 */
package org.velvalio.vsmart.module.course_v2_5;

import android.os.Parcel;
import android.os.Parcelable;

public class TestResult implements Parcelable {
	
	private float mTotalScore;
	private float mGeneralScore;
	private float mPassingScore;
	private int mNumCorrectAnswer;
	private int mAnsweredQuestions;
	private int mNotAnsweredQuestions;
	private int mNumQuestions;
	private int mNumUnchecked;
	
	/**
	 * Arguments are stored exactly as passed; nothing checks that answered plus unanswered equals
	 * the question count or that scores lie within any range.
	 */
	public TestResult(float totalScore, float generalScore, float passingScore, int numCorrectAnswer, int answeredQuestions, int notAnsweredQuestions, int numQuestions, int numUnchecked) {
		mTotalScore = totalScore;
		mGeneralScore = generalScore;
		mPassingScore = passingScore;
		mNumCorrectAnswer = numCorrectAnswer;
		mAnsweredQuestions = answeredQuestions;
		mNotAnsweredQuestions = notAnsweredQuestions;
		mNumQuestions = numQuestions;
		mNumUnchecked = numUnchecked;
	}
	
	public float getTotalScore() {
		return mTotalScore;
	}

	public void setTotalScore(float totalScore) {
		mTotalScore = totalScore;
	}

	public float getGeneralScore() {
		return mGeneralScore;
	}

	public void setGeneralScore(float generalScore) {
		mGeneralScore = generalScore;
	}

	public float getPassingScore() {
		return mPassingScore;
	}

	public void setPassingScore(float passingScore) {
		mPassingScore = passingScore;
	}

	public int getNumCorrectAnswer() {
		return mNumCorrectAnswer;
	}

	public void setNumCorrectAnswer(int numCorrectAnswer) {
		mNumCorrectAnswer = numCorrectAnswer;
	}

	public int getAnsweredQuestions() {
		return mAnsweredQuestions;
	}

	public void setAnsweredQuestions(int answeredQuestions) {
		mAnsweredQuestions = answeredQuestions;
	}

	public int getNotAnsweredQuestions() {
		return mNotAnsweredQuestions;
	}

	public void setNotAnsweredQuestions(int notAnsweredQuestions) {
		mNotAnsweredQuestions = notAnsweredQuestions;
	}

	public int getNumQuestions() {
		return mNumQuestions;
	}

	public void setNumQuestions(int numQuestions) {
		mNumQuestions = numQuestions;
	}

	public int getNumUnchecked() {
		return mNumUnchecked;
	}

	public void setNumUnchecked(int numUnchecked) {
		mNumUnchecked = numUnchecked;
	}

	/**
	 * Reads three floats and then five ints, in the order writeToParcel writes them. A new field
	 * must go in at the same position on both sides, or every later value is read from the wrong
	 * slot.
	 */
	public TestResult(Parcel parcel) {
		mTotalScore = parcel.readFloat();
		mGeneralScore = parcel.readFloat();
		mPassingScore = parcel.readFloat();
		mNumCorrectAnswer = parcel.readInt();
		mAnsweredQuestions = parcel.readInt();
		mNotAnsweredQuestions = parcel.readInt();
		mNumQuestions = parcel.readInt();
		mNumUnchecked = parcel.readInt();
	}

	/**
	 * Zero signals that no file descriptors are among the written fields.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(mTotalScore);
		dest.writeFloat(mGeneralScore);
		dest.writeFloat(mPassingScore);
		dest.writeInt(mNumCorrectAnswer);
		dest.writeInt(mAnsweredQuestions);
		dest.writeInt(mNotAnsweredQuestions);
		dest.writeInt(mNumQuestions);
		dest.writeInt(mNumUnchecked);
	}
	
	/**
	 * Android looks up this static field by name when unmarshalling; without it a TestResult
	 * inside a StudentTest could not be read back.
	 */
	public static final Parcelable.Creator<TestResult> CREATOR = new Parcelable.Creator<TestResult>() {
		public TestResult createFromParcel(Parcel in) {
			return new TestResult(in);
		}

		public TestResult[] newArray(int size) {
			return new TestResult[size];
		}
	};
}
