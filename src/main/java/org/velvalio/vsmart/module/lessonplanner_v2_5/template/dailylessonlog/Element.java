/*
 * Models a node of the daily lesson log form: a tree in which each element holds a list of
 * sub-elements, and content elements carry the answer text the teacher types. New elements start
 * with an empty answer and an empty list; cloneContents copies a whole subtree so one template can
 * be filled in separately per day. The tree is Parcelable, each element writing its sub-elements
 * as a typed list after its own fields, so sending a header sends everything under it.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An element of the daily lesson log: a header with its sub-elements, or a sub-element whose answer
 * the teacher fills in per day.
 */
public class Element implements Parcelable {

    private int id;
    private String name;
    private String description;
    private boolean isHeader;
    private boolean isContent;
    private String answer;
    private ArrayList<Element> subElements;

    public Element(int id, String name, String description, boolean isHeader, boolean isContent) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.isHeader = isHeader;
        this.isContent = isContent;
        this.answer = "";
        this.subElements = new ArrayList<>();
    }

    /**
     * A copy of this element and of its sub-elements, answers included, so that each day edits
     * its own elements.
     */
    public Element cloneContents() {
        Element element = new Element(id, name, description, isHeader, isContent);
        element.setAnswer(answer);
        ArrayList<Element> subs = new ArrayList<>();
        // Recurses into each child, so a header's clone owns new sub-elements; a shallow copy of
        // the list would let edits to one day's answers show up in the other days.
        for (Element sub : subElements) {
            subs.add(sub.cloneContents());
        }
        element.setSubElements(subs);
        return element;
    }

    public boolean isContent() {
        return isContent;
    }

    /**
     * Null and "" both count as unanswered; a single space counts as answered.
     */
    public boolean isAnswered() {
        return answer != null && !answer.isEmpty();
    }

    protected Element(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        isHeader = in.readByte() != 0;
        isContent = in.readByte() != 0;
        answer = in.readString();
        // Rebuilds the sub-elements recursively with this same CREATOR, matching writeTypedList in
        // writeToParcel.
        subElements = in.createTypedArrayList(Element.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public ArrayList<Element> getSubElements() {
        return subElements;
    }

    /**
     * Replaces the list reference; cloneContents relies on this to attach the copied children.
     */
    public void setSubElements(ArrayList<Element> subElements) {
        this.subElements = subElements;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeByte((byte) (isHeader ? 1 : 0));
        dest.writeByte((byte) (isContent ? 1 : 0));
        dest.writeString(answer);
        dest.writeTypedList(subElements);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Element> CREATOR = new Creator<Element>() {
        @Override
        public Element createFromParcel(Parcel in) {
            return new Element(in);
        }

        @Override
        public Element[] newArray(int size) {
            return new Element[size];
        }
    };
}
