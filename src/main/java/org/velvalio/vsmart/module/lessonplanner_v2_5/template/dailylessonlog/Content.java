/*
 * Pairs a list of day values with a list of content elements, and parcels both lists, days first,
 * so they survive being passed between Android components. The Parcel constructor must read in the
 * order writeToParcel writes, and CREATOR routes incoming parcels to it.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.velvalio.vsmart.model.Value;

public class Content implements Parcelable{

    private ArrayList<Value> days;
    private ArrayList<ContentElement> contentElements;

    public ArrayList<Value> getDays() {
        return days;
    }

    public void setDays(ArrayList<Value> days) {
        this.days = days;
    }

    public ArrayList<ContentElement> getContentElements() {
        return contentElements;
    }

    public void setContentElements(ArrayList<ContentElement> contentElements) {
        this.contentElements = contentElements;
    }

    public Content(ArrayList<Value> days,ArrayList<ContentElement> contentElements){
        this.days = days;
        this.contentElements = contentElements;
    }

    protected Content(Parcel in) {
        // readArrayList returns an untyped list, so entries come back as whatever types were
        // written. The loader must see Value's class for Parcelable entries to be rebuilt.
        days = in.readArrayList(Value.class.getClassLoader());
        contentElements = in.readArrayList(ContentElement.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(days);
        dest.writeList(contentElements);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
