package org.velvalio.vibereader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A generic (id, text) pair, used for spinner options, filter sources and ordered images. The
 * item count is only filled by the three-argument constructor (question group headers).
 * Parcelable because a header item is passed in a fragment's arguments.
 */
public class TextAndID implements Parcelable {
	private int id;
	private String value;
	private int itemCount;

	public TextAndID() {
	}

	public TextAndID(int id, String value) {
		this.id = id;
		this.value = value;
	}

	public TextAndID(int id, String value, int itemCount) {
		this.id = id;
		this.value = value;
		this.itemCount = itemCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getItemCount() {
		return itemCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The read order in the Parcel constructor must match: id, value, itemCount.
		dest.writeInt(id);
		dest.writeString(value);
		dest.writeInt(itemCount);
	}

	public static final Parcelable.Creator<TextAndID> CREATOR = new Parcelable.Creator<TextAndID>() {
		public TextAndID createFromParcel(Parcel in) {
			return new TextAndID(in);
		}

		public TextAndID[] newArray(int size) {
			return new TextAndID[size];
		}
	};

	private TextAndID(Parcel in) {
		id = in.readInt();
		value = in.readString();
		itemCount = in.readInt();
	}
}
