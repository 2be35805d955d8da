package org.velvalio.vsmart.module.testguru_v2_5;

/**
 * Id, display label, relative icon path and description of one package, as read by
 * VsmartTestGuruAPI.parsePackageTypes. The empty form is used for the Test Management entry,
 * which gets the id -1.
 */
public class PackageType {
    private int mId;
    private String mValue, mImageUrl, mDescription;

    public PackageType() {
    }

    public PackageType(int id, String value, String imageUrl, String description) {
        this.mId = id;
        this.mValue = value;
        this.mImageUrl = imageUrl;
        this.mDescription = description;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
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

    public String getDescription() {
        return mDescription;
    }
}
