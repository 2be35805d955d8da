/*
 * Holds one quiz-attempt record (ids, a float score, four nullable timestamps and a deleted flag)
 * and carries it across Android Parcels. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and both encode a missing date as -1. CREATOR is the entry point
 * Android uses to rebuild instances, and it simply calls the Parcel constructor.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Attempt implements Parcelable {

	private int id;
	private int quizId;
	private int participantsId;
	private float score;
	private Date timeStarted;
	private Date timeFinished;
	private Date dateCreated;
	private Date dateModified;
	private boolean isDeleted;

	/**
	 * Stores every argument as given, and the Date references are kept rather than copied, so any
	 * of the four dates may be null.
	 */
	public Attempt(int id, int quizId, int participantsId, float score, Date timeStarted, Date timeFinished,
                   Date dateCreated, Date dateModified, boolean isDeleted) {
		this.id = id;
		this.quizId = quizId;
		this.participantsId = participantsId;
		this.score = score;
		this.timeStarted = timeStarted;
		this.timeFinished = timeFinished;
		this.dateCreated = dateCreated;
		this.dateModified = dateModified;
		this.isDeleted = isDeleted;
	}

	/**
	 * Reads exactly what writeToParcel writes, in the same order: three ints, a float, four longs,
	 * then one byte. Reordering either side shifts every later field. All four longs are read
	 * before any is converted, because -1 marks a null date.
	 */
	public Attempt(Parcel source) {
		this.id = source.readInt();
		this.quizId = source.readInt();
		this.participantsId = source.readInt();
		this.score = source.readFloat();
		long timeStartedMillis = source.readLong();
		long timeFinishedMillis = source.readLong();
		long dateCreatedMillis = source.readLong();
		long dateModifiedMillis = source.readLong();
		this.timeStarted = timeStartedMillis != -1 ? new Date(timeStartedMillis) : null;
		this.timeFinished = timeFinishedMillis != -1 ? new Date(timeFinishedMillis) : null;
		this.dateCreated = dateCreatedMillis != -1 ? new Date(dateCreatedMillis) : null;
		this.dateModified = dateModifiedMillis != -1 ? new Date(dateModifiedMillis) : null;
		// The flag comes back from a single byte, where any nonzero value means deleted.
		this.isDeleted = source.readByte() != 0;
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.quizId);
		dest.writeInt(this.participantsId);
		dest.writeFloat(this.score);
		// writeLong cannot carry null, so an absent date is written as the -1 marker that the
		// Parcel constructor turns back into null.
		dest.writeLong(this.timeStarted != null ? this.timeStarted.getTime() : -1);
		dest.writeLong(this.timeFinished != null ? this.timeFinished.getTime() : -1);
		dest.writeLong(this.dateCreated != null ? this.dateCreated.getTime() : -1);
		dest.writeLong(this.dateModified != null ? this.dateModified.getTime() : -1);
		// The boolean is stored as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (isDeleted ? 1 : 0));
	}

	/**
	 * Android looks up this public static field by the name CREATOR when it unparcels an Attempt.
	 * newArray only allocates an array of the given size.
	 */
	public static final Parcelable.Creator<Attempt> CREATOR = new Parcelable.Creator<org.velvalio.vsmart.module.course_v2_1.Attempt>() {
		public org.velvalio.vsmart.module.course_v2_1.Attempt createFromParcel(Parcel source) {
			return new org.velvalio.vsmart.module.course_v2_1.Attempt(source);
		}

		public org.velvalio.vsmart.module.course_v2_1.Attempt[] newArray(int size) {
			return new org.velvalio.vsmart.module.course_v2_1.Attempt[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getQuizId() {
		return quizId;
	}

	public void setQuizId(int quizId) {
		this.quizId = quizId;
	}

	public int getParticipantsId() {
		return participantsId;
	}

	public void setParticipantsId(int participantsId) {
		this.participantsId = participantsId;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public Date getTimeStarted() {
		return timeStarted;
	}

	public void setTimeStarted(Date timeStarted) {
		this.timeStarted = timeStarted;
	}

	public Date getTimeFinished() {
		return timeFinished;
	}

	public void setTimeFinished(Date timeFinished) {
		this.timeFinished = timeFinished;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean deleted) {
		isDeleted = deleted;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getDateModified() {
		return dateModified;
	}

	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

}
