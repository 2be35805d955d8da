package org.velvalio.vibereader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A checkable filter row. An id of 0 marks the "all" entry of a filter list. Parcelable because
 * the filter lists are kept in a Bundle while a screen is paused.
 */
public class FilterItem implements Parcelable {
	private long id;
	private boolean checked;
	private String name;

	public FilterItem(long id, boolean checked, String name) {
		this.id = id;
		this.checked = checked;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The read order in the Parcel constructor must match: id, checked, name.
		dest.writeLong(id);
		dest.writeInt(checked ? 1 : 0);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<FilterItem> CREATOR = new Parcelable.Creator<FilterItem>() {
		public FilterItem createFromParcel(Parcel in) {
			return new FilterItem(in);
		}

		public FilterItem[] newArray(int size) {
			return new FilterItem[size];
		}
	};

	private FilterItem(Parcel in) {
		id = in.readLong();
		checked = in.readInt() == 1;
		name = in.readString();
	}
}
