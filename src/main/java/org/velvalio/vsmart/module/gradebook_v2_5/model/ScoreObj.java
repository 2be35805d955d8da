/*
 * Groups the highest scores under one component with its total, ps, ws and component id, as Gson
 * reads them from Content's highest_scores list. It is parcelable. The Score list goes first as a
 * typed list rebuilt with Score.CREATOR, followed by four ints, and the Parcel constructor and
 * writeToParcel keep that same order.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The highest scores of a component, with their total and the percentage (ps) and weighted (ws) scores.
 */
public class ScoreObj implements Parcelable {

    private ArrayList<Score> scores;
    /**
     * These are ints here, while StudentGrade keeps the same three values as doubles, so the JSON
     * values must be whole numbers to fit these fields.
     */
    private int total;
    private int ps;
    private int ws;
    /**
     * The field is named in snake_case, so Gson's default naming reads the JSON key component_id
     * directly without an annotation.
     */
    private int component_id;

    public ScoreObj() {
    }

    protected ScoreObj(Parcel in) {
        scores = in.createTypedArrayList(Score.CREATOR);
        total = in.readInt();
        ps = in.readInt();
        ws = in.readInt();
        component_id = in.readInt();
    }

    public ArrayList<Score> getScores() {
        return scores;
    }

    public void setScores(ArrayList<Score> scores) {
        this.scores = scores;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPs() {
        return ps;
    }

    public void setPs(int ps) {
        this.ps = ps;
    }

    public int getWs() {
        return ws;
    }

    public void setWs(int ws) {
        this.ws = ws;
    }

    public int getComponent_id() {
        return component_id;
    }

    public void setComponent_id(int component_id) {
        this.component_id = component_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(scores);
        dest.writeInt(total);
        dest.writeInt(ps);
        dest.writeInt(ws);
        dest.writeInt(component_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScoreObj> CREATOR = new Creator<ScoreObj>() {
        @Override
        public ScoreObj createFromParcel(Parcel in) {
            return new ScoreObj(in);
        }

        @Override
        public ScoreObj[] newArray(int size) {
            return new ScoreObj[size];
        }
    };
}
