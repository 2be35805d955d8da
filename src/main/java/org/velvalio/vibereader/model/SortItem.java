package org.velvalio.vibereader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sort option with three states: 0 not sorted, 1 ascending, 2 descending. Parcelable because
 * the sort options are kept in a Bundle while a screen is paused.
 */
public class SortItem implements Parcelable {
	private int id;
	private String name;
	private int state;

	public SortItem(int id, String name, int state) {
		this.id = id;
		this.name = name;
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Moves to the next state on each click: not sorted, ascending, descending, then back to not
	 * sorted.
	 */
	public void updateState() {
		state = (state + 1) % 3;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The read order in the Parcel constructor must match: id, name, state.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(state);
	}

	public static final Parcelable.Creator<SortItem> CREATOR = new Parcelable.Creator<SortItem>() {
		public SortItem createFromParcel(Parcel in) {
			return new SortItem(in);
		}

		public SortItem[] newArray(int size) {
			return new SortItem[size];
		}
	};

	private SortItem(Parcel in) {
		id = in.readInt();
		name = in.readString();
		state = in.readInt();
	}
}
