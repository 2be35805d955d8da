/*
 * Holds one student's result for one deployed test. The result is linked by deployment, quiz,
 * type, participant and user ids, and the actual result, expected result and remarks are kept as
 * text. Gson fills it from snake_case JSON keys. It is parcelable so that StudentGrade can nest a
 * list of grades and rebuild them with Grade.CREATOR. The Parcel constructor and writeToParcel
 * cover all ten fields in one fixed order.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A student's result in one test.
 */
public class Grade implements Parcelable {

    private int id;
    @SerializedName("deployment_id")
    private int deploymentId;
    @SerializedName("type_id")
    private int typeId;
    @SerializedName("quiz_id")
    private int quizId;
    /**
     * Both results are Strings, so a blank or non-numeric entry is kept as sent.
     */
    @SerializedName("actual_result")
    private String actualResult;
    @SerializedName("expected_result")
    private String expectedResult;
    private String remarks;
    @SerializedName("for_testguru")
    private boolean forTestguru;
    /**
     * Read from participants_id, with an s, which differs from StudentInfo's participant_id key.
     * When that key is missing the field stays 0.
     */
    @SerializedName("participants_id")
    private int participantId;
    /**
     * No SerializedName is given, so Gson reads the camel-case key userId, unlike the snake_case
     * keys around it.
     */
    private int userId;

    public Grade() {
    }

    /**
     * Reads four ints, three strings, the flag byte and two more ints, the same order
     * writeToParcel uses. Any mismatch shifts every later value.
     */
    protected Grade(Parcel in) {
        id = in.readInt();
        deploymentId = in.readInt();
        typeId = in.readInt();
        quizId = in.readInt();
        actualResult = in.readString();
        expectedResult = in.readString();
        remarks = in.readString();
        forTestguru = in.readByte() != 0;
        participantId = in.readInt();
        userId = in.readInt();
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(int deploymentId) {
        this.deploymentId = deploymentId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getQuizId() {
        return quizId;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    public String getActualResult() {
        return actualResult;
    }

    public void setActualResult(String actualResult) {
        this.actualResult = actualResult;
    }

    public void setExpectedResult(String expectedResult) {
        this.expectedResult = expectedResult;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isForTestguru() {
        return forTestguru;
    }

    public void setForTestguru(boolean forTestguru) {
        this.forTestguru = forTestguru;
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(deploymentId);
        dest.writeInt(typeId);
        dest.writeInt(quizId);
        dest.writeString(actualResult);
        dest.writeString(expectedResult);
        dest.writeString(remarks);
        // Stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (forTestguru ? 1 : 0));
        dest.writeInt(participantId);
        dest.writeInt(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Grade> CREATOR = new Creator<Grade>() {
        @Override
        public Grade createFromParcel(Parcel in) {
            return new Grade(in);
        }

        @Override
        public Grade[] newArray(int size) {
            return new Grade[size];
        }
    };
}
