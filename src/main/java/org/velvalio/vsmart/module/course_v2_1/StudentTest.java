/*
 * Bundles one test with either a student's in-progress attempt (attempt object, count, time
 * remaining) or its finished result, and carries them across Android components as a Parcel. Each
 * of the three plain constructors fills a different subset of fields, and the fields it skips stay
 * null or 0. The Parcel constructor and writeToParcel must use the same field order: test,
 * attempt, count, time remaining, result.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.os.Parcel;
import android.os.Parcelable;

import org.velvalio.vsmart.module.testguru_v2_1.testbank.TestModel;

public class StudentTest implements Parcelable{

    private TestModel mTest;
    private Attempt mAttempt;
    private int mCount;
    private int mTimeRemaining;
    private TestResult mTestResult;

    /**
     * Finished-test form: mAttempt stays null and mTimeRemaining stays 0.
     */
    public StudentTest(TestModel test, int count, TestResult testResult){
        mTest = test;
        mCount = count;
        mTestResult = testResult;
    }

    /**
     * In-progress form: mTestResult stays null until setTestResult is called.
     */
    public StudentTest(TestModel test, int count, int timeRemaining, Attempt attempt){
        mTest = test;
        mCount = count;
        mTimeRemaining = timeRemaining;
        mAttempt = attempt;
    }

    /**
     * Without a test model, getTest returns null until setTest is called.
     */
    public StudentTest(int count, int timeRemaining, Attempt attempt){
        mCount = count;
        mTimeRemaining = timeRemaining;
        mAttempt = attempt;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so reordering one side without
     * the other misaligns every later value; null parcelables written there come back as null
     * here.
     */
    public StudentTest(Parcel in){
        mTest = in.readParcelable(TestModel.class.getClassLoader());
        mAttempt = in.readParcelable(Attempt.class.getClassLoader());
        mCount = in.readInt();
        mTimeRemaining = in.readInt();
        mTestResult = in.readParcelable(TestResult.class.getClassLoader());
    }

    public TestModel getTest() {
        return mTest;
    }

    public void setTest(TestModel test) {
        mTest = test;
    }

    public int getTimeRemaining() {
        return mTimeRemaining;
    }

    public void setTimeRemaining(int timeRemaining) {
        mTimeRemaining = timeRemaining;
    }

    public Attempt getAttempt() {
        return mAttempt;
    }

    public void setAttempt(Attempt attempt) {
        mAttempt = attempt;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mTest, flags);
        dest.writeParcelable(mAttempt, flags);
        dest.writeInt(mCount);
        dest.writeInt(mTimeRemaining);
        dest.writeParcelable(mTestResult,flags);
    }

    /**
     * Lets Android rebuild a StudentTest, or an array of them, from a Parcel by way of the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<StudentTest> CREATOR
            = new Parcelable.Creator<StudentTest>() {

        @Override
        public StudentTest createFromParcel(Parcel source) {
            return new StudentTest(source);
        }

        @Override
        public StudentTest[] newArray(int size) {
            return new StudentTest[size];
        }
    };

    public TestResult getTestResult() {
        return mTestResult;
    }

    public void setTestResult(TestResult testResult) {
        this.mTestResult = testResult;
    }
}
