/*
 * Pairs a Component with the list of Test entries under it and makes both parcelable as one unit.
 * The component is nested with writeParcelable and readParcelable. The tests go as a typed list
 * that is rebuilt with Test.CREATOR.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A component with the tests recorded under it.
 */
public class ComponentObj implements Parcelable {

    private Component component;
    /**
     * Mapped from the JSON key test_list.
     */
    @SerializedName("test_list")
    private ArrayList<Test> testList;

    public ComponentObj() {
    }

    protected ComponentObj(Parcel in) {
        // Passing Component's class loader lets readParcelable find its CREATOR. The component
        // must be read before the test list, matching writeToParcel.
        component = in.readParcelable(Component.class.getClassLoader());
        testList = in.createTypedArrayList(Test.CREATOR);
    }

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public ArrayList<Test> getTestList() {
        return testList;
    }

    public void setTestList(ArrayList<Test> testList) {
        this.testList = testList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(component, flags);
        // writeTypedList accepts null, and createTypedArrayList then returns null, so a missing
        // test list comes back as null rather than as an empty list.
        dest.writeTypedList(testList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ComponentObj> CREATOR = new Creator<ComponentObj>() {
        @Override
        public ComponentObj createFromParcel(Parcel in) {
            return new ComponentObj(in);
        }

        @Override
        public ComponentObj[] newArray(int size) {
            return new ComponentObj[size];
        }
    };
}
