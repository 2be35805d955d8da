/*
 * Parcelable holder that pairs a TestModel with a student's Attempt, a count, the time remaining
 * and a TestResult, so the combination can be passed between Android components. The three
 * constructors fill different subsets of these fields and leave the rest null or zero.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package org.velvalio.vsmart.module.course_v2_5;

import android.os.Parcel;
import android.os.Parcelable;

import org.velvalio.vsmart.module.testguru_v2_5.testbank.TestModel;

public class StudentTest implements Parcelable {

	private TestModel mTest;
	private int mTimeRemaining;
	private Attempt mAttempt;
	private int mCount;
	private TestResult mTestResult;
	
	public StudentTest(TestModel test, int count, TestResult testResult) {
		mTest = test;
		mCount = count;
		mTestResult = testResult;
	}
	
	public StudentTest(TestModel test, int count, int timeRemaining, Attempt attempt) {
		mTest = test;
		mCount = count;
		mTimeRemaining = timeRemaining;
		mAttempt = attempt;
	}
	
	/**
	 * Leaves the test and the result null, so callers of getTest or getTestResult must handle
	 * null.
	 */
	public StudentTest (int count, int timeRemaining, Attempt attempt) {
		mCount = count;
		mTimeRemaining = timeRemaining;
		mAttempt = attempt;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: test, attempt, count, time
	 * remaining, result. Reordering either side shifts every later value, and null Parcelables
	 * come back as null.
	 */
	public StudentTest(Parcel parcel) {
		mTest = (TestModel) parcel.readParcelable(TestModel.class.getClassLoader());
		mAttempt = (Attempt) parcel.readParcelable(Attempt.class.getClassLoader());
		mCount = parcel.readInt();
		mTimeRemaining = parcel.readInt();
		mTestResult = (TestResult) parcel.readParcelable(TestResult.class.getClassLoader());
	}
	
	public TestModel getTest() {
		return mTest;
	}

	public void setTest(TestModel test) {
		this.mTest = test;
	}

	public int getTimeRemaining() {
		return mTimeRemaining;
	}

	public void setTimeRemaining(int timeRemaining) {
		this.mTimeRemaining = timeRemaining;
	}
	
	public Attempt getAttempt() {
		return mAttempt;
	}

	public void setAttempt(Attempt attempt) {
		this.mAttempt = attempt;
	}
	
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		this.mCount = count;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mTest, flags);
		dest.writeParcelable(mAttempt, flags);
		dest.writeInt(mCount);
		dest.writeInt(mTimeRemaining);
		dest.writeParcelable(mTestResult, flags);
	}

	/**
	 * Required by the Parcelable contract: Android finds it by this exact name to rebuild
	 * instances from a Parcel.
	 */
	public static final Parcelable.Creator<StudentTest> CREATOR = new Parcelable.Creator<StudentTest>() {
		public StudentTest createFromParcel(Parcel in) {
			return new StudentTest(in);
		}

		public StudentTest[] newArray(int size) {
			return new StudentTest[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public TestResult getTestResult() {
		return mTestResult;
	}

	public void setTestResult(TestResult testResult) {
		this.mTestResult = testResult;
	}
}
