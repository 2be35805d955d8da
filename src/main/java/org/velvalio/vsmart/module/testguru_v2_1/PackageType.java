/*
 * Pairs a fixed id with editable display text and a relative image path for one package option.
 * PackageListAdapter renders it, and the id, which has no setter, is used as its row id.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

public class PackageType {
    private int mId;
    private String mValue, mImageUrl;

    public PackageType(int id, String value, String imageUrl) {
        this.mId = id;
        this.mValue = value;
        this.mImageUrl = imageUrl;
    }

    public int getId() {
        return mId;
    }


    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }
}
