/*
 * Keeps nine string fields of one quiz record and lets Android pass it between components as a
 * Parcelable. The field constructor and the setters store values exactly as given, with no parsing
 * of the score, the flag or the date and time strings. writeToParcel and the Parcel constructor
 * copy the nine fields in one shared order.
 */
package org.velvalio.vibereader.model.courseplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class toberemoveTestPlayerAvail_Questions implements Parcelable {
	
	private String id;
	private String is_deleted;
	private String quiz_id;
	private String date_modified; 
	private String score;
	private String participants_id;
	private String date_created;
	private String time_finish;
	private String time_start;
	
	/**
	 * Every value, including the is_deleted flag and the timestamps, stays a raw string, so any
	 * parsing or validation is left to the callers.
	 */
	public toberemoveTestPlayerAvail_Questions(String id, String is_deleted,
			String quiz_id, String date_modified, String score,
			String participants_id, String date_created, String time_finish,
			String time_start) {
		super();
		this.id = id;
		this.is_deleted = is_deleted;
		this.quiz_id = quiz_id;
		this.date_modified = date_modified;
		this.score = score;
		this.participants_id = participants_id;
		this.date_created = date_created;
		this.time_finish = time_finish;
		this.time_start = time_start;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIs_deleted() {
		return is_deleted;
	}
	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}
	public String getQuiz_id() {
		return quiz_id;
	}
	public void setQuiz_id(String quiz_id) {
		this.quiz_id = quiz_id;
	}
	public String getDate_modified() {
		return date_modified;
	}
	public void setDate_modified(String date_modified) {
		this.date_modified = date_modified;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getParticipants_id() {
		return participants_id;
	}
	public void setParticipants_id(String participants_id) {
		this.participants_id = participants_id;
	}
	public String getDate_created() {
		return date_created;
	}
	public void setDate_created(String date_created) {
		this.date_created = date_created;
	}
	public String getTime_finish() {
		return time_finish;
	}
	public void setTime_finish(String time_finish) {
		this.time_finish = time_finish;
	}
	public String getTime_start() {
		return time_start;
	}
	public void setTime_start(String time_start) {
		this.time_start = time_start;
	}
	
	/**
	 * Final and shared by all instances. Android calls createFromParcel to rebuild one object and
	 * newArray to allocate arrays of them.
	 */
	public static final Parcelable.Creator<toberemoveTestPlayerAvail_Questions> CREATOR =
			new Parcelable.Creator<toberemoveTestPlayerAvail_Questions>() {
			public toberemoveTestPlayerAvail_Questions createFromParcel(Parcel source){
				return new toberemoveTestPlayerAvail_Questions(source);
			}
			
			public toberemoveTestPlayerAvail_Questions[] newArray(int size){
				return new toberemoveTestPlayerAvail_Questions[size];
			}
		};
		
public static Parcelable.Creator<toberemoveTestPlayerAvail_Questions> getCreator() {
		return CREATOR;
	}
@Override
public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(id);
	dest.writeString(is_deleted);
	dest.writeString(this.quiz_id);
	dest.writeString(this.date_modified);
	dest.writeString(this.score);
	dest.writeString(this.participants_id);
	dest.writeString(this.date_created);
	dest.writeString(this.time_finish);
	dest.writeString(this.time_start);
	
}

/**
 * Reads the nine strings in the order writeToParcel wrote them. All fields are strings, so a
 * mismatch would put values into the wrong fields without raising any error.
 */
public toberemoveTestPlayerAvail_Questions(Parcel source){
	id = source.readString();
	is_deleted = source.readString();
	quiz_id = source.readString();
	date_modified = source.readString();
	score = source.readString();
	participants_id = source.readString();
	date_created = source.readString();
	time_finish = source.readString();
	time_start = source.readString();

}
	@Override
	public int describeContents() {
		return 0;
	}

}
