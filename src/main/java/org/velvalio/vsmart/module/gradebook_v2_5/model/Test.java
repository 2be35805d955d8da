/*
 * Describes a deployed test: its deployment, quiz, cs, quiz type and result type ids, the result
 * type's label, the test name and its total score as text. The field names are the snake_case JSON
 * keys themselves, so Gson needs no annotations here. The class is parcelable, so ComponentObj can
 * nest a list of tests and rebuild it with Test.CREATOR.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A deployed test recorded under a component.
 */
public class Test implements Parcelable {

    private int deployment_id;
    private int quiz_id;
    private int cs_id;
    private int quiz_type_id;
    private int result_type_id;
    private String result_type;
    private String name;
    /**
     * The total score is a String, like the scores in Score and BatchUpdate, so any caller that
     * needs a number must parse it.
     */
    private String total_score;

    public Test() {
    }

    /**
     * Reads five ints and then three strings in the same order writeToParcel writes them. Adding a
     * field in one place but not the other shifts everything after it.
     */
    protected Test(Parcel in) {
        deployment_id = in.readInt();
        quiz_id = in.readInt();
        cs_id = in.readInt();
        quiz_type_id = in.readInt();
        result_type_id = in.readInt();
        result_type = in.readString();
        name = in.readString();
        total_score = in.readString();
    }

    public int getDeployment_id() {
        return deployment_id;
    }

    public void setDeployment_id(int deployment_id) {
        this.deployment_id = deployment_id;
    }

    public int getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(int quiz_id) {
        this.quiz_id = quiz_id;
    }

    public void setCs_id(int cs_id) {
        this.cs_id = cs_id;
    }

    public void setQuiz_type_id(int quiz_type_id) {
        this.quiz_type_id = quiz_type_id;
    }

    public void setResult_type_id(int result_type_id) {
        this.result_type_id = result_type_id;
    }

    public void setResult_type(String result_type) {
        this.result_type = result_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deployment_id);
        dest.writeInt(quiz_id);
        dest.writeInt(cs_id);
        dest.writeInt(quiz_type_id);
        dest.writeInt(result_type_id);
        dest.writeString(result_type);
        dest.writeString(name);
        dest.writeString(total_score);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Test> CREATOR = new Creator<Test>() {
        @Override
        public Test createFromParcel(Parcel in) {
            return new Test(in);
        }

        @Override
        public Test[] newArray(int size) {
            return new Test[size];
        }
    };
}
