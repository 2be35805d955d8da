/*
 * Template variant that carries a list of UBDContent stages on top of the shared TemplateModel
 * fields and can be sent through an Android Parcel. TemplateModel writes and reads the parent
 * fields first, and the stage list comes after them. The Parcel constructor, reached via CREATOR,
 * must mirror writeToParcel field for field.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.velvalio.vsmart.module.lessonplanner_v2_5.template.TemplateModel;

public class UBDTemplate extends TemplateModel implements Parcelable {

    private ArrayList<UBDContent> contents;

    /**
     * Leaves contents null. A null list is written as a null marker by writeList and reads back as
     * null.
     */
    public UBDTemplate() {

    }

    public UBDTemplate(int templateId, String templateName, ArrayList<UBDContent> contents) {

        super(templateId, templateName);
        this.contents = contents;
    }

    public ArrayList<UBDContent> getContents() {

        return contents;
    }

    public void setContents(ArrayList<UBDContent> contents) {

        this.contents = contents;
    }

    protected UBDTemplate(Parcel in) {
        super(in);
        // Must follow super(in) so that the read position matches the order at writeToParcel,
        // where the parent writes first and the list comes last.
        this.contents =  in.readArrayList(UBDContent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.contents);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public static final Creator<UBDTemplate> CREATOR = new Creator<UBDTemplate>() {
        @Override
        public UBDTemplate createFromParcel(Parcel in) {

            return new UBDTemplate(in);
        }

        @Override
        public UBDTemplate[] newArray(int size) {

            return new UBDTemplate[size];
        }
    };
}
