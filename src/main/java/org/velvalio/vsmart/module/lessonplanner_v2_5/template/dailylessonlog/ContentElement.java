/*
 * Ties one day value to the list of elements for it. It parcels the day as a Parcelable followed
 * by the element list, the Parcel constructor reads them back in that same order, and CREATOR
 * hands parcels to that constructor.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.velvalio.vsmart.model.Value;

public class ContentElement implements Parcelable {

    private Value day;
    private ArrayList<Element> elements;

    public ContentElement(Value day, ArrayList<Element> elements) {
        this.day = day;
        this.elements = elements;
    }

    public ArrayList<Element> getElements() {
        return elements;
    }

    public Value getDay() {
        return day;
    }

    public void setDay(Value day) {
        this.day = day;
    }

    public void setElements(ArrayList<Element> elements) {
        this.elements = elements;
    }

    protected ContentElement(Parcel in) {
        // readParcelable reads the class name that writeParcelable stored before the object's
        // data. A null day is written as a null marker and read back as null, so the cast is then
        // applied to null.
        day = (Value) in.readParcelable(Value.class.getClassLoader());
        elements = in.readArrayList(Element.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(day, flags);
        dest.writeList(elements);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ContentElement> CREATOR = new Parcelable.Creator<ContentElement>() {
        @Override
        public ContentElement createFromParcel(Parcel in) {
            return new ContentElement(in);
        }

        @Override
        public ContentElement[] newArray(int size) {
            return new ContentElement[size];
        }
    };
}
