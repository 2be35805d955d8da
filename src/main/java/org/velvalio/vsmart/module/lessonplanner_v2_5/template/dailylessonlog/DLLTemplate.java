/*
 * Models a daily lesson log template that adds a content payload to the base id and name and can
 * be passed as a Parcelable. Reading and writing follow the same order: the base fields through
 * TemplateModel first, then the content.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.os.Parcel;
import android.os.Parcelable;

import org.velvalio.vsmart.module.lessonplanner_v2_5.template.TemplateModel;

public class DLLTemplate extends TemplateModel implements Parcelable {
    private Content content;

    public DLLTemplate(){
        super();
    }

    public DLLTemplate(int id, String name, Content content){
        super(id,name);
        this.content=content;
    }

    /**
     * DLLPreview casts the plan's template to this class to reach the days and content elements
     * through this getter.
     */
    @Override
    public Content getContent(){
        return content;
    }

    public void setContent(Content content){
        this.content = content;
    }

    /**
     * The id and name go through TemplateModel first, then content.
     */
    protected DLLTemplate(Parcel in) {
        super(in);
        // The class loader of Content is needed to rebuild the nested parcelable. A null content
        // written by writeParcelable reads back as null.
        content = in.readParcelable(Content.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(content,flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances from a parcel through the protected
     * constructor.
     */
    public static final Creator<DLLTemplate> CREATOR = new Creator<DLLTemplate>() {
        @Override
        public DLLTemplate createFromParcel(Parcel in) {
            return new DLLTemplate(in);
        }

        @Override
        public DLLTemplate[] newArray(int size) {
            return new DLLTemplate[size];
        }
    };
}
