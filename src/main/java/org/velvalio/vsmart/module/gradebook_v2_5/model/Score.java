/*
 * Parcelable pair of a highest score, kept as text, and the deployment id of the test it belongs
 * to. ScoreObj carries lists of these and rebuilds them with Score.CREATOR.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The highest score reached in one deployed test.
 */
public class Score implements Parcelable {

    private String score;
    private int deployment_id;

    public Score() {
    }

    /**
     * Reads the string first and then the int, the same order writeToParcel uses.
     */
    protected Score(Parcel in) {
        score = in.readString();
        deployment_id = in.readInt();
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setDeployment_id(int deployment_id) {
        this.deployment_id = deployment_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(score);
        dest.writeInt(deployment_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Score> CREATOR = new Creator<Score>() {
        @Override
        public Score createFromParcel(Parcel in) {
            return new Score(in);
        }

        @Override
        public Score[] newArray(int size) {
            return new Score[size];
        }
    };
}
