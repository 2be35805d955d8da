/*
 * Records the state of one image-upload button, an int id with a filename and a URL, so it can be
 * saved to and restored from an Android Parcel. Both constructors set all three fields; the Parcel
 * one reads them back in the order writeToParcel wrote them.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageUploadButtonState implements Parcelable{
    private int mId;
    private String mFilename;
    private String mUrl="";

    public ImageUploadButtonState(int id, String filename, String url) {
        this.setId(id);
        this.setFilename(filename);
        this.setUrl(url);
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: id, filename, url. Reordering
     * either side makes each value land in the wrong field.
     */
    public ImageUploadButtonState(Parcel source){

        /*
         * Reconstruct from the Parcel
         */
        this.mId = source.readInt();
        this.mFilename =source.readString();
        this.mUrl = source.readString();

    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String mFilename) {
        this.mFilename = mFilename;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeString(mFilename);
        parcel.writeString(mUrl);
    }

    /**
     * Used by the Android framework to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<ImageUploadButtonState> CREATOR = new Parcelable.Creator<ImageUploadButtonState>() {
        @Override
        public ImageUploadButtonState createFromParcel(Parcel parcel) {
            return new ImageUploadButtonState(parcel);
        }

        @Override
        public ImageUploadButtonState[] newArray(int i) {
            return new ImageUploadButtonState[i];
        }
    };
}
