/*
 * Carries one attempt record (ids, score, four timestamps and a deleted flag) as a mutable bean
 * that can also be flattened into an Android Parcel and rebuilt from one. writeToParcel and the
 * Parcel constructor work as a pair: a Parcel stores no field names, so both must handle the same
 * fields in the same order with the same encodings. CREATOR is what Android calls to reach that
 * constructor when unparcelling.
 */
package org.velvalio.vsmart.module.course_v2_5;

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

    public Attempt(int id, int quizId, int participantsId, float score, Date timeStarted, Date timeFinished, Date dateCreated, Date dateModified, boolean isDeleted) {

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
     * Reads fields strictly in the order writeToParcel wrote them: three ints, a float, four
     * longs, then one byte. Adding or reordering a field in one method without the other shifts
     * every later read and corrupts the object.
     */
    public Attempt(Parcel in) {
        id = in.readInt();
        quizId = in.readInt();
        participantsId = in.readInt();
        score = in.readFloat();

        long timeStartedTemp = in.readLong();
        long timeFinishedTemp = in.readLong();
        long dateCreatedTemp = in.readLong();
        long dateModifiedTemp = in.readLong();

        // -1 marks a missing date
        timeStarted = (timeStartedTemp != -1) ? new Date(timeStartedTemp) : null;
        timeFinished = (timeFinishedTemp != -1) ? new Date(timeFinishedTemp) : null;
        dateCreated = (dateCreatedTemp != -1) ? new Date(dateCreatedTemp) : null;
        dateModified = (dateModifiedTemp != -1) ? new Date(dateModifiedTemp) : null;

        // Any nonzero byte becomes true, while writeToParcel only ever writes 1 or 0.
        isDeleted = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild single Attempt objects and typed arrays when unparcelling.
     * newArray returns an array of the requested size whose slots are all null.
     */
    public static final Creator<Attempt> CREATOR = new Creator<Attempt>() {
        @Override
        public Attempt createFromParcel(Parcel in) {
            return new Attempt(in);
        }

        @Override
        public Attempt[] newArray(int size) {
            return new Attempt[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeInt(quizId);
        dest.writeInt(participantsId);
        dest.writeFloat(score);

        // A null date is written as -1, so every attempt uses the same fixed layout of four longs.
        // For example, an attempt with timeFinished null writes -1 as the second long and reads
        // back with timeFinished null.
        dest.writeLong((timeStarted != null) ? timeStarted.getTime() : -1);
        dest.writeLong((timeFinished != null) ? timeFinished.getTime() : -1);
        dest.writeLong((dateCreated != null) ? dateCreated.getTime() : -1);
        dest.writeLong((dateModified != null) ? dateModified.getTime() : -1);

        dest.writeByte((byte) (isDeleted ? 1 : 0));
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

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
