/*
 * Holds one stage of a UBD lesson plan, made of a numeric stage id, a stage name and a list of
 * ContentProcess entries, and lets it travel in an Android Parcel. writeToParcel writes the id,
 * then the name, then the list. The Parcel constructor, reached through CREATOR, reads them back
 * in that same order, so the two must always change together.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UBDContent implements Parcelable {

    private int stageId;
    private String stageName;
    private ArrayList<ContentProcess> process;

    public UBDContent(int stageId, String stageName, ArrayList<ContentProcess> process) {
        this.stageId = stageId;
        this.stageName = stageName;
        this.process = process;
    }


    public int getStageId() {

        return stageId;
    }

    public void setStageId(int stageId) {

        this.stageId = stageId;
    }

    public String getStageName() {

        return stageName;
    }

    public void setStageName(String stageName) {

        this.stageName = stageName;
    }

    public ArrayList<ContentProcess> getProcess() {

        return process;
    }

    public void setProcess(ArrayList<ContentProcess> process) {

        this.process = process;
    }

    @Override
    public int describeContents() {

        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.stageId);
        dest.writeString(this.stageName);
        dest.writeList(this.process);
    }

    protected UBDContent(Parcel source) {

        this.stageId = source.readInt();
        this.stageName = source.readString();
        // The ContentProcess class loader lets each parcelled entry be recreated. A null list
        // written by writeList reads back as null here rather than as an empty list.
        this.process = source.readArrayList(ContentProcess.class.getClassLoader());
    }

    public static final Parcelable.Creator<UBDContent> CREATOR = new Parcelable.Creator<UBDContent>() {
        @Override
        public UBDContent createFromParcel(Parcel source) {

            return new UBDContent(source);
        }

        @Override
        public UBDContent[] newArray(int size) {

            return new UBDContent[size];
        }
    };
}
