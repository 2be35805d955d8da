/*
 * Holds a template's numeric id and name plus two untyped content slots, a list and a single
 * object, and lets Android pass it between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the four fields in the same order: id, name, list, then single
 * value. CREATOR hands each incoming parcel to that constructor.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TemplateModel implements Parcelable{

    protected int templateId;
    protected String templateName;
    /**
     * Untyped, so each entry must be a type Parcel.writeList can marshal, or writing throws a
     * RuntimeException.
     */
    protected ArrayList<Object> contentArray;
    protected Object content;

    /**
     * Leaves all fields at their defaults: id 0, with the name and both content slots null. A null
     * list or value is written as a null marker and read back as null.
     */
    public TemplateModel(){

    }

    public TemplateModel(
            int templateId,
            String templateName){
        this.templateId = templateId;
        this.templateName = templateName;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public ArrayList<Object> getContentArray() {
        return contentArray;
    }

    public void setContentArray(ArrayList<Object> contentArray) {
        this.contentArray = contentArray;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    protected TemplateModel(Parcel in) {
        templateId = in.readInt();
        templateName = in.readString();
        // The class loader lets Parcelable entries of app classes be recreated.
        contentArray = in.readArrayList(TemplateModel.class.getClassLoader());
        content = in.readValue(TemplateModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(templateId);
        dest.writeString(templateName);
        dest.writeList(contentArray);
        dest.writeValue(content);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TemplateModel> CREATOR = new Parcelable.Creator<TemplateModel>() {
        @Override
        public TemplateModel createFromParcel(Parcel in) {
            return new TemplateModel(in);
        }

        @Override
        public TemplateModel[] newArray(int size) {
            return new TemplateModel[size];
        }
    };
}
