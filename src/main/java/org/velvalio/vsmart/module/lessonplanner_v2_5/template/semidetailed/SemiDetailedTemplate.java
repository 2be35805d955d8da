/*
 * Carries a semi-detailed template through Android parcels so it can travel in Bundles and
 * Intents. CREATOR rebuilds it through the Parcel constructor, which must read in the same order
 * that writeToParcel writes.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.velvalio.vsmart.module.lessonplanner_v2_5.template.TemplateModel;

/**
 * Template whose content is a list of SemiDetailedContent. The id and name go through the Parcel
 * by way of TemplateModel, followed by that list.
 */
public class SemiDetailedTemplate extends TemplateModel implements Parcelable {
    private ArrayList<SemiDetailedContent> content;

    public SemiDetailedTemplate() {
    }

    public SemiDetailedTemplate(int id, String name, ArrayList<SemiDetailedContent> content) {
        super(id, name);
        this.content = content;
    }

    /**
     * Overrides the TemplateModel accessor so callers get the typed list; it is null when the
     * no-argument constructor was used and setContent was never called.
     */
    @Override
    public ArrayList<SemiDetailedContent> getContent() {
        return content;
    }

    public void setContent(ArrayList<SemiDetailedContent> content) {
        this.content = content;
    }

    /**
     * Parent fields are read first through super(in), matching writeToParcel; the class loader
     * lets the list elements be recreated.
     */
    protected SemiDetailedTemplate(Parcel in) {
        super(in);
        content = in.readArrayList(SemiDetailedContent.class.getClassLoader());
    }

    public static final Creator<SemiDetailedTemplate> CREATOR = new Creator<SemiDetailedTemplate>() {
        @Override
        public SemiDetailedTemplate createFromParcel(Parcel in) {
            return new SemiDetailedTemplate(in);
        }

        @Override
        public SemiDetailedTemplate[] newArray(int size) {
            return new SemiDetailedTemplate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the parent's fields before the list keeps the layout that the Parcel constructor
        // expects.
        super.writeToParcel(dest, flags);
        dest.writeList(content);
    }
}
