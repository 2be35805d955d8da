/*
 * Holds the scoring of one test attempt, three float scores and five int counts, and carries them
 * through a Parcel. The eight-argument constructor stores its values as given, and the Parcel
 * constructor reads them back in the same order that writeToParcel writes them: the three floats
 * first, then the five ints. Adding a field means adding it at the same position in both the
 * Parcel constructor and writeToParcel, or every value after it is read into the wrong field.
 */
package org.velvalio.vsmart.module.course_v2_1;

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
     * Does no checking, so counts need not add up to mNumQuestions and scores may be any float,
     * including negative or NaN.
     */
    public TestResult(float totalScore, float generalScore, float passingScore, int numCorrectAnswer, int answeredQuestions,
                      int notAnsweredQuestions, int numQuestions, int numUnchecked){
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
     * Must mirror writeToParcel: three readFloat calls, then five readInt calls, in field order.
     */
    public TestResult(Parcel in){
        mTotalScore = in.readFloat();
        mGeneralScore = in.readFloat();
        mPassingScore = in.readFloat();
        mNumCorrectAnswer = in.readInt();
        mAnsweredQuestions = in.readInt();
        mNotAnsweredQuestions = in.readInt();
        mNumQuestions = in.readInt();
        mNumUnchecked = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Floats and ints are written as separate typed values, so the reader must use readFloat and
     * readInt at the same positions.
     */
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
     * Android uses this to rebuild a TestResult, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<TestResult> CREATOR
            = new Parcelable.Creator<TestResult>() {

        @Override
        public TestResult createFromParcel(Parcel source) {
            return new TestResult(source);
        }

        @Override
        public TestResult[] newArray(int size) {
            return new TestResult[size];
        }
    };
}
